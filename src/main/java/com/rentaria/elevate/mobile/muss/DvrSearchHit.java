package com.rentaria.elevate.mobile.muss;

import com.rentaria.elevate.mobile.commons.entities.Recording;

/**
 * One match of a recording search: the recording it found.
 */
public class DvrSearchHit {
    public Recording source;
}
