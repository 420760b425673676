package com.xxx.mame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService;
import com.seleuco.mame4droid.MAME4droid;
import com.xxx.mame.game.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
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
        ShadowLog.stream = System.out;
        Application app = RuntimeEnvironment.getApplication();
        // The gamepad input-service app is not installed.
        shadowOf(app).declareActionUnbindable(IGamepadInputEventTransferService.class.getName());

        Robolectric.buildActivity(MainActivity.class).setup();
        ActivityController<? extends Activity> emulator = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName())
                    .asSubclass(Activity.class);
            System.out.println("AppStart: starting " + screen.getSimpleName());
            ActivityController<? extends Activity> controller =
                    Robolectric.buildActivity(screen, intent).setup();
            if (controller.get() instanceof LaunchActivity) {
                View root = (View) controller.get().findViewById(R.id.checkbox_skip).getParent();
                root.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            } else if (controller.get() instanceof MAME4droid) {
                emulator = controller;
            }
        }

        InputDevice pad = InputDeviceBuilder.newBuilder().setId(5).setName("Arcade Pad")
                .setDescriptor("arcade-pad-1")
                .setSources(InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK).build();
        shadowOf(app.getSystemService(InputManager.class)).addInputDevice(pad);
        System.out.println("AppStart: gamepad plugged in");
        for (int i = 0; i < 60 && !Gamepad.First.isConnected(); i++) {
            Thread.sleep(100);
        }

        Activity screen = emulator.get();
        for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BUTTON_A);
            shadowOf(key).setDevice(pad);
            screen.dispatchKeyEvent(key);
        }
        MotionEvent.PointerProperties properties = new MotionEvent.PointerProperties();
        MotionEvent.PointerCoords stick = new MotionEvent.PointerCoords();
        stick.setAxisValue(MotionEvent.AXIS_X, 0.5f);
        stick.setAxisValue(MotionEvent.AXIS_Y, -1f);
        MotionEvent move = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {properties}, new MotionEvent.PointerCoords[] {stick},
                0, 0, 1, 1, pad.getId(), 0, InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(move).setDevice(pad);
        screen.dispatchGenericMotionEvent(move);

        emulator.pause().stop().destroy();
        System.out.println("AppStart: emulator screen closed");
    }
}
