package com.rentaria.elevate.mobile.ui.live_tv.adapters;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.epg.utils.EpgDateUtils;
import com.rentaria.elevate.mobile.genericEpg.IProgramClickListener;
import com.rentaria.elevate.mobile.genericEpg.listener.RecyclerItemClickListener;
import com.rentaria.elevate.mobile.genericEpg.listener.RecyclerviewTouchListener;
import com.rentaria.elevate.mobile.ui.live_tv.model.AdvTvProgramModel;
import com.rentaria.elevate.mobile.utils.FormatterUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * The rows of the TV guide grid, one per channel in channel order. A row holds its programmes as
 * cells placed by time: a cell starts at its programme's start and is as wide as its duration, at
 * R.dimen.epg_timeline_item_width per half hour from the start of the guide's time line
 * (EpgDateUtils), the scale of the guide's time line. The grid scrolls each row horizontally.
 */
public class TvEpgAdapter extends RecyclerView.Adapter<TvEpgAdapter.RowViewHolder> {

    /**
     * The time line's slot (EpgDateUtils), the span of R.dimen.epg_timeline_item_width.
     */
    private static final long SLOT_MILLIS = TimeUnit.MINUTES.toMillis(30);

    private final List<List<AdvTvProgramModel>> mRows = new ArrayList<>();
    private final long mTimelineStart = EpgDateUtils.getTimelineStartTime();
    private IProgramClickListener<AdvTvProgramModel> mProgramClickListener;
    private String mSelectedItemId;
    private RecyclerviewTouchListener mSlowScrollListener;

    /**
     * Replaces all rows.
     */
    public void update(List<List<AdvTvProgramModel>> rows) {
        mRows.clear();
        mRows.addAll(rows);
    }

    /**
     * Replaces the row at the position; a position past the rows held is ignored, as the rows
     * follow the channel list.
     */
    public void update(List<AdvTvProgramModel> row, int position) {
        if (position >= 0 && position < mRows.size()) {
            mRows.set(position, row);
        }
    }

    public void setProgramClickListener(IProgramClickListener<AdvTvProgramModel> listener) {
        mProgramClickListener = listener;
    }

    /**
     * The programme shown highlighted; null for none.
     */
    public void setSelectedItemId(String programId) {
        mSelectedItemId = programId;
    }

    @NonNull
    @Override
    public RowViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        FrameLayout row = new FrameLayout(parent.getContext());
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                parent.getResources().getDimensionPixelSize(R.dimen.epg_row_height)));
        return new RowViewHolder(row);
    }

    @Override
    public void onBindViewHolder(@NonNull RowViewHolder holder, int position) {
        FrameLayout row = holder.mRow;
        List<AdvTvProgramModel> programs = mRows.get(position);
        LayoutInflater inflater = LayoutInflater.from(row.getContext());
        // Cell views are reused across binds; surplus ones are removed.
        while (row.getChildCount() > programs.size()) {
            row.removeViewAt(row.getChildCount() - 1);
        }
        float pixelsPerMilli = row.getResources().getDimensionPixelSize(R.dimen.epg_timeline_item_width)
                / (float) SLOT_MILLIS;
        for (int i = 0; i < programs.size(); i++) {
            View cell = i < row.getChildCount() ? row.getChildAt(i)
                    : addCell(inflater, row);
            AdvTvProgramModel program = programs.get(i);
            int left = Math.round((program.getStartTime() - mTimelineStart) * pixelsPerMilli);
            int right = Math.round((program.getEndTime() - mTimelineStart) * pixelsPerMilli);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) cell.getLayoutParams();
            params.leftMargin = left;
            params.width = Math.max(1, right - left);
            cell.setLayoutParams(params);
            bindCell(cell, program, holder);
        }
    }

    @Override
    public int getItemCount() {
        return mRows.size();
    }

    /**
     * Also reports the grid's slow scrolls to the programme click listener.
     */
    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        mSlowScrollListener = new RecyclerviewTouchListener(new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                // Taps are taken by the cells.
            }

            @Override
            public void onSlowScrolled() {
                if (mProgramClickListener != null) {
                    mProgramClickListener.onSlowScrolled();
                }
            }
        });
        recyclerView.addOnItemTouchListener(mSlowScrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        recyclerView.removeOnItemTouchListener(mSlowScrollListener);
    }

    private View addCell(LayoutInflater inflater, FrameLayout row) {
        View cell = inflater.inflate(R.layout.item_epg_program, row, false);
        row.addView(cell);
        return cell;
    }

    private void bindCell(final View cell, final AdvTvProgramModel program, final RowViewHolder holder) {
        TextView title = cell.findViewById(R.id.epg_program_title);
        TextView time = cell.findViewById(R.id.epg_program_time);
        title.setText(program.isBlocked() ? cell.getContext().getString(R.string.epg_surface_cell_title_blocked)
                : program.getTitle());
        time.setText(program.isDummy() ? ""
                : FormatterUtils.formatEventTimeFrame(program.getStartTime(), program.getEndTime()));
        title.setEnabled(!program.isDummy());

        Drawable background = DrawableCompat.wrap(
                ContextCompat.getDrawable(cell.getContext(), R.drawable.epg_cell_background).mutate());
        boolean selected = program.getProgramID() != null && program.getProgramID().equals(mSelectedItemId);
        // The highlight takes the operator's branding colour.
        DrawableCompat.setTint(background, selected
                ? App.get().getBrandingUtil().getThemeConfig().getHighlightColor(cell.getContext())
                : ContextCompat.getColor(cell.getContext(),
                        program.isDummy() ? R.color.epg_cell_dummy : R.color.epg_cell));
        cell.setBackground(background);
        cell.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mProgramClickListener != null) {
                    mProgramClickListener.onProgramClick(v, holder.getAdapterPosition(), program);
                }
            }
        });
    }

    static class RowViewHolder extends RecyclerView.ViewHolder {

        final FrameLayout mRow;

        RowViewHolder(FrameLayout row) {
            super(row);
            mRow = row;
        }
    }
}
