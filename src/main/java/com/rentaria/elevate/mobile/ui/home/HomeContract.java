package com.rentaria.elevate.mobile.ui.home;

import com.rentaria.elevate.mobile.authentication.UserSessionData;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.List;

/**
 * The home screen: swimlanes of live TV, promoted VOD and recent recordings.
 */
public interface HomeContract {

    interface View extends com.rentaria.elevate.mobile.core.view.View {

        void showLoading();

        void hideLoading();

        /**
         * Shows the three swimlanes, each with its title.
         */
        void renderHomeContent(String trendingTitle, List<UserMediaInfo> trendingItems,
                               String promotedVodTitle, List<UserMediaInfo> promotedVodItems,
                               String recentRecordingTitle, List<UserMediaInfo> recentRecordingItems);

        /**
         * The session has been filled with the operator's data.
         */
        void onVendorInfoRetrieved(UserSessionData userSessionData);
    }
}
