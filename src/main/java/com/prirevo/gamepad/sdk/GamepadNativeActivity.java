/*
 * NativeActivity variant of the same wrapper arrangement: lifecycle, motion and key callbacks go
 * through a WrapActivity into the gamepad SDK before reaching the native activity's own handling.
 */
package com.prirevo.gamepad.sdk;

import android.app.NativeActivity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GamepadNativeActivity extends NativeActivity {
    /**
     * Constructed with this activity as context, so the device manager is fetched before onCreate.
     */
    private WrapActivity wrap = new WrapActivity(this);

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        wrap.onCreate();
    }

    @Override
    protected void onDestroy() {
        // The wrapper shuts the SDK down before the superclass tears the activity down.
        wrap.onDestroy();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        wrap.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        wrap.onResume();
    }

    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        wrap.onGenericMotionEvent(event);
        return super.onGenericMotionEvent(event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        wrap.onKeyDown(keyCode, event);
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        wrap.onKeyUp(keyCode, event);
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Uses the rebuilt event if one is produced, otherwise the original.
        KeyEvent e = wrap.getButtonBDownEventInCoolpad(event);
        if (e == null) {
            e = event;
        }
        // Consumed gamepad presses skip super, which keeps onKeyDown and onKeyUp from injecting
        // them again; all other events follow normal native dispatch.
        return !wrap.passThrough(e) || super.dispatchKeyEvent(e);
    }
}
