/*
 * Holds one channel's identity, numbering, per-user settings and feature flags as a plain mutable
 * bean. Instances are built by fromCursorRow, which reads a row carrying both SQL.LiveTVChannels
 * and SQL.UserChannelsSettings columns and adds the account-wide catch-up and restart product
 * flags from SharedPreferencesUtil. generateDummy builds a placeholder with an undefined catch-up
 * type instead. writeToParcel and CREATOR move every field across a Parcel in one fixed order,
 * with the catch-up data nested as its own Parcelable.
 */
package com.rentaria.elevate.mobile.ui.media.common.model;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentaria.elevate.mobile.epg.misc.SQL;
import com.rentaria.elevate.mobile.utils.SharedPreferencesUtil;

public class UserChannelInfo implements Parcelable {

    public String channelId;
    public String channelName;
    public boolean isHd;
    public int majorNumber;
    /**
     * fromCursorRow sets this equal to majorNumber rather than reading a separate column.
     */
    public int orderIndex;
    public boolean isHidden;
    public boolean isFavorite;
    @Deprecated
    public boolean isBlocked;
    public boolean isSubscribed;
    public boolean isPlTvAvailable;
    /**
     * Filled from the account-wide product preference, not from the cursor row, so every channel
     * read by fromCursorRow at the same moment gets the same value; the same holds for
     * isRestartTvAvailable.
     */
    public boolean isCUPTvAvailable;
    public boolean isRestartTvAvailable;
    /**
     * Null for an instance made with the no-argument constructor until a caller assigns it.
     */
    public CatchUpTvData catchUpTvData;
    public boolean isNDVRAvailable;
    public boolean isFFWDEnabledCUTV;
    public boolean isFFWDEnabledSOTV;

