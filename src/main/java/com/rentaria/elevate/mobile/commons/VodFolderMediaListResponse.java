package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.VodMedia;

import java.util.List;

/**
 * MSP answer holding one page of VOD media (a folder, a special list, a search or the episodes of
 * a series).
 */
public class VodFolderMediaListResponse extends BaseResponse {
    private List<VodMedia> vodMedia;
    private ResultsInfo resultsInfo;

    public List<VodMedia> getVodMedia() {
        return vodMedia;
    }

    public ResultsInfo getResultsInfo() {
        return resultsInfo;
    }
}
