/*
 * Resolves navigation links for one Activity. A chained navigator gets the first chance to handle
 * a link. Otherwise a switch on the exact link string starts the matching activity, reading params
 * by position and casting each to the type that activity needs. go returns true once a link is
 * handled and false for back, restart and exit, which it leaves to the caller. It throws
 * IllegalArgumentException for any other link.
 */
package com.rentaria.elevate.mobile;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodFolder;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.core.Navigator;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.BrowseSeriesActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordBufferOptionActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordDetailsActivity;
import com.rentaria.elevate.mobile.ui.dvr.view.activity.RecordOptionActivity;
import com.rentaria.elevate.mobile.ui.main.view.activity.MainActivity;
import com.rentaria.elevate.mobile.ui.media.common.data.MediaRequestData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;
import com.rentaria.elevate.mobile.ui.media.dashboard.view.activity.LiveDetailsActivity;
import com.rentaria.elevate.mobile.ui.media.live.view.activity.EpisodeListActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.MediaSearchActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.SearchDetailsActivity;
import com.rentaria.elevate.mobile.ui.media.search.view.activity.SearchMediaProductsActivity;
import com.rentaria.elevate.mobile.ui.playback.PlayerActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodFolderActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.BrowseVodSeriesActivity;
import com.rentaria.elevate.mobile.ui.vod.view.activity.VodDetailsActivity;

public class AppNavigatorImpl implements AppNavigator {

    /**
     * Used as the context for every activity this class starts.
     */
    private final Activity mActivity;
    /**
     * Optional delegate consulted before the built-in links; it stays null until setNavigator is
     * called.
     */
    private Navigator mNavigator;

    public AppNavigatorImpl(Activity activity) {
        mActivity = activity;
    }

    // Navigator

    @Override
    public void setNavigator(Navigator navigator) {
        mNavigator = navigator;
    }

    @Override
    public boolean go(String link, Object... params) {
        // If the delegate returns true, nothing below runs. If it returns false, or there is no
        // delegate, the link falls through to the switch.
        if (mNavigator != null) {
            if (mNavigator.go(link, params)) {
                return true;
            }
        }
        // Default playback start position, used when LINK_MEDIA_PLAYBACK gets only two params.
        long startTime = 0;
        ProductSubType productSubType;
        // A String switch compares with equals, so the link must match a constant exactly,
        // placeholders included. A null link throws NullPointerException here.
        switch (link) {
            case LINK_APP_STORE:
                // The store app's scheme is tried first. If no activity can handle it, the
                // ActivityNotFoundException falls back to the store's web page for the same
                // package.
                final String appPackageName = mActivity.getPackageName();
                try {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
                } catch (ActivityNotFoundException anfe) {
                    mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
                }
                break;
            // These links start nothing and return false, so the caller must handle them.
            case "navigation://app.com/back":
            case "navigation://app.com/restart":
            case "navigation://app.com/exit":
                return false;
            case LINK_HOME:
                // The tab position defaults to 0 with no params. If given, params[0] must be an
                // Integer; a null one throws NullPointerException on unboxing.
                int position = 0;
                if (params.length > 0) {
                    Integer pos = (Integer) params[0];
                    position = pos;
                }
                MainActivity.startActivity(mActivity, position);
                break;
            case LINK_MEDIA_DASHBOARD:
                // Params are [0] a String id and [1] a ProductSubType. A wrong type throws
                // ClassCastException; too few params throws ArrayIndexOutOfBoundsException.
                productSubType = (ProductSubType) params[1];
                LiveDetailsActivity.startActivity(mActivity, (String) params[0], productSubType);
                break;
            case LINK_MEDIA_LIVE_SERIES_DASHBOARD:
                productSubType = (ProductSubType) params[1];
                EpisodeListActivity.startActivity(mActivity, (MediaRequestData) params[0], productSubType);
                break;
            case LINK_SEARCH_RESULT:
                productSubType = (ProductSubType) params[1];
                SearchDetailsActivity.startActivity(mActivity, (String) params[0], productSubType);
                break;
            case LINK_MEDIA_VOD_DETAILS:
                // params[1] must be a Boolean, since the cast to boolean unboxes it.
                VodDetailsActivity.startActivity(mActivity, (UserMediaInfo) params[0], (boolean) params[1]);
                break;
            case LINK_MEDIA_VOD_SERIES:
                BrowseVodSeriesActivity.startActivity(mActivity, (UserMediaInfo) params[0]);
                break;
            case LINK_MEDIA_VOD_FOLDER:
                // Three params are needed: a String, a VodFolder and an Integer.
                BrowseVodFolderActivity.startActivity(mActivity, (String) params[0],
                                                      (VodFolder) params[1], (int) params[2]);
                break;
            case LINK_MEDIA_VOD_TRAILER:
                PlayerActivity.startActivityForTrailer(mActivity, (UserMediaInfo) params[0], (VodPlayUrl) params[1]);
                break;
            case LINK_MEDIA_SEARCH:
                MediaSearchActivity.startActivity(mActivity);
                break;
            case LINK_MEDIA_PRODUCTS_SEARCH:
                SearchMediaProductsActivity.startActivity(mActivity);
                break;
            case LINK_MEDIA_PLAYBACK:
                // Example: (info, subType) keeps startTime 0, while (info, subType, 5000L) starts
                // at 5000. The third param must be a Long; an Integer throws ClassCastException on
                // this cast.
                if(params.length == 3){
                    startTime = (long) params[2];
                }
                PlayerActivity.startActivity(mActivity, (UserMediaInfo) params[0], (ProductSubType) params[1], startTime);
                break;
            case LINK_MEDIA_CUTV:
                // Catch-up and restart fix the sub type and start at 0, reading only params[0].
                PlayerActivity.startActivity(mActivity, (UserMediaInfo) params[0], ProductSubType.CUTV, 0);
                break;
            case LINK_MEDIA_RESTART_TV:
                PlayerActivity.startActivity(mActivity, (UserMediaInfo) params[0], ProductSubType.RESTART_TV, 0);
                break;
            case LINK_MEDIA_RECORD_DETAILS:
                RecordDetailsActivity.startActivity(mActivity, (UserRecordingInfo) params[0]);
                break;
            case LINK_MEDIA_RECORD_OPTION:
                // The same activity serves single recordings (false) and series recordings (true,
                // below).
                RecordOptionActivity.startActivity(mActivity, (UserMediaInfo) params[0], false);
                break;
            case LINK_MEDIA_RECORD_PLAYBACK:
                // Unlike LINK_MEDIA_PLAYBACK, the start position here is required and must be a
                // Long in params[1].
                PlayerActivity.startActivity(mActivity, (UserMediaInfo) params[0], ProductSubType.NDVR, (long) params[1]);
                break;
            case LINK_MEDIA_RECORD_BUFFER_OPTION:
                // Both params must be Integers.
                RecordBufferOptionActivity.startActivity(mActivity, (int) params[0], (int) params[1]);
                break;
            case LINK_MEDIA_RECORD_SERIES:
                BrowseSeriesActivity.startActivity(mActivity, (UserRecordingInfo) params[0]);
                break;
            case LINK_MEDIA_RECORD_SERIES_OPTION:
                RecordOptionActivity.startActivity(mActivity, (UserMediaInfo) params[0], true);
                break;
            default: {
                // An unknown link throws instead of returning false, so callers cannot use the
                // return value to probe for support.
                throw new java.lang.IllegalArgumentException("There is no such supported link: " + link);
            }
        }

        // Every handled case reaches this point, the store link included, whichever store target
        // was opened.
        return true;
    }
}
