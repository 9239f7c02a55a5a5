package com.rentaria.elevate.mobile.ui.media.common.model;

import java.util.List;

/**
 * A titled list of media, such as the promoted VOD row of the home screen.
 */
public class UserMediaFolderInfo {

    public String title;

    public List<UserMediaInfo> mediaInfoList;
}
