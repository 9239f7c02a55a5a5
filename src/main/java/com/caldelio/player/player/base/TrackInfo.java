package com.caldelio.player.player.base;

/**
 * One audio, video or subtitle track of the playing media.
 */
public class TrackInfo {

    private final String mInternalId;
    private final int mType;
    private final String mId;
    private final String mLanguage;

    /**
     * @param internalId the player's own address of the track ("renderer-group-track" for ExoPlayer);
     *                   empty for a subtitle entry that stands for "subtitles off"
     * @param type       0 audio, 1 video, 3 subtitle
     * @param id         the track id from the manifest, may be null
     * @param language   ISO language code, or a label such as "unknown1" or "off"
     */
    public TrackInfo(String internalId, int type, String id, String language) {
        mInternalId = internalId;
        mType = type;
        mId = id;
        mLanguage = language;
    }

    public String getInternalId() {
        return mInternalId;
    }

    public int getType() {
        return mType;
    }

    public String getLanguage() {
        return mLanguage;
    }
}
