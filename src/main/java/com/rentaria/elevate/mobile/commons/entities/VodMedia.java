/*
 * Read-only shape of one VOD title: private fields with getters only, and no setters and no
 * constructor that takes values. The fields can therefore be filled only by reflection, and the
 * code in this class only reads them.
 */
package com.rentaria.elevate.mobile.commons.entities;

import com.rentaria.elevate.mobile.commons.Purchased;

import java.util.List;

/**
 * A VOD title as the MSP lists it. duration is in seconds; year is null when the server does not
 * send it. purchased is set on the titles of the purchase list.
 */
public class VodMedia {
    private String id;
    private String title;
    private String shortDesc;
    private String longDesc;
    private String seriesID;
    private int season;
    private int episodeNum;
    private String episodeName;
    private String posterID;
    private String rating;
    /**
     * An Integer rather than an int, so an absent year can be null. The plain int fields season,
     * episodeNum and duration read as 0 when absent.
     */
    private Integer year;
    private int duration;
    /**
     * The three lists and purchased are null, not empty, when absent. Each getter hands back the
     * stored object itself.
     */
    private List<String> actors;
    private List<String> directors;
    private List<String> genres;
    private Purchased purchased;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public String getLongDesc() {
        return longDesc;
    }

    public String getSeriesID() {
        return seriesID;
    }

    public int getSeason() {
        return season;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    public String getEpisodeName() {
        return episodeName;
    }

    public String getPosterID() {
        return posterID;
    }

    public String getRating() {
        return rating;
    }

    public Integer getYear() {
        return year;
    }

    public int getDuration() {
        return duration;
    }

    public List<String> getActors() {
        return actors;
    }

    public List<String> getDirectors() {
        return directors;
    }

    public List<String> getGenres() {
        return genres;
    }

    public Purchased getPurchased() {
        return purchased;
    }
}
