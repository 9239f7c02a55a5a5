package com.rentaria.elevate.mobile.utils;

import static org.junit.Assert.assertEquals;

import com.rentaria.elevate.mobile.commons.entities.Rating;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rating list that the parental checks read (RatingUtils), as each answer to the ratings
 * request sets it.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingUtilsTest {

    private List<Rating> mKept;

    @Before
    public void setUp() {
        // The list is static: the other tests' ratings are put back afterwards.
        List<Rating> ratings = RatingUtils.getPossibleRatingsList();
        mKept = ratings == null ? new ArrayList<>() : new ArrayList<>(ratings);
    }

    @After
    public void tearDown() {
        RatingUtils.setRatingList(mKept);
    }

    @Test
    public void aListSetAgainOrAfterAnotherKeepsItsRatings() {
        List<Rating> first = new ArrayList<>(Arrays.asList(new Rating("G", "General"), new Rating("PG", "Parental guidance")));
        RatingUtils.setRatingList(first);
        // A second answer leaves the first answer's list to whoever holds it.
        RatingUtils.setRatingList(new ArrayList<>(Arrays.asList(new Rating("G", "General"), new Rating("R", "Restricted"))));
        assertEquals(2, first.size());
        RatingUtils.setRatingList(RatingUtils.getPossibleRatingsList());
        assertEquals("R", RatingUtils.getMaxRating().getCode());
    }

    @Test
    public void anEmptyListLeavesNoGroupingsToShow() {
        RatingUtils.setRatingList(new ArrayList<>(Arrays.asList(new Rating("G", "General"), new Rating("PG", "Parental guidance"))));
        RatingUtils.setRatingList(new ArrayList<>());
        assertEquals(Collections.emptyList(), RatingUtils.getDisplayableRatingGroupingList());
    }
}
