/*
 * Checks that three-letter, regional and two-letter codes all map to one two-letter code, and that
 * an undetermined or null code gives an empty string. Display names depend on the default locale,
 * so the test sets it to English and restores the device's locale in finally so that later tests
 * keep it.
 */
package com.caldelio.player.player.exo;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Track languages: one code for storing and comparing, a name to show, labels for the rest. */
@RunWith(RobolectricTestRunner.class)
public class LanguageUtilsTest {

    @Test
    public void trackLanguagesBecomeOneIsoCodeAndAName() {
        assertEquals("en", LanguageUtils.getIsoLanguage("eng"));
        assertEquals("en", LanguageUtils.getIsoLanguage("en-US"));
        assertEquals("de", LanguageUtils.getIsoLanguage("ger"));
        assertEquals("", LanguageUtils.getIsoLanguage("und"));
        assertEquals("", LanguageUtils.getIsoLanguage(null));

        Locale deviceLocale = Locale.getDefault();
        Locale.setDefault(Locale.ENGLISH);
        try {
            assertEquals("English", LanguageUtils.getDisplayLanguage("eng", "eng"));
            assertEquals("German", LanguageUtils.getDisplayLanguage("de", "de"));
            // A code with no known language is shown as given.
            assertEquals("unknown1", LanguageUtils.getDisplayLanguage("unknown1", "unknown1"));
            // With an empty code, the second argument is what is shown.
            assertEquals("off", LanguageUtils.getDisplayLanguage("", "off"));
        } finally {
            Locale.setDefault(deviceLocale);
        }
    }
}
