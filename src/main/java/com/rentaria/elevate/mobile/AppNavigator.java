/*
 * Navigation link keys shared by the app's navigators. AppNavigatorImpl compares them as whole
 * strings, so a placeholder such as {mediaId} or {seriesId} is part of the key and is never filled
 * in. The id or media object travels separately in the params passed to go.
 */
package com.rentaria.elevate.mobile;

import com.rentaria.elevate.mobile.core.Navigator;

public interface AppNavigator extends Navigator {
    String LINK_HOME = "navigation://app.com/home";
    String LINK_APP_STORE = "navigation://app.com/appstore";
    /**
     * The search links form a path hierarchy under the media root, but each one is matched only by
     * exact equality, never by prefix.
     */
    String LINK_MEDIA_SEARCH = "navigation://app.com/home/vod/media/search";
    String LINK_MEDIA_PRODUCTS_SEARCH = "navigation://app.com/home/vod/media/search/products";
    String LINK_SEARCH_RESULT = "navigation://app.com/home/vod/media/search/result";
    String LINK_MEDIA_DASHBOARD = "navigation://app.com/home/vod/media/{mediaId}";
    String LINK_MEDIA_VOD_DETAILS = "navigation://app.com/home/vod/media/{mediaId}/details";
    String LINK_MEDIA_VOD_SERIES = "navigation://app.com/home/vod/series/{seriesId}";
    String LINK_MEDIA_VOD_FOLDER = "navigation://app.com/home/vod/media/{mediaId}/folder";
    String LINK_MEDIA_VOD_TRAILER = "navigation://app.com/home/vod/media/{mediaId}/trailer";
    String LINK_MEDIA_LIVE_SERIES_DASHBOARD = "navigation://app.com/home/live/media/series/{mediaId}";
    String LINK_MEDIA_PLAYBACK = "navigation://app.com/home/media/{mediaId}/playback";
    String LINK_MEDIA_CUTV = "navigation://app.com/home/vod/media/{mediaId}/catchup";
    String LINK_MEDIA_RESTART_TV = "navigation://app.com/home/vod/media/{mediaId}/restart";

    /**
     * Recording (dvr) links. The series option link sits under the series path yet uses the
     * {mediaId} placeholder; it is matched literally like the others.
     */
    String LINK_MEDIA_RECORD_DETAILS = "navigation://app.com/home/dvr/media/{mediaId}/details";
    String LINK_MEDIA_RECORD_OPTION = "navigation://app.com/home/dvr/media/{mediaId}/option";
    String LINK_MEDIA_RECORD_PLAYBACK = "navigation://app.com/home/dvr/media/{mediaId}/playback";
    String LINK_MEDIA_RECORD_BUFFER_OPTION = "navigation://app.com/home/dvr/buffer/option";
    String LINK_MEDIA_RECORD_SERIES = "navigation://app.com/home/dvr/series/{seriesId}";
    String LINK_MEDIA_RECORD_SERIES_OPTION = "navigation://app.com/home/dvr/series/{mediaId}/option";
}
