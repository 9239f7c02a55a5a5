package com.rentaria.elevate.mobile.ui.vod;

import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

/**
 * The details page of a VOD title.
 */
public interface VodView extends View {

    void renderMedia(UserMediaInfo media);
}
