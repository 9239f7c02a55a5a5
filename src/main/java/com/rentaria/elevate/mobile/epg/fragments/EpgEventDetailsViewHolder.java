package com.rentaria.elevate.mobile.epg.fragments;

import android.app.Activity;
import android.view.View;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.common.model.UserChannelInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;

/**
 * The event details drawer of the guide: the live details page with a header bar in the
 * branding's colour, a close button and a play button on the event.
 */
public class EpgEventDetailsViewHolder extends DetailPageViewHolder {

    private View mHeader;
    private View mButtonClose;
    private View mButtonEventPlay;
    private EpgEventDetailsFragment.DetailsInteractionListener mInteractionListener;

    public EpgEventDetailsViewHolder(View rootView, boolean isTablet, SourceContext context) {
        super(rootView, isTablet, context);
    }

    @Override
    public void bind() {
        super.bind();
        mHeader = rootView.findViewById(R.id.event_details_header);
        mButtonClose = rootView.findViewById(R.id.event_details_button_close);
        mButtonEventPlay = rootView.findViewById(R.id.event_details_button_play);
    }

    public void updateBackground(Activity activity) {
        mHeader.setBackgroundColor(App.get().getBrandingUtil().getThemeConfig().getHeaderColor(activity));
    }

    /**
     * The host is told to unlock its drawer when the details are closed.
     */
    public void setInteractionListener(EpgEventDetailsFragment.DetailsInteractionListener listener) {
        mInteractionListener = listener;
    }

    public void setButtonCloseClickListener(final View.OnClickListener listener) {
        mButtonClose.setOnClickListener(v -> {
            if (mInteractionListener != null) {
                mInteractionListener.unlockDrawer();
            }
            listener.onClick(v);
        });
    }

    public void setEventPlayButtonClickListener(View.OnClickListener listener) {
        mButtonEventPlay.setOnClickListener(listener);
    }

    public void refreshContents(UserMediaInfo mediaInfo) {
        onMediaUpdated(mediaInfo);
    }

    public void updateChannel(UserChannelInfo channelInfo) {
        onUpdateChannel(channelInfo);
    }

    /**
     * Hides the action buttons until the next event is loaded, so none acts on the previous one.
     */
    public void resetButtons() {
        View[] buttons = {mTextViewWatch, mTextViewWatchAfterRestart, mTextViewResume, mTextViewPlayFromStart,
                mTextViewRecord, mTextViewDeleteRecord, mTextViewSubscribe, mButtonEventPlay};
        for (View button : buttons) {
            if (button != null) {
                button.setVisibility(View.GONE);
            }
        }
    }
}
