/*
 * Shared helper behind both activity base classes. It forwards lifecycle calls to the static
 * Gamepad methods and turns framework key and motion events from gamepad input devices into
 * ButtonInputEvent and AxisInputEvent objects injected into the device manager. Events are matched
 * to a gamepad by a string device id from InputDeviceUtil, and only devices the manager already
 * knows receive axis events. passThrough decides which key events it consumes itself and which go
 * on to normal dispatch, where onKeyDown and onKeyUp inject them instead.
 */
package com.prirevo.gamepad.sdk;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.input.GamepadDevice;
import com.prirevo.gamepad.sdk.input.GamepadDeviceManager;
import com.prirevo.gamepad.sdk.input.InputDeviceUtil;
import com.prirevo.gamepad.sdk.input.InputObjectFactory;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;

class WrapActivity {
    final static String TAG = WrapActivity.class.getName();

    /**
     * Obtained in the constructor from the context, and used for device lookups and event
     * injection.
     */
    GamepadDeviceManager mDeviceManager;

    //On Coolpad the B button down arrives as an ACTION_MULTIPLE event with "www." characters;
    //rebuild it as a B button down event of the first gamepad.
    KeyEvent getButtonBDownEventInCoolpad(KeyEvent event){
        // Null means no rewrite; the activities then dispatch the original event.
        KeyEvent newEvent = null;
        // All four tests must hold: the device check, an unknown key code, a multiple action and
        // that exact character string.
        if (InputDeviceUtil.isCoolpad() &&
                event.getKeyCode() == KeyEvent.KEYCODE_UNKNOWN &&
                event.getAction() == KeyEvent.ACTION_MULTIPLE &&
                "www.".equals(event.getCharacters())) {
            // The rebuilt event carries the first gamepad's input device id, a fixed scan code and
            // a gamepad-plus-keyboard source, and keeps the original timing. Only a down action is
            // produced.
            int id = mDeviceManager.getGamepadDevice(GamepadNumber.First).getInputDeviceId();
            newEvent = new KeyEvent(event.getDownTime(), event.getEventTime(), KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BUTTON_B, 0, 0, id, 305, KeyEvent.FLAG_FROM_SYSTEM,
                    InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_KEYBOARD);
        }
        return newEvent;
    }

    private final Context mContext;
    boolean isXperiaPlay;

    WrapActivity(Context context) {
        mContext = context;
        mDeviceManager = InputObjectFactory.getInstance(context);

        // Compared once at construction against exact Build.MODEL strings. A match makes
        // passThrough leave every key event to normal dispatch.
        isXperiaPlay = (Build.MODEL.equals("R800a") ||
            Build.MODEL.equals("R800i") ||
            Build.MODEL.equals("R800x") ||
            Build.MODEL.equals("R800at") ||
            Build.MODEL.equals("SO-01D") || Build.MODEL.equals("zeus"));
    }

    void onCreate() {
        // Lifecycle calls go to the static Gamepad facade, so every wrapper shares one manager
        // state.
        Gamepad.init(mContext);
    }

    void onDestroy() {
        Gamepad.exit();
    }

    void onPause() {
        Gamepad.pause();
    }

    void onResume() {
        Gamepad.resume();
    }

