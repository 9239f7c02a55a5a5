/*
 * Binds one row per channel from a list held by reference. setData swaps the list without
 * notifying, so the caller must ask the RecyclerView to redraw, and getData hands back that same
 * list, whose index is the row. Row ids come from the channel id, falling back to the position
 * only when a channel has no id.
 */
package com.rentaria.elevate.mobile.ui.live_tv.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The channel column of the TV guide: number, name and favourite mark of each channel, one row per
 * channel, level with its programme row.
 */
public class ChannelListAdapter extends RecyclerView.Adapter<ChannelListAdapter.ChannelViewHolder> {

    private final LayoutInflater mInflater;
    /**
     * Starts empty, so the column has no rows before setData.
     */
    private List<UserChannelInfo> mData = new ArrayList<>();

    public ChannelListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    /**
     * The channels shown, in row order.
     */
    public List<UserChannelInfo> getData() {
        return mData;
    }

    public void setData(List<UserChannelInfo> data) {
        // A null list becomes an empty one, so getItemCount and getData never see null.
        mData = data != null ? data : new ArrayList<UserChannelInfo>();
    }

    /**
     * Stable per channel, so rows keep their views while the list is reloaded.
     */
    @Override
    public long getItemId(int position) {
        String channelId = mData.get(position).channelId;
        // Ids count only when stable ids are enabled on the adapter; the fallback position changes
        // as rows move.
        return channelId != null ? channelId.hashCode() : position;
    }

    @NonNull
    @Override
    public ChannelViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ChannelViewHolder(mInflater.inflate(R.layout.item_epg_channel, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ChannelViewHolder holder, int position) {
        UserChannelInfo channel = mData.get(position);
        holder.mNumber.setText(String.valueOf(channel.majorNumber));
        holder.mName.setText(channel.channelName);
        // Set on every bind because holders are reused: without it, a row once shown for a
        // favourite would keep its mark for the next channel. GONE frees the mark's space.
        holder.mFavorite.setVisibility(channel.isFavorite ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ChannelViewHolder extends RecyclerView.ViewHolder {

        final TextView mNumber;
        final TextView mName;
        final View mFavorite;

        ChannelViewHolder(View itemView) {
            super(itemView);
            mNumber = itemView.findViewById(R.id.epg_channel_number);
            mName = itemView.findViewById(R.id.epg_channel_name);
            mFavorite = itemView.findViewById(R.id.epg_channel_favorite);
        }
    }
}
