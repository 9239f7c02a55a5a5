package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVEventDetails;

import java.util.List;

/**
 * MSP answer holding the details of the requested event.
 */
public class TVEventDetailsResponse extends BaseResponse {
    private List<TVEventDetails> events;

    public List<TVEventDetails> getEvents() {
        return events;
    }
}
