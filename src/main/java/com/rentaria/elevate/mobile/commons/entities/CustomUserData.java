package com.rentaria.elevate.mobile.commons.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * Data the app stores for the user on the MSP: channel order, favourite and hidden channels, and
 * the parental control state. The server keeps each value as a list; the parental values use the
 * first entry. The favourites are written as {"channel_favorite":[{"id":"..."}]}
 * (SetChannelFavoriteUseCase).
 */
public class CustomUserData {
    private List<TVChannel> channelOrder = new ArrayList<>();
    @SerializedName("channel_favorite")
    private List<TVChannel> channelFavorite = new ArrayList<>();
    private List<TVChannel> channelHidden = new ArrayList<>();
    private List<Boolean> parconDisabled;
    private List<String> userRating;

    public List<TVChannel> getChannelOrder() {
        return channelOrder;
    }

    public List<TVChannel> getChannelFavorite() {
        return channelFavorite;
    }

    public List<TVChannel> getChannelHidden() {
        return channelHidden;
    }

    /**
     * Parental control is on when the first entry is false.
     */
    public List<Boolean> getParconDisabled() {
        return parconDisabled;
    }

    /**
     * The first entry is the highest rating code the user may watch.
     */
    public List<String> getUserRating() {
        return userRating;
    }
}
