/*
 * Shows one playing asset's details on the TV player screen. The constructor finds the logo,
 * channel, title, error, recording and divider views once. update() then sets their text and
 * visibility according to whether the asset is blocked, is VOD or belongs to a channel. For
 * channel assets it loads the logo asynchronously and asks the injected DVR manager whether a
 * recording is in progress. setStartEndTime and showErrorMessage update the start/end times and
 * the error box separately.
 */
package com.rentaria.elevate.mobile.ui.playback.tv;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentaria.elevate.mobile.App;
import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.dvr.DvrDataManager;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.playback.base.BaseViewHolder;
import com.rentaria.elevate.mobile.utils.FormatterUtils;
import com.google.android.exoplayer2.ui.SubtitleView;
import com.squareup.picasso.Callback;

import javax.inject.Inject;

public class TvPlayerViewHolder extends BaseViewHolder {

    @Inject
    DvrDataManager dvrDataManager;

    private final ImageView imageChannel;
    private final TextView textChannelName;

    private final TextView textChannelNumber;
    private final TextView textTitle;
    private final TextView textTitleCenter;
    private final TextView textSubtitle;

    private final TextView textErrorMessage;
    private final View textErrorMessageContainer;

    private final ImageView recordingIcon;
    private final View infoDivider;
    private final View channelInfoContainer;

    public TvPlayerViewHolder(View view) {
        super(view);
        // Injection must run before updateRecordingInfo reads dvrDataManager, which would
        // otherwise be null.
        App.get().getAppComponent().inject(this);

        imageChannel = view.findViewById(R.id.player_image_logo);
        textChannelName = view.findViewById(R.id.player_channel_name);
        textChannelNumber = view.findViewById(R.id.player_channel_number);
        textTitle = view.findViewById(R.id.player_asset_title);
        textTitleCenter = view.findViewById(R.id.player_asset_title_center);
        textSubtitle = view.findViewById(R.id.player_asset_subtitle);
        textErrorMessage = view.findViewById(R.id.error_message);
        textErrorMessageContainer = view.findViewById(R.id.error_message_container);
        recordingIcon = view.findViewById(R.id.player_asset_recording_icon);
        infoDivider = view.findViewById(R.id.player_info_divider);
        channelInfoContainer = view.findViewById(R.id.player_channel_info);
    }

    @Override
    public View inflateInfoView(ViewGroup parent) {
        // No extra info view is supplied; the info widgets come from the view passed to the
        // constructor.
        return null;
    }

    @Override
    public SubtitleView getSubtitleView(){
        return getView().findViewById(R.id.subtitle_view);
    }

    /**
     * The icon shows only for an in-progress recording found by asset.mediaID, using the series
     * icon when createBySeries is set. A missing or finished recording hides the icon with GONE,
     * so it takes no space.
     */
    public void updateRecordingInfo(UserMediaInfo asset) {
        UserRecordingInfo recording = dvrDataManager.getRecordingByMediaId(asset.mediaID);
        if (recording == null || !recording.isInProgress()) {
            recordingIcon.setVisibility(View.GONE);
        } else {
            if(recording.createBySeries) {
                recordingIcon.setImageResource(R.drawable.all_series_recording_icon);
            } else {
                recordingIcon.setImageResource(R.drawable.all_recording_icon);
            }
            recordingIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Each branch sets the visibility of all three title views, so the layout does not depend on
     * an earlier call. A blocked asset shows the blocked label centred together with the error
     * box. A non-empty season/episode string becomes the subtitle under the title.
     */
    public void update(UserMediaInfo asset) {

        if (asset.isBlocked) {
            textTitleCenter.setText(R.string.epg_surface_cell_title_blocked);
            textErrorMessage.setText(R.string.BlockedContentMessage);
            getProgressBar().setVisibility(View.GONE);
            textTitle.setVisibility(View.GONE);
            textSubtitle.setVisibility(View.GONE);
            textTitleCenter.setVisibility(View.VISIBLE);
            textErrorMessageContainer.setVisibility(View.VISIBLE);
        } else {
            textErrorMessageContainer.setVisibility(View.GONE);
            String title = FormatterUtils.formatSeasonEpisodeTitleForSeries(asset.season, asset.episodeNum, asset.episodeName);
            // An empty string means there is no season/episode text. A VOD with year 2019 then
            // shows its title over "2019", and any other type shows its title alone, centred.
            if (title.isEmpty()) {
                if (asset.mediaType == UserMediaInfo.MediaType.VOD) {
                    textTitle.setText(asset.title);
                    textSubtitle.setText(String.valueOf(asset.year));
                    textTitleCenter.setVisibility(View.GONE);
                    textSubtitle.setVisibility(View.VISIBLE);
                    textTitle.setVisibility(View.VISIBLE);
                } else {
                    textTitleCenter.setText(asset.title);
                    textTitle.setVisibility(View.GONE);
                    textSubtitle.setVisibility(View.GONE);
                    textTitleCenter.setVisibility(View.VISIBLE);
                }
            } else {
                textTitle.setText(asset.title);
                textSubtitle.setText(title);
                textTitleCenter.setVisibility(View.GONE);
                textSubtitle.setVisibility(View.VISIBLE);
                textTitle.setVisibility(View.VISIBLE);
            }
        }

        // VOD assets have no channel number or logo. A subscription VOD shows its subscription
        // name in the channel-name slot. Any other VOD hides the channel block and leaves the
        // divider INVISIBLE, so it still holds its space.
        if (asset.mediaType == UserMediaInfo.MediaType.VOD) {
            textChannelNumber.setVisibility(View.GONE);
            imageChannel.setVisibility(View.GONE);
            if (asset.isSVOD()) {
                textChannelName.setVisibility(View.VISIBLE);
                textChannelName.setText(asset.mediaSubscriptionName);
            } else {
                channelInfoContainer.setVisibility(View.GONE);
                textChannelName.setVisibility(View.GONE);
                infoDivider.setVisibility(View.INVISIBLE);
            }

        } else {
            textChannelNumber.setText(String.valueOf(asset.channelNumber));
            // The callback may run after update returns. On success the logo replaces the name
            // text; on error the logo keeps its space and the channel name is shown instead.
            App.get().getImageLoader().fetchChannelIcon(asset.channelId).into(imageChannel, new Callback() {
                @Override
                public void onSuccess() {
                    textChannelName.setVisibility(View.GONE);
                    imageChannel.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    imageChannel.setVisibility(View.INVISIBLE);
                    textChannelName.setText(asset.channelName);
                    textChannelName.setVisibility(View.VISIBLE);
                }
            });

            // Recording state is refreshed only for non-VOD assets.
            updateRecordingInfo(asset);
        }

    }

    public void setStartEndTime(String from, String to) {
        getTextStartTime().setText(from);
        getTextEndTime().setText(to);
    }

    /**
     * Only the progress bar and error box change; the title views keep their state.
     */
    public void showErrorMessage(String text) {
        getProgressBar().setVisibility(View.GONE);
        textErrorMessageContainer.setVisibility(View.VISIBLE);
        textErrorMessage.setText(text);
    }
}
