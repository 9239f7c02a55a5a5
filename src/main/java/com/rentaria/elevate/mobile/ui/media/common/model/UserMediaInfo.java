/*
 * Describes one program or on-demand item for the UI: catalogue data, schedule times, channel
 * link, price and subscription data, credits and feature flags. The is…Available methods combine
 * the item's own flag or catch-up type with account-wide checks from SharedPreferencesUtil. The
 * schedule helpers compare startDateTime and endDateTime with the current clock. Identity for
 * equals and hashCode rests on mediaID and seriesID alone, while compareTo orders by start time,
 * then by series and episode. writeToParcel and CREATOR move the fields through a Parcel in one
 * fixed order that both sides must share.
 */
package com.rentaria.elevate.mobile.ui.media.common.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

public class UserMediaInfo implements Parcelable, Comparable<UserMediaInfo> {
    public enum MediaType {LIVE_TV, VOD};
    /**
     * isRecording is true exactly when this is non-null. Neither this nor createBySeries is
     * written to the Parcel, so a parcelled copy comes back with no recording id and
     * createBySeries false.
     */
    private String recordingId;
    private boolean createBySeries;
    private boolean isPlTvAvailable;
    private boolean isNDVRAvailable;
    private CatchUpTvData catchUpTvData;
    private boolean isFFWDEnabledCUTV;
    private boolean isFFWDEnabledSOTV;

    /**
     * Travels through the Parcel by constant name: a null value makes name() throw while writing,
     * and an unknown name makes valueOf throw IllegalArgumentException while reading.
     */
    public MediaType mediaType = MediaType.LIVE_TV;
    public String mediaID;
    public String mediaVendor;
    public String seriesID;
    public String posterID;
    public String title;
    public String subTitle;
    public int episodeNum;
    public int season;
    public boolean isHD;
    public String rating;
    public boolean isFirstRun;
    public String description;

    public String episodeName;

    public int year;
    public boolean isFavorite;
    /**
     * Compared directly with System.currentTimeMillis(), so it and endDateTime are epoch
     * milliseconds.
     */
    public long startDateTime;
    public long endDateTime;

    public String channelId;
    public String channelName;
    public String mediaSubscriptionName;
    public int mediaDuration;
    public String mediaPrice;
    public int channelNumber;
    public int channelMajorNumber;
    @Deprecated public boolean isBlocked;
    public boolean isSubscribed;

    public String mediaFolder;
    public boolean isPurchased;

    public List<String> directors;
    public List<String> actors;
    public List<String> genres;

    public boolean isRecording() {
        return (recordingId != null);
    }

    public boolean isCreateBySeries() {
        return createBySeries;
    }

    public void setRecordingId(String recordingId, boolean createBySeries) {
        this.recordingId = recordingId;
        this.createBySeries = createBySeries;
    }

    public String getRecordingId() {
        return this.recordingId;
    }

    /**
     * Needs the item's own flag and all four account-wide checks; && stops at the first false one,
     * so the later preference reads are skipped.
     */
    public boolean isPauseLiveTvAvailable() {
        return isPlTvAvailable &&
                SharedPreferencesUtil.get().isPauseLiveTvAvailable() &&
                SharedPreferencesUtil.get().isMsoPropertiesValid() &&
                SharedPreferencesUtil.get().isHarmonicUrlMatchingPatternValid() &&
                SharedPreferencesUtil.get().isReadIntervalValid();
    }

    /**
     * Needs a TIME catch-up type, whereas isRestartTvAvailable also accepts CURRENT; neither looks
     * at isPlTvAvailable or the NDVR flag.
     */
    public boolean isCatchUpTvAvailable() {
        return catchUpTvData != null &&
                catchUpTvData.getCatchUpTvType() == CatchUpTvData.CatchUpTvType.TIME &&
                SharedPreferencesUtil.get().isCatchUpTvProductAvailable() &&
                SharedPreferencesUtil.get().isMsoPropertiesValid() &&
                SharedPreferencesUtil.get().isHarmonicUrlMatchingPatternValid() &&
                SharedPreferencesUtil.get().isReadIntervalValid();
    }

