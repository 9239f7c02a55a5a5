package com.rentaria.elevate.mobile.commons.entities;

import java.util.List;

/**
 * A tab of the VOD catalogue. tab is its kind; a DYNAMIC tab is expanded into one tab per
 * sub-folder of its folders. parconHide marks a tab that parental control hides.
 */
public class AccountInfoTab {
    private String title;
    private String tab;
    private boolean parconHide;
    private List<AccountInfoFolder> folders;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTab() {
        return tab;
    }

    public void setTab(String tab) {
        this.tab = tab;
    }

    public boolean getParconHide() {
        return parconHide;
    }

    public List<AccountInfoFolder> getFolders() {
        return folders;
    }

    public void setFolders(List<AccountInfoFolder> folders) {
        this.folders = folders;
    }

    @Override
    public String toString() {
        return "AccountInfoTab{title='" + title + "', tab='" + tab + "', parconHide=" + parconHide
                + ", folders=" + (folders != null ? folders.size() : 0) + '}';
    }
}
