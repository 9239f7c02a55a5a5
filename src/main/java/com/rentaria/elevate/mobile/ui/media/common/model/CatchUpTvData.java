/*
 * Wraps a catch-up TV type string and sorts it into a CatchUpTvType. The exact values "no",
 * "current" and "Undefined" get their own constant, and any other string is taken as TIME, a
 * catch-up window counted in minutes. The raw string is kept because getCathUpDuration parses it
 * for TIME, and both fields travel through a Parcel.
 */
package com.rentaria.elevate.mobile.ui.media.common.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.concurrent.TimeUnit;

public class CatchUpTvData implements Parcelable {
    private String type;
    private CatchUpTvType catchUpTvType;

    public CatchUpTvData(String type) {
        this.type = type;
        // Matching is exact and case-sensitive, so "No" falls through to TIME, and a null type
        // makes the string switch throw NullPointerException.
        switch (type) {
            case "no":
                catchUpTvType = CatchUpTvType.NO;
                break;
            case "current":
                catchUpTvType = CatchUpTvType.CURRENT;
                break;
            case "Undefined":
                catchUpTvType = CatchUpTvType.UNDEFINED;
                break;
            default:
                catchUpTvType = CatchUpTvType.TIME;
                break;
        }
    }

    protected CatchUpTvData(Parcel in) {
        type = in.readString();
        catchUpTvType = CatchUpTvType.values()[in.readInt()];
    }

    public CatchUpTvType getCatchUpTvType() {
        return catchUpTvType;
    }

    public String getType() {
        return type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(type);
        // The enum is carried as its ordinal, so reordering the CatchUpTvType constants changes
        // what parcelled values read back as.
        dest.writeInt(catchUpTvType.ordinal());
    }

    public static final Creator<CatchUpTvData> CREATOR = new Creator<CatchUpTvData>() {
        @Override
        public CatchUpTvData createFromParcel(Parcel in) {
            return new CatchUpTvData(in);
        }

        @Override
        public CatchUpTvData[] newArray(int size) {
            return new CatchUpTvData[size];
        }
    };

    public long getCathUpDuration() {
        switch (catchUpTvType) {
            case NO:
            case UNDEFINED:
            case CURRENT:
                return 0L;
            default:
                // For example "30" gives 30 minutes = 1,800,000 ms; a TIME string that is not a
                // decimal integer makes Integer.valueOf throw NumberFormatException.
                return TimeUnit.MINUTES.toMillis(Integer.valueOf(type));
        }
    }

    public boolean isCatchUpDurationExist() {
        return catchUpTvType != null && catchUpTvType == CatchUpTvType.TIME;
    }

    public enum CatchUpTvType {
        NO,
        CURRENT,
        TIME,
        UNDEFINED
    }
}