    public boolean isRestartTvAvailable() {
        return catchUpTvData != null &&
                (catchUpTvData.getCatchUpTvType() == CatchUpTvData.CatchUpTvType.CURRENT || catchUpTvData.getCatchUpTvType() == CatchUpTvData.CatchUpTvType.TIME) &&
                SharedPreferencesUtil.get().isRestartTvProductAvailable() &&
                SharedPreferencesUtil.get().isMsoPropertiesValid() &&
                SharedPreferencesUtil.get().isHarmonicUrlMatchingPatternValid() &&
                SharedPreferencesUtil.get().isReadIntervalValid();
    }

    /**
     * True when the program started before now, has stopped airing, and now is still within the
     * window counted from its start, not its end. Example: type "120" gives 7,200,000 ms; a
     * program that started 90 minutes ago and has ended qualifies, and one that started three
     * hours ago does not.
     */
    public boolean isMediaCanBeCatchUpped() {
        if (catchUpTvData == null) return false;
        if (catchUpTvData.getCatchUpTvType() != CatchUpTvData.CatchUpTvType.TIME) return false;
        long now = System.currentTimeMillis();
        long duration = catchUpTvData.getCathUpDuration();

        return (startDateTime < now && !isAiring() && (now - startDateTime) < duration);
    }

    public void setPlTvAvailable(boolean isPlTvAvailable) {
        this.isPlTvAvailable = isPlTvAvailable;
    }

    public CatchUpTvData getCatchUpTvData() {
        return catchUpTvData;
    }

    public void setCatchUpTvData(CatchUpTvData catchUpTvData) {
        this.catchUpTvData = catchUpTvData;
    }

    public void setNDVRAvailable(boolean isNDVRAvailable) {
        this.isNDVRAvailable = isNDVRAvailable;
    }

    /**
     * Adds the account-wide NDVR product check on top of the stored flag, whereas toString and the
     * Parcel use the raw field.
     */
    public boolean isNDVRAvailable() {
        return isNDVRAvailable && SharedPreferencesUtil.get().isNDVRProductAvailable();
    }

    public String getMediaID() {
        return mediaID;
    }

    public void setFFWDEnabledCUTV(boolean FFWDEnabledCUTV) {
        isFFWDEnabledCUTV = FFWDEnabledCUTV;
    }

    /**
     * Returns the stored flag with no preference check, unlike the is…Available methods; the same
     * holds for isFFWDEnabledSOTV.
     */
    public boolean isFFWDEnabledCUTV() {
        return isFFWDEnabledCUTV;
    }

    public void setFFWDEnabledSOTV(boolean FFWDEnabledSOTV) {
        isFFWDEnabledSOTV = FFWDEnabledSOTV;
    }

    public boolean isFFWDEnabledSOTV() {
        return isFFWDEnabledSOTV;
    }

    @Override
    public String toString() {
        return "UserMediaInfo{" +
                "mediaID='" + mediaID + '\'' +
                ", mediaVendor='" + mediaVendor + '\'' +
                ", seriesID='" + seriesID + '\'' +
                ", posterID='" + posterID + '\'' +
                ", title='" + title + '\'' +
                ", subTitle='" + subTitle + '\'' +
                ", episodeNum=" + episodeNum +
                ", season=" + season +
                ", isHD=" + isHD +
                ", rating=" + rating +
                ", isFirstRun=" + isFirstRun +
                ", description='" + description + '\'' +
                ", episodeName='" + episodeName + '\'' +
                ", year='" + year + '\'' +
                ", isFavorite=" + isFavorite +
                ", startDateTime=" + startDateTime +
                ", endDateTime=" + endDateTime +
                ", channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", isSubscribed=" + isSubscribed +
                ", channelNumber=" + channelNumber +
                ", mediaFolder='" + mediaFolder + '\'' +
                ", isPlTvAvailable='" + isPlTvAvailable + '\'' +
                ", isNDVRAvailable='" + isNDVRAvailable + '\'' +
                ", isFFWDEnabledCUTV='" + isFFWDEnabledCUTV + '\'' +
                ", isFFWDEnabledSOTV='" + isFFWDEnabledSOTV + '\'' +
                ", catchUpTvData='" + catchUpTvData + '\'' +
                ", actors='" + actors + '\'' +
                ", directors='" + directors + '\'' +
                ", genres='" + genres + '\'' +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserMediaInfo that = (UserMediaInfo) o;

        // Only mediaID and seriesID take part, so two airings of the same media at different times
        // are equal. EqualsBuilder treats two nulls as a match.
        return new EqualsBuilder().append(mediaID, that.mediaID).append(seriesID, that.seriesID).isEquals();
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so objects that are equal also share a hash code.
        return new HashCodeBuilder(17, 37).append(mediaID).append(seriesID).toHashCode();
    }

