package com.caldelio.player.player.base;

import java.util.List;

/**
 * Reads and selects the tracks of the playing media. Track types: 0 audio, 1 video, 3 subtitle.
 */
public interface TrackInteractor {

    void selectTrack(TrackInfo trackInfo);

    /** All tracks of the type; empty when none are known yet. */
    List<TrackInfo> readTrackList(int trackType);

    /** The selected track of the type, or null when there is none (subtitles off). */
    TrackInfo readTrackSelection(int trackType);
}
