/*
 * Checks the launch screen end to end. It verifies the background and the skip checkbox, and that
 * the checkbox saves the skip setting without leaving the screen. It then checks that the first
 * touch opens the emulator on the ROM and finishes the screen, while later keys start nothing
 * more.
 */
package com.xxx.mame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;

import com.seleuco.mame4droid.MAME4droid;
import com.xxx.mame.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    @Test
    public void savesSkipAndOpensTheEmulatorOnceOnTheFirstTouch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With no skip saved, the main activity's first started intent is the one for this screen.
        Intent launch = shadowOf(main).getNextStartedActivity();
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class, launch).setup().get();

        assertEquals(R.drawable.launch_bg,
                shadowOf(shadowOf(activity.getWindow()).getBackgroundDrawable()).getCreatedFromResId());
        CheckBox skip = activity.findViewById(R.id.checkbox_skip);
        assertTrue(skip.isShown());
        assertEquals(activity.getString(R.string.skip), skip.getText().toString());
        // Preferences file named after the package; mode 0 is MODE_PRIVATE.
        SharedPreferences settings = activity.getSharedPreferences(activity.getPackageName(), 0);
        skip.performClick();
        assertTrue(settings.getBoolean("skip", false));
        skip.performClick();
        // Reading with default true shows that the second click wrote false rather than leaving
        // the key unset.
        assertFalse(settings.getBoolean("skip", true));
        assertNull(shadowOf(activity).getNextStartedActivity());

        View root = (View) skip.getParent();
        root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        Intent emulator = shadowOf(activity).getNextStartedActivity();
        assertEquals(MAME4droid.class.getName(), emulator.getComponent().getClassName());
        assertEquals(Uri.parse(MainActivity.GAME_ROM_FILE), emulator.getData());
        assertTrue(activity.isFinishing());

        // The activity is already finishing, so a Start key must not open the emulator a second
        // time.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_START));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