    // Parcelling part
    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(this.year);
        parcel.writeString(this.mediaID);
        parcel.writeString(this.mediaType.name());
        parcel.writeString(this.mediaVendor);
        parcel.writeString(this.seriesID);
        parcel.writeString(this.posterID);
        parcel.writeString(this.title);
        parcel.writeString(this.subTitle);
        parcel.writeString(this.episodeName);
        parcel.writeInt(this.episodeNum);
        parcel.writeInt(this.season);
        parcel.writeByte((byte) (this.isHD ? 1 : 0));
        // A null rating is written as an empty string, so it reads back as "" and not as null.
        parcel.writeString(this.rating == null ? "" : this.rating);
        parcel.writeString(this.description);
        parcel.writeByte((byte) (this.isFavorite ? 1 : 0));

        parcel.writeLong(this.startDateTime);
        parcel.writeLong(this.endDateTime);

        parcel.writeString(this.channelId);
        parcel.writeString(this.channelName);

        parcel.writeString(this.mediaSubscriptionName);
        parcel.writeInt(this.mediaDuration);
        parcel.writeString(this.mediaPrice);

        parcel.writeInt(this.channelNumber);

        parcel.writeByte((byte) (this.isBlocked ? 1 : 0));
        parcel.writeByte((byte) (this.isSubscribed ? 1 : 0));

        parcel.writeString(this.mediaFolder);

