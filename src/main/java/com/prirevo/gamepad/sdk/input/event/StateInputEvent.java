/*
 * Raw connect or disconnect for one device id, carrying the name, type and local input device id.
 * toStateEvent turns it into the app-facing StateEvent once a slot is chosen. The parcel layout is
 * time, id and name, then state, action and type as ints, with the input device id last; the
 * CREATOR reads them back in that order.
 */
package com.prirevo.gamepad.sdk.input.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.event.StateEvent;

/**
 * A gamepad device connecting or disconnecting. A disconnect carries no name and no type; a null
 * state, action or type travels as -1.
 */
public class StateInputEvent implements Parcelable {
    private final long mTime;
    private final String mDeviceId;
    private final String mDeviceName;
    private final StateCode mState;
    private final StateAction mAction;
    private final GamepadDeviceType mDeviceType;
    /**
     * Not final and not a constructor argument: it starts at 0 and is filled in afterwards by
     * setInputDeviceId, which the CREATOR also uses.
     */
    private int mInputDeviceId = 0;

    public StateInputEvent(long time, String deviceId, String deviceName, StateCode state,
            StateAction action, GamepadDeviceType deviceType) {
        mTime = time;
        mDeviceId = deviceId;
        mDeviceName = deviceName;
        mState = state;
        mAction = action;
        mDeviceType = deviceType;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public String getDeviceName() {
        return mDeviceName;
    }

    public StateCode getState() {
        return mState;
    }

    public StateAction getAction() {
        return mAction;
    }

    public GamepadDeviceType getDeviceType() {
        return mDeviceType;
    }

    /**
     * The id of the android.view.InputDevice, for a gamepad found on this device.
     */
    public int getInputDeviceId() {
        return mInputDeviceId;
    }

    public void setInputDeviceId(int inputDeviceId) {
        mInputDeviceId = inputDeviceId;
    }

    /**
     * The input device id, name and type stay behind, because StateEvent has no field for them.
     */
    public StateEvent toStateEvent(GamepadNumber number) {
        return new StateEvent(number, mState, mAction);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTime);
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceName);
        // -1 matches no StateCode, StateAction or GamepadDeviceType value, so each comes back as
        // null. A type value of 0, which GamepadDeviceType also lacks, comes back null as well.
        dest.writeInt(mState == null ? -1 : mState.getValue());
        dest.writeInt(mAction == null ? -1 : mAction.getValue());
        dest.writeInt(mDeviceType == null ? -1 : mDeviceType.getValue());
        dest.writeInt(mInputDeviceId);
    }

    public static final Creator<StateInputEvent> CREATOR = new Creator<StateInputEvent>() {
        @Override
        public StateInputEvent createFromParcel(Parcel in) {
            StateInputEvent event = new StateInputEvent(in.readLong(), in.readString(),
                    in.readString(), StateCode.valueOf(in.readInt()),
                    StateAction.valueOf(in.readInt()), GamepadDeviceType.valueOf(in.readInt()));
            // Read last because writeToParcel writes it last; moving either call shifts every
            // field after it.
            event.setInputDeviceId(in.readInt());
            return event;
        }

        @Override
        public StateInputEvent[] newArray(int size) {
            return new StateInputEvent[size];
        }
    };
}
