package com.rentaria.elevate.mobile.commons.entities;

/**
 * A named group of ratings: the inclusive index range [startRatingIndex, endRatingIndex] into the
 * rating list. From the user property rentaria.elevate.ott.ux.parcon_group.
 */
public class RatingGrouping {
    private final int startRatingIndex;
    private final int endRatingIndex;
    private final String groupName;

    public RatingGrouping(int startRatingIndex, int endRatingIndex, String groupName) {
        this.startRatingIndex = startRatingIndex;
        this.endRatingIndex = endRatingIndex;
        this.groupName = groupName;
    }

    public int getStartRatingIndex() {
        return startRatingIndex;
    }

    public int getEndRatingIndex() {
        return endRatingIndex;
    }

    public String getGroupName() {
        return groupName;
    }

    @Override
    public String toString() {
        return "RatingGrouping{'" + groupName + "': " + startRatingIndex + " - " + endRatingIndex + '}';
    }
}
