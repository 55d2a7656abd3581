package com.obdero.location.helpmebygps;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Robolectric keeps a geocoder's answer per object and the app makes a new Geocoder for each
 * look-up, so tests answer every look-up from this list.
 */
@Implements(Geocoder.class)
public class TestGeocoder {

    /** The address as the app joins its parts. */
    static final String ADDRESS = "1 Main St\nMinato\nTokyo\nJapan\n105-0011";

    private static final List<Address> addresses = new ArrayList<>();

    /** Makes the next look-ups find the one address of ADDRESS. */
    static void answer() {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, "1 Main St");
        address.setLocality("Minato");
        address.setAdminArea("Tokyo");
        address.setCountryName("Japan");
        address.setPostalCode("105-0011");
        addresses.clear();
        addresses.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