        parcel.writeByte((byte) (this.isPlTvAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.isNDVRAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.isPurchased ? 1 : 0));
        parcel.writeParcelable(catchUpTvData, flags);
        // A null list is written with a null marker, and readArrayList then gives null, not an
        // empty list.
        parcel.writeList(this.directors);
        parcel.writeList(this.actors);
        parcel.writeList(this.genres);
        parcel.writeByte((byte) (this.isFFWDEnabledCUTV ? 1 : 0));
        parcel.writeByte((byte) (this.isFFWDEnabledSOTV ? 1 : 0));
        parcel.writeByte((byte) (this.isFirstRun ? 1 : 0));
        parcel.writeInt(this.channelMajorNumber);

    }

    public static final Creator<UserMediaInfo> CREATOR = new Creator<UserMediaInfo>() {
        public UserMediaInfo createFromParcel(Parcel parcel) {
            List<String> categoriesName = new ArrayList<>();
            List<String> tags = new ArrayList<>();
            UserMediaInfo mediaInfo = new UserMediaInfo();
            mediaInfo.year = parcel.readInt();
            mediaInfo.mediaID = parcel.readString();
            mediaInfo.mediaType = MediaType.valueOf(parcel.readString());
            mediaInfo.mediaVendor = parcel.readString();
            mediaInfo.seriesID = parcel.readString();
            mediaInfo.posterID = parcel.readString();
            mediaInfo.title = parcel.readString();
            mediaInfo.subTitle = parcel.readString();
            mediaInfo.episodeName = parcel.readString();
            mediaInfo.episodeNum = parcel.readInt();
            mediaInfo.season = parcel.readInt();
            mediaInfo.isHD = parcel.readByte() != 0;
            mediaInfo.rating = parcel.readString();
            mediaInfo.description = parcel.readString();
            mediaInfo.isFavorite = parcel.readByte() != 0;

            mediaInfo.startDateTime = parcel.readLong();
            mediaInfo.endDateTime = parcel.readLong();

            mediaInfo.channelId = parcel.readString();
            mediaInfo.channelName = parcel.readString();

            mediaInfo.mediaSubscriptionName = parcel.readString();
            mediaInfo.mediaDuration = parcel.readInt();
            mediaInfo.mediaPrice = parcel.readString();

            mediaInfo.channelNumber = parcel.readInt();
            mediaInfo.isBlocked = parcel.readByte() != 0;
            mediaInfo.isSubscribed = parcel.readByte() != 0;

            mediaInfo.mediaFolder = parcel.readString();
            mediaInfo.isPlTvAvailable = parcel.readByte() != 0;
            mediaInfo.isNDVRAvailable = parcel.readByte() != 0;
            mediaInfo.isPurchased = parcel.readByte() != 0;
            mediaInfo.catchUpTvData = parcel.readParcelable(CatchUpTvData.class.getClassLoader());

            // Each empty list assigned first is replaced at once by the list read from the Parcel,
            // so directors, actors and genres end up null whenever a null list was written.
            mediaInfo.directors = new ArrayList<>();
            categoriesName = parcel.readArrayList(String.class.getClassLoader());
            mediaInfo.directors = categoriesName;
            mediaInfo.actors = new ArrayList<>();
            tags = parcel.readArrayList(String.class.getClassLoader());
            mediaInfo.actors = tags;
            mediaInfo.genres = new ArrayList<>();
            tags = parcel.readArrayList(String.class.getClassLoader());
            mediaInfo.genres = tags;
            mediaInfo.isFFWDEnabledCUTV = parcel.readByte() != 0;
            mediaInfo.isFFWDEnabledSOTV = parcel.readByte() != 0;
            mediaInfo.isFirstRun = parcel.readByte() != 0;
            mediaInfo.channelMajorNumber = parcel.readInt();
            return mediaInfo;
        }

        public UserMediaInfo[] newArray(int size) {
            return new UserMediaInfo[size];
        }
    };

    @Override
    public int compareTo(UserMediaInfo o) {
        // Returning 1 places a null argument before this item.
        if (o == null) return 1;

        // An earlier start sorts first; an equal start falls through to the series rules
        // below.
        if (this.startDateTime < o.startDateTime) return -1;
        if (this.startDateTime > o.startDateTime) return 1;

        // With equal starts, an item without a seriesID comes before one with a seriesID, and two
        // non-series items compare by the text of title plus subTitle; a null title joins as the
        // literal "null".
        if (TextUtils.isEmpty(seriesID) && !TextUtils.isEmpty(o.seriesID))
            return -1;
        else if (!TextUtils.isEmpty(seriesID) && TextUtils.isEmpty(o.seriesID))
            return 1;
        else if (TextUtils.isEmpty(seriesID))
            return (title + subTitle).compareTo(o.title + o.subTitle);

        // Two series items with equal starts compare by episode number, with ties broken by title
        // plus subTitle; episodes 3 and 5 give -2, so episode 3 comes first.
        final int episodeDiff = (this.episodeNum - o.episodeNum);
        return episodeDiff == 0 ? (title + subTitle).compareTo(o.title + o.subTitle) : episodeDiff;
    }

    public boolean isAiring() {
        final long now = System.currentTimeMillis();
        // Both ends are inclusive. At exactly endDateTime an item is both airing and past, since
        // isPastProgram uses >=, and at exactly startDateTime it is both airing and future.
        return (now >= this.startDateTime && now <= this.endDateTime);
    }

    public boolean isFutureProgram() {
        return System.currentTimeMillis() <= this.startDateTime;
    }

    public boolean isPastProgram() {
        return System.currentTimeMillis() >= this.endDateTime;
    }

    public boolean isSVOD() {
        // True when there is no price, or when a subscription name is set: a null or empty price
        // gives true whatever the subscription name is, while price "4.99" with an empty
        // subscription name gives false.
        return (mediaPrice == null || mediaPrice.isEmpty()) ||
                (mediaSubscriptionName != null && !mediaSubscriptionName.isEmpty());
    }
}
