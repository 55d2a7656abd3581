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

    static final List<Address> addresses = new ArrayList<>();

    /** Makes the next look-ups find one address with these parts. */
    static void answer(String line, String locality, String adminArea, String country, String postalCode) {
        Address address = new Address(Locale.getDefault());
        address.setAddressLine(0, line);
        address.setLocality(locality);
        address.setAdminArea(adminArea);
        address.setCountryName(country);
        address.setPostalCode(postalCode);
        addresses.clear();
        addresses.add(address);
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        return addresses;
    }
}
