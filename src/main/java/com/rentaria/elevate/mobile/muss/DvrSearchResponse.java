package com.rentaria.elevate.mobile.muss;

import java.util.List;

/**
 * MUSS answer to a recording search: the matches in the order the server gives.
 */
public class DvrSearchResponse {
    private List<DvrSearchHit> hits;

    public List<DvrSearchHit> getHits() {
        return hits;
    }
}
