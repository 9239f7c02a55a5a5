package com.rentaria.elevate.mobile.ui.media.common.data;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Names the programme, or the series, whose details or episodes a screen asks for. Parcelable so
 * that it can start a screen.
 */
public class MediaRequestData implements Parcelable {

    public final String mediaID;

    public final String seriesID;

    private MediaRequestData(Builder builder) {
        mediaID = builder.mMediaID;
        seriesID = builder.mSeriesID;
    }

    protected MediaRequestData(Parcel in) {
        mediaID = in.readString();
        seriesID = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mediaID);
        dest.writeString(seriesID);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MediaRequestData> CREATOR = new Creator<MediaRequestData>() {
        @Override
        public MediaRequestData createFromParcel(Parcel in) {
            return new MediaRequestData(in);
        }

        @Override
        public MediaRequestData[] newArray(int size) {
            return new MediaRequestData[size];
        }
    };

    public static class Builder {
        private String mMediaID;
        private String mSeriesID;

        public Builder setMediaID(String mediaID) {
            mMediaID = mediaID;
            return this;
        }

        public Builder setSeriesID(String seriesID) {
            mSeriesID = seriesID;
            return this;
        }

        public MediaRequestData build() {
            return new MediaRequestData(this);
        }
    }
}
