/*
 * Static facade over one shared GamepadDeviceManager and one shared AliasMapper, with four fixed
 * instances that each bind a GamepadNumber and forward to the static methods. init must run before
 * the other static calls because it creates and initialises the manager; only pause and resume
 * check for null and do nothing before then. Each query looks the device up by number on every
 * call and returns a neutral result when none is connected: axis 0, button up, no release. Alias
 * overloads first resolve the alias to a code for that number, then take the same path.
 */
package com.prirevo.gamepad.sdk;

import android.content.Context;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.input.GamepadDevice;
import com.prirevo.gamepad.sdk.input.GamepadDeviceManager;
import com.prirevo.gamepad.sdk.input.InputObjectFactory;

public final class Gamepad {
    /**
     * Shared per-number instances; getGamepad returns these rather than creating new ones.
     */
    final static public Gamepad First = new Gamepad(GamepadNumber.First);
    final static public Gamepad Second = new Gamepad(GamepadNumber.Second);
    final static public Gamepad Third = new Gamepad(GamepadNumber.Third);
    final static public Gamepad Forth = new Gamepad(GamepadNumber.Forth);

    /**
     * Set at construction; every instance method queries the manager with this number.
     */
    GamepadNumber mNumber = GamepadNumber.First;
    GamepadDeviceType mdevType = null;

    /**
     * Null until init runs, and shared by all instances and static calls.
     */
    static GamepadDeviceManager mDeviceManager;
    /**
     * One alias table for the whole process, so every Map call affects all callers.
     */
    static AliasMapper mMapper = new AliasMapper();

    Gamepad(GamepadNumber number) {
        mNumber = number;
    }

    public static void init(Context context) {
        // Each call replaces the manager reference and initialises the new one.
        mDeviceManager = InputObjectFactory.getInstance(context);
        mDeviceManager.init();
    }

    public static void exit() {
        mDeviceManager.exit();
    }

    public static void pause() {
        // Does nothing if init has not run yet.
        if (mDeviceManager != null) {
            mDeviceManager.pause();
        }
    }

    public static void resume() {
        if (mDeviceManager != null) {
            mDeviceManager.resume();
        }
    }

    public static void addListener(GamepadListener listener) {
        mDeviceManager.addListener(listener);
    }

    public static void removeListener(GamepadListener listener) {
        mDeviceManager.removeListener(listener);
    }

    /**
     * Returns the shared instance for the number, or null for a null argument.
     */
    public static Gamepad getGamepad(GamepadNumber num) {
        Gamepad gamepad = null;
        if (num != null) {
            switch (num) {
                case First:
                    gamepad = First;
                    break;
                case Second:
                    gamepad = Second;
                    break;
                case Third:
                    gamepad = Third;
                    break;
                case Forth:
                    gamepad = Forth;
                    break;
                default:
                    break;
            }
        }
        return gamepad;
    }

    /**
     * Applies to every GamepadNumber; a null alias or code is ignored.
     */
    public static void Map(String alias, ButtonCode code) {
        mMapper.setButtonAlias(alias, code);
    }

    /**
     * Applies to one gamepad only and replaces any earlier mapping of that alias for it.
     */
    public static void Map(String alias, ButtonCode code, GamepadNumber num) {
        mMapper.setButtonAlias(alias, code, num);
    }

    public static void Map(String alias, AxisCode code) {
        mMapper.setAxisAlias(alias, code);
    }

    public static void Map(String alias, AxisCode code, GamepadNumber num) {
        mMapper.setAxisAlias(alias, code, num);
    }

    public static String[] getNames() {
        return mDeviceManager.getGamepadNames();
    }

    /**
     * Connected means the manager currently holds a device for this number.
     */
    public static boolean isConnected(GamepadNumber number) {
        GamepadDevice dev = mDeviceManager.getGamepadDevice(number);
        return dev != null;
    }

    public static float getAxis(GamepadNumber number, AxisCode axisCode) {
        GamepadDevice dev = mDeviceManager.getGamepadDevice(number);
        // Returns 0 when no device is connected for the number.
        return (dev == null) ? 0 : dev.getAxis(axisCode);
    }

    public static float getAxis(GamepadNumber number, String alias) {
        // An alias never mapped for this number resolves to a null code, which is passed on
        // unchanged.
        AxisCode code = mMapper.getAxis(alias, number);
        return getAxis(number, code);
    }

    public static ButtonAction getButton(GamepadNumber number, ButtonCode buttonCode) {
        GamepadDevice dev = mDeviceManager.getGamepadDevice(number);
        // Reports BTN_ACTION_UP for a missing device, so callers see the button as released.
        return (dev == null) ? ButtonAction.BTN_ACTION_UP : dev.getButton(buttonCode);
    }

