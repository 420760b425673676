/*
 * Stand-in for the arcade emulator's screen: the emulator itself is not rebuilt. It starts the
 * gamepad SDK (through GamepadActivity), logs the ROM it was asked to run and joins the app's
 * GamepadEventListener to the SDK.
 */
package com.seleuco.mame4droid;

import android.os.Bundle;
import android.util.Log;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.GamepadActivity;
import com.xxx.gamepadsdk.GamepadEventListener;

public class MAME4droid extends GamepadActivity {

    private static final String TAG = MAME4droid.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate rom:" + getIntent().getData());
        Gamepad.addListener(new GamepadEventListener());
    }
}
