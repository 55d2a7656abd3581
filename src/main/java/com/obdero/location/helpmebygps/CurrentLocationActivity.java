/*
 * Lets the user pick one contact and text them the phone's current position as an address plus a
 * map link. A contact chosen in the picker is stored through SharedPrefManager and its name is
 * shown in the text field. Pressing send first stores fresh coordinates and a geocoded address
 * with saveCurrentLocation, and sendSms then reads them back from that same store, so the save has
 * to run before the send. Location and SMS permissions are requested at runtime, and a disabled
 * GPS raises a single non-cancelable dialog. One receiver, registered on the first send, turns
 * each SMS send result into a toast and is released in onDestroy.
 */
package com.obdero.location.helpmebygps;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.SmsManager;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CurrentLocationActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shows the stored contact name; it is filled on create and again after each successful pick.
     */
    EditText edtCurrentName;

    /**
     * Tags the contact-picker request so onActivityResult can recognise its result.
     */
    private static final int PICK_CONTACT_REQUEST_CURRENT = 1111;
    /**
     * The two permission codes route onRequestPermissionsResult, so they must stay different from
     * each other.
     */
    private static final int REQUEST_CODE_PERMISSION = 222;
    private static final int REQUEST_SMS = 49;
    private AdView adView;
    /**
     * Fine location is the permission both checked and requested for reading coordinates.
     */
    String mPermission = android.Manifest.permission.ACCESS_FINE_LOCATION;

    /**
     * Rebuilt before each location check, so canGetLocation always reflects the state at that
     * moment.
     */
    GPSTracker gpsTracker;
    /**
     * Stays null until the first send; sendSms uses that to register the receiver only once.
     */
    private BroadcastReceiver smsSentReceiver;
    /**
     * Kept so showGpsAlert can tell whether a dialog is already on screen.
     */
    private AlertDialog gpsAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_current_location);

        findViewById(R.id.listnrContactImage).setOnClickListener(this);
        findViewById(R.id.btnSendCurrentLocation).setOnClickListener(this);

        edtCurrentName = findViewById(R.id.edtCurrentName);
        // Before any contact has been picked, the stored name is null.
        String sname = SharedPrefManager.getInstance(getApplicationContext()).getNameCurrent();
        edtCurrentName.setText(sname);

        // The up arrow is handled in onOptionsItemSelected, which closes the screen.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Initialises the Mobile Ads SDK and loads one banner into this layout's ad view.
        MobileAds.initialize(this, "\n" +
                "ca-app-pub-0000000000000000~0000000000");
        adView = findViewById(R.id.adViewLocation);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.listnrContactImage) {
            // Limiting the picker to phone entries makes the returned URI a phone row, which
            // onActivityResult queries for number and display name.
            Intent pickContactIntent = new Intent(Intent.ACTION_PICK, Uri.parse("content://contacts"));
            pickContactIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE); // Show user only contacts w/ phone numbers
            startActivityForResult(pickContactIntent, PICK_CONTACT_REQUEST_CURRENT);
        }
        if (v.getId() == R.id.btnSendCurrentLocation) {
            // Without location permission nothing is saved or sent; only a toast appears.
            if (isNotGivenGPSPermission()) {
                Toast.makeText(this, "Access location Permission is not granted", Toast.LENGTH_SHORT).show();
            } else {
                // Coordinates are saved before the SMS permission check, so a later grant can send
                // them without saving again.
                saveCurrentLocation();

                if (isNotGivenSmsPermission()) {
                    // On a grant, sending resumes in onRequestPermissionsResult through
                    // checkNumber.
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.SEND_SMS}, REQUEST_SMS);
                } else {
                    gpsTracker = new GPSTracker(this);
                    // Sends the location saved just above only if a location can be obtained;
                    // otherwise the GPS dialog is offered.
                    if (gpsTracker.canGetLocation()) {
                        checkNumber();
                    } else {
                        showGpsAlert();
                    }
                }
            }
        }
    }

    /**
     * Sends to the contact stored by the picker; when no contact was ever picked the number is
     * null and nothing is sent.
     */
    private void checkNumber() {
        String number = SharedPrefManager.getInstance(getApplicationContext()).getNumCurrent();

        if (number != null) {
            sendSms(number);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (isNotGivenGPSPermission()) {
            ActivityCompat.requestPermissions(this, new String[]{mPermission}, REQUEST_CODE_PERMISSION);
        } else {
            gpsTracker = new GPSTracker(this);
            if (!gpsTracker.canGetLocation()) {
                showGpsAlert();
            }
        }
    }

    /**
     * Does nothing without location permission. If geocoding throws or finds nothing, the address
     * stays empty but the coordinates are still stored, so a send never lacks the map link once a
     * fix exists.
     */
    public void saveCurrentLocation() {
        try {
            if (!isNotGivenGPSPermission()) {
                gpsTracker = new GPSTracker(this);
                if (gpsTracker.canGetLocation()) {
                    // Read once, so the geocoded address and the stored numbers describe the same
                    // point.
                    final double latitude = gpsTracker.getLatitude();
                    final double longitude = gpsTracker.getLongitude();

                    String address = "";
                    Geocoder geocoder = new Geocoder(this, Locale.getDefault());
                    try {
                        // Asks for at most one match, and only the first is used.
                        List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);

                        if (addressList.size() > 0) {
                            // Joins five fields with newlines. A field the geocoder left null is
                            // concatenated as the text "null".
                            address = addressList.get(0).getAddressLine(0) + "\n" + addressList.get(0).getLocality()
                                    + "\n" + addressList.get(0).getAdminArea() + "\n" + addressList.get(0).getCountryName()
                                    + "\n" + addressList.get(0).getPostalCode();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Stored as decimal text, for example 28.6 becomes "28.6", which sendSms
                    // places straight into the link.
                    SharedPrefManager.getInstance(getApplicationContext()).setCurrentLoc(String.valueOf(latitude)
                            , String.valueOf(longitude), address);

                } else {
                    showGpsAlert();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Takes its content from the current-location store, not from a new fix, so it depends on an
     * earlier saveCurrentLocation.
     */
    public void sendSms(String number) {

        // The action string links the PendingIntent to the receiver's IntentFilter; both must use
        // the same value.
        String sent = "SMS_SENT";

        ArrayList<PendingIntent> sentIntents = new ArrayList<>();
        // A single broadcast PendingIntent with request code 0 and no flags is passed as the
        // sent-intent list.
        sentIntents.add(PendingIntent.getBroadcast(getApplicationContext(), 0, new Intent(sent), 0));

        //---when the SMS has been sent---
        // Registered on the first send only and released in onDestroy, so each result shows one
        // toast.
        if (smsSentReceiver == null) registerReceiver(smsSentReceiver = new BroadcastReceiver() {
                             @Override
                             public void onReceive(Context context, Intent intent) {
                                 if (getResultCode() == Activity.RESULT_OK)
                                     Toast.makeText(getBaseContext(), "Location Sent", Toast.LENGTH_SHORT).show();
                                 if (getResultCode() == SmsManager.RESULT_ERROR_GENERIC_FAILURE)
                                     Toast.makeText(getBaseContext(), "Location sending failed", Toast.LENGTH_SHORT).show();
                                 if (getResultCode() == SmsManager.RESULT_ERROR_NO_SERVICE)
                                     Toast.makeText(getBaseContext(), "Location sending failed", Toast.LENGTH_SHORT).show();
                                 if (getResultCode() == SmsManager.RESULT_ERROR_NULL_PDU)
                                     Toast.makeText(getBaseContext(), "Location sending failed", Toast.LENGTH_SHORT).show();
                                 if (getResultCode() == SmsManager.RESULT_ERROR_RADIO_OFF)
                                     Toast.makeText(getBaseContext(), "Location sending failed", Toast.LENGTH_SHORT).show();
                             }
                         },
                new IntentFilter(sent));

        // These are null if nothing was saved yet, and then appear as "null" in the message text.
        String lat = SharedPrefManager.getInstance(getApplicationContext()).getCurrentLat();
        String lon = SharedPrefManager.getInstance(getApplicationContext()).getCurrentLon();
        String address = SharedPrefManager.getInstance(getApplicationContext()).getCurrentAddress();

        SmsManager sms = SmsManager.getDefault();
        // For latitude "28.6" and longitude "77.2", the link ends in "q=loc:28.6,77.2".
        String msgAddress = "Message from Help me by GPS app. My current location: " + address
                + "\n" + "https://maps.google.com/maps?q=loc:" + lat + "," + lon;
        // Splits text longer than one SMS so that long addresses go out as a multipart message.
        ArrayList<String> parts = sms.divideMessage(msgAddress);
        // No delivery intents are given, so only the sent result reaches the toast receiver.
        sms.sendMultipartTextMessage(number, null, parts, sentIntents, null);
    }

    @Override
    protected void onDestroy() {
        // Unregisters only if a send ever registered the receiver, because unregistering an
        // unknown receiver throws IllegalArgumentException.
        if (smsSentReceiver != null) {
            unregisterReceiver(smsSentReceiver);
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both the chosen name and number come from the picked phone row.
        if (requestCode == PICK_CONTACT_REQUEST_CURRENT) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // Get the URI that points to the selected contact
                Uri contactUri = data.getData();
                // Only the number and display name columns are needed
                String[] projection = {ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME};

                // We don't need a selection or sort order (there's only one result for the given URI)
                ContentResolver cr = getContentResolver();
                Cursor cursor = cr.query(contactUri, projection, null, null, null);
                // Reads only the first row. An empty cursor stores nothing and leaves the field as
                // it was.
                if (cursor.moveToFirst()) {
                    String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
                    String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));

                    // Overwrites the previous contact; checkNumber will send to this number from
                    // now on.
                    SharedPrefManager.getInstance(getApplicationContext()).userPrefsCurrent(name, number);

                    String sname = SharedPrefManager.getInstance(getApplicationContext()).getNameCurrent();
                    edtCurrentName.setText(sname);
                }
                cursor.close();
            }
        }
    }

    /**
     * Below Android 6.0, permissions are granted at install, so this check reports them as given.
     */
    private boolean isNotGivenGPSPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ActivityCompat.checkSelfPermission(this, mPermission) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private boolean isNotGivenSmsPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.SEND_SMS) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A granted SMS permission sends right away from the stored number. saveCurrentLocation
        // saved the coordinates before the request.
        if (requestCode == REQUEST_SMS) {
            // Only the first result is checked, since a single permission was requested.
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                checkNumber();
            }
        } else if (requestCode == REQUEST_CODE_PERMISSION) {
            if (permissions.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

            }
        }
    }

    /**
     * The dialog cannot be dismissed without a choice, and Cancel closes this screen. While it is
     * showing, a further call shows no second one.
     */
    public void showGpsAlert() {
        // Prevents stacked dialogs, for example when onStart and a send both find location
        // unavailable.
        if (gpsAlert != null && gpsAlert.isShowing()) {
            return;
        }

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        alertDialogBuilder
                .setMessage("GPS is disabled. Would you like to enable it?").setCancelable(false)
                .setPositiveButton(
                        "Enable",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int id) {

                                Intent callGPSSettingIntent = new Intent(
                                        Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                                // Opens the system location settings; coming back runs onStart,
                                // which checks again.
                                startActivity(callGPSSettingIntent);
                            }
                        });

        alertDialogBuilder.setNegativeButton("Cancel",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                        // Closes this screen, since without location there is nothing to send.
                        finish();
                    }
                });

        gpsAlert = alertDialogBuilder.create();
        gpsAlert.show();
    }

    /**
     * Reports only whether the GPS provider is enabled; network location does not count.
     */
    private boolean checkGPS() {
        LocationManager locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed by returning true, but only the home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
