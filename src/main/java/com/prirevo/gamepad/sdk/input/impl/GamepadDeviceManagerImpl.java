/*
 * Tracks up to four connected gamepads, each under a number handed out by
 * GamepadNumberDistributor, and routes their input to app listeners and, when Configs.USE_JNI is
 * set, to native code. The transfer client and, optionally, a local HID monitor thread feed events
 * into the inner listener. Connection events go through addGamepad or removeGamepad, which keep
 * mGamepads, the name and id caches and the number mapping in step under the mGamepads lock.
 * Button and axis events update the device first and then fan out. init wires the listener and
 * starts the monitor; exit tears both down and drops the singleton, so the next getInstance builds
 * a fresh manager.
 */
package com.prirevo.gamepad.sdk.input.impl;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.SparseArray;

import com.prirevo.gamepad.sdk.Configs;
import com.prirevo.gamepad.sdk.GamepadListener;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.ServiceMode;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.GamepadDevice;
import com.prirevo.gamepad.sdk.input.GamepadDeviceInputListener;
import com.prirevo.gamepad.sdk.input.GamepadDeviceLocalMonitor;
import com.prirevo.gamepad.sdk.input.GamepadDeviceManager;
import com.prirevo.gamepad.sdk.input.InputObjectFactory;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Real gamepad manager.
 *
 */
public final class GamepadDeviceManagerImpl implements GamepadDeviceManager {

    final String TAG = GamepadDeviceManagerImpl.class.getName();

    final Context mContext;

    /**
     * Created with this manager, but it only starts delivering to mListener once init hands the
     * listener over.
     */
    final GamepadDeviceInputEventTransferClient mTransferClient;

    /**
     * Keyed by gamepad number value, not by position, so valueAt order follows the numbers. Its
     * monitor also guards mBlockConnections and all connect and disconnect bookkeeping.
     */
    final SparseArray<GamepadDevice> mGamepads = new SparseArray<>();

    /**
     * Used as a set: the Integer value is always 0, and each listener is stored once. It is walked
     * on the monitor and binder threads while the app adds and removes listeners.
     */
    final ConcurrentHashMap<GamepadListener, Integer> mGamepadListeners = new ConcurrentHashMap<>();

    /**
     * Slot is number value minus one. The array only grows, and freed slots become "". Slots never
     * assigned stay null: if the first gamepad gets number 2, the array becomes [null, name].
     */
    String[] mGamepadNameCache = new String[0];

    /**
     * Same layout and growth as the name cache. The monitor snapshots it to find gamepads that
     * have gone away.
     */
    String[] mGamepadDeviceIdCache = new String[0];

    /**
     * Count of buttons currently held per gamepad, at slot number value minus one. Its four slots
     * match the four-gamepad limit enforced in the connect path.
     */
    int[] mGamepadButtonDownCount = new int[4];

    boolean mBlockConnections = false;

    GamepadJNIBridge mJNIBridge = new GamepadJNIBridge();

    /**
     * Built eagerly with a reference to this manager, but only run on its own thread when
     * Configs.USE_HIDDEVICE_LOCAL_MONITOR is set.
     */
    GamepadDeviceLocalMonitor mDeviceLocalMonitor = new GamepadHIDDeviceLocalMonitorImpl(this);

    /**
     * Stays null until init starts the monitor, so repeated init calls do not start a second
     * thread.
     */
    Thread mDeviceMonitorThread = null;

    GamepadDeviceInputListener mListener = new GamepadInputListenerImpl();

    private static GamepadDeviceManagerImpl mInstance = null;


    private GamepadDeviceManagerImpl(Context context) {
        this.mContext = context;
        this.mTransferClient = new GamepadDeviceInputEventTransferClient(context, this);
    }

