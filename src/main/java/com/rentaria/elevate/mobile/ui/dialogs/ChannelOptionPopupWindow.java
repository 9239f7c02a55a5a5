package com.rentaria.elevate.mobile.ui.dialogs;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentaria.elevate.mobile.R;

/**
 * The options of a channel in the TV guide's channel column, shown beside the channel: add it to
 * or remove it from the favourites, with a note when the channel is not subscribed that tells how
 * to subscribe when tapped.
 */
public class ChannelOptionPopupWindow extends PopupWindow {

    public interface Listener {

        /**
         * The favourite option was chosen; the popup is already closed.
         */
        void onFavoriteClick();

        /**
         * The note of a channel that is not subscribed was tapped; the popup is already closed.
         */
        void onNotSubscribedClick();
    }

    private final TextView mFavoriteOption;
    private final View mNotSubscribedNote;
    private Listener mListener;

    public ChannelOptionPopupWindow(Context context) {
        super(LayoutInflater.from(context).inflate(R.layout.popup_channel_option, null),
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        setBackgroundDrawable(new ColorDrawable(ContextCompat.getColor(context, R.color.epg_popup_background)));
        setOutsideTouchable(true);
        View content = getContentView();
        mFavoriteOption = content.findViewById(R.id.channel_option_favorite);
        mNotSubscribedNote = content.findViewById(R.id.channel_option_not_subscribed);
        mFavoriteOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (mListener != null) {
                    mListener.onFavoriteClick();
                }
            }
        });
        mNotSubscribedNote.setOnClickListener(v -> {
            dismiss();
            if (mListener != null) {
                mListener.onNotSubscribedClick();
            }
        });
    }

    public void setListener(Listener listener) {
        mListener = listener;
    }

    /**
     * Shows the options to the right of the channel's view, level with it but never above maxTop.
     *
     * @param anchor       the channel's view
     * @param isFavorite   whether the channel is a favourite now
     * @param isSubscribed whether the channel is in the user's subscription
     * @param maxTop       the highest screen y the popup may start at
     */
    public void show(View anchor, boolean isFavorite, boolean isSubscribed, int maxTop) {
        mFavoriteOption.setText(isFavorite ? R.string.channel_option_remove_favorite
                : R.string.channel_option_add_favorite);
        mNotSubscribedNote.setVisibility(isSubscribed ? View.GONE : View.VISIBLE);
        int[] location = new int[2];
        anchor.getLocationOnScreen(location);
        showAtLocation(anchor, Gravity.TOP | Gravity.START, location[0] + anchor.getWidth(),
                Math.max(location[1], maxTop));
    }
}
