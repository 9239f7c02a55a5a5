package com.rentaria.elevate.mobile.commons.entities;

/**
 * The two URL matching patterns of the user property
 * rentaria.elevate.ott.harmonicUrlMatchingPattern, which the stream handlers read back from
 * SharedPreferencesUtil.
 */
public class HarmonicUrlMatching {
    private String pattern1;
    private String pattern2;

    public String getPattern1() {
        return pattern1;
    }

    public String getPattern2() {
        return pattern2;
    }
}
