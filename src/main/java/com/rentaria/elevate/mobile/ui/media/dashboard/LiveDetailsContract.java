package com.rentaria.elevate.mobile.ui.media.dashboard;

import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * The details page of a live TV programme.
 */
public interface LiveDetailsContract {

    interface View extends com.rentaria.elevate.mobile.core.view.View {

        void renderMedia(UserMediaInfo media);

        void showLoading();

        void hideLoading();
    }

    interface Presenter {

        /**
         * Plays the programme the way the product sub type names: catch-up, restart or live.
         */
        void playMedia(UserMediaInfo mediaInfo, ProductSubType productSubType);

        void loadMedia(String mediaId);

        void stopLoadMedia();
    }
}
