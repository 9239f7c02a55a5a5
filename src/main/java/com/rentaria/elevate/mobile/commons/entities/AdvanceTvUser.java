package com.rentaria.elevate.mobile.commons.entities;

/**
 * The signed-in user as the MSP describes it, with the settings the app reads.
 */
public class AdvanceTvUser {
    private Settings settings = new Settings();

    /**
     * A user with empty settings (no parental rating limit), used when the settings cannot be read.
     */
    public static AdvanceTvUser createDefault() {
        return new AdvanceTvUser();
    }

    public Settings getSettings() {
        return settings;
    }

    public static class Settings {
        private String maxParConEventRating;

        /**
         * The highest rating code the user may watch, null or empty when none is set.
         */
        public String getMaxParConEventRating() {
            return maxParConEventRating;
        }
    }
}