    void onGenericMotionEvent(MotionEvent event) {
        InputDevice inputDevice = event.getDevice();
        // Non-gamepad devices and devices without an id are ignored.
        if (InputDeviceUtil.isGamePad(inputDevice)) {
            String devId = InputDeviceUtil.getDeviceId(inputDevice);
            if (devId != null) {
                GamepadDevice dev = mDeviceManager.getGamepadDevice(devId);
                // Devices of type USB_ADB or BLUETOOTH_RFCOMM are skipped, so motion events never
                // produce axis input for them here.
                if (dev != null &&
                    dev.getDeviceType() != GamepadDeviceType.USB_ADB &&
                    dev.getDeviceType() != GamepadDeviceType.BLUETOOTH_RFCOMM) {

		    float x = event.getAxisValue(AxisCode.AXIS_X.getValue());
		    float y = event.getAxisValue(AxisCode.AXIS_Y.getValue());
                    float z = event.getAxisValue(AxisCode.AXIS_Z.getValue());
                    float rz = event.getAxisValue(AxisCode.AXIS_RZ.getValue());
                    if (rz == 0) { //AXIS_RZ may be reported as AXIS_RZ_MTK.
                        rz = event.getAxisValue(AxisCode.AXIS_RZ_MTK.getValue());
                    }
                    float hatx = event.getAxisValue(AxisCode.AXIS_HAT_X.getValue());
                    float haty = event.getAxisValue(AxisCode.AXIS_HAT_Y.getValue());

                    // Each trigger is read first from the axis returned by
                    // getMapping4GettingFromHid. Only when that value is exactly 0 is the standard
                    // trigger axis read. getAxisValue yields 0 for axes the event lacks, so a
                    // trigger at rest on both axes stays 0.
                    float lt = event.getAxisValue(AxisCode.getMapping4GettingFromHid(AxisCode.AXIS_L_TRIGGER));
                    if (lt == 0) {
                        lt = event.getAxisValue(AxisCode.AXIS_L_TRIGGER.getValue());
                    }
                    float rt = event.getAxisValue(AxisCode.getMapping4GettingFromHid(AxisCode.AXIS_R_TRIGGER));
                    if (rt == 0) {
                        rt = event.getAxisValue(AxisCode.AXIS_R_TRIGGER.getValue());
                    }
                    // Stamped with uptimeMillis at handling time rather than the event's own time;
                    // all eight values travel together as one snapshot.
                    AxisInputEvent aie = new AxisInputEvent(SystemClock.uptimeMillis(), devId,
                            x, y, z, rz, hatx, haty, lt, rt);
                    mDeviceManager.getGamepadEventInjectInterface().onAxisInputEvent(aie);
                }
            }
        }
    }

    void onKeyDown(int keyCode, KeyEvent event) {
        onKeyEvent(keyCode, event);
    }

    void onKeyUp(int keyCode, KeyEvent event) {
        onKeyEvent(keyCode, event);
    }

    boolean isXperiaPlay()
    {
        return isXperiaPlay;
    }

    /**
     * Returns true to let normal dispatch handle the event, and false when the event was injected
     * here. Below API level 12, or on the matched models, it returns true without examining the
     * event.
     */
    boolean passThrough(KeyEvent e) {
        boolean result = true;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) { //3.1
            return result;
        }
        if (isXperiaPlay()) {
            return result;
        }
        switch (e.getKeyCode()) {
            // Back and Menu always pass through, even from a gamepad, so the activity's own
            // handling still sees them.
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
                break;
            default: {
                InputDevice inputDevice = e.getDevice();
                if (InputDeviceUtil.isGamePad(inputDevice)) {
                    switch (e.getAction()) {
                        // Only down and up actions are consumed; any other action, for example
                        // ACTION_MULTIPLE, leaves result true.
                        case KeyEvent.ACTION_DOWN:
                            onKeyDown(e.getKeyCode(), e);
                            result = false;
                            break;
                        case KeyEvent.ACTION_UP:
                            onKeyUp(e.getKeyCode(), e);
                            result = false;
                            break;
                    }
                }
            }
            break;
        }
        return result;
    }

    /**
     * Shared by key down and up. The action and key code are converted through the int lookups of
     * ButtonAction and ButtonCode, and the event is stamped with uptimeMillis before injection.
     */
    private void onKeyEvent(int keyCode, KeyEvent event) {
        InputDevice inputDevice = event.getDevice();
        if (InputDeviceUtil.isGamePad(inputDevice)) {
            String devId = InputDeviceUtil.getDeviceId(inputDevice);
            if (devId != null) {
                ButtonAction action = ButtonAction.valueOf(event.getAction());
                ButtonCode code = ButtonCode.valueOf(keyCode);
                ButtonInputEvent bie = new ButtonInputEvent(SystemClock.uptimeMillis(), devId, action, code);
                mDeviceManager.getGamepadEventInjectInterface().onButtonInputEvent(bie);
            }
        }
    }
}
