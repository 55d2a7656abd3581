/*
 * Drives MyReceiver through real broadcasts and checks both the GPSTracker service it starts and
 * what it stores. setUp binds SharedPrefManager to this application, keeps the location shadow for
 * switching GPS and simulating fixes, and sets the geocoder answer. broadcast sends an intent and
 * then idles the main looper, so the receiver has run before any assertion. position builds an
 * intent with the same string extras GPSTracker sends.
 */
package com.obdero.location.helpmebygps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

/** MyReceiver reached by broadcasts through the manifest, and the GPSTracker service it starts. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class MyReceiverTest {

    private Application app;
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SharedPrefManager keeps the context it was first given; point it at this test's application.
        new SharedPrefManager(app);
        locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        TestGeocoder.answer();
    }

    private void broadcast(Intent intent) {
        app.sendBroadcast(intent);
        // Broadcasts are queued on the main looper; without idling, the receiver would not have
        // run yet.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent position(String latitude, String longitude) {
        return new Intent("manojrai.service.CUSTOM_RECEIVER").putExtra("latitude", latitude).putExtra("longitude", longitude);
    }

    @Test
    public void providerChangeStartsOrStopsTracker() {
        // With GPS left enabled, a providers-changed broadcast starts the tracker and stops
        // nothing.
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertNull(shadowOf(app).getNextStoppedService());

        // Turning GPS off makes the same broadcast stop the tracker.
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        assertEquals(GPSTracker.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void locationBroadcastIsStoredUnlessNoFix() {
        // A "0.0" latitude counts as no fix even with a real longitude, so nothing is stored.
        broadcast(position("0.0", "139.7454"));
        assertNull(SharedPrefManager.getInstance(app).getLat());

        broadcast(position("35.6586", "139.7454"));
        assertEquals("35.6586", SharedPrefManager.getInstance(app).getLat());
        assertEquals("139.7454", SharedPrefManager.getInstance(app).getLon());
        // The stored address is the geocoder's answer for the stored position.
        assertEquals(TestGeocoder.ADDRESS, SharedPrefManager.getInstance(app).getAddress());
    }

    @Test
    public void startedTrackerSendsEachFixToTheReceiver() {
        // GPSTracker reads fixes and registers for updates only with this permission.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        broadcast(new Intent(LocationManager.PROVIDERS_CHANGED_ACTION));
        // Robolectric only records the start; building the service from that intent runs onCreate,
        // which broadcasts at once.
        Robolectric.buildService(GPSTracker.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idle();
        // No last known fix is set here, so that first broadcast carries 0.0 and is skipped.
        assertNull(SharedPrefManager.getInstance(app).getLat());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        // The simulated fix reaches onLocationChanged, which broadcasts it; idling delivers that
        // broadcast to the receiver.
        locations.simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("35.6586", SharedPrefManager.getInstance(app).getLat());
        assertEquals("139.7454", SharedPrefManager.getInstance(app).getLon());
        assertEquals(TestGeocoder.ADDRESS, SharedPrefManager.getInstance(app).getAddress());
    }
}
