/*
 * Fills the detail page of one VOD title. It sets the duration and watch progress and decides
 * which actions appear: play and resume, My List, trailer, more episodes, rent and subscribe. The
 * data manager supplies the progress and the favourite state.
 */
package com.rentaria.elevate.mobile.ui.vod.view.widget;

import android.view.View;
import android.widget.TextView;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.ui.media.base.BaseDetailsViewHolder;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.widget.holder.DetailPageViewHolder;
import com.rentaria.elevate.mobile.vod.VodDataManager;

import java.util.concurrent.TimeUnit;

public class VodDetailsViewHolder extends DetailPageViewHolder {
    public static final String TAG = VodDataManager.class.getCanonicalName();
    private TextView mTextViewChanel;
    private boolean mShowMoreEpisodes;
    public VodDetailsViewHolder(final View rootView, final VodDataManager vodDataManager,
                                boolean isTablet, boolean showMoreEpisodes, final BaseDetailsViewHolder.SourceContext sourceContext) {
        super(rootView, isTablet, sourceContext);
        mVodDataManager = vodDataManager;
        mShowMoreEpisodes = showMoreEpisodes;
        mTextViewChanel = (TextView) rootView.findViewById(R.id.fragment_media_details_label_chanel);

    }

    public void onMediaUpdated(UserMediaInfo data, boolean hasTrailer) {
        super.onMediaUpdated(data);

        // Duration is in seconds and is shown in whole minutes, rounded down: 5400 seconds gives
        // 90 and 119 gives 1.
        long minutes = TimeUnit.SECONDS.toMinutes(data.mediaDuration);
        mTextViewDate.setText(mTextViewDate.getResources().getString(R.string.recording_duration, minutes));
        mTextViewTime.setText("");

        //Update progress bar
        final int percentage = mVodDataManager.getWatchedPercentage(data);
        baseProgressBar.stop();
        baseProgressBar.setMax(100);
        baseProgressBar.setProgress(percentage);
        baseProgressBar.setVisibility(View.VISIBLE);
        mTextViewWatch.setVisibility(View.GONE);
        mTextViewPlayFromStart.setVisibility(View.GONE);

        // If the media is purchased or subscribed then enable Play/Resume buttons
       if (data.isPurchased || data.isSubscribed) {
            mTextViewResume.setVisibility(View.VISIBLE);
            if (percentage == 0) {
                mTextViewResume.setText(R.string.fragment_media_details_button_play);
            }else if(percentage >= 97){
                mTextViewResume.setVisibility(View.GONE);
                mTextViewPlayFromStart.setVisibility(View.VISIBLE);
            }
            else{
                mTextViewPlayFromStart.setVisibility(View.VISIBLE);
                mTextViewResume.setText(R.string.fragment_media_details_button_resume);
            }
        }
        // Exactly one of the add and remove My List actions is shown, according to the favourite
        // state of the media ID.
        if(mVodDataManager.isFavorite(data.mediaID))
        {
            mTextViewRemoveMyListAction.setVisibility(View.VISIBLE);
            mTextViewAddToMyListAction.setVisibility(View.GONE);
        }else{
            mTextViewAddToMyListAction.setVisibility(View.VISIBLE);
            mTextViewRemoveMyListAction.setVisibility(View.GONE);
        }

       // The trailer and more-episodes actions are only ever made visible here, never hidden;
       // otherwise they keep whatever state they already had.
       if(hasTrailer)
       {
           mTextViewWatchTrailer.setVisibility(View.VISIBLE);
       }
       if (data != null && data.seriesID!= null && !data.seriesID.isEmpty() && mShowMoreEpisodes){
           mTextViewMoreEpisodes.setVisibility(View.VISIBLE);
       }

       //check if we are rent or subscription media
       if (!data.isSVOD()){
           mTextViewSubscribe.setVisibility(View.GONE);
           if (!data.isPurchased) {
               mTextViewChanel.setText(data.mediaPrice);
               mTextViewRent.setVisibility(View.VISIBLE);
           }
       }else{
           mTextViewChanel.setText(data.mediaSubscriptionName);
           if (!data.isSubscribed) {
               mTextViewSubscribe.setVisibility(View.VISIBLE);
           }
       }

    }
}
