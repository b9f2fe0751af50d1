/*
 * Reads the calculator's custom key list from an older compact JSON form stored under
 * custom_algorithm. It then writes the list back and reads it again in the newer form. The parsed
 * list is cached in a static field, so the cache is cleared after each test and between a save and
 * a re-read. Otherwise the second read would return the cached list without parsing the saved
 * string.
 */
package com.zalridor.practice.supercalculatorjava.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.calc.engine.CardItem;
import app.calendar.model.CalcKeys;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    @After
    public void clearKeys() {
        CalcKeys.cachedItems = null;
    }

    @Test
    public void anOldShortKeyListReadsQuickKeysOntoThePageZeroAndIsSavedBackInGsonForm() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        // In the old compact entries, the 226 entry carries a title and the two 227 entries carry
        // function data under d.
        preferences.prefs.edit().putString("custom_algorithm", "[{\"a\":226,\"b\":\"Quick\",\"c\":\"shown\"},"
                + "{\"a\":227,\"d\":{\"a\":\"sin\",\"b\":true}},{\"a\":227,\"d\":{\"a\":\"cos\",\"b\":false}}]").commit();

        List<CardItem> keys = preferences.getCustomAlgorithms();
        assertEquals("Quick", keys.get(0).title);
        assertNull(keys.get(0).algorithmData);
        // The sin entry, flagged b true, lands on page 0, and cos, flagged b false, lands on page
        // 1.
        assertEquals(0, keys.get(1).algorithmData.page);
        assertEquals(1, keys.get(2).algorithmData.page);

        preferences.saveCustomAlgorithms();
        // The saved string now uses the full algorithmData field name.
        assertTrue(preferences.prefs.getString("custom_algorithm", "").contains("\"algorithmData\""));
        CalcKeys.cachedItems = null;
        keys = preferences.getCustomAlgorithms();
        assertEquals("cos", keys.get(2).algorithmData.functionId);
        assertEquals(1, keys.get(2).algorithmData.page);
    }

    @Test
    public void aBrokenOldListKeepsTheKeysReadBefore() {
        Preferences preferences = new Preferences(RuntimeEnvironment.getApplication());
        List<CardItem> before = new ArrayList<>();
        CalcKeys.cachedItems = before;
        preferences.prefs.edit().putString("custom_algorithm", "[{\"a\":227,\"d\":{\"a\":\"sin\"}}]").commit();
        // The entry lacks its b flag, so the read gives up and returns the previously cached list
        // as the same object.
        assertSame(before, preferences.getCustomAlgorithms());
    }
}
