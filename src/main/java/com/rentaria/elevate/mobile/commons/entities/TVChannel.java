package com.rentaria.elevate.mobile.commons.entities;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A live TV channel as the MSP lists it. The same type is used for the channel entries of the
 * custom user data, which carry only the id ({"id":"..."}, see SetChannelFavoriteUseCase), so the
 * external id is also read from "id".
 */
public class TVChannel {
    @SerializedName(value = "externalId", alternate = {"id"})
    private String externalId;
    private int majorNumber;
    private String callLetters;
    private List<SourceSummary> sourceSummary;
    private DomainProperties domainProperties = new DomainProperties();
    /**
     * Names of the user's subscriptions that carry the channel; empty when it is not subscribed.
     */
    private List<String> subscribed = new ArrayList<>();

    public String getExternalId() {
        return externalId;
    }

    public int getMajorNumber() {
        return majorNumber;
    }

    public String getCallLetters() {
        return callLetters;
    }

    public List<SourceSummary> getSourceSummary() {
        return sourceSummary;
    }

    public DomainProperties getDomainProperties() {
        return domainProperties;
    }

    public List<String> getSubscribed() {
        return subscribed;
    }

    /**
     * One source (stream) of the channel.
     */
    public static class SourceSummary {
        private boolean isHD;

        public boolean isHD() {
            return isHD;
        }
    }

    /**
     * What the service domain allows on the channel. restartTV is "no", "current" or a catch-up
     * window in minutes (see CatchUpTvData); a channel that does not say has none.
     */
    public static class DomainProperties {
        private boolean isPLTVAvailable;
        private boolean isRecordableNDVR;
        private String restartTV = "no";
        private boolean isFFWDEnabledCUTV;
        private boolean isFFWDEnabledSOTV;

        public boolean isPLTVAvailable() {
            return isPLTVAvailable;
        }

        public boolean isRecordableNDVR() {
            return isRecordableNDVR;
        }

        public String getRestartTV() {
            return restartTV;
        }

        public boolean isFFWDEnabledCUTV() {
            return isFFWDEnabledCUTV;
        }

        public boolean isFFWDEnabledSOTV() {
            return isFFWDEnabledSOTV;
        }
    }
}