    public static ButtonAction getButton(GamepadNumber number, String alias) {
        ButtonCode code = mMapper.getButton(alias, number);
        return getButton(number, code);
    }

    public static boolean getButtonUp(GamepadNumber number, ButtonCode buttonCode) {
        GamepadDevice dev = mDeviceManager.getGamepadDevice(number);
        // Uses the device's own button-up query instead of comparing getButton's action as
        // getButtonDown does; returns false without a device.
        return (dev == null) ? false : dev.getButtonUp(buttonCode);
    }

    public static boolean getButtonUp(GamepadNumber number, String alias) {
        ButtonCode code = mMapper.getButton(alias, number);
        return getButtonUp(number, code);
    }

    public static void resetButtonUp() {
        // Asks the manager to reset the button-up state it caches for its gamepads.
        mDeviceManager.resetGamepadsButtonUpCached();
    }

    public boolean isConnected() {
        return isConnected(mNumber);
    }

    public boolean anyButtonDown() {
        // Asks the manager directly by this instance's number; there is no static counterpart
        // here.
        return mDeviceManager.isAnyButtonDown(mNumber);
    }

    public float getAxis(AxisCode axisCode) {
        return getAxis(mNumber, axisCode);
    }

    public float getAxis(String alias) {
        return getAxis(mNumber, alias);
    }

    public ButtonAction getButton(ButtonCode buttonCode) {
        return getButton(mNumber, buttonCode);
    }

    public ButtonAction getButton(String alias) {
        return getButton(mNumber, alias);
    }

    public boolean getButtonDown(ButtonCode buttonCode) {
        // True only while getButton reports BTN_ACTION_DOWN; any other action counts as not down.
        return getButton(mNumber, buttonCode) == ButtonAction.BTN_ACTION_DOWN;
    }

    public boolean getButtonDown(String alias) {
        return getButton(mNumber, alias) == ButtonAction.BTN_ACTION_DOWN;
    }

    public boolean getButtonUp(ButtonCode buttonCode) {
        return getButtonUp(mNumber, buttonCode);
    }

    public boolean getButtonUp(String alias) {
        return getButtonUp(mNumber, alias);
    }

    /**
     * Shorthands that each read one fixed axis code of this gamepad.
     */
    public float getAxisX() {
	return getAxis(AxisCode.AXIS_X);
    }
    public float getAxisY() {
	return getAxis(AxisCode.AXIS_Y);
    }
    public float getAxisZ() {
	return getAxis(AxisCode.AXIS_Z);
    }
    public float getAxisRZ() {
	return getAxis(AxisCode.AXIS_RZ);
    }
    public float getAxisHatX() {
	return getAxis(AxisCode.AXIS_HAT_X);
    }
    public float getAxisHatY() {
	return getAxis(AxisCode.AXIS_HAT_Y);
    }
    public float getAxisLTrigger() {
	return getAxis(AxisCode.AXIS_L_TRIGGER);
    }
    public float getAxisRTrigger() {
	return getAxis(AxisCode.AXIS_R_TRIGGER);
    }

    /**
     * Shorthands for fixed button codes; each returns the raw action, not a boolean.
     */
    public ButtonAction getButtonA() {
	return getButton(ButtonCode.BTN_A);
    }
    public ButtonAction getButtonB() {
	return getButton(ButtonCode.BTN_B);
    }
    public ButtonAction getButtonX() {
	return getButton(ButtonCode.BTN_X);
    }
    public ButtonAction getButtonY() {
	return getButton(ButtonCode.BTN_Y);
    }
    public ButtonAction getButtonL1() {
	return getButton(ButtonCode.BTN_L1);
    }
    public ButtonAction getButtonL2() {
	return getButton(ButtonCode.BTN_L2);
    }
    public ButtonAction getButtonR1() {
	return getButton(ButtonCode.BTN_R1);
    }
    public ButtonAction getButtonR2() {
	return getButton(ButtonCode.BTN_R2);
    }
    public ButtonAction getButtonThumbL() {
	return getButton(ButtonCode.BTN_THUMB_L);
    }
    public ButtonAction getButtonThumbR() {
	return getButton(ButtonCode.BTN_THUMB_R);
    }
    public ButtonAction getButtonSelect() {
	return getButton(ButtonCode.BTN_SELECT);
    }
    public ButtonAction getButtonStart() {
	return getButton(ButtonCode.BTN_START);
    }
}
