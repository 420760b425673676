/*
 * Runs the whole app in one Robolectric test. It follows the chain of started activities from the
 * package's launcher intent and keeps the emulator screen's controller as it passes. The gamepad
 * steps come only after that chain ends and act on that kept screen, so the chain must reach the
 * emulator.
 */
package com.xxx.mame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.input.impl.TestGamepads;
import com.seleuco.mame4droid.MAME4droid;
import com.xxx.mame.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start, with Robolectric as the Android host: `mvn -B test -Dtest=AppStart`.
 * It plays the system's part only: it launches MainActivity, starts each activity that is asked
 * for, touches the launch screen, plugs in one gamepad and plays it on the emulator's screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Sends android.util.Log output to the console so the app's logs show during the run.
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The gamepad input-service app is not installed.
        TestGamepads.withoutInputService();

        ActivityController<? extends Activity> emulator = null;
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The loop ends when no activity has started another one; getNextStartedActivity also
        // removes the intent it returns.
        for (; intent != null; intent = shadowOf(app).getNextStartedActivity()) {
            // Needs an explicit intent: one without a component has no class name to load.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("AppStart: starting " + screen.getSimpleName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent).setup();
            if (controller.get() instanceof LaunchActivity) {
                View root = (View) controller.get().findViewById(R.id.checkbox_skip).getParent();
                // A down touch at (10, 10) on the checkbox's parent layout is what makes the
                // launch screen open the emulator, as LaunchActivityTest checks.
                root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            } else if (controller.get() instanceof MAME4droid) {
                emulator = controller;
            }
        }

        InputDevice pad = TestGamepads.plug(5, "Arcade Pad", TestGamepads.PAD_SOURCES);
        System.out.println("AppStart: gamepad plugged in");
        // Polls every 100 ms for at most 60 tries, about 6 seconds, and goes on whether or not the
        // SDK reports the pad.
        for (int i = 0; i < 60 && !Gamepad.First.isConnected(); i++) {
            Thread.sleep(100);
        }

        Activity screen = emulator.get();
        screen.dispatchKeyEvent(TestGamepads.key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        screen.dispatchKeyEvent(TestGamepads.key(pad, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        // Stick half right and fully up, since Android's Y axis is negative upward.
        screen.dispatchGenericMotionEvent(TestGamepads.motion(pad, MotionEvent.AXIS_X, 0.5f, MotionEvent.AXIS_Y, -1f));

        TestGamepads.end(emulator);
        System.out.println("AppStart: emulator screen closed");
    }
}
