package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.TVEvent;

import java.util.List;

/**
 * MSP answer to a programme search: the matching events.
 */
public class SearchTVEventsResponse extends BaseResponse {
    private List<TVEvent> events;

    public List<TVEvent> getEvents() {
        return events;
    }
}
