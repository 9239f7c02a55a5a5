package com.rentaria.elevate.mobile.ui.media.live.view;

import com.rentaria.elevate.mobile.core.view.View;
import com.rentaria.elevate.mobile.ui.media.common.model.UserMediaInfo;

import java.util.List;

/**
 * The list of a series' upcoming live episodes; on tablets the selected one opens beside it.
 */
public interface MediaLiveEpisodesView extends View {

    void showLoading();

    void hideLoading();

    void renderMediaList(List<UserMediaInfo> medias);

    void openSideDetailPage(UserMediaInfo media);
}
