/*
 * Fills every store SharedPrefManager has, then clears the first two contacts one after another.
 * It checks that each clear drops both the name and the number of that contact, while all the
 * other stores keep their values.
 */
package com.obdero.location.helpmebygps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedPrefManagerTest {

    @Test
    public void storesKeepTheirOwnValues() {
        // The holder keeps the context it was first given; point it at this test's application.
        new SharedPrefManager(RuntimeEnvironment.getApplication());
        // getInstance returns the holder bound above.
        SharedPrefManager prefs = SharedPrefManager.getInstance(RuntimeEnvironment.getApplication());
        prefs.userPrefsOne("Ann", "100");
        prefs.userPrefsTwo("Bob", "200");
        prefs.userPrefsThree("Cid", "300");
        prefs.userPrefsCurrent("Dee", "400");
        prefs.setLoc("1.5", "2.5", "here");
        prefs.setCurrentLoc("3.5", "4.5", "there");

        // Despite its name, this clears the number too.
        prefs.clearNameOne();
        assertNull(prefs.getNameOne());
        assertNull(prefs.getNumOne());
        assertEquals("Bob", prefs.getNameTwo());
        assertEquals("200", prefs.getNumTwo());
        // Clearing contact two leaves contact three, the current contact and both locations as
        // written.
        prefs.clearNameTwo();
        assertNull(prefs.getNameTwo());
        assertNull(prefs.getNumTwo());
        assertEquals("Cid", prefs.getNameThree());
        assertEquals("300", prefs.getNumThree());
        assertEquals("Dee", prefs.getNameCurrent());
        assertEquals("400", prefs.getNumCurrent());
        assertEquals("1.5", prefs.getLat());
        assertEquals("2.5", prefs.getLon());
        assertEquals("here", prefs.getAddress());
        assertEquals("3.5", prefs.getCurrentLat());
        assertEquals("4.5", prefs.getCurrentLon());
        assertEquals("there", prefs.getCurrentAddress());
    }
}
