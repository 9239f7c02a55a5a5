/*
 * View contract through which EpgDetailsPresenter delivers each loaded UserMediaInfo to the
 * screen.
 */
package com.rentaria.elevate.mobile.epg.fragments;

import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

public interface EpgDetailsView extends View {
    void onDetailsLoaded(final UserMediaInfo iDetailsInfo);
}
