package com.rentaria.elevate.mobile.commons.entities;

/**
 * A folder of a VOD catalogue tab. mvid is the VOD vendor id. The server sends parconHide and
 * endPosterCount as text: parconHide "true" (any case) hides the folder under parental control,
 * endPosterCount is the number of titles to show. sort is the sort key passed with the media
 * request.
 */
public class AccountInfoFolder {
    private String mvid;
    private String folderID;
    private String title;
    private boolean displayOnHomescreen;
    private String parconHide = "false";
    private String endPosterCount;
    private String sort;

    public String getMvid() {
        return mvid;
    }

    public void setMvid(String mvid) {
        this.mvid = mvid;
    }

    public String getFolderID() {
        return folderID;
    }

    public void setFolderID(String folderID) {
        this.folderID = folderID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean getDisplayOnHomescreen() {
        return displayOnHomescreen;
    }

    public String getParconHide() {
        return parconHide;
    }

    public String getEndPosterCount() {
        return endPosterCount;
    }

    public String getSort() {
        return sort;
    }
}
