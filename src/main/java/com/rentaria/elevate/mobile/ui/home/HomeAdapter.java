/*
 * Shows the home list's title and programmes: setData copies the given items and refreshes every
 * row, getItemCount adds one row for the title ahead of the items, and binding maps each adapter
 * position back to the item one place earlier. Taps on a programme row reach whichever listener is
 * set at the moment of the tap, along with the item bound to that row.
 */
package com.rentaria.elevate.mobile.ui.home;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The vertical home list: a title row (view type 0) followed by one row per programme (view type
 * 1). Empty until setData; the title row is shown only with items.
 */
public class HomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int TYPE_TITLE = 0;
    private static final int TYPE_ITEM = 1;

    private String mTitle;
    private final List<UserMediaInfo> mItems = new ArrayList<>();
    /**
     * May stay null; it is read when a row is tapped, so setting it after rows are bound still
     * takes effect.
     */
    private OnItemCLickListener mOnItemClickListener;

    public interface OnItemCLickListener {
        void onClick(View v, UserMediaInfo mediaEvent);
    }

    public void setOnItemCLickListener(OnItemCLickListener listener) {
        mOnItemClickListener = listener;
    }

    /**
     * Replaces the content; a null list empties it.
     */
    public void setData(String title, List<UserMediaInfo> items) {
        mTitle = title;
        mItems.clear();
        if (items != null) {
            // Copied into the adapter's own list, so later changes to the caller's list show only
            // after the next setData.
            mItems.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 ? TYPE_TITLE : TYPE_ITEM;
    }

    @Override
    public int getItemCount() {
        // Three items give four rows: the title at 0 and the items at 1 to 3; no items give zero
        // rows, so a bare title is never shown.
        return mItems.isEmpty() ? 0 : mItems.size() + 1;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_TITLE) {
            return new TitleHolder(inflater.inflate(R.layout.home_list_title, parent, false));
        }
        return new ItemHolder(inflater.inflate(R.layout.home_swimlane_item_view, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TitleHolder) {
            ((TitleHolder) holder).mTitleView.setText(mTitle);
            return;
        }
        // Shifted by one for the title row: position 1 shows mItems index 0.
        final UserMediaInfo item = mItems.get(position - 1);
        ItemHolder itemHolder = (ItemHolder) holder;
        itemHolder.mTextTitle.setText(item.title);
        itemHolder.mTextSubtitle.setText(item.channelName);
        // Each bind sets a new listener holding that bind's item, so a recycled view reports the
        // item it currently shows.
        itemHolder.itemView.setOnClickListener(v -> {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onClick(v, item);
            }
        });
    }

    private static class TitleHolder extends RecyclerView.ViewHolder {
        final TextView mTitleView;

        TitleHolder(View view) {
            super(view);
            mTitleView = view.findViewById(R.id.text_title);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        final TextView mTextTitle;
        final TextView mTextSubtitle;

        ItemHolder(View view) {
            super(view);
            mTextTitle = view.findViewById(R.id.text_title);
            mTextSubtitle = view.findViewById(R.id.text_subtitle);
        }
    }
}
