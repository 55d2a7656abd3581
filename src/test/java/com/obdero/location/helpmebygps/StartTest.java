/*
 * Walks every launcher activity that the package manager resolves for the app's package, expecting
 * two, and starts each with the intent the launcher would send. GraphicsMode NATIVE gives real
 * drawing, so the window rendered into a bitmap holds the screen's actual pixels.
 */
package com.obdero.location.helpmebygps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The start: opens each launcher entry of the manifest as the launcher would, checks its action
 * bar with Up and its ad banner, saves a picture of its window as target/NAME.png, then taps Up.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void launcherOpensBothScreens() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage("com.obdero.location.helpmebygps");
        List<ResolveInfo> entries = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launcher, 0);
        // Exactly two launcher entries are expected; a third entry would fail here.
        assertEquals(2, entries.size());

        for (ResolveInfo entry : entries) {
            ActivityInfo info = entry.activityInfo;
            // The launcher intent, aimed at this entry's class.
            Intent intent = new Intent(launcher).setClassName(info.packageName, info.name);
            // Fails for an entry that is not an AppCompatActivity, which getSupportActionBar
            // needs.
            Class<? extends AppCompatActivity> screen = Class.forName(info.name).asSubclass(AppCompatActivity.class);
            AppCompatActivity activity = Robolectric.buildActivity(screen, intent).setup().get();

            ActionBar bar = activity.getSupportActionBar();
            assertTrue(bar.isShowing());
            // Masking the display options leaves a non-zero value only when the Up arrow is set.
            assertNotEquals(0, bar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP);
            // EmergencyNumbersActivity has its own banner id, and any other entry is expected to
            // have the location one.
            View ad = activity.findViewById(info.name.endsWith("EmergencyNumbersActivity")
                    ? R.id.adViewEmergency : R.id.adViewLocation);
            // A positive height means layout gave the banner room.
            assertTrue(ad.isShown() && ad.getHeight() > 0);

            View window = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
            window.draw(new Canvas(picture));
            // FileOutputStream fails if the target directory does not exist, and each run
            // overwrites the picture.
            try (FileOutputStream out = new FileOutputStream("target/" + screen.getSimpleName() + ".png")) {
                // PNG is lossless, so the quality of 100 has no effect.
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }

            // Up is android.R.id.home, and tapping it must finish the screen.
            shadowOf(activity).clickMenuItem(android.R.id.home);
            assertTrue(activity.isFinishing());
        }
    }
}
