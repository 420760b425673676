/*
 * Stand-in for the gamepad input-service app (package com.prirevo.gamepad), another program that
 * is not rebuilt here. It is the service side of IGamepadInputEventTransferService: it keeps the
 * SDK's registered listeners and the gamepads it holds, and sends each pad's connect, buttons,
 * axes and disconnect to every listener. It drives no motor: force feedback does nothing.
 */
package com.prirevo.gamepad.service;

import android.os.RemoteException;
import android.os.SystemClock;

import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService;
import com.prirevo.gamepad.sdk.input.IGamepadInputListener;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GamepadInputService extends IGamepadInputEventTransferService.Stub {

    private final List<IGamepadInputListener> mListeners = new ArrayList<>();
    private final Map<String, StateInputEvent> mPads = new LinkedHashMap<>();
    private String mConnectedPackage = null;

    private interface Delivery {
        void to(IGamepadInputListener listener) throws RemoteException;
    }

    private IGamepadInputListener find(IGamepadInputListener listener) {
        for (IGamepadInputListener held : mListeners) {
            if (held.asBinder() == listener.asBinder()) {
                return held;
            }
        }
        return null;
    }

    /**
     * A listener whose process is gone is dropped.
     */
    private synchronized void send(Delivery delivery) {
        for (IGamepadInputListener listener : new ArrayList<>(mListeners)) {
            try {
                delivery.to(listener);
            } catch (RemoteException e) {
                mListeners.remove(listener);
            }
        }
    }

    @Override
    public synchronized void registerListener(IGamepadInputListener listener, int activityState) {
        if (listener != null && find(listener) == null) {
            mListeners.add(listener);
        }
    }

    @Override
    public synchronized void unregisterListener(IGamepadInputListener listener, int activityState) {
        if (listener != null) {
            mListeners.remove(find(listener));
        }
    }

    @Override
    public synchronized StateInputEvent[] getExistStateEventAtFirst() {
        return mPads.values().toArray(new StateInputEvent[0]);
    }

    @Override
    public synchronized void onConnected(String pkgName) {
        mConnectedPackage = pkgName;
    }

    @Override
    public boolean canFeedback(int systemId) {
        return false;
    }

    @Override
    public void forceFeedbackCancel(int systemId) {
    }

    @Override
    public void forceFeedbackWithPattern(int systemId, long[] pattern, int[] leftStrength,
            int[] rightStrength, int repeat) {
    }

    @Override
    public void forceFeedback(int systemId, int leftStrength, int rightStrength, long milliseconds) {
    }

    public synchronized String getConnectedPackage() {
        return mConnectedPackage;
    }

    public synchronized int countListeners() {
        return mListeners.size();
    }

    public void plug(String deviceId, String name, GamepadDeviceType type) {
        StateInputEvent event = new StateInputEvent(SystemClock.uptimeMillis(), deviceId, name,
                StateCode.STATE_CONNECTION, StateAction.ACTION_CONNECTED, type);
        synchronized (this) {
            mPads.put(deviceId, event);
        }
        send(listener -> listener.onStateInputEvent(event));
    }

    public void unplug(String deviceId) {
        synchronized (this) {
            if (mPads.remove(deviceId) == null) {
                return;
            }
        }
        StateInputEvent event = new StateInputEvent(SystemClock.uptimeMillis(), deviceId, null,
                StateCode.STATE_CONNECTION, StateAction.ACTION_DISCONNECTED, null);
        send(listener -> listener.onStateInputEvent(event));
    }

    public void press(String deviceId, ButtonAction action, ButtonCode code) {
        ButtonInputEvent event = new ButtonInputEvent(SystemClock.uptimeMillis(), deviceId, action, code);
        send(listener -> listener.onButtonInputEvent(event));
    }

    public void move(String deviceId, float x, float y, float z, float rz, float hatX, float hatY,
            float lTrigger, float rTrigger) {
        AxisInputEvent event = new AxisInputEvent(SystemClock.uptimeMillis(), deviceId, x, y, z, rz,
                hatX, hatY, lTrigger, rTrigger);
        send(listener -> listener.onAxisInputEvent(event));
    }
}
