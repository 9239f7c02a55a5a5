package com.rentaria.elevate.mobile.epg.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentaria.elevate.mobile.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The bar over the TV guide: one button per day of the guide, the day being shown marked as
 * selected, and a button that opens the channel filters.
 */
public class EPGFiltersView extends LinearLayout {

    public interface Listener {

        /**
         * @param date 00:00 of the day clicked
         */
        void onDateClicked(Date date);

        void onContentFilterClicked(View view);
    }

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;

    private final List<Date> mDates = new ArrayList<>();
    private HorizontalScrollView mDatesScroll;
    private LinearLayout mDatesContainer;
    private Listener mListener;

    public EPGFiltersView(Context context) {
        super(context);
        init();
    }

    public EPGFiltersView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.view_epg_filters, this, true);
        mDatesScroll = findViewById(R.id.epg_filters_dates_scroll);
        mDatesContainer = findViewById(R.id.epg_filters_dates);
        findViewById(R.id.epg_filters_content).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onContentFilterClicked(v);
                }
            }
        });
    }

    /**
     * @param dates the days of the guide, oldest first, each at its 00:00
     */
    public void setDates(List<Date> dates) {
        mDates.clear();
        mDates.addAll(dates);
        mDatesContainer.removeAllViews();
        SimpleDateFormat format = new SimpleDateFormat("EEE d", Locale.getDefault());
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (final Date date : mDates) {
            TextView item = (TextView) inflater.inflate(R.layout.item_epg_filter_date, mDatesContainer, false);
            item.setText(format.format(date));
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(mDates.indexOf(date));
                    if (mListener != null) {
                        mListener.onDateClicked(date);
                    }
                }
            });
            mDatesContainer.addView(item);
        }
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Selects the day the date falls in; a date outside the guide's days selects none.
     */
    public void setSelectedDate(Date date) {
        int index = indexOfDay(date.getTime());
        // Past the last day's 24 hours the date is after the guide.
        boolean afterLastDay = index >= 0 && index == mDates.size() - 1
                && date.getTime() >= mDates.get(index).getTime() + DAY_MILLIS;
        select(afterLastDay ? -1 : index);
    }

    /**
     * Selects the day the time falls in, or the first or last day for a time before or after the
     * guide.
     */
    public void setClosestSelectedDate(long time) {
        if (!mDates.isEmpty()) {
            select(Math.max(0, indexOfDay(time)));
        }
    }

    /**
     * The last day starting at or before the time; -1 when none does.
     */
    private int indexOfDay(long time) {
        int index = -1;
        for (int i = 0; i < mDates.size(); i++) {
            if (mDates.get(i).getTime() <= time) {
                index = i;
            }
        }
        return index;
    }

    private void select(int index) {
        for (int i = 0; i < mDatesContainer.getChildCount(); i++) {
            mDatesContainer.getChildAt(i).setSelected(i == index);
        }
        if (index >= 0 && index < mDatesContainer.getChildCount()) {
            final View item = mDatesContainer.getChildAt(index);
            mDatesScroll.post(new Runnable() {
                @Override
                public void run() {
                    mDatesScroll.smoothScrollTo(item.getLeft() - (mDatesScroll.getWidth() - item.getWidth()) / 2, 0);
                }
            });
        }
    }
}
