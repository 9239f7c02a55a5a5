/*
 * Keeps the label view of one time line slot, found once when the holder is created, so each bind
 * only sets its text.
 */
package com.rentaria.elevate.mobile.ui.live_tv;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;

/**
 * One slot label of the guide's time line (R.layout.timeline_item).
 */
public class TimelineViewHolder extends RecyclerView.ViewHolder {

    public final TextView timeView;

    public TimelineViewHolder(View itemView) {
        super(itemView);
        timeView = itemView.findViewById(R.id.timeline_time);
    }
}