    /**
     * Only the first call's context is kept. Later contexts are ignored until exit clears
     * mInstance.
     */
    public static GamepadDeviceManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new GamepadDeviceManagerImpl(context);
        }
        return mInstance;
    }

    @Override
    public void init() {
        mTransferClient.init();
        // The listener is set only after the client is initialised, so from then on client events
        // reach the inner listener.
        mTransferClient.setListener(mListener, null);
        if (Configs.USE_HIDDEVICE_LOCAL_MONITOR && mDeviceMonitorThread == null) {
            mDeviceMonitorThread = new Thread(mDeviceLocalMonitor);
            mDeviceLocalMonitor.registerListener(mListener);
            mDeviceMonitorThread.start();
        }
        // Held-button counts start from zero on every init.
        Arrays.fill(mGamepadButtonDownCount, 0);
    }

    @Override
    public void pause() {
        mTransferClient.pause();
    }

    @Override
    public void resume() {
        mTransferClient.resume();
    }

    @Override
    public void exit() {
        // stop only clears the monitor's running flag, so its thread ends after its current pass
        // and sleep. Nulling the field makes a second exit skip this step.
        if (mDeviceLocalMonitor != null) {
            mDeviceLocalMonitor.stop();
            mDeviceLocalMonitor = null;
        }
        mTransferClient.exit();
        mGamepadListeners.clear();
        if (Configs.USE_JNI) {
            mJNIBridge.exit();
        }
        // Releases every number mapping, so a new manager hands out numbers from the start again.
        GamepadNumberDistributor.reset();
        mInstance = null;
    }

    @Override
    public ServiceMode getServiceMode() {
        return mTransferClient.getServiceMode();
    }

    @Override
    public void setBlockConnections(boolean block) {
        synchronized (mGamepads) {
            mBlockConnections = block;
        }
    }

    @Override
    public boolean getBlockConnections() {
        synchronized (mGamepads) {
            return mBlockConnections;
        }
    }

    /**
     * Resolves the id through the distributor's mapping and then the table. Returns null for a
     * null id or an id without a number.
     */
    @Override
    public GamepadDevice getGamepadDevice(String deviceId) {
        synchronized (mGamepads) {
            if (deviceId != null) {
                GamepadNumber num = GamepadNumberDistributor.getMappingNumber(deviceId);
                return num != null ? mGamepads.get(num.getValue()) : null;
            }
            return null;
        }
    }

    @Override
    public GamepadDevice getGamepadDevice(GamepadNumber number) {
        synchronized (mGamepads) {
            return number != null ? mGamepads.get(number.getValue()) : null;
        }
    }

    @Override
    public String[] getGamepadNames() {
        // Returns the live array, not a copy. Disconnected slots read "" and never-used slots read
        // null.
        return mGamepadNameCache;
    }

    @Override
    public boolean isAnyButtonDown(GamepadNumber number) {
        if (number != null) {
            int i = number.getValue();
            // Number value 1 maps to slot 0.
            return mGamepadButtonDownCount[i - 1] > 0;
        }
        return false;
    }

    public String[] getGamepadDeviceIds() {
        return mGamepadDeviceIdCache;
    }

    @Override
    public int countGamepads() {
        // Read without taking the mGamepads lock.
        return mGamepads.size();
    }

    @Override
    public GamepadDeviceInputListener getGamepadEventInjectInterface() {
        return mListener;
    }

    @Override
    public synchronized void addListener(GamepadListener listener) {
        // A listener already present is left as it is. This method locks the manager object, while
        // removal and clearing take no lock.
        if (!mGamepadListeners.containsKey(listener))
            mGamepadListeners.put(listener, 0);
    }

    @Override
    public void removeListener(GamepadListener listener) {
        if (mGamepadListeners.containsKey(listener))
            mGamepadListeners.remove(listener);
    }

    @Override
    public void removeListeners() {
        mGamepadListeners.clear();
    }

    /**
     * Returns the number for deviceId. An id that is already mapped gets its existing number back
     * even while connections are blocked, and no new device is created. Returns null for an empty
     * id or name, when blocked, or when no numbers remain.
     */
    GamepadNumber addGamepad(String deviceId, int inputDeviceId, String name, GamepadDeviceType type) {
        if (TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(name)) {
            return null;
        }
        GamepadNumber number = null;
        synchronized (mGamepads) {
            if ((number = GamepadNumberDistributor.getMappingNumber(deviceId)) != null) {
                return number;
            }
            if (mBlockConnections || GamepadNumberDistributor.getRemainNumbers() == 0) {
                return null;
            }
            // distribute can still return null, in which case nothing is stored and null is
            // returned.
            number = GamepadNumberDistributor.distribute(deviceId, type);
            if (number != null) {
                // The cast needs the factory to return a GamepadDeviceImpl; any other type throws
                // ClassCastException.
                GamepadDevice dev = InputObjectFactory.createGamepadDevice(deviceId, number, name, type);
                ((GamepadDeviceImpl) dev).setInputDeviceId(inputDeviceId);
                mGamepads.put(number.getValue(), dev);
                // The cache is filled before the native name update below, so native code receives
                // the new name.
                setCache(number, name, deviceId);
                StateInputEvent event = new StateInputEvent(SystemClock.uptimeMillis(), deviceId, name,
                        StateCode.STATE_CONNECTION,
                        StateAction.ACTION_CONNECTED,
                        type);
                // The new device receives its own connected state event; app listeners are told
                // later by the inner listener.
                dev.updateState(event);
                if (Configs.USE_JNI) {
                    mJNIBridge.updateState(number.getValue(), StateCode.STATE_CONNECTION.getValue(), StateAction.ACTION_CONNECTED.getValue());
                    mJNIBridge.updateGamepadDeviceInfo(number.getValue(), type.getValue(), number.getHidNumber());
                    mJNIBridge.updateGamepadsCount(mGamepads.size());
                    mJNIBridge.updateGamepadNames(mGamepadNameCache);
                }
            }
        }
        return number;
    }

    /**
     * Returns the released number, or null when the id is empty or unmapped. The held-button count
     * is cleared by the caller, not here.
     */
    GamepadNumber removeGamepad(String deviceId) {
        GamepadNumber number = null;
        if (TextUtils.isEmpty(deviceId)) {
            return number;
        }
        synchronized (mGamepads) {
            if (GamepadNumberDistributor.getMappingNumber(deviceId) != null) {
                number = GamepadNumberDistributor.getMappingNumber(deviceId);
                mGamepads.remove(number.getValue());
                // Slots are blanked rather than removed so that the other numbers keep their
                // positions.
                mGamepadNameCache[number.getValue() - 1] = "";
                mGamepadDeviceIdCache[number.getValue() - 1] = "";
                // The mapping is released only after its number has been used to clear the table
                // and caches.
                GamepadNumberDistributor.release(deviceId);
                if (Configs.USE_JNI) {
                    mJNIBridge.updateState(number.getValue(), StateCode.STATE_CONNECTION.getValue(), StateAction.ACTION_DISCONNECTED.getValue());
                    // Zero device type and HID number mark the slot as empty on the native side.
                    mJNIBridge.updateGamepadDeviceInfo(number.getValue(), 0, 0);
                    mJNIBridge.updateGamepadsCount(mGamepads.size());
                    mJNIBridge.updateGamepadNames(mGamepadNameCache);
                }
            }
        }
        return number;
    }

    /**
     * Grows each cache just enough to hold the slot. For example, number 3 on empty arrays gives i
     * = 2, so both arrays are copied to length 3 with null in slots 0 and 1. It takes no lock
     * itself; addGamepad calls it while holding mGamepads.
     */
    protected void setCache(GamepadNumber num, String name, String deviceId) {
        int i = num.getValue() - 1;
        if (i >= mGamepadNameCache.length) {
            mGamepadNameCache = Arrays.copyOf(mGamepadNameCache, i + 1);
        }
        if (i >= mGamepadDeviceIdCache.length) {
            mGamepadDeviceIdCache = Arrays.copyOf(mGamepadDeviceIdCache, i + 1);
        }
        mGamepadNameCache[i] = name;
        mGamepadDeviceIdCache[i] = deviceId;
    }

    /**
     * Every device clears its cached button-ups under the lock, then native code does the same
     * outside it.
     */
    @Override
    public void resetGamepadsButtonUpCached() {
        synchronized (mGamepads) {
            for (int i = 0; i < mGamepads.size(); i++) {
                mGamepads.valueAt(i).resetButtonUp();
            }
        }
        if (Configs.USE_JNI) {
            mJNIBridge.resetButtonUpCached();
        }
    }

    /**
     * Single entry point for input from the transfer client and the local monitor, which may call
     * it on different threads.
     */
    class GamepadInputListenerImpl implements GamepadDeviceInputListener {

        @Override
        public void onButtonInputEvent(ButtonInputEvent event) {
            // Events missing any field needed below are dropped.
            if (event == null || event.getDeviceId() == null || event.getAction() == null || event.getButtonCode() == null)
                return;
            // Only devices that hold a number reach listeners, so input from an unconnected device
            // is discarded.
            GamepadNumber num = GamepadNumberDistributor.getMappingNumber(event.getDeviceId());
            if (num == null)
                return;
            GamepadDevice dev = mGamepads.get(num.getValue());
            if (dev == null)
                return;
            // The device is updated before listeners run, so a listener reading the device sees
            // the new button state.
            dev.updateButton(event);
            Iterator<Map.Entry<GamepadListener, Integer>> iterator = mGamepadListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<GamepadListener, Integer> entry = iterator.next();
                // The event is converted once for each listener.
                entry.getKey().onButtonEvent(event.toButtonEvent(num));
            }
            if (Configs.USE_JNI) {
                mJNIBridge.updateButton(num.getValue(), event.getButtonCode().getValue(), event.getAction().getValue());
            }
            // Down adds one and up subtracts one but never goes below zero. For example, down,
            // down, up leaves 1, so isAnyButtonDown stays true. Other actions leave the count
            // unchanged.
            switch (event.getAction()) {
                case BTN_ACTION_DOWN:
                    mGamepadButtonDownCount[num.getValue() - 1] += 1;
                    break;
                case BTN_ACTION_UP:
                    if (mGamepadButtonDownCount[num.getValue() - 1] > 0)
                        mGamepadButtonDownCount[num.getValue() - 1] -= 1;
                    break;
            }
        }

        @Override
        public void onAxisInputEvent(AxisInputEvent event) {
            // Axis codes and values go to the device and to native code unchecked.
            if (event == null || event.getDeviceId() == null)
                return;
            GamepadNumber num = GamepadNumberDistributor.getMappingNumber(event.getDeviceId());
            if (num == null)
                return;
            GamepadDevice dev = mGamepads.get(num.getValue());
            if (dev == null)
                return;
            dev.updateAxis(event);
            Iterator<Map.Entry<GamepadListener, Integer>> iterator = mGamepadListeners.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<GamepadListener, Integer> entry = iterator.next();
                entry.getKey().onAxisEvent(event.toAxisEvent(num));
            }
            if (Configs.USE_JNI) {
                mJNIBridge.updateAxis(num.getValue(), event.getAxisCodes(), event.getAxisValues());
            }
        }

        @Override
        public void onStateInputEvent(StateInputEvent event) {
            if (event == null || event.getDeviceId() == null || event.getAction() == null || event.getState() == null)
                return;
            switch (event.getState()) {
                case STATE_CONNECTION:
                    switch (event.getAction()) {
                        case ACTION_CONNECTED:
                            // Connect events need a name and type. Disconnect events skip this
                            // check, since the monitor sends them with both null.
                            if (event.getDeviceName() == null || event.getDeviceType() == null) {
                                return;
                            }
                            // With four gamepads the event is ignored before any number lookup,
                            // even for an id that is already connected.
                            if (mGamepads.size() == 4) {
                                return;
                            }
                            // A repeated connect for an id that is already mapped returns its
                            // existing number, so listeners are notified again.
                            GamepadNumber num = addGamepad(event.getDeviceId(), event.getInputDeviceId(), event.getDeviceName(), event.getDeviceType());
                            if (num != null) {
                                Iterator<Map.Entry<GamepadListener, Integer>> iterator = mGamepadListeners.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<GamepadListener, Integer> entry = iterator.next();
                                    entry.getKey().onStateEvent(event.toStateEvent(num));
                                }
                            }
                            break;
                        case ACTION_DISCONNECTED:
                            // Nothing is connected, so there is nothing to remove.
                            if (mGamepads.size() == 0) {
                                return;
                            }
                            GamepadNumber numRemoved = removeGamepad(event.getDeviceId());
                            if (numRemoved != null) {
                                Iterator<Map.Entry<GamepadListener, Integer>> iterator = mGamepadListeners.entrySet().iterator();
                                while (iterator.hasNext()) {
                                    Map.Entry<GamepadListener, Integer> entry = iterator.next();
                                    entry.getKey().onStateEvent(event.toStateEvent(numRemoved));
                                }
                                // The held-button count is cleared after listeners run, so a later
                                // connection on this number starts at zero.
                                mGamepadButtonDownCount[numRemoved.getValue() - 1] = 0;
                            }
                            break;
                        default:
                            return;
                    }
                // Both inner branches break out to here and return. Any other state code is
                // ignored.
                default:
                    return;
            }
        }

    } // class
}
