package com.rentaria.elevate.mobile.genericEpg.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * Adapter of a guide's time line: one item per time slot, all slots of the same length, in
 * order. Subclasses make and fill the item views.
 */
public abstract class GenericTimelineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final List<Long> mTimes;

    /**
     * @param times the start of every slot, epoch milliseconds, evenly spaced and ascending
     */
    public GenericTimelineAdapter(List<Long> times) {
        mTimes = times;
    }

    public abstract RecyclerView.ViewHolder setViewHolder(ViewGroup parent);

    public abstract void onBindData(RecyclerView.ViewHolder holder, int position);

    /**
     * The start of the slot at the position, epoch milliseconds.
     */
    public long getItem(int position) {
        return mTimes.get(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return setViewHolder(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindData(holder, position);
    }

    @Override
    public int getItemCount() {
        return mTimes.size();
    }
}
