package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.VodFolder;

import java.util.List;

/**
 * MSP answer listing the sub-folders of a VOD folder.
 */
public class VodFolderListResponse extends BaseResponse {
    public List<VodFolder> folder_list;
}
