package com.rentaria.elevate.mobile.commons.entities;

import java.util.List;

/**
 * A live TV row of the home screen (user property rentaria.elevate.ott.ux.homescreenLTVFolder):
 * its title and the ids of its channels.
 */
public class HomescreenLtvFolder {
    private String displayTitle;
    private List<String> channelIDs;

    public String getDisplayTitle() {
        return displayTitle;
    }

    public List<String> getChannelIDs() {
        return channelIDs;
    }
}
