package com.rentaria.elevate.mobile.commons.entities;

import java.util.ArrayList;
import java.util.List;

/**
 * The URLs the MSP offers for playing one VOD title and its trailer.
 */
public class VodPlayMedia {
    private List<VodPlayUrl> vodPlayUrlList = new ArrayList<>();
    private List<VodPlayUrl> vodTrailerUrlList = new ArrayList<>();

    public List<VodPlayUrl> getVodPlayUrlList() {
        return vodPlayUrlList;
    }

    public List<VodPlayUrl> getVodTrailerUrlList() {
        return vodTrailerUrlList;
    }
}
