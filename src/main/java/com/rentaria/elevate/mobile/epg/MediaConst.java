/*
 * Holds two string key constants and one integer request code for shared use.
 */
package com.rentaria.elevate.mobile.epg;

public class MediaConst {
    public static final String MEDIA_ID = "MEDIA_ID";
    public static final String MEDIA_BLOCKED = "MEDIA_BLOCKED";
    public static final int REQUEST_CODE = 12341;
}
