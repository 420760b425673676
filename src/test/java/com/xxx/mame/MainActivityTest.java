/*
 * Checks both ways the main activity leaves: to the launch screen by default, and straight to the
 * emulator with the ROM path as data once the skip preference is saved. It finishes in both cases.
 */
package com.xxx.mame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.seleuco.mame4droid.MAME4droid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void buildsTheRomPathAndOpensTheLaunchScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The ROM path is fixed under external storage, and the other test expects the same
        // constant as the emulator intent's data.
        assertEquals(Environment.getExternalStorageDirectory().getPath() + "/MAME4droid/roms/game.zip",
                MainActivity.GAME_ROM_FILE);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LaunchActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void withSkipSavedOpensTheEmulatorOnTheRom() {
        Application app = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so the value is stored before the activity is built and
        // reads it.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit()
                .putBoolean("skip", true).commit();

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAME4droid.class.getName(), next.getComponent().getClassName());
        assertEquals(Uri.parse(MainActivity.GAME_ROM_FILE), next.getData());
        assertTrue(activity.isFinishing());
    }
}
