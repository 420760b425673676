/*
 * Hands out player numbers 1 to 4 to gamepad ids, keeping all state in static fields shared by
 * every caller. distribute() returns the number an id already holds. Otherwise it tries to give
 * back the number that id had last time, and failing that it takes the lowest free slot. Bluetooth
 * HID and USB OTG devices also get a second number from a separate pool of four through
 * distributeHidNumber. release() frees both slots but keeps the id-to-number caches, so a
 * reconnecting device can get its old number back; reset() empties everything and also runs once
 * when the class loads.
 */
package com.prirevo.gamepad.sdk.input.impl;

import android.text.TextUtils;

import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;

import java.util.Arrays;
import java.util.HashMap;

/**
 * 负责为手柄分配号码
 */
public class GamepadNumberDistributor {
    static final String TAG = GamepadNumberDistributor.class.getName();
    private static final int STATE_FREE = 0;
    private static final int STATE_INUSE = 1;

    /**
     * Slot i holds the state of number i + 1, and getValue() - 1 indexes it, so GamepadNumber
     * values must lie between 1 and 4.
     */
    private static final int[] numberState = {STATE_FREE, STATE_FREE, STATE_FREE, STATE_FREE};
    /**
     * Ids that hold a number right now; release() removes their entries.
     */
    private static final HashMap<String, GamepadNumber> devidAdded = new HashMap<>();
    /**
     * Last number given to each id. It survives release() so the same number can be offered again,
     * and only reset() clears it.
     */
    private static final HashMap<String, GamepadNumber> idNumMappingCached = new HashMap<>();

    /**
     * Separate pool for the HID number, used only for BLUETOOTH_HID and USB_OTG sources, with its
     * own per-id memory below.
     */
    private static final int[] hidNumberState = {STATE_FREE, STATE_FREE, STATE_FREE, STATE_FREE};
    private static final HashMap<String, Integer> idNumMapping4HidCached = new HashMap<>();


    /**
     * Count of free slots in numberState, which distribute() and release() keep in step; it starts
     * at 4 to match the array length.
     */
    private static int numberRemain = 4;

    static {
        reset();
    }

    /**
     * 分发编号
     *
     * @param devId  手柄ID
     * @param devSrc 手柄来源
     * @return GamepadNumber 要是为null,说明手柄ID为空或已经没有空闲的编号了
     */
    protected static GamepadNumber distribute(String devId, GamepadDeviceType devSrc) {
        GamepadNumber gamepadNumber = null;
        if (TextUtils.isEmpty(devId)) {
            return null;
        }
        // An id that already holds a number gets the same one back with no change to any slot or
        // to the counter, so repeated calls are harmless.
        if ((gamepadNumber = devidAdded.get(devId)) != null) {
            return gamepadNumber;
        }
        //这里是没有空余的编号了
        if (numberRemain == 0) return null;
        // Example: A got 1, B got 2, then A was released. If A returns while slot 1 is still free,
        // it gets 1 again here. If C took 1 first, this check fails, A falls through to the scan
        // below and gets 3, and A's cached number becomes 3.
        if ((gamepadNumber = idNumMappingCached.get(devId)) != null) {
            if (numberState[gamepadNumber.getValue() - 1] == STATE_FREE) {
                numberState[gamepadNumber.getValue() - 1] = STATE_INUSE;
                devidAdded.put(devId, gamepadNumber);

                if (devSrc == GamepadDeviceType.BLUETOOTH_HID || devSrc == GamepadDeviceType.USB_OTG) {
                    distributeHidNumber(devId, gamepadNumber);
                }
                numberRemain--;
                return gamepadNumber;
            }
        }
        // The lowest free slot wins, so numbers fill in the order 1, 2, 3, 4.
        for (int i = 0; i < numberState.length; i++) {
            if (numberState[i] == STATE_FREE) {
                numberState[i] = STATE_INUSE;
                gamepadNumber = GamepadNumber.valueOf(i + 1);
                idNumMappingCached.put(devId, gamepadNumber);
                devidAdded.put(devId, gamepadNumber);
                numberRemain--;
                if (devSrc == GamepadDeviceType.BLUETOOTH_HID || devSrc == GamepadDeviceType.USB_OTG) {
                    distributeHidNumber(devId, gamepadNumber);
                }
                return gamepadNumber;
            }
        }
        return null;
    }

    private static void distributeHidNumber(String devId, GamepadNumber num) {
        // Follows the same preference as distribute(): reuse the id's last HID number if it is
        // free, else take the lowest free one. If all four are in use, no HID number is set.
        Integer cachedHidNum = idNumMapping4HidCached.get(devId);
        if (cachedHidNum != null) {
            if (hidNumberState[cachedHidNum - 1] == STATE_FREE) {
                hidNumberState[cachedHidNum - 1] = STATE_INUSE;
                num.setHidNumber(cachedHidNum);
                return;
            }
        }
        for (int i = 0; i < hidNumberState.length; i++) {
            if (hidNumberState[i] == STATE_FREE) {
                hidNumberState[i] = STATE_INUSE;
                int idx = i + 1;
                idNumMapping4HidCached.put(devId, idx);
                num.setHidNumber(idx);
                return;
            }
        }
    }

    /**
     * 释放编号
     *
     * @param devId 手柄ID
     */
    protected static void release(String devId) {
        if (TextUtils.isEmpty(devId)) return;
        // Only a device that still holds its number frees it, so a repeated release cannot free
        // the slot that another device has taken since.
        GamepadNumber gamepadNumber = devidAdded.get(devId);

        // The slot check keeps numberRemain from growing past the real number of free slots.
        if (gamepadNumber != null && (numberState[gamepadNumber.getValue() - 1] == STATE_INUSE)) {
            numberState[gamepadNumber.getValue() - 1] = STATE_FREE;
            devidAdded.remove(devId);
            numberRemain++;

            int idx = gamepadNumber.getHidNumber();
            // The range check keeps the index inside the four-entry hidNumberState before it is
            // used.
            if (idx > 0 && idx <= 4) {
                if (hidNumberState[idx - 1] == STATE_INUSE) {
                    hidNumberState[idx - 1] = STATE_FREE;
                }
            }
        }
    }

    protected static int getRemainNumbers() {
        return numberRemain;
    }

    /**
     * Unlike distribute(), this only looks up and never assigns. It returns null for an empty id
     * or for one that holds no number.
     */
    public static GamepadNumber getMappingNumber(String deviceId) {
        GamepadNumber gamepadNumber = null;
        if (!TextUtils.isEmpty(deviceId)) {
            if ((gamepadNumber = devidAdded.get(deviceId)) != null) {
                return gamepadNumber;
            }
        }
        return null;
    }

    /**
     * Besides freeing every slot, this clears both caches, so afterwards no id gets its earlier
     * number back.
     */
    public static void reset() {
        Arrays.fill(hidNumberState, STATE_FREE);
        Arrays.fill(numberState, STATE_FREE);
        devidAdded.clear();
        idNumMappingCached.clear();
        idNumMapping4HidCached.clear();
        numberRemain = 4;
    }
}
