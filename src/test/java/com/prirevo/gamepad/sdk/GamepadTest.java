/*
 * Robolectric tests of the public Gamepad facade, driven through a GamepadActivity. Before each
 * test, TestGamepads.start launches the activity, a Recorder is registered as GamepadListener, and
 * plug(2, ...) attaches one pad. The test then waits for that pad's connect event. Each test
 * dispatches KeyEvents and MotionEvents through the activity and checks both the facade's polled
 * state and the events the recorder collected. TestGamepads.end tears the SDK down after each
 * test.
 */
package com.prirevo.gamepad.sdk;

import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.PAD_SOURCES;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.key;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.motion;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.plug;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.input.impl.TestGamepads;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepadTest {
    private ActivityController<GamepadActivity> controller;
    private GamepadActivity activity;
    private final TestGamepads.Recorder recorder = new TestGamepads.Recorder();
    private InputDevice pad;

    @Before
    public void plugOnePad() throws Exception {
        controller = TestGamepads.start();
        activity = controller.get();
        // The listener is added before plugging so that the connect event is recorded, which the
        // waitFor below depends on.
        Gamepad.addListener(recorder);
        pad = plug(2, "Pad Two", PAD_SOURCES);
        // Connection is reported asynchronously, so input is only dispatched after the single
        // connect event arrives; the first pad plugged takes slot First.
        waitFor(() -> recorder.states.size() == 1);
    }

    @After
    public void endSdk() throws Exception {
        TestGamepads.end(controller);
    }

    private boolean press(int action, int keyCode) {
        // Returns whether the activity consumed the key, which the tests assert for gamepad keys.
        return activity.dispatchKeyEvent(key(pad, action, keyCode));
    }

    @Test
    public void padKeysAreConsumedAndSetTheButtons() throws Exception {
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A));
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B));
        assertEquals(ButtonAction.BTN_ACTION_DOWN, Gamepad.getButton(GamepadNumber.First, ButtonCode.BTN_A));
        assertTrue(Gamepad.First.getButtonDown(ButtonCode.BTN_B));
        assertTrue(press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A));
        assertEquals(ButtonAction.BTN_ACTION_UP, Gamepad.First.getButtonA());
        // B is still down after A goes up, so anyButtonDown stays true until B is released.
        assertTrue(Gamepad.First.anyButtonDown());
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B);
        assertFalse(Gamepad.First.anyButtonDown());
        // A's release is still reported after B's release, and the static Gamepad.resetButtonUp
        // clears it.
        assertTrue(Gamepad.First.getButtonUp(ButtonCode.BTN_A));
        assertTrue(Gamepad.getButtonUp(GamepadNumber.First, ButtonCode.BTN_A));
        Gamepad.resetButtonUp();
        assertFalse(Gamepad.First.getButtonUp(ButtonCode.BTN_A));
        // Four events in order: A down, B down, A up, B up; index 1 is B's press.
        assertEquals(4, recorder.buttons.size());
        assertEquals(ButtonCode.BTN_B, recorder.buttons.get(1).getButtonCode());
        assertEquals(GamepadNumber.First, recorder.buttons.get(1).getGamepadNumber());

        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_X);
        // Unplugging while X is held must clear the pad's buttons, so anyButtonDown is false after
        // the disconnect event.
        TestGamepads.unplug(2);
        waitFor(() -> recorder.states.size() == 2);
        assertFalse(Gamepad.First.anyButtonDown());
    }

    @Test
    public void backMenuAndOtherDevicesGoToNormalDispatchAndOtherKeysAreDropped() {
        InputDevice keyboard = plug(3, "Keyboard", InputDevice.SOURCE_KEYBOARD);
        // A key from a keyboard-only device is not consumed, even when it carries a gamepad key
        // code.
        assertFalse(activity.dispatchKeyEvent(key(keyboard, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A)));
        // A D-pad key from the pad is consumed but produces no button event, because ButtonCode
        // has no D-pad value.
        assertTrue(press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_UP));
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU);
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // BACK down alone does not finish the activity; it finishes on BACK up.
        assertFalse(activity.isFinishing());
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK);

        assertTrue(activity.isFinishing());
        // None of the keys sent in this test reach the listener, and the pad's buttons all stay
        // up.
        assertTrue(recorder.buttons.isEmpty());
        assertFalse(Gamepad.First.anyButtonDown());
        assertEquals(ButtonAction.BTN_ACTION_UP, Gamepad.First.getButtonA());
    }

    @Test
    public void padMotionSetsEveryAxisWithTheMtkAndHidFallbacks() {
        // AXIS_BRAKE and AXIS_LTRIGGER are both sent with different values, and AXIS_RY is sent
        // instead of AXIS_RZ.
        activity.dispatchGenericMotionEvent(motion(pad, MotionEvent.AXIS_X, 0.1f, MotionEvent.AXIS_Y, 0.2f,
                MotionEvent.AXIS_Z, 0.3f, MotionEvent.AXIS_RY, 0.4f, MotionEvent.AXIS_HAT_X, -1f,
                MotionEvent.AXIS_HAT_Y, 1f, MotionEvent.AXIS_BRAKE, 0.6f, MotionEvent.AXIS_LTRIGGER, 0.9f,
                MotionEvent.AXIS_RTRIGGER, 0.8f));

        Gamepad first = Gamepad.First;
        assertEquals(0.1f, first.getAxisX(), 0);
        assertEquals(0.2f, first.getAxisY(), 0);
        assertEquals(0.3f, first.getAxisZ(), 0);
        // AXIS_RZ reads 0.4, the AXIS_RY value, through the AXIS_RZ_MTK fallback.
        assertEquals(0.4f, first.getAxisRZ(), 0);
        assertEquals(-1f, first.getAxisHatX(), 0);
        assertEquals(1f, first.getAxisHatY(), 0);
        // The left trigger takes 0.6 from AXIS_BRAKE rather than 0.9 from AXIS_LTRIGGER. The right
        // trigger, with no AXIS_GAS sent, takes 0.8 from AXIS_RTRIGGER.
        assertEquals(0.6f, first.getAxisLTrigger(), 0);
        assertEquals(0.8f, first.getAxisRTrigger(), 0);
        assertEquals(0.1f, Gamepad.getAxis(GamepadNumber.First, AxisCode.AXIS_X), 0);
        // One motion event yields one axis event that carries every axis.
        assertEquals(1, recorder.axes.size());
        assertEquals(GamepadNumber.First, recorder.axes.get(0).getGamepadNumber());
        assertEquals(0.4f, recorder.axes.get(0).getAxisValue(AxisCode.AXIS_RZ), 0);

        Gamepad second = Gamepad.Second;
        // An unplugged slot reads as defaults: axis 0, button up, and neither a press nor a
        // release reported.
        assertFalse(second.isConnected());
        assertEquals(0, second.getAxisX(), 0);
        assertEquals(ButtonAction.BTN_ACTION_UP, second.getButtonA());
        assertFalse(second.getButtonUp(ButtonCode.BTN_A));
        assertFalse(second.getButtonDown(ButtonCode.BTN_A));
    }

    @Test
    public void aliasesReadThroughTheirMappingPerPad() {
        // First a mapping for all pads, then a First-only mapping of the same alias. The per-pad
        // mapping wins for First, while Second keeps BTN_A.
        Gamepad.Map("fire", ButtonCode.BTN_A);
        Gamepad.Map("fire", ButtonCode.BTN_B, GamepadNumber.First);
        Gamepad.Map("steer", AxisCode.AXIS_X);

        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A);
        // A is down, but First's "fire" is BTN_B, so the alias does not read as down.
        assertFalse(Gamepad.First.getButtonDown("fire"));
        press(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_B);
        assertEquals(ButtonAction.BTN_ACTION_DOWN, Gamepad.First.getButton("fire"));
        assertTrue(Gamepad.First.getButtonDown("fire"));
        press(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_B);
        assertTrue(Gamepad.getButtonUp(GamepadNumber.First, "fire"));
        assertEquals(ButtonCode.BTN_A, Gamepad.mMapper.getButton("fire", GamepadNumber.Second));
        activity.dispatchGenericMotionEvent(motion(pad, MotionEvent.AXIS_X, 0.5f));
        assertEquals(0.5f, Gamepad.First.getAxis("steer"), 0);

        // An alias that was never mapped reads as button up, no release and axis 0, rather than
        // throwing.
        assertEquals(ButtonAction.BTN_ACTION_UP, Gamepad.First.getButton("never mapped"));
        assertFalse(Gamepad.First.getButtonUp("never mapped"));
        assertEquals(0, Gamepad.First.getAxis("never mapped"), 0);
    }
}
