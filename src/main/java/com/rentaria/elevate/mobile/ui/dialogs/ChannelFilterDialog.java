/*
 * Builds a multi-choice AlertDialog over three filter flags read from SharedPreferencesUtil. Ticks
 * change only the local checked array. OK turns that array into a new EpgChannelFilters, saves it
 * and then notifies the listener, while Cancel or dismissing writes nothing.
 */
package com.rentaria.elevate.mobile.ui.dialogs;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.live_tv.model.EpgChannelFilters;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

/**
 * Lets the user choose which channels the TV guide lists (favourites, subscribed, HD). The choice
 * is saved on confirm and then reported to the {@link ConfirmListener}; cancelling keeps the saved
 * filters.
 */
public class ChannelFilterDialog extends DialogFragment {

    public interface ConfirmListener {

        /**
         * The new filters are saved.
         */
        void onConfirm();
    }

    /**
     * A plain field, so it is lost if the system recreates the fragment, and the host then has to
     * set it again.
     */
    private ConfirmListener mConfirmListener;

    public void setConfirmListener(ConfirmListener listener) {
        mConfirmListener = listener;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Read on each creation, so the dialog opens with the last saved choice rather than with
        // unconfirmed ticks.
        EpgChannelFilters filters = SharedPreferencesUtil.get().getEpgChannelFilters();
        // Same order as the items below.
        final boolean[] checked = {filters.isOnlyFavourites(), filters.isOnlySubscribedChannels(),
                filters.isOnlyHDChannels()};
        String[] items = {getString(R.string.epg_filter_only_favourites),
                getString(R.string.epg_filter_only_subscribed), getString(R.string.epg_filter_only_hd)};
        return new AlertDialog.Builder(requireContext())
                .setTitle(R.string.epg_filter_title)
                .setMultiChoiceItems(items, checked, new DialogInterface.OnMultiChoiceClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which, boolean isChecked) {
                        // which is the item's position and so the index into checked; for example,
                        // ticking the HD item sets checked[2].
                        checked[which] = isChecked;
                    }
                })
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        EpgChannelFilters newFilters = new EpgChannelFilters();
                        newFilters.setOnlyFavourites(checked[0]);
                        newFilters.setOnlySubscribedChannels(checked[1]);
                        newFilters.setOnlyHDChannels(checked[2]);
                        // Saved before onConfirm so that the listener already reads the new
                        // filters; with only HD ticked, this stores false, false, true.
                        SharedPreferencesUtil.get().saveChannelFilters(newFilters);
                        if (mConfirmListener != null) {
                            mConfirmListener.onConfirm();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .create();
    }
}
