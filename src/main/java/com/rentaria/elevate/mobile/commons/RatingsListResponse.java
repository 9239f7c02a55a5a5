package com.rentaria.elevate.mobile.commons;

import com.rentaria.elevate.mobile.commons.entities.Rating;

import java.util.List;

/**
 * MSP answer listing the content ratings from least to most restricted, each a one-entry object
 * {code: name} read by RatingTypeAdapter.
 */
public class RatingsListResponse extends BaseResponse {
    private List<Rating> ratings;

    public List<Rating> getRatings() {
        return ratings;
    }
}
