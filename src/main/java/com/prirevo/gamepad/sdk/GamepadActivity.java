/*
 * Activity base class that hands its lifecycle and input callbacks to a WrapActivity. The wrapper
 * starts and stops the gamepad SDK and feeds gamepad key and motion events into the device
 * manager.
 */
package com.prirevo.gamepad.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class GamepadActivity extends Activity {
    /**
     * Built with the activity itself before onCreate runs; the wrapper's constructor already
     * fetches the device manager from it.
     */
    private WrapActivity wrap = new WrapActivity(this);

    @Override
    protected void onCreate (Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        wrap.onCreate();
    }

    @Override
    protected void onDestroy() {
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
    public boolean dispatchKeyEvent(KeyEvent event) {
        // When the wrapper rebuilds the event, the rebuilt one replaces the original for
        // everything that follows.
        KeyEvent e = wrap.getButtonBDownEventInCoolpad(event);
        if (e == null) {
            e = event;
        }
        // passThrough returns false once it has injected a gamepad down or up event. The method
        // then returns true without calling super, so onKeyDown and onKeyUp never inject the same
        // event a second time.
        return !wrap.passThrough(e) || super.dispatchKeyEvent(e);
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
}
