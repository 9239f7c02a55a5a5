/*
 * Reads AppVersion limits from JSON with a plain Gson and checks both comparisons. Versions
 * compare part by part as numbers, absent trailing parts count as zero, and a limit that is absent
 * is not missed by any version.
 */
package com.rentaria.elevate.mobile.commons.entities;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import org.junit.Test;

/** The version checks HomeFragment runs against the operator's minimum and recommended versions. */
public class AppVersionTest {

    private static AppVersion parse(String json) {
        return new Gson().fromJson(json, AppVersion.class);
    }

    @Test
    public void versionsCompareNumericallyPartByPart() {
        // With a minimum of "1.33.24", "1.33.9" is below it because 9 < 24 as numbers, even though
        // the text "9" sorts after "2". "1.9.99" is below it because its second part, 9, is less
        // than 33.
        AppVersion limits = parse("{\"minimum\":\"1.33.24\",\"recommended\":\"1.40\"}");

        assertTrue(limits.isLessThanMinimum("1.33.9"));
        assertTrue(limits.isLessThanMinimum("1.9.99"));
        assertFalse(limits.isLessThanMinimum("1.33.24"));
        assertFalse(limits.isLessThanMinimum("1.34"));
        assertFalse(limits.isLessThanMinimum("2.0.0"));

        // Each check uses its own limit.
        assertFalse(limits.isLessThanMinimum("1.39"));
        assertTrue(limits.isLessThanRecommended("1.39"));
        assertFalse(limits.isLessThanRecommended("1.40.0"));
    }

    @Test
    public void missingPartsCountAsZero() {
        assertFalse(parse("{\"minimum\":\"1.33\"}").isLessThanMinimum("1.33.0"));
        assertTrue(parse("{\"minimum\":\"1.33.0.1\"}").isLessThanMinimum("1.33"));
    }

    @Test
    public void noLimitIsNeverMissed() {
        AppVersion none = parse("{}");

        assertFalse(none.isLessThanMinimum("0.1"));
        assertFalse(none.isLessThanRecommended("0.1"));
    }
}
