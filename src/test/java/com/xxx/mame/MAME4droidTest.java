/*
 * Starts the emulator screen directly on a ROM intent, with no input-service app, then plugs a
 * test pad. It checks, through the log of the app's GamepadEventListener, that both the connect
 * and an A button press reach the listener.
 */
package com.xxx.mame;

import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.PAD_SOURCES;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.key;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.waitFor;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.view.InputDevice;
import android.view.KeyEvent;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.input.impl.TestGamepads;
import com.seleuco.mame4droid.MAME4droid;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MAME4droidTest {

    /**
     * True if any message logged under the GamepadEventListener tag contains the text.
     */
    private static boolean heard(String text) {
        return ShadowLog.getLogsForTag("GamepadEventListener").stream().anyMatch(l -> l.msg.contains(text));
    }

    @Test
    public void appListenerHearsAGamepadPluggedInWhileTheEmulatorIsUp() throws Exception {
        TestGamepads.withoutInputService();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("/sdcard/MAME4droid/roms/game.zip"),
                RuntimeEnvironment.getApplication(), MAME4droid.class);
        ActivityController<MAME4droid> controller = Robolectric.buildActivity(MAME4droid.class, intent).setup();
        // The stub screen's first log line echoes the intent's data, so this checks that the ROM
        // URI arrived.
        assertEquals("onCreate rom:/sdcard/MAME4droid/roms/game.zip",
                ShadowLog.getLogsForTag("MAME4droid").get(0).msg);

        InputDevice pad = TestGamepads.plug(3, "Arcade Pad", PAD_SOURCES);
        waitFor(() -> heard("ACTION_CONNECTED"));
        assertEquals("Arcade Pad", Gamepad.getNames()[0]);
        controller.get().dispatchKeyEvent(key(pad, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        // 96 is KeyEvent.KEYCODE_BUTTON_A, so the listener saw the same button, now as a down
        // action.
        waitFor(() -> heard("getAction: BTN_ACTION_DOWN, getButtonCode 96"));

        TestGamepads.end(controller);
    }
}
