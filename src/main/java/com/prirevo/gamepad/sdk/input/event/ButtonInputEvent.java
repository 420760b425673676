/*
 * Raw button change for one device id, turned into the app-facing ButtonEvent by toButtonEvent
 * once the device's slot is known. In the parcel it becomes time, device id and two ints, the
 * KeyEvent action and key code. The CREATOR maps those ints back through the enums' valueOf.
 */
package com.prirevo.gamepad.sdk.input.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.event.ButtonEvent;

/**
 * A button press or release from one gamepad device. A null action or code travels as -1.
 */
public class ButtonInputEvent implements Parcelable {
    private final long mTime;
    private final String mDeviceId;
    private final ButtonAction mAction;
    private final ButtonCode mButtonCode;

    public ButtonInputEvent(long time, String deviceId, ButtonAction action, ButtonCode buttonCode) {
        mTime = time;
        mDeviceId = deviceId;
        mAction = action;
        mButtonCode = buttonCode;
    }

    public String getDeviceId() {
        return mDeviceId;
    }

    public ButtonAction getAction() {
        return mAction;
    }

    public ButtonCode getButtonCode() {
        return mButtonCode;
    }

    public ButtonEvent toButtonEvent(GamepadNumber number) {
        return new ButtonEvent(number, mAction, mButtonCode);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(mTime);
        dest.writeString(mDeviceId);
        // -1 matches no ButtonAction or ButtonCode value, so valueOf on the reading side turns it
        // back into null.
        dest.writeInt(mAction == null ? -1 : mAction.getValue());
        dest.writeInt(mButtonCode == null ? -1 : mButtonCode.getValue());
    }

    public static final Creator<ButtonInputEvent> CREATOR = new Creator<ButtonInputEvent>() {
        @Override
        public ButtonInputEvent createFromParcel(Parcel in) {
            // Reads follow the write order. An action or key code outside the enums, such as
            // ACTION_MULTIPLE, also arrives as null.
            return new ButtonInputEvent(in.readLong(), in.readString(),
                    ButtonAction.valueOf(in.readInt()), ButtonCode.valueOf(in.readInt()));
        }

        @Override
        public ButtonInputEvent[] newArray(int size) {
            return new ButtonInputEvent[size];
        }
    };
}
