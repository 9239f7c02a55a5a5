package com.rentaria.elevate.mobile.commons.entities;

import java.io.Serializable;

/**
 * A VOD catalogue folder. Serializable because it travels in Intents and saved state. The ids
 * FAVOURITES, BOOKMARKED and PURCHASED name the user's own lists, which the app builds locally.
 */
public class VodFolder implements Serializable {
    private static final long serialVersionUID = 1L;

    private static final String ID_FAVOURITES = "FAVOURITES";
    private static final String ID_BOOKMARKED = "BOOKMARKED";
    private static final String ID_PURCHASED = "PURCHASED";

    public String id;
    public String name;

    public boolean isFavorite() {
        return ID_FAVOURITES.equals(id);
    }

    public boolean isBookmarked() {
        return ID_BOOKMARKED.equals(id);
    }

    public boolean isPurchased() {
        return ID_PURCHASED.equals(id);
    }
}
