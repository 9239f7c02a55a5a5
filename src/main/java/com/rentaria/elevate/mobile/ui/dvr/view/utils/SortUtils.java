package com.rentaria.elevate.mobile.ui.dvr.view.utils;

import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;

import java.util.Comparator;

/**
 * Orders of the recording lists.
 */
public final class SortUtils {

    /**
     * Newest first, by start time. Sorts recordings (UserRecordingInfo) as well as the programmes
     * of recordings (UserMediaInfo); other element types throw ClassCastException.
     */
    public static final Comparator<Object> RECORDING_DATE_DESCENDING_COMPARATOR = new Comparator<Object>() {
        @Override
        public int compare(Object lhs, Object rhs) {
            return Long.compare(startOf(rhs), startOf(lhs));
        }
    };

    private SortUtils() {
    }

    private static long startOf(Object item) {
        if (item instanceof UserRecordingInfo) {
            return ((UserRecordingInfo) item).startDateTime;
        }
        return ((UserMediaInfo) item).startDateTime;
    }
}
