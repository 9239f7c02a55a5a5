/*
 * Shows a list of options with at most one check mark expected at a time and reports taps to a
 * listener. lastSelectedPosition follows the checked row: binding a checked row records its
 * position, and a click unchecks that row, checks the tapped one and refreshes both before calling
 * the listener. setOptions replaces the list, and the check state is changed on the option objects
 * themselves.
 */
package com.rentaria.elevate.mobile.ui.playback.options;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.playback.options.model.OptionWithCheckMark;

import java.util.List;

public class OptionsAdapter<T> extends RecyclerView.Adapter<OptionsAdapter.ViewHolder> {

    private List<OptionWithCheckMark<T>> mOptions;
    /**
     * Starts at 0 and is set only while binding, so before any checked row has been bound a click
     * clears row 0 first.
     */
    private int lastSelectedPosition;

    private ItemClickListener<OptionWithCheckMark<T>> mItemClickListener;

    public void setItemClickListener(ItemClickListener<OptionWithCheckMark<T>> itemClickListener) {
        this.mItemClickListener = itemClickListener;
    }

    @Override
    public OptionsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_option_checkmark, parent, false));
    }

    @Override
    public void onBindViewHolder(final OptionsAdapter.ViewHolder holder, final int position) {
        final OptionWithCheckMark option = mOptions.get(position);

        // Rows are bound lazily as they scroll in, so this records the checked row only once that
        // row has been bound.
        if (option.isChecked()) { // Store the initially selected option
            lastSelectedPosition = holder.getAdapterPosition();
        }

        holder.bind(option);

        // A new listener is attached on every bind and captures the option bound at that time.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The old row is cleared before the new one is set, so tapping the row that is
                // already checked unchecks it and then checks it again, leaving it checked.
                mOptions.get(lastSelectedPosition).setChecked(false); // Remove checkmark from last selection
                notifyItemChanged(lastSelectedPosition);
                // The position is read at click time rather than taken from the bind position,
                // which may be out of date by then.
                lastSelectedPosition = holder.getAdapterPosition();
                mOptions.get(lastSelectedPosition).setChecked(true); // Checkmark on current selection
                notifyItemChanged(lastSelectedPosition);
                if (mItemClickListener != null) {
                    mItemClickListener.onClick(option);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // Before setOptions is called, the list is null and the adapter shows no rows.
        return mOptions == null ? 0 : mOptions.size();
    }

    public void setOptions(List<OptionWithCheckMark<T>> resolution) {
        // The list is stored as given, not copied, so check changes made on click are visible to
        // the caller's option objects. Every row is then rebound.
        this.mOptions = resolution;
        notifyDataSetChanged();
    }

    public interface ItemClickListener<T> {

        void onClick(T item);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {

        private TextView mTextTitle;

        public ViewHolder(View itemView) {
            super(itemView);
            mTextTitle = itemView.findViewById(R.id.text_title);
        }

        void bind(OptionWithCheckMark option) {
            mTextTitle.setText(option.getTitle());
            // The check mark goes in the right-hand compound drawable slot, and 0 clears that slot
            // for unchecked rows.
            mTextTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0,
                    option.isChecked() ? R.drawable.checkmark_white : 0,
                    0);
        }
    }
}
