package com.caldelio.player.player.exo;

import android.text.TextUtils;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.Format;
import com.google.android.exoplayer2.source.TrackGroup;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.ExoTrackSelection;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.caldelio.player.logging.LOG;
import com.caldelio.player.player.base.TrackInfo;
import com.caldelio.player.player.base.TrackInteractor;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper class for selecting and retrieving track information from an ExoPlayer instance.
 * Supports audio, video, and subtitle track selection.
 */
public class TrackSelectionHelper implements TrackInteractor {

    private final DefaultTrackSelector mTrackSelector;
    private final ExoPlayer mPlayer;

    /**
     * Constructs a new TrackSelectionHelper.
     *
     * @param player          ExoPlayer instance
     * @param trackSelector   Track selector instance
     */
    public TrackSelectionHelper(ExoPlayer player, DefaultTrackSelector trackSelector) {
        mPlayer = player;
        mTrackSelector = trackSelector;
    }

    /**
     * Select a track. For subtitle tracks, disable the renderer if there is no internal ID.
     *
     * @param track TrackInfo to be selected
     */
    @Override
    public void selectTrack(TrackInfo track) {
        // Track info type 3 is subtitle
        if (track.getType() == 3) {
            // An empty internal id on a subtitle track means subtitles off. The text renderer is
            // disabled and no override is set.
            if (TextUtils.isEmpty(track.getInternalId())) {
                setRendererDisabled(getRendererIndexByType(3), true);
                return;
            } else {
                // The text renderer is re-enabled before the override is applied, so a subtitle
                // chosen after "off" takes effect.
                setRendererDisabled(getRendererIndexByType(3), false);
            }
        }
        setSelectedTrack(track.getInternalId());
    }

    /**
     * Read all tracks of a certain type.
     *
     * @param trackType track info type (audio, video or subtitle)
     */
    @Override
    public List<TrackInfo> readTrackList(int trackType) {
        // Read currently activated track list from track selector
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        // Returns an empty list, never null, when no tracks have been mapped yet.
        if (info == null)
            return new ArrayList<>();

        // Iterate every renderer
        for (int rendererIndex = 0; rendererIndex < info.getRendererCount(); rendererIndex++) {
            TrackGroupArray trackGroups = info.getTrackGroups(rendererIndex);

            // Filter by renderer type
            if (getRendererTypeByTrackInfoType(trackType) == mPlayer.getRendererType(rendererIndex)) {
                // Only the first renderer of the requested type is listed. Other renderers of the
                // same type are ignored.
                return buildTrackList(trackGroups, rendererIndex, trackType);
            }
        }
        return new ArrayList<>();
    }

