package com.rentaria.elevate.mobile.ui.media.common.model;

import com.rentaria.elevate.mobile.commons.entities.VodFolder;

import java.util.List;

/**
 * One part of a VOD folder's content as it loads: its sub-folders and a page of its media. The
 * first part of a folder is TYPE_NEW and replaces what a screen shows; later parts are
 * TYPE_APPEND and add to it.
 */
public class VodFolderContentResult {

    public static final int TYPE_NEW = 0;
    public static final int TYPE_APPEND = 1;

    public int resultType = TYPE_NEW;

    public String vendorId;

    /** The folder this part belongs to. */
    public VodFolder folder;

    /** The sub-folders, or null when the folder has none or they are not shown. */
    public List<VodFolder> folderList;

    /** The screen shows the media without the sub-folder row. */
    public boolean hideFolderList;

    /** The folder has media only, no sub-folders. */
    public boolean containsMediaOnly;

    public List<UserMediaInfo> mediaList;

    /** More media follow this page. */
    public boolean mediaListHasMore;

    /**
     * True when this part has neither media nor sub-folders.
     */
    public boolean isEmpty() {
        return (mediaList == null || mediaList.isEmpty()) && (folderList == null || folderList.isEmpty());
    }
}
