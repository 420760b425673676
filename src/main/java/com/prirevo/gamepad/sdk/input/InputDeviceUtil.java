/*
 * Classifies Android input devices and reads platform facts for the gamepad SDK. isGamePad first
 * drops names in a fixed filter, then accepts gamepad or joystick sources outright, or an external
 * keyboard whose key query reports every one of a fixed button set. Other helpers get a device key
 * through reflection with a numeric id fallback, and read build properties through
 * BuildProperties. Property answers are stored in static Boolean fields, where null means not yet
 * computed.
 */
package com.prirevo.gamepad.sdk.input;

import android.os.Build;
import android.util.Log;
import android.view.InputDevice;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Util for checking input device SDK version compatibility
 *
 */
public class InputDeviceUtil {

    static final String TAG = InputDeviceUtil.class.getName();

    static final int SOURCE_GAMEPAD = InputDevice.SOURCE_GAMEPAD;
    static final int SOURCE_JOYSTICK = InputDevice.SOURCE_CLASS_JOYSTICK | InputDevice.SOURCE_JOYSTICK;

    /**
     * Maps device names to ignore onto unused values; only containsKey is consulted.
     */
    private static HashMap<String, String> mFilter = new HashMap<String, String>();
    static {
        mFilter.put("AVRCP", "");//蓝牙音乐键总是会触发joystick类型的event
    }
    
    public static boolean isGamePad(InputDevice device) {
        if (device == null) {
            return false;
        }
        
        String deviceName = device.getName();
        if (mFilter.containsKey(deviceName)) {
            return false;
        }
        
        int source = device.getSources();
        // 支持所有gamepad类型的设备
        if (isSourceType(source, SOURCE_GAMEPAD) || isSourceType(source, SOURCE_JOYSTICK)) {
            return true;
        }
        // 支持某些keyboard类型的设备
        else if (device.getId() >= 0 && isSourceType(source, InputDevice.SOURCE_KEYBOARD)
                && isDeviceIsExternal(device)) {
            int[] keys = new int[] { KeyEvent.KEYCODE_A, KeyEvent.KEYCODE_B,
                    KeyEvent.KEYCODE_X, KeyEvent.KEYCODE_Y, KeyEvent.KEYCODE_BUTTON_SELECT,
                    KeyEvent.KEYCODE_BUTTON_START };
            // From KitKat on the device itself is asked; before it only all devices together.
            boolean[] status = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? device.hasKeys(keys)
                    : KeyCharacterMap.deviceHasKeys(keys);
            // Accepts the device only if all six keys are reported present; a null or empty result
            // counts as absent.
            return isAllTrue(status);
        } 
        return false;
    }

    public static boolean isSourceType(int source, int type) {
        // Tests that all bits of type are set. For example, with SOURCE_GAMEPAD (0x401) and a
        // keyboard source of 0x101, the AND gives 0x001, which differs from 0x401, so the result
        // is false.
        return (source & type) == type;
    }

    public static boolean isDeviceIsExternal(InputDevice device) {
        try {
            // isExternal is looked up and invoked reflectively; any exception during lookup or
            // invocation is printed and the method returns false.
            Method method = InputDevice.class.getMethod("isExternal");
            boolean ret = false;
            if (method != null) {
                Boolean result = (Boolean) method.invoke(device);
                if (result != null) {
                    ret = result.booleanValue();
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private static Method getDescriptorMethodCached = null;
    /**
     * From JELLY_BEAN on, the getDescriptor Method is looked up once, kept in a static field and
     * invoked for each device; if that fails, or on older versions, the numeric id is returned as
     * text, so id 5 gives "5".
     */
    public static String getDeviceId(InputDevice dev) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            Class<InputDevice> clazz = InputDevice.class;
            try {
                if (getDescriptorMethodCached == null) {
                    getDescriptorMethodCached = clazz.getDeclaredMethod("getDescriptor");
                }
                if (getDescriptorMethodCached != null) {
                    return (String) getDescriptorMethodCached.invoke(dev);
                }
            } catch (Exception e) {
               // ignore
            }
        }
        return String.valueOf(dev.getId());
    }

    private static Boolean isMtkCached = null;
    public static boolean isMTK(){
        // Returns the stored answer when present; an IOException from BuildProperties leaves the
        // field null, so the method returns false now and reads the properties again on the next
        // call.
        if(isMtkCached != null)
            return isMtkCached;
        
        try{
            BuildProperties prop = BuildProperties.getInstance();
            // Any one of the three properties being present counts as a match.
            isMtkCached = prop.getProperty("ro.mediatek.platform", null) != null
                    || prop.getProperty("ro.mediatek.chip_ver", null) != null
                    || prop.getProperty("ro.mediatek.version.branch", null) != null;
            String platformName = isMtkCached ? "MTK" : "non-MTK";
            Log.i(TAG, "Current platform is " + platformName);
            return isMtkCached;
            
        } catch (IOException e){
            // ignore
        }
        
        return false;
    }

    private static Boolean isMTKTestKeyBuildCached = null;
    public static boolean isMTKTestKeyBuild(){
        if(isMTKTestKeyBuildCached != null)
            return isMTKTestKeyBuildCached;
        
        try {
            BuildProperties prop = BuildProperties.getInstance();
            // A missing property defaults to "", so the comparison yields false instead of a
            // NullPointerException.
            String tags = prop.getProperty("ro.build.tags", "").toLowerCase();
            isMTKTestKeyBuildCached = tags.equals("test-keys");
            return isMTKTestKeyBuildCached;
        } catch (IOException e){
            // ignore
        }
        return false;
    }

    private static Boolean isCoolpadCached = null;
    public static boolean isCoolpad() {
        if (isCoolpadCached != null)
            return isCoolpadCached;
        
        try {
            BuildProperties prop = BuildProperties.getInstance();
            String clientIdBase = prop.getProperty("ro.com.google.clientidbase", "").toLowerCase();
            // The property defaults to "", and the value is trimmed before a case-insensitive
            // comparison, so surrounding spaces do not matter.
            isCoolpadCached = clientIdBase.trim().equalsIgnoreCase("android-coolpad");
            return isCoolpadCached;
        } catch (IOException e) {
            // ignore
        }
        return false;
    }

    /**
     * True if the system is MTK, built with test-keys and below API 18.
     */
    public static boolean isSpecialMTKPlatform() {
        // Short-circuit evaluation means the test-keys property is read only after isMTK returns
        // true.
        return isMTK() && isMTKTestKeyBuild() && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2;
    }

    /**
     * Returns true only for a non-empty array with no false entry; null and empty both give false.
     */
    private static boolean isAllTrue(boolean[] input) {
        if (input != null && input.length > 0) {
            for (boolean inp : input) {
                if (!inp) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
}