    public UserChannelInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "UserChannelInfo{" +
                "channelId='" + channelId + '\'' +
                ", channelName='" + channelName + '\'' +
                ", majorNumber=" + majorNumber +
                ", orderIndex=" + orderIndex +
                ", isHidden=" + isHidden +
                ", isFavorite=" + isFavorite +
                ", isBlocked=" + isBlocked +
                ", isSubscribed=" + isSubscribed +
                ", isHd=" + isHd +
                ", isPlTvAvailable=" + isPlTvAvailable +
                ", isCUPTvAvailable=" + isCUPTvAvailable +
                ", isRestartTvAvailable=" + isRestartTvAvailable +
                ", isNDVRAvailable=" + isNDVRAvailable +
                ", catchUpTvData=" + catchUpTvData +
                ", isFFWDEnabledCUTV=" + isFFWDEnabledCUTV +
                ", isFFWDEnabledSOTV=" + isFFWDEnabledSOTV +
                '}';
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // createFromParcel reads the fields back in exactly this order, so any change must be made
        // on both sides.
        parcel.writeString(this.channelId);
        parcel.writeString(this.channelName);
        parcel.writeInt(this.majorNumber);
        parcel.writeInt(this.orderIndex);
        parcel.writeByte((byte) (this.isHidden ? 1 : 0));
        parcel.writeByte((byte) (this.isFavorite ? 1 : 0));
        parcel.writeByte((byte) (this.isBlocked ? 1 : 0));
        parcel.writeByte((byte) (this.isSubscribed ? 1 : 0));
        parcel.writeByte((byte) (this.isPlTvAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.isCUPTvAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.isRestartTvAvailable ? 1 : 0));
        // writeParcelable also records a null value, and readParcelable then gives null back.
        parcel.writeParcelable(catchUpTvData, flags);
        parcel.writeByte((byte) (this.isNDVRAvailable ? 1 : 0));
        parcel.writeByte((byte) (this.isFFWDEnabledCUTV ? 1 : 0));
        parcel.writeByte((byte) (this.isFFWDEnabledSOTV ? 1 : 0));
        // isHd is written last although it is declared third; the reader depends on this position,
        // not on the declaration order.
        parcel.writeByte((byte) (this.isHd ? 1 : 0));
    }

    public static final Parcelable.Creator<UserChannelInfo> CREATOR = new Parcelable.Creator<UserChannelInfo>() {
        public UserChannelInfo createFromParcel(Parcel parcel) {
            UserChannelInfo userChannelInfo = new UserChannelInfo();
            userChannelInfo.channelId = parcel.readString();
            userChannelInfo.channelName = parcel.readString();
            userChannelInfo.majorNumber = parcel.readInt();
            userChannelInfo.orderIndex = parcel.readInt();
            userChannelInfo.isHidden = parcel.readByte() != 0;
            userChannelInfo.isFavorite = parcel.readByte() != 0;
            userChannelInfo.isBlocked = parcel.readByte() != 0;
            userChannelInfo.isSubscribed = parcel.readByte() != 0;
            userChannelInfo.isPlTvAvailable = parcel.readByte() != 0;
            userChannelInfo.isCUPTvAvailable = parcel.readByte() != 0;
            userChannelInfo.isRestartTvAvailable = parcel.readByte() != 0;
            // The class loader lets the Parcel locate CatchUpTvData's CREATOR when it rebuilds the
            // nested object.
            userChannelInfo.catchUpTvData = parcel.readParcelable(CatchUpTvData.class.getClassLoader());
            userChannelInfo.isNDVRAvailable = parcel.readByte() != 0;
            userChannelInfo.isFFWDEnabledCUTV = parcel.readByte() != 0;
            userChannelInfo.isFFWDEnabledSOTV = parcel.readByte() != 0;
            userChannelInfo.isHd = parcel.readByte() != 0;
            return userChannelInfo;
        }

        @Override
        public UserChannelInfo[] newArray(int size) {
            return new UserChannelInfo[size];
        }
    };

    /**
     * Returns a placeholder with an empty id and an "Undefined" catch-up type, so its type is
     * UNDEFINED and its catch-up duration is 0. The name stays null, the numbers 0 and the other
     * flags false, as Java defaults.
     */
    public static UserChannelInfo generateDummy() {
        UserChannelInfo userChannelInfo = new UserChannelInfo();
        userChannelInfo.channelId = "";
        userChannelInfo.isSubscribed = false;
        userChannelInfo.isBlocked = false;
        userChannelInfo.isHidden = false;
        userChannelInfo.catchUpTvData = new CatchUpTvData("Undefined");
        userChannelInfo.isNDVRAvailable = false;
        userChannelInfo.isFFWDEnabledCUTV = false;
        userChannelInfo.isFFWDEnabledSOTV = false;
        return userChannelInfo;
    }

    /**
     * Reads only the row the cursor is already positioned on, and each column named here must be
     * present in the cursor's projection.
     */
    public static UserChannelInfo fromCursorRow(Cursor cursor) {
        UserChannelInfo userChannelInfo = new UserChannelInfo();
        userChannelInfo.channelId = cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col._id.name()));
        userChannelInfo.majorNumber = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.MajorNumber.name()));
        userChannelInfo.channelName = cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col.CallLetters.name()));
        userChannelInfo.orderIndex = userChannelInfo.majorNumber;
        // IsHd and IsSubscribed count as true for any positive value, while the flags below need
        // exactly 1; a stored 2 gives isSubscribed true but isHidden false.
        userChannelInfo.isHd = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.IsHd.name())) > 0;
        userChannelInfo.isSubscribed = cursor.getInt(cursor.getColumnIndex(SQL.UserChannelsSettings.Col.IsSubscribed.name())) > 0;
        userChannelInfo.isHidden = cursor.getInt(cursor.getColumnIndex(SQL.UserChannelsSettings.Col.IsHidden.name())) == 1;
        userChannelInfo.isFavorite = cursor.getInt(cursor.getColumnIndex(SQL.UserChannelsSettings.Col.IsFavorite.name())) == 1;
        userChannelInfo.isPlTvAvailable = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isPlTvAvailable.name())) == 1;
        userChannelInfo.isNDVRAvailable = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isNDVRAvailable.name())) == 1;
        userChannelInfo.isFFWDEnabledCUTV = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isFFWDEnabledCUTV.name())) == 1;
        userChannelInfo.isFFWDEnabledSOTV = cursor.getInt(cursor.getColumnIndex(SQL.LiveTVChannels.Col.isFFWDEnabledSOTV.name())) == 1;
        // A SQL NULL here comes back as a null string, which makes the CatchUpTvData switch throw
        // NullPointerException; any text other than the three special values becomes TIME.
        String catchUpTvType = cursor.getString(cursor.getColumnIndex(SQL.LiveTVChannels.Col.CatchUpTvType.name()));
        userChannelInfo.catchUpTvData = new CatchUpTvData(catchUpTvType);
        // Taken from the preferences at the moment of reading, not from the row, so a later change
        // to the product flags is not reflected in channels already built.
        userChannelInfo.isCUPTvAvailable = SharedPreferencesUtil.get().isCatchUpTvProductAvailable();
        userChannelInfo.isRestartTvAvailable = SharedPreferencesUtil.get().isRestartTvProductAvailable();
        return userChannelInfo;
    }
}
