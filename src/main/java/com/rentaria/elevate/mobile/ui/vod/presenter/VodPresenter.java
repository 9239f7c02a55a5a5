package com.rentaria.elevate.mobile.ui.vod.presenter;

import com.rentaria.elevate.mobile.AppNavigator;
import com.rentaria.elevate.mobile.commons.entities.ProductSubType;
import com.rentaria.elevate.mobile.commons.entities.VodPlayUrl;
import com.rentaria.elevate.mobile.core.presenter.BasePresenter;
import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * Presenter of the VOD browse, folder, series and details screens. The screens load their
 * content through VodDataManager themselves; playback is started here, through the view's
 * navigator.
 */
public class VodPresenter extends BasePresenter<View> {

    public VodPresenter() {
        super(View.class);
    }

    /**
     * Opens the player on the title, starting at startTime (ms, 0 plays from the start).
     */
    public void playMedia(UserMediaInfo media, long startTime) {
        mView.go(AppNavigator.LINK_MEDIA_PLAYBACK, media, ProductSubType.VOD, startTime);
    }

    /**
     * Opens the player on the title's trailer; nothing happens when the title has none.
     */
    public void playTrailer(UserMediaInfo media, VodPlayUrl trailer) {
        if (trailer != null) {
            mView.go(AppNavigator.LINK_MEDIA_VOD_TRAILER, media, trailer);
        }
    }
}
