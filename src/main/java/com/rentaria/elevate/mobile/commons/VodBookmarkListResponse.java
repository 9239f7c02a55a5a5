package com.rentaria.elevate.mobile.commons;

import java.util.Map;

/**
 * MSP answer holding the bookmarks of the requested VOD media in seconds, keyed by media id.
 */
public class VodBookmarkListResponse extends BaseResponse {
    public Map<String, Long> bookmarks;
}
