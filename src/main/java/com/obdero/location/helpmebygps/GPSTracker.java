/*
 * Reads the device position from the GPS provider and keeps the latest coordinates in two fields.
 * getLocation seeds them from the last known fix and registers this object for updates, and
 * onLocationChanged overwrites them and broadcasts them through sendLocation. A screen can
 * construct it with a context and read the getters, or the system can create it as a service,
 * whose onCreate uses itself as the context and broadcasts at once. The context must be set before
 * getLocation or sendLocation runs, and onDestroy unregisters the updates.
 */
package com.obdero.location.helpmebygps;

import android.Manifest;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;

/**
 * Follows the GPS position. The send screen makes one to read the latest fix; MyReceiver starts it
 * as a service, which sends each fix on the manojrai.service.CUSTOM_RECEIVER broadcast.
 */
public class GPSTracker extends Service implements LocationListener {

    /**
     * Set by the context constructor or by onCreate; both getLocation and sendLocation call
     * through it.
     */
    private Context context;
    private LocationManager locationManager;
    /**
     * Reflects whether the GPS provider was enabled when getLocation ran; nothing refreshes it
     * later.
     */
    private boolean canGetLocation = false;
    /**
     * Both stay 0.0 until a fix is read.
     */
    private double latitude;
    private double longitude;

    public GPSTracker() {
    }

    public GPSTracker(Context context) {
        this.context = context;
        getLocation();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come before getLocation, which dereferences context; a service is its own Context.
        context = this;
        getLocation();
        // Broadcasts straight away, so the receiver gets the last known fix, or 0.0 when there is
        // none, before any update arrives.
        sendLocation();
    }

    /**
     * Only the GPS provider is used. Without ACCESS_FINE_LOCATION no fix is read and the
     * coordinates stay 0.0.
     */
    private void getLocation() {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Checked apart from the permission, so canGetLocation can be true while no fix is
        // readable.
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            }
            // A minimum time of 0 and a minimum distance of 0 ask for every fix the provider
            // reports.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
        }
    }

    /**
     * MyReceiver reads these extras as strings and skips "0.0" as no fix.
     */
    private void sendLocation() {
        Intent intent = new Intent("manojrai.service.CUSTOM_RECEIVER");
        intent.putExtra("latitude", String.valueOf(latitude));
        intent.putExtra("longitude", String.valueOf(longitude));
        context.sendBroadcast(intent);
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public void onLocationChanged(Location location) {
        latitude = location.getLatitude();
        longitude = location.getLongitude();
        // Each update is broadcast, so with a service instance every fix reaches the receiver.
        sendLocation();
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the listener added in getLocation, so the manager stops calling a destroyed
        // service.
        locationManager.removeUpdates(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the tracker cannot be bound and runs as a started service.
        return null;
    }
}
