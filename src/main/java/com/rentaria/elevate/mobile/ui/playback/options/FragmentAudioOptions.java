/*
 * Fills the options list with the target fragment's audio tracks and check-marks the selected one.
 * After the view is created, loadTracks asks the target fragment, when it is a TrackInteractor,
 * for the track list and current selection with argument 0. Each track becomes an option labelled
 * by its display language. With no reported selection the first track is marked, and without a
 * usable target an empty list is still set.
 */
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

public class FragmentAudioOptions extends FragmentOptions {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadTracks();
    }

    @Override
    public void onResume() {
        super.onResume();
        UiLog.logPageOpen(PageId.OSD_LTV_Options_AudioLanguage);
    }

    @Override
    protected int getTitleRes() {
        return R.string.player_button_title_audio_language;
    }

    private void loadTracks() {
        List<OptionWithCheckMark> options = new ArrayList<>();

        // A null target fails this check as well, so it leads to the same empty list.
        if (getTargetFragment() instanceof TrackInteractor) {
            TrackInteractor trackInteractor = (TrackInteractor) getTargetFragment();
            List<TrackInfo> audios = trackInteractor.readTrackList(0);
            TrackInfo selectedAudio = trackInteractor.readTrackSelection(0);
            // When nothing is reported as selected, the list is read again and its first entry is
            // treated as selected so that one row shows a check mark.
            if (selectedAudio == null) {
                List<TrackInfo> audioTracks = trackInteractor.readTrackList(0);
                if (audioTracks != null && !audioTracks.isEmpty()) {
                    selectedAudio = audioTracks.get(0);
                }
            }

            // A null list leaves options empty, but setOptions is still called so the list is
            // cleared.
            if (audios != null) {
                options.addAll(convertTracks(audios, selectedAudio));
            }
        }

        setOptions(options);
    }

    /**
     * An option is checked when its internal id equals the selected track's id, so several tracks
     * with the same id as the selection would all be checked. With no selection, none are checked.
     */
    private List<OptionWithCheckMark> convertTracks(List<TrackInfo> trackList, TrackInfo selectedTrack) {
        List<OptionWithCheckMark> tracks = new ArrayList<>();

        for (TrackInfo trackInfo : trackList) {
            OptionWithCheckMark track = new OptionWithCheckMark(
                    trackInfo.getInternalId(),
                    LanguageUtils.getDisplayLanguage(trackInfo.getLanguage(), trackInfo.getLanguage()),
                    trackInfo,
                    selectedTrack != null
                            && trackInfo.getInternalId().equals(
                            selectedTrack.getInternalId()));
            tracks.add(track);
        }
        return tracks;
    }
}
