package com.rentaria.elevate.mobile.ui.media.search.presenter;

import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.utils.error_handler.BaseErrorHandler;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;
import com.rentaria.elevate.mobile.ui.media.common.model.UserRecordingInfo;

/**
 * Opens the page of a search result through the view's navigator: live and past programmes open
 * the search details page, recordings their recording page, VOD titles their series or details
 * page.
 */
public class SearchResultsPresenter extends BasePresenter<View> {

    public SearchResultsPresenter() {
        super(View.class);
    }

    /**
     * Shows the failures of the screen's searches through the view's error dialogs.
     */
    public BaseErrorHandler<Object> errorHandler() {
        return getBaseErrorHandler();
    }

    public void openLive(UserMediaInfo media) {
        mView.go(AppNavigator.LINK_SEARCH_RESULT, media.mediaID, ProductSubType.PLTV);
    }

    public void openPast(UserMediaInfo media) {
        mView.go(AppNavigator.LINK_SEARCH_RESULT, media.mediaID, ProductSubType.CUTV);
    }

    public void openRecording(UserRecordingInfo recording) {
        mView.go(AppNavigator.LINK_MEDIA_RECORD_DETAILS, recording);
    }

    public void openVod(UserMediaInfo media) {
        if (media.seriesID != null && !media.seriesID.isEmpty()) {
            mView.go(AppNavigator.LINK_MEDIA_VOD_SERIES, media);
        } else {
            mView.go(AppNavigator.LINK_MEDIA_VOD_DETAILS, media, false);
        }
    }
}