    /**
     * Read currently activated track of certain type.
     *
     * @param trackType track info type (audio, video or subtitle)
     */
    @Override
    public TrackInfo readTrackSelection(int trackType) {
        int rendererType = getRendererTypeByTrackInfoType(trackType);

        // If the renderer for this type is disabled, return null.
        if (mTrackSelector.getParameters().getRendererDisabled(getRendererIndexByType(trackType))) {
            return null;
        }

        // An explicit override is checked first. If there is none, or its id is not in the list,
        // the loop below reads what the player actually selected.
        String selectedTrackId = getSelectedTrackId(rendererType);

        if (selectedTrackId != null) {
            List<TrackInfo> tracks = readTrackList(trackType);
            for (TrackInfo trackInfo : tracks) {
                if (selectedTrackId.equalsIgnoreCase(trackInfo.getInternalId())) {
                    return trackInfo;
                }
            }
        }

        // Iterate every selected track of each renderer
        for (int rendererIndex = 0; rendererIndex < mPlayer.getCurrentTrackSelections().length; rendererIndex++) {
            TrackSelection selection = mPlayer.getCurrentTrackSelections().get(rendererIndex);
            if (selection == null)
                continue;

            // If renderer type does not fit, skip.
            if (rendererType != mPlayer.getRendererType(rendererIndex)) {
                continue;
            }

            // Get currently selected format
            Format selectedFormat = ((ExoTrackSelection) selection).getSelectedFormat();
            // The format id is required because it becomes the TrackInfo id.
            if (selectedFormat == null || selectedFormat.id == null)
                continue;

            //Read currently activated track language from track selector
            MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
            if (info == null)
                return null;

            // This counter runs in the same group-then-track order as buildTrackList, so an
            // unnamed track gets the same "unknownN" label in both places for the first renderer
            // of this type.
            int undefinedCount = 1;

            // Iterate every renderer
            for (int i = 0; i < info.getRendererCount(); i++) {
                TrackGroupArray trackGroups = info.getTrackGroups(i);

                // If renderer type does not fit, skip.
                if (getRendererTypeByTrackInfoType(trackType) != mPlayer.getRendererType(i)) {
                    continue;
                }

                for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
                    TrackGroup trackGroup = trackGroups.get(groupIndex);

                    // Iterate every format
                    for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                        String trackLanguage = LanguageUtils.getIsoLanguage(trackGroup.getFormat(trackIndex).language);
                        if (TextUtils.isEmpty(trackLanguage)) {
                            trackLanguage = "unknown" + undefinedCount;
                            undefinedCount++;
                        }
                        // If currently selected format equal to format from track group
                        if (selectedFormat.equals(trackGroup.getFormat(trackIndex))) {
                            return new TrackInfo(getTrackId(rendererIndex, groupIndex, trackIndex), trackType, selectedFormat.id, trackLanguage);
                        }
                    }
                }
            }
            // Only the first renderer of this type that has a selected format is searched. If no
            // format matches, the result is null and later renderers are not checked.
            return null;
        }

        return null;
    }


    /**
     * Sets the preferred audio language.
     *
     * @param language Preferred audio language
     */
    public void updatePreferredAudioLanguage(String language) {
        // Rebuilding from the current parameters keeps every other selector setting and changes
        // only the audio language.
        mTrackSelector.setParameters(
                mTrackSelector.getParameters().buildUpon().setPreferredAudioLanguage(language).build()
        );
    }

    /**
     * Sets the preferred subtitle language.
     *
     * @param language Preferred subtitle language
     */
    public void updatePreferredTextLanguage(String language) {
        mTrackSelector.setParameters(
                mTrackSelector.getParameters().buildUpon().setPreferredTextLanguage(language).build()
        );
    }

    public void clearSelectionForTrackIndex(int trackIndex) {
        // The argument is used as a renderer index, and all overrides on that renderer are
        // removed.
        mTrackSelector.setParameters(mTrackSelector.buildUponParameters().clearSelectionOverrides(trackIndex));
    }

    /**
     * Disable renderer.
     *
     * @param rendererIndex Index in renderer list
     * @param disabled True if renderer is disabled, false to enable
     *
     */
    public void setRendererDisabled(int rendererIndex, boolean disabled) {
        mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setRendererDisabled(rendererIndex, disabled));
    }

    /**
     * Set selected track.
     *
     * @param trackId Track's internal identifier
     */
    public void setSelectedTrack(String trackId) {
        if (trackId == null)
            return;

        DefaultTrackSelector.SelectionOverride selectionOverride =
                new DefaultTrackSelector.SelectionOverride(
                        getTrackGroupFromTrackId(trackId),
                        getTrackIndexFromTrackId(trackId)
                );

        mTrackSelector.setParameters(mTrackSelector.buildUponParameters().setSelectionOverride(
                getRendererIndexFromTrackId(trackId),
                mTrackSelector.getCurrentMappedTrackInfo().getTrackGroups(getRendererIndexFromTrackId(trackId)),
                selectionOverride));
    }

    private static String getTrackId(int rendererIndex, int groupIndex, int trackIndex) {
        // Track ids have the form "renderer-group-track", so renderer 1, group 0, track 2 gives
        // "1-0-2"; the three parsers below depend on this exact layout and order.
        return rendererIndex + "-" + groupIndex + "-" + trackIndex;
    }

    private static int getTrackIndexFromTrackId(String trackId) {
        // Field 2 is the track index. An id with fewer than three dash-separated parts throws
        // ArrayIndexOutOfBoundsException, and a non-numeric part throws NumberFormatException.
        return Integer.parseInt(trackId.split("-")[2]);
    }

    private static int getTrackGroupFromTrackId(String trackId) {
        return Integer.parseInt(trackId.split("-")[1]);
    }

    private static int getRendererIndexFromTrackId(String trackId) {
        return Integer.parseInt(trackId.split("-")[0]);
    }

    private List<TrackInfo> buildTrackList(TrackGroupArray trackGroups, int rendererIndex, int trackType) {
        LOG.d("--------------_buildTrackList---------------");
        List<TrackInfo> tracks = new ArrayList<>();
        int undefinedCount = 1;

        for (int groupIndex = 0; groupIndex < trackGroups.length; groupIndex++) {
            TrackGroup trackGroup = trackGroups.get(groupIndex);

            for (int trackIndex = 0; trackIndex < trackGroup.length; trackIndex++) {
                Format format = trackGroup.getFormat(trackIndex);
                LOG.d("track: " + format.language);
                String trackLanguage = LanguageUtils.getIsoLanguage(format.language);
                if (TextUtils.isEmpty(trackLanguage)) {
                    // Tracks without a usable language are numbered in scan order, for example
                    // "unknown1" and "unknown2", so each label stays distinct.
                    trackLanguage = "unknown" + undefinedCount;
                    undefinedCount++;
                }
                tracks.add(new TrackInfo(getTrackId(rendererIndex, groupIndex, trackIndex), trackType, format.id, trackLanguage));
            }
        }
        return tracks;
    }

    /**
     * Get currently selected track
     *
     * @param rendererType Type of renderer
     * @return track id or null
     */
    private String getSelectedTrackId(int rendererType) {
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        if (info == null)
            return null;

        // Iterate every renderer
        for (int i = 0; i < info.getRendererCount(); i++) {

            // Filter only selected renderer type
            if (mPlayer.getRendererType(i) == rendererType) {
                DefaultTrackSelector.SelectionOverride override = mTrackSelector.getParameters().getSelectionOverride(i, info.getTrackGroups(i));

                if (override != null) {
                    // Only the first track of the override is reported. Overrides made by
                    // setSelectedTrack always hold exactly one track.
                    return getTrackId(i, override.groupIndex, override.tracks[0]);
                }
            }
        }
        return null;
    }

    /**
     * Get track renderer index by track type.
     *
     * @param trackType track info type (audio, video or subtitle)
     * @return renderer index or -1
     */
    private int getRendererIndexByType(int trackType) {
        MappingTrackSelector.MappedTrackInfo info = mTrackSelector.getCurrentMappedTrackInfo();
        if (info == null) {
            // -1 means no renderer matched or no tracks are mapped yet; callers pass it on
            // unchanged.
            return -1;
        }
        // Iterate every renderer
        for (int i = 0; i < info.getRendererCount(); i++) {
            if (getRendererTypeByTrackInfoType(trackType) == mPlayer.getRendererType(i)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Get renderer type by track info type
     *
     * @param trackInfoType track info type: 0 audio, 1 video, 3 subtitle
     * @return renderer type
     */
    private int getRendererTypeByTrackInfoType(int trackInfoType) {
        switch (trackInfoType) {
            case 0:
                return C.TRACK_TYPE_AUDIO;
            case 1:
                return C.TRACK_TYPE_VIDEO;
            case 3:
                return C.TRACK_TYPE_TEXT;
            // Type 2 and any other value map to -1, so there is no renderer match for them.
            default:
                return -1;
        }
    }
}
