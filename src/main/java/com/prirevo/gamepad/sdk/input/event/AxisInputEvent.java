/*
 * A snapshot of eight axes for one device id, stored as a float array parallel to the fixed
 * AXIS_CODES table. getAxisValue looks up a MotionEvent axis in that table, and toAxisEvent copies
 * both arrays into the app-facing AxisEvent. The parcel holds time, device id and the values
 * array; the codes are implied by position.
 */
package com.prirevo.gamepad.sdk.input.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.event.AxisEvent;

/**
 * Every axis of one gamepad device at one moment. Values are kept in the order of AXIS_CODES.
 */
public class AxisInputEvent implements Parcelable {
    /**
     * The table order must match the argument order of the public constructor and the order of the
     * parcelled array. AXIS_RZ_MTK is absent, so getAxisValue returns 0 for MotionEvent.AXIS_RY.
     */
    private static final int[] AXIS_CODES = {
            AxisCode.AXIS_X.getValue(), AxisCode.AXIS_Y.getValue(),
            AxisCode.AXIS_Z.getValue(), AxisCode.AXIS_RZ.getValue(),
            AxisCode.AXIS_HAT_X.getValue(), AxisCode.AXIS_HAT_Y.getValue(),
            AxisCode.AXIS_L_TRIGGER.getValue(), AxisCode.AXIS_R_TRIGGER.getValue()};

    private final long mTime;
    private final String mDeviceId;
    private final float[] mAxisValues;

    public AxisInputEvent(long time, String deviceId, float x, float y, float z, float rz,
            float hatX, float hatY, float lTrigger, float rTrigger) {
        this(time, deviceId, new float[] {x, y, z, rz, hatX, hatY, lTrigger, rTrigger});
    }

    private AxisInputEvent(long time, String deviceId, float[] axisValues) {
        mTime = time;
        mDeviceId = deviceId;
        mAxisValues = axisValues;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * Returns 0 for an axis this event does not carry.
     */
    public float getAxisValue(int axis) {
        // Example: AXIS_Z sits at index 2, so its lookup returns the z constructor argument.
        for (int i = 0; i < AXIS_CODES.length; i++) {
            if (AXIS_CODES[i] == axis) {
                return mAxisValues[i];
            }
        }
        return 0;
    }

    public int[] getAxisCodes() {
        // Copies, so an AxisEvent handed to app listeners can't change the shared table or this
        // event's values.
        return AXIS_CODES.clone();
    }

    public float[] getAxisValues() {
        return mAxisValues.clone();
    }

    public AxisEvent toAxisEvent(GamepadNumber number) {
        return new AxisEvent(number, getAxisCodes(), getAxisValues());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTime);
        dest.writeString(mDeviceId);
        dest.writeFloatArray(mAxisValues);
    }

    public static final Creator<AxisInputEvent> CREATOR = new Creator<AxisInputEvent>() {
        @Override
        public AxisInputEvent createFromParcel(Parcel in) {
            // Read order mirrors writeToParcel: time, then device id, then the values array.
            return new AxisInputEvent(in.readLong(), in.readString(), in.createFloatArray());
        }

        @Override
        public AxisInputEvent[] newArray(int size) {
            return new AxisInputEvent[size];
        }
    };
}
