/*
 * Orders UserMediaInfo objects by ascending episode number.
 */
package com.rentaria.elevate.mobile.utils;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.Comparator;

public class SortUtils {
    public static final Comparator<Object> EPISODE_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object thiz, Object another) {
            // Each element must be a UserMediaInfo, or the cast throws ClassCastException.
            return ((UserMediaInfo) thiz).episodeNum - ((UserMediaInfo) another).episodeNum;
        }
    };
}
