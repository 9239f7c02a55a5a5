package com.rentaria.elevate.mobile.commons.entities;

/**
 * A content rating: its code (e.g. PG) and display name. The server sends each as a one-entry
 * object {"code":"name"}, read by RatingTypeAdapter. Ratings are listed from least to most
 * restricted.
 */
public class Rating {
    private final String code;
    private final String name;

    public Rating(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }
}
