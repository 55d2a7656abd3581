/*
 * Handles two broadcasts in one onReceive. A location-provider change starts the GPSTracker
 * service when GPS is on and stops it when GPS is off. A custom action carrying latitude and
 * longitude as strings is reverse-geocoded, and the result is saved with SharedPrefManager.setLoc,
 * separate from the current-location record that the send screen uses.
 */
package com.obdero.location.helpmebygps;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;

import java.util.List;
import java.util.Locale;

public class MyReceiver extends BroadcastReceiver {
    boolean isGPSEnabled = false;
    @Override
    public void onReceive(Context context, Intent intent) {
        LocationManager locationManager = (LocationManager)context.getSystemService(Context.LOCATION_SERVICE);
        // GPS state is read on every broadcast, whichever action arrived.
        isGPSEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

        // The platform sends this action when location providers are switched on or off.
        if (intent.getAction().equals("android.location.PROVIDERS_CHANGED")) {

            if(isGPSEnabled) {
                context.startService(new Intent(context, GPSTracker.class));
            }else{
                context.stopService(new Intent(context, GPSTracker.class));
            }
        }

        if (intent.getAction().equals("manojrai.service.CUSTOM_RECEIVER")) {
            String latitude = intent.getStringExtra("latitude");
            String longitude = intent.getStringExtra("longitude");
            // The text "0.0" in either value counts as no fix. For example, "0.0" with "77.2" is
            // skipped and nothing is stored.
            if(!latitude.equals("0.0") && !longitude.equals("0.0")){

                String address = "";
                Geocoder geocoder = new Geocoder(context, Locale.getDefault());
                try {
                    // Parses the strings back to doubles. Any parse or geocoder exception is
                    // caught, leaving the address empty.
                    List<Address> addressList = geocoder.getFromLocation(Double.parseDouble(latitude),Double.parseDouble(longitude), 1);

                    if (addressList.size() > 0) {
                        // Same five-line format as the send screen's address.
                        address = addressList.get(0).getAddressLine(0) + "\n" + addressList.get(0).getLocality()
                                + "\n" + addressList.get(0).getAdminArea() + "\n" + addressList.get(0).getCountryName()
                                + "\n" + addressList.get(0).getPostalCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Writes the separate location file, not the one read by CurrentLocationActivity.
                SharedPrefManager.getInstance(context).setLoc(latitude, longitude, address);
            }
        }
    }
}
