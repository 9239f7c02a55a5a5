package com.rentaria.elevate.mobile.ui.media.common.model;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A VOD series: its seasons and years, and its episodes by season number in season order.
 * -1 season numbers and 0 years mean unknown.
 */
public class VodSeriesInfo {

    public String name;

    public int numOfSeason;

    public int startSeasonNumber = -1;

    public int endSeasonNumber = -1;

    public int startYear;

    public int endYear;

    public Map<Integer, List<UserMediaInfo>> seasonEpisodeListMap = new TreeMap<>();
}
