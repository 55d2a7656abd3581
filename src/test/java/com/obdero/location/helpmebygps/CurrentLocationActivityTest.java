/*
 * Drives CurrentLocationActivity under Robolectric through picking a contact, sending the position
 * by SMS, the permission requests and the dialog shown when GPS is off. setUp prepares what every
 * test leans on: SharedPrefManager bound to this application, an SMS service so SmsManager can
 * record texts, no text left over, one geocoder answer and a last known GPS fix at 35.6586,
 * 139.7454. Tests act through clicks, activity results and broadcasts, then read back the stored
 * preferences, the recorded SMS, toasts and started intents.
 */
package com.obdero.location.helpmebygps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsManager;
import android.widget.EditText;

import com.android.internal.telephony.ISms;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Array;
import java.lang.reflect.Proxy;

/**
 * The TestGeocoder shadow makes every address look-up return TestGeocoder.ADDRESS, which the
 * expected SMS text contains.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestGeocoder.class)
public class CurrentLocationActivityTest {

    private Application app;

    /** The phone book's phone entries, with one row. */
    public static class PhoneBook extends ContentProvider {
        @Override
        public boolean onCreate() {
            // Returning true reports the provider as loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Gives exactly the requested columns and one row, whatever the uri or selection: the
            // NUMBER column holds "+15550100" and every other column "Ann". With a projection of
            // NUMBER and a name column, the row reads "+15550100", "Ann".
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = projection[i].equals(ContactsContract.CommonDataKinds.Phone.NUMBER) ? "+15550100" : "Ann";
            }
            cursor.addRow(row);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SharedPrefManager keeps the context it was first given; point it at this test's application.
        new SharedPrefManager(app);
        // Robolectric registers no SMS service; SmsManager needs one before its shadow records the text.
        ShadowServiceManager.addBinderService("isms", ISms.class, (ISms) Proxy.newProxyInstance(
                ISms.class.getClassLoader(), new Class<?>[]{ISms.class},
                (proxy, method, args) -> method.getName().equals("asBinder") ? new Binder()
                        : method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                        ? Array.get(Array.newInstance(method.getReturnType(), 1), 0) : null));
        // Starts each test with no recorded multipart text, so the null checks below see only this
        // test's sends.
        shadowOf(SmsManager.getDefault()).clearLastSentMultipartTextMessageParams();
        TestGeocoder.answer();
        // These coordinates appear in the expected maps link as "loc:35.6586,139.7454".
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(35.6586);
        fix.setLongitude(139.7454);
        // A getLastKnownLocation call for the GPS provider, such as the one GPSTracker makes,
        // returns this fix once location permission is granted.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    private CurrentLocationActivity open() {
        // setup() takes the activity through create, start and resume, so anything it does on
        // opening, such as asking for permissions, has happened on return.
        return Robolectric.buildActivity(CurrentLocationActivity.class).setup().get();
    }

    private String sentText() {
        // A long text is sent in parts, and joining them gives the whole message; the destination
        // check ties every send to the stored number.
        ShadowSmsManager.TextMultipartParams sms = shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams();
        assertEquals("+15550100", sms.getDestinationAddress());
        return String.join("", sms.getParts());
    }

    @Test
    public void pickedContactIsSavedAndShown() {
        // Registering the provider under the contacts authority routes the activity's query for
        // the picked entry to PhoneBook.
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
        CurrentLocationActivity activity = open();
        activity.findViewById(R.id.listnrContactImage).performClick();
        // The tap must start a pick for phone entries, not a plain contact pick.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE, pick.intent.getType());

        // A cancelled pick saves nothing, so the current name stays null.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        assertNull(SharedPrefManager.getInstance(app).getNameCurrent());

        // Row id 1 is arbitrary: PhoneBook answers any uri with its one row.
        Uri picked = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, "1");
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertEquals("Ann", ((EditText) activity.findViewById(R.id.edtCurrentName)).getText().toString());
        // The number is stored rather than shown, so it is read from the preferences.
        assertEquals("+15550100", SharedPrefManager.getInstance(app).getNumCurrent());

        // A fresh screen fills the name field from the saved preferences.
        assertEquals("Ann", ((EditText) open().findViewById(R.id.edtCurrentName)).getText().toString());
    }

    @Test
    public void sendTextsTheFixAndShowsTheSentResult() {
        // With both permissions granted, the click sends at once instead of asking.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        SharedPrefManager.getInstance(app).userPrefsCurrent("Ann", "+15550100");
        // The controller is kept so the screen can be destroyed later in the test.
        ActivityController<CurrentLocationActivity> screen = Robolectric.buildActivity(CurrentLocationActivity.class).setup();
        screen.get().findViewById(R.id.btnSendCurrentLocation).performClick();

        // The expected text is the fixed prefix, the geocoded address, a newline and a maps link
        // built from the setUp fix as latitude,longitude.
        assertEquals("Message from Help me by GPS app. My current location: " + TestGeocoder.ADDRESS
                + "\nhttps://maps.google.com/maps?q=loc:35.6586,139.7454", sentText());

        // A second send must not add a second toast to each result.
        screen.get().findViewById(R.id.btnSendCurrentLocation).performClick();
        // An ordered broadcast carries an initial result code, here RESULT_OK, which the screen's
        // receiver reads as the send result; idling the main looper delivers it.
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location Sent", ShadowToast.getTextOfLatestToast());
        // The count covers every toast in this test, so 1 means the report reached one listener
        // despite two sends.
        assertEquals(1, ShadowToast.shownToastCount());
        // RESULT_ERROR_NO_SERVICE gives the failure toast instead.
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, SmsManager.RESULT_ERROR_NO_SERVICE, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Location sending failed", ShadowToast.getTextOfLatestToast());

        // The closed screen no longer listens.
        screen.destroy();
        app.sendOrderedBroadcast(new Intent("SMS_SENT"), null, null, null, Activity.RESULT_OK, null, null);
        shadowOf(Looper.getMainLooper()).idle();
        // Still two: the success and failure toasts above, and none from this broadcast.
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void withNoContactNothingIsSent() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.SEND_SMS);
        // Nothing was stored as the current contact, so the click sends no text even with both
        // permissions.
        open().findViewById(R.id.btnSendCurrentLocation).performClick();
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());
    }

    @Test
    public void permissionsAreAskedAndTheGrantSendsTheFix() {
        SharedPrefManager.getInstance(app).userPrefsCurrent("Ann", "+15550100");
        CurrentLocationActivity activity = open();
        // Opening the screen asks for fine location first.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        activity.findViewById(R.id.btnSendCurrentLocation).performClick();
        // Without the location grant the click only shows this toast.
        assertEquals("Access location Permission is not granted", ShadowToast.getTextOfLatestToast());

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With location granted but not SMS, the click asks for SEND_SMS and holds the text back.
        activity.findViewById(R.id.btnSendCurrentLocation).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.SEND_SMS, request.requestedPermissions[0]);
        assertNull(shadowOf(SmsManager.getDefault()).getLastSentMultipartTextMessageParams());

        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS);
        // After the grant, passing the same request code back completes the held send.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only the end is checked; the prefix is covered by the send test.
        assertTrue(sentText().endsWith(TestGeocoder.ADDRESS + "\nhttps://maps.google.com/maps?q=loc:35.6586,139.7454"));
    }

    @Test
    public void gpsOffDialogEnablesOrCloses() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With GPS off, opening the screen shows the dialog checked below.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        CurrentLocationActivity activity = open();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A dialog button click reaches its listener through a main-looper message, so the looper
        // is idled before checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The negative button closes the screen.
        assertTrue(activity.isFinishing());
    }
}
