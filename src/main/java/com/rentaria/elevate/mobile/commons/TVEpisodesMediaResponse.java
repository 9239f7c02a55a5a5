package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;

import java.util.List;

/**
 * MSP answer listing the episodes of a series, with the paging information.
 */
public class TVEpisodesMediaResponse extends BaseResponse {
    private List<TVEventDetails> tvMedia;
    private PageInfo pageInfo;

    public List<TVEventDetails> getTVMedia() {
        return tvMedia;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    /**
     * totalCount is the number of episodes on the server; it is filled when the request asks for
     * the total.
     */
    public static class PageInfo {
        private int totalCount;

        public int getTotalCount() {
            return totalCount;
        }
    }
}
