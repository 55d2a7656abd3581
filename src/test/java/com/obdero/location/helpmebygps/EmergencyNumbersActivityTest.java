/*
 * Opens the emergency numbers screen, which asks for CALL_PHONE at once, and checks its list:
 * seven rows, each with the phone icon, and a row tap that calls the row's number only once the
 * permission is granted, with a toast either way.
 */
package com.obdero.location.helpmebygps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EmergencyNumbersActivityTest {

    @Test
    public void rowTapCallsItsNumberOnlyWithPermission() {
        EmergencyNumbersActivity activity = Robolectric.buildActivity(EmergencyNumbersActivity.class).setup().get();
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Clears the intents started on opening, so the checks below see only the taps.
        shadowOf(activity).clearNextStartedActivities();
        ListView list = activity.findViewById(R.id.listView);
        // Lays the adapter's rows out as children so getChildAt can return them.
        shadowOf(list).populateItems();
        assertEquals(7, list.getChildCount());
        for (int row = 0; row < 7; row++) {
            assertEquals(R.drawable.ic_phonelist_black_24dp, shadowOf(((ImageView) list.getChildAt(row)
                    .findViewById(R.id.imgListview)).getDrawable()).getCreatedFromResId());
        }
        assertEquals("102  Ambulance", ((TextView) list.getChildAt(1).findViewById(R.id.textListview)).getText().toString());

        // Row 1 is the ambulance entry; without the permission no call intent starts.
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("permission not granted", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        list.performItemClick(list.getChildAt(1), 1, 0);
        assertEquals("Calling...", ShadowToast.getTextOfLatestToast());
        Intent call = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The uri keeps a space after "tel:", as the screen builds it.
        assertEquals("tel: 102", call.getDataString());
    }
}
