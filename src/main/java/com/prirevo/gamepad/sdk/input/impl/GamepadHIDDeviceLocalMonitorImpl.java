/*
 * Background poll loop that reconciles Android's input device list with the manager's gamepad
 * table. Each pass first reports a disconnect for every tracked id no longer present as a gamepad,
 * then a connect for every present gamepad not yet tracked, then sleeps. Events go synchronously
 * to registered listeners; the manager registers its inner listener, which turns them into
 * addGamepad and removeGamepad calls. mLocker serialises listener changes and each scan, and stop
 * ends the loop after the current pass.
 */
package com.prirevo.gamepad.sdk.input.impl;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.InputDevice;

import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.GamepadDevice;
import com.prirevo.gamepad.sdk.input.GamepadDeviceInputListener;
import com.prirevo.gamepad.sdk.input.GamepadDeviceLocalMonitor;
import com.prirevo.gamepad.sdk.input.InputDeviceUtil;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Physical HID device  local monitor.
 *
 */
public class GamepadHIDDeviceLocalMonitorImpl implements GamepadDeviceLocalMonitor {

    final String TAG = GamepadHIDDeviceLocalMonitorImpl.class.getName();

    final String PRIREVO_DEVICE_NAME_KEY = "PrireVo";

    /**
     * Milliseconds to sleep between passes, so 2000 means one scan roughly every two seconds. A
     * value of zero or less means no sleep.
     */
    private long mIdleTime = 2000;

    private Object mLocker = new Object();

    /**
     * Used as a set: the value is always 0.
     */
    private HashMap<GamepadDeviceInputListener, Integer> mListeners = new HashMap<>();

    /**
     * Its mGamepads table is read directly here without the manager's lock.
     */
    private GamepadDeviceManagerImpl mDeviceManager;

    private AtomicBoolean mIsRunning = new AtomicBoolean(false);


    public GamepadHIDDeviceLocalMonitorImpl(GamepadDeviceManagerImpl deviceManager) {
        this.mDeviceManager = deviceManager;
    }

    private synchronized long getIdleTime() {
        return mIdleTime;
    }

    @Override
    public void run() {
        // The flag is set here on the monitor thread and cleared by stop from another thread.
        mIsRunning.set(true);
        while (mIsRunning.get()) {
            // Disconnects run first, so a slot freed in this pass can be filled by discovery in
            // the same pass.
            discoveryInputDeviceDisconnect();
            discoveryInputDevice();
            long idleTime = getIdleTime();
            if (idleTime > 0) {
                try {
                    // An interrupt only cuts the sleep short; the loop then rechecks the running
                    // flag.
                    Thread.sleep(idleTime);
                } catch (InterruptedException e) {
                }
            }
        }
    }

    @Override
    public void registerListener(GamepadDeviceInputListener listener) {
        synchronized (mLocker) {
            mListeners.put(listener, 0);
        }
    }

    @Override
    public void unregisterListener(GamepadDeviceInputListener listener) {
        synchronized (mLocker) {
            mListeners.remove(listener);
        }
    }

    @Override
    public boolean isRunning() {
        return mIsRunning != null && mIsRunning.get();
    }

    @Override
    public void stop() {
        this.mIsRunning.set(false);
    }

    private void discoveryInputDevice() {
        // When InputDeviceUtil.isSpecialMTKPlatform reports true, discovery is skipped but the
        // disconnect scan still runs.
        if (InputDeviceUtil.isSpecialMTKPlatform()) {
            return;
        }
        synchronized (mLocker) {
            // No pass is made with no listeners or with four gamepads already tracked.
            if (mListeners.size() == 0 || mDeviceManager.mGamepads.size() == 4) {
                return;
            }
            int[] ids = InputDevice.getDeviceIds();
            for (int i = 0; i < ids.length; i++) {
                InputDevice dev = InputDevice.getDevice(ids[i]);
                if (InputDeviceUtil.isGamePad(dev)) {
                    String deviceId = InputDeviceUtil.getDeviceId(dev);
                    String name = dev.getName();
                    // Every device found here is reported as BLUETOOTH_HID, whatever its real bus.
                    GamepadDeviceType deviceType = GamepadDeviceType.BLUETOOTH_HID;
                    GamepadDevice exist = mDeviceManager.getGamepadDevice(deviceId);
                    // already connected gamepads are not announced again
                    if (exist != null) {
                        continue;
                    }
                    StateInputEvent event = new StateInputEvent(SystemClock.uptimeMillis(), deviceId, name,
                            StateCode.STATE_CONNECTION, StateAction.ACTION_CONNECTED, deviceType);
                    // The Android input device id goes with the event so the manager can store it
                    // on the new device.
                    event.setInputDeviceId(dev.getId());
                    Iterator<Map.Entry<GamepadDeviceInputListener, Integer>> iterator = mListeners.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Map.Entry<GamepadDeviceInputListener, Integer> entry = iterator.next();
                        // Listener calls run on this thread while mLocker is held, so registering
                        // or unregistering a listener waits for them.
                        entry.getKey().onStateInputEvent(event);
                    }
                }
            }
        }
    }

    private void discoveryInputDeviceDisconnect() {
        synchronized (mLocker) {
            if (mDeviceManager.mGamepads.size() == 0) {
                return;
            }
            // A snapshot, because removeGamepad, called from the listeners below, writes "" into
            // the live cache array and setCache can replace it.
            String[] devIds = Arrays.copyOf(mDeviceManager.getGamepadDeviceIds(), mDeviceManager.getGamepadDeviceIds().length);
            for (int i = 0; i < devIds.length; i++) {
                String devId = devIds[i];
                // Empty slots belong to released numbers.
                if (TextUtils.isEmpty(devId)) {
                    continue;
                }
                GamepadDevice gd = mDeviceManager.getGamepadDevice(devId);
                GamepadDeviceType type = null;
                boolean find = false;
                // If the id no longer resolves to a device, find stays false and type stays null,
                // so a disconnect is still sent for it.
                if (gd != null) {
                    type = gd.getDeviceType();
                    int[] ids = InputDevice.getDeviceIds();
                    for (int j = 0; j < ids.length; j++) {
                        InputDevice dev = InputDevice.getDevice(ids[j]);
                        if (InputDeviceUtil.isGamePad(dev)) {
                            String gamepadId = InputDeviceUtil.getDeviceId(dev);
                            if (devId.equals(gamepadId)) {
                                find = true;
                                break;
                            }
                        }
                    }
                }
                if (find)
                    continue;
                // RFCOMM and USB_ADB gamepads are never disconnected by this scan, because
                // Android's input device list is not used to judge their presence.
                if (type == GamepadDeviceType.BLUETOOTH_RFCOMM || type == GamepadDeviceType.USB_ADB) {
                    continue;
                }

                // Name and type are left null; the manager's disconnect path uses only the id.
                StateInputEvent event = new StateInputEvent(SystemClock.uptimeMillis(), devId, null,
                        StateCode.STATE_CONNECTION, StateAction.ACTION_DISCONNECTED, null);
                Iterator<Map.Entry<GamepadDeviceInputListener, Integer>> iterator = mListeners.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<GamepadDeviceInputListener, Integer> entry = iterator.next();
                    entry.getKey().onStateInputEvent(event);
                }
            }
        }
    }


} // class
