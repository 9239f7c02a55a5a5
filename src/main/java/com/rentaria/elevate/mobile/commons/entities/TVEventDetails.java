package com.rentaria.elevate.mobile.commons.entities;

import java.util.List;

/**
 * An event with its descriptive fields. Which of them the server fills depends on the field mask
 * of the request.
 */
public class TVEventDetails extends TVEvent {
    private String shortDesc;
    private int season;
    private int episodeNum;
    private AudioVideo audioVideo;
    private List<String> actors;
    private List<String> directors;
    private List<String> genres;

    public String getShortDesc() {
        return shortDesc;
    }

    public int getSeason() {
        return season;
    }

    /**
     * Same value as {@link #getSeason()}.
     */
    public int getSeasonNumber() {
        return season;
    }

    public int getEpisodeNum() {
        return episodeNum;
    }

    /**
     * Same value as {@link #getEpisodeNum()}.
     */
    public int getEpisodeNumber() {
        return episodeNum;
    }

    /**
     * Never null: an event without audio/video information reads as not HD.
     */
    public AudioVideo getAudioVideo() {
        return audioVideo != null ? audioVideo : new AudioVideo();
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

    /**
     * Picture and sound format of the event.
     */
    public static class AudioVideo {
        private boolean isHD;

        public boolean isHD() {
            return isHD;
        }
    }
}
