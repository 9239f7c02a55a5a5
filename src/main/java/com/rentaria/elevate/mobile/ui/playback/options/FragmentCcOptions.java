package com.rentaria.elevate.mobile.ui.playback.options;

import android.os.Bundle;
import android.view.View;

import com.rentaria.elevate.mobile.R;
import com.rentaria.elevate.mobile.logging.report.UiLog;
import com.rentaria.elevate.mobile.ui.playback.options.model.OptionWithCheckMark;
import com.rentaria.elevate.mobile.utils.PageId;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.TrackInteractor;
import com.caldelio.player.player.exo.LanguageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The subtitle choice: "off" first, then the text tracks of the stream. With no text track
 * selected, "off" carries the check mark.
 */
public class FragmentCcOptions extends FragmentOptions {

    /**
     * Track type of text (subtitle) tracks.
     */
    private static final int TRACK_TYPE_TEXT = 3;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadTracks();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(PageId.OSD_LTV_Options_Subtitles);
    }

    @Override
    protected int getTitleRes() {
        return R.string.player_button_title_subtitles;
    }

    private void loadTracks() {
        List<OptionWithCheckMark> options = new ArrayList<>();

        // If the target fragment is not a TrackInteractor, an empty option list is set.
        if (getTargetFragment() instanceof TrackInteractor) {
            TrackInteractor trackInteractor = (TrackInteractor) getTargetFragment();
            TrackInfo selected = trackInteractor.readTrackSelection(TRACK_TYPE_TEXT);

            // Selecting this track turns subtitles off; the player callbacks build the same one.
            TrackInfo off = new TrackInfo("", TRACK_TYPE_TEXT, null, "off");
            options.add(new OptionWithCheckMark<>(off.getInternalId(),
                    getString(R.string.subtitle_button_state_off), off, selected == null));

            List<TrackInfo> subtitles = trackInteractor.readTrackList(TRACK_TYPE_TEXT);
            if (subtitles != null) {
                for (TrackInfo trackInfo : subtitles) {
                    options.add(new OptionWithCheckMark<>(trackInfo.getInternalId(), getTitle(trackInfo), trackInfo,
                            selected != null && trackInfo.getInternalId().equals(selected.getInternalId())));
                }
            }
        }

        setOptions(options);
    }

    /**
     * Unnamed tracks ("unknown", "unknown1"...) are shown as "CC", "CC1"..., the others by their
     * language's name.
     */
    private String getTitle(TrackInfo trackInfo) {
        String language = trackInfo.getLanguage();
        if (language != null && language.startsWith("unknown")) {
            return language.replace("unknown", "CC");
        }
        return LanguageUtils.getDisplayLanguage(language, language);
    }
}
