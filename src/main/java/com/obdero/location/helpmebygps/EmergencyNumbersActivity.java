/*
 * Shows a fixed list of emergency services and places a direct phone call to the one tapped. The
 * labels in emergText and the icons in emergImages go to ListAdapter by position, and the click
 * handler maps each position from 0 to 6 to the number printed at the start of that row's label.
 * The call permission is requested once on create, and every tap checks it again, showing only a
 * toast while it is missing.
 */
package com.obdero.location.helpmebygps;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

public class EmergencyNumbersActivity extends AppCompatActivity {

    /**
     * Each label starts with the number that is dialed. The order must match the positions used in
     * the click handler.
     */
    public String[] emergText = {"100  Police", "102  Ambulance", "101  Fire", "108  Disaster management",
            "181  Women's helpline", "1098  Child abuse hotline", "+919540161344  Air ambulance"};

    /**
     * Must be at least as long as emergText, because ListAdapter reads both arrays by the same
     * position.
     */
    public Integer[] emergImages = {R.drawable.ic_phonelist_black_24dp, R.drawable.ic_phonelist_black_24dp,
            R.drawable.ic_phonelist_black_24dp, R.drawable.ic_phonelist_black_24dp, R.drawable.ic_phonelist_black_24dp,
            R.drawable.ic_phonelist_black_24dp, R.drawable.ic_phonelist_black_24dp};

    ListView listView;
    Intent callIntent;
    /**
     * Request code for the call permission asked for in onCreate.
     */
    private static final int REQUEST_CALL = 1;
    private AdView mAdViewEmerg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emergency_numbers);

        // Asks only on Android 6.0 and later when the permission is not yet held. A denial is
        // caught at tap time by isNotGivenCallPermission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, REQUEST_CALL);
        }

        ListAdapter adapter = new ListAdapter(getApplicationContext(), emergText, emergImages);

        listView = findViewById(R.id.listView);
        listView.setAdapter(adapter);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        MobileAds.initialize(this, "\n" +
                "ca-app-pub-0000000000000000~0000000000");
        mAdViewEmerg = findViewById(R.id.adViewEmergency);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdViewEmerg.loadAd(adRequest);

        // Tapping position 3, for example, checks the permission, shows "Calling..." and dials
        // "108". A tap outside 0 to 6 matches no branch and does nothing.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                if (position == 0) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("100");
                    }
                }
                if (position == 1) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("102");
                    }
                }
                if (position == 2) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("101");
                    }
                }
                if (position == 3) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("108");
                    }
                }
                if (position == 4) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("181");
                    }
                }
                if (position == 5) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("1098");
                    }
                }
                if (position == 6) {
                    if (isNotGivenCallPermission()) {
                        toastMessage("permission not granted");
                    } else {
                        toastMessage("Calling...");
                        callByIntent("+919540161344");
                    }
                }
            }
        });
    }

    /**
     * ACTION_CALL starts the call at once, without a dialer confirmation, which is why CALL_PHONE
     * is required. The URI is "tel: " followed by the number.
     */
    private void callByIntent(String number) {
        if (number != null) {
            callIntent = new Intent(Intent.ACTION_CALL);
            callIntent.setData(Uri.parse("tel: " + number));
            startActivity(callIntent);
        }
    }

    /**
     * Same check as in onCreate; below Android 6.0 the permission counts as given.
     */
    private boolean isNotGivenCallPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }

    private void toastMessage(String s) {
        Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every item is consumed; only the home arrow closes the screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }
}
