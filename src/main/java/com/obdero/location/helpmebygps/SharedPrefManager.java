/*
 * Wraps SharedPreferences behind a process-wide singleton, with each record kept in its own
 * private preferences file. Setters write through an editor and apply, and getters return null for
 * a key that was never written. Three numbered contact slots and one current contact each hold a
 * name and a number. Two location records each hold latitude, longitude and address as strings:
 * one written by MyReceiver through setLoc and one by CurrentLocationActivity through
 * setCurrentLoc. Every method uses whichever context was stored last in the static field.
 */
package com.obdero.location.helpmebygps;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPrefManager {

    /**
     * Static, so it is shared by every instance; each constructor call replaces it.
     */
    private static Context mContext;
    private static SharedPrefManager sharedPrefManager;
    /**
     * Each constant names a separate preferences file, so clearing one slot leaves the others
     * intact.
     */
    private static final String SHARED_PREF_ONE = "myPrefsOne";
    private static final String SHARED_PREF_TWO = "myPrefsTwo";
    private static final String SHARED_PREF_CALL = "myPrefsCall";
    private static final String SHARED_PREF_CURRENT = "myPrefsCurrent";
    private static final String SHARED_PREF_CURRENT_LOC = "myCurrentLocationPrefs";
    private static final String USER_NAME_ONE = "name1";
    private static final String USER_NAME_TWO = "name2";
    private static final String USER_NAME_THREE = "name3";
    private static final String USER_NAME_CURRENT = "name4";
    private static final String USER_NUMBER_ONE = "number1";
    private static final String USER_NUMBER_TWO = "number2";
    private static final String USER_NUMBER_THREE = "number3";
    private static final String USER_NUMBER_CURRENT = "number4";
    private static final String SHARED_PREF_LOC = "myLocationPrefs";

    /**
     * LATITUDE and CURRENT_LATITUDE are the same key text, and likewise for longitude and address.
     * They do not collide because they are written to different files.
     */
    private static final String LATITUDE = "latitude";
    private static final String CURRENT_LONGITUDE = "longitude";
    private static final String ADDRESS = "address";
    private static final String CURRENT_LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String CURRENT_ADDRESS = "address";


    /**
     * Also replaces the context used by the existing singleton, since mContext is static.
     */
    public SharedPrefManager(Context context) {
        mContext = context;
    }

    /**
     * Built on the first call only; contexts passed later are ignored.
     */
    public static SharedPrefManager getInstance(Context context) {
         if(sharedPrefManager == null){
             synchronized (SharedPrefManager.class) {
                 sharedPrefManager = new SharedPrefManager(context);
             }
         }
         return sharedPrefManager;
    }

    public void userPrefsOne(String name, String number) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_ONE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME_ONE, name);
        editor.putString(USER_NUMBER_ONE, number);
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // getter called right after sees the new values.
        editor.apply();
    }

    public String getNameOne() {
        String name = mContext.getSharedPreferences(SHARED_PREF_ONE, Context.MODE_PRIVATE)
                .getString(USER_NAME_ONE, null);
        return name;
    }

    public String getNumOne() {
        String number = mContext.getSharedPreferences(SHARED_PREF_ONE, Context.MODE_PRIVATE)
                .getString(USER_NUMBER_ONE, null);
        return number;
    }

    /**
     * Removes both the name and the number of slot one by clearing its whole file.
     */
    public void clearNameOne() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_ONE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    public void userPrefsTwo(String name, String number) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_TWO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME_TWO, name);
        editor.putString(USER_NUMBER_TWO, number);
        editor.apply();
    }

    public String getNameTwo() {
        String name = mContext.getSharedPreferences(SHARED_PREF_TWO, Context.MODE_PRIVATE)
                .getString(USER_NAME_TWO, null);
        return name;
    }

    public String getNumTwo() {
        String number = mContext.getSharedPreferences(SHARED_PREF_TWO, Context.MODE_PRIVATE)
                .getString(USER_NUMBER_TWO, null);
        return number;
    }

    /**
     * Clears slot two's file, name and number together.
     */
    public void clearNameTwo() {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_TWO, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.clear();
        editor.apply();
    }

    /**
     * Slot three is kept in the file named for calls.
     */
    public void userPrefsThree(String name, String number) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_CALL, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME_THREE, name);
        editor.putString(USER_NUMBER_THREE, number);
        editor.apply();
    }

    public String getNameThree() {
        String name = mContext.getSharedPreferences(SHARED_PREF_CALL, Context.MODE_PRIVATE)
                .getString(USER_NAME_THREE, null);
        return name;
    }

    public String getNumThree() {
        String number = mContext.getSharedPreferences(SHARED_PREF_CALL, Context.MODE_PRIVATE)
                .getString(USER_NUMBER_THREE, null);
        return number;
    }

    /**
     * The contact that CurrentLocationActivity shows and sends to.
     */
    public void userPrefsCurrent(String name, String number) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_CURRENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(USER_NAME_CURRENT, name);
        editor.putString(USER_NUMBER_CURRENT, number);
        editor.apply();
    }

    public String getNameCurrent() {
        String name = mContext.getSharedPreferences(SHARED_PREF_CURRENT, Context.MODE_PRIVATE)
                .getString(USER_NAME_CURRENT, null);
        return name;
    }

    public String getNumCurrent() {
        String number = mContext.getSharedPreferences(SHARED_PREF_CURRENT, Context.MODE_PRIVATE)
                .getString(USER_NUMBER_CURRENT, null);
        return number;
    }

    /**
     * Location record filled by MyReceiver from broadcast coordinates.
     */
    public void setLoc(String latitude, String longitude, String address) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_LOC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(LATITUDE, latitude);
        editor.putString(LONGITUDE, longitude);
        editor.putString(ADDRESS, address);
        editor.apply();
    }

    /**
     * Returns null until setLoc has run.
     */
    public String getLat() {
        String latitude = mContext.getSharedPreferences(SHARED_PREF_LOC, Context.MODE_PRIVATE)
                .getString(LATITUDE, null);
        return latitude;
    }

    public String getLon() {
        String longitude = mContext.getSharedPreferences(SHARED_PREF_LOC, Context.MODE_PRIVATE)
                .getString(LONGITUDE, null);
        return longitude;
    }

    public String getAddress() {
        String address = mContext.getSharedPreferences(SHARED_PREF_LOC, Context.MODE_PRIVATE)
                .getString(ADDRESS, null);
        return address;
    }

    /**
     * Location record filled by saveCurrentLocation and read by sendSms.
     */
    public void setCurrentLoc(String latitude, String longitude, String address) {
        SharedPreferences prefs = mContext.getSharedPreferences(SHARED_PREF_CURRENT_LOC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(CURRENT_LATITUDE, latitude);
        editor.putString(CURRENT_LONGITUDE, longitude);
        editor.putString(CURRENT_ADDRESS, address);
        editor.apply();
    }

    /**
     * Returns null until setCurrentLoc has run, and sendSms then puts "null" into the link.
     */
    public String getCurrentLat() {
        String latitude = mContext.getSharedPreferences(SHARED_PREF_CURRENT_LOC, Context.MODE_PRIVATE)
                .getString(CURRENT_LATITUDE, null);
        return latitude;
    }

    public String getCurrentLon() {
        String longitude = mContext.getSharedPreferences(SHARED_PREF_CURRENT_LOC, Context.MODE_PRIVATE)
                .getString(CURRENT_LONGITUDE, null);
        return longitude;
    }

    public String getCurrentAddress() {
        String address = mContext.getSharedPreferences(SHARED_PREF_CURRENT_LOC, Context.MODE_PRIVATE)
                .getString(CURRENT_ADDRESS, null);
        return address;
    }
}
