/*
 * Keeps a polled snapshot of one gamepad's input, indexed by each code's integer value: button
 * actions, button-release flags, axis positions and a single state slot. The update methods write
 * incoming events into these arrays, and the getters read them back, returning neutral defaults
 * for null codes. Release flags build up until resetButtonUp clears them, so a caller can read
 * them once per frame and then clear them. reset puts every button back to up and every axis to
 * zero, but leaves the state slot unchanged.
 */
package com.prirevo.gamepad.sdk.input.impl;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.GamepadDevice;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import java.util.Arrays;

public class GamepadDeviceImpl implements GamepadDevice {

	/**
	 * Each array is sized one past its maximum, so any code value from 0 to the maximum indexes it
	 * directly; for buttons that gives 260 slots.
	 */
	private final int MAX_BUTTON_CODE = 259;
	private final int MAX_AXIS_CODE = 47;
	/**
	 * 设备的Id
	 */
	private int mInputDeviceId = 0;
	/**
	 * 设备的硬件的编号
	 */
	private GamepadNumber mNumber;
	private String mDeviceId;
	private String mName;
	/**
	 * 用来记录Gamepad上面所有按钮的状态
	 */
	private int[] mButtonValue = new int[MAX_BUTTON_CODE + 1];
	/**
	 * 用来缓存ButtonAction.BTN_ACTION_UP的输入
	 */
	private boolean[] mButtonUpCache = new boolean[MAX_BUTTON_CODE + 1];
	/**
	 * 用来记录Gamepad上面所有轴的位置
	 */
	private float[] mAxisValue = new float[MAX_AXIS_CODE + 1];

	/**
	 * There is only one slot, so updateState and getState work only for a StateCode whose value is
	 * 0. reset leaves this slot unchanged.
	 */
	final int[] mState = new int[1];

	private GamepadDeviceType mDeviceType;

	private GamepadDeviceImpl(String deviceId, GamepadNumber gamepadNumber, String deviceName, GamepadDeviceType type) {
		this.mDeviceId = deviceId;
		this.mName = deviceName;
		this.mNumber = gamepadNumber;
		this.mDeviceType = type;
		// Without this call, every button would start at the int default 0, whatever action
		// valueOf maps that to, instead of BTN_ACTION_UP.
		reset();
	}

	public static GamepadDevice createInstance(String deviceId, GamepadNumber gamepadNumber, String deviceName, GamepadDeviceType type) {
		return new GamepadDeviceImpl(deviceId, gamepadNumber, deviceName, type);
	}

	@Override
	public GamepadNumber getNumber() {
		return mNumber;
	}

	@Override
	public String getName() {
		return mName;
	}

	@Override
	public String getDeviceId() {
		return mDeviceId;
	}

	@Override
	public GamepadDeviceType getDeviceType() {
		return mDeviceType;
	}

	@Override
	public ButtonAction getButton(ButtonCode buttonCode) {
		// A null code reads as released; otherwise the stored int is mapped back to its enum
		// through ButtonAction.valueOf.
		ButtonAction action = null;
		if (buttonCode == null) {
			action = ButtonAction.BTN_ACTION_UP;
		} else {
			int value = mButtonValue[buttonCode.getValue()];
			action = ButtonAction.valueOf(value);
		}
		return action;
	}

	@Override
	public boolean getButtonUp(ButtonCode buttonCode) {
		// Stays true once any release has arrived since the last resetButtonUp, even if the button
		// was pressed again afterwards.
		return buttonCode == null ? false : mButtonUpCache[buttonCode.getValue()];
	}

	@Override
	public float getAxis(AxisCode axisCode) {
		return axisCode == null ? 0 : mAxisValue[axisCode.getValue()];
	}

	@Override
	public StateAction getState(StateCode state) {
		StateAction action = null;
		if (state == null) {
			action = null;
		} else {
			int value = mState[state.getValue()];
			action = StateAction.valueOf(value);
		}
		return action;
	}

	@Override
	public void updateButton(ButtonInputEvent event) {
		// An event without a device id, action or code is dropped and leaves all state as it was.
		if (event.getDeviceId() == null || event.getAction() == null || event.getButtonCode() == null)
			return;

		//update button state
		mButtonValue[event.getButtonCode().getValue()] = event.getAction().getValue();
		// Only a release sets the flag, and a press never clears it; only resetButtonUp or reset
		// does.
		if (event.getAction() == ButtonAction.BTN_ACTION_UP) {
			mButtonUpCache[event.getButtonCode().getValue()] = true;
		}
	}

	@Override
	public void updateAxis(AxisInputEvent event) {
		if (event.getDeviceId() == null)
			return;

		// Every axis is copied from the event, so each axis event overwrites all stored positions,
		// not just the one that moved.
		AxisCode[] mapAxisCodes = AxisCode.values();
		for (int i = 0; i < mapAxisCodes.length; i++) {
			int axis = mapAxisCodes[i].getValue();
			float value = event.getAxisValue(axis);
			mAxisValue[axis] = value;
		}
	}

	@Override
	public void updateState(StateInputEvent event) {
		// An incomplete state event is ignored, just as in updateButton.
		if (event.getDeviceId() == null || event.getState() == null || event.getAction() == null)
			return;

		mState[event.getState().getValue()] = event.getAction().getValue();
	}

	@Override
	public void resetButtonUp() {
		Arrays.fill(mButtonUpCache, false);
	}

	@Override
	public void reset() {
		resetButtonUp();
		Arrays.fill(mButtonValue, ButtonAction.BTN_ACTION_UP.getValue());
		Arrays.fill(mAxisValue, 0);
	}

	@Override
	public int getInputDeviceId() {
		return mInputDeviceId;
	}

	public void setInputDeviceId(int id) {
		// The value stays 0 until this setter is called.
		mInputDeviceId = id;
	}
}
