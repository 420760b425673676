/*
 * Receives gamepad callbacks, logs every state, button and axis event, and keeps a flag that
 * records whether an input device has been seen. A connect state event sets the flag and a
 * disconnect clears it. Any button or axis event also sets it, so the flag becomes true even when
 * no connect event arrived first.
 */
package com.xxx.gamepadsdk;

import android.util.Log;

import com.prirevo.gamepad.sdk.GamepadListener;
import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.event.AxisEvent;
import com.prirevo.gamepad.sdk.event.ButtonEvent;
import com.prirevo.gamepad.sdk.event.StateEvent;

/****
 * 游戏手柄监听类
 */

public class GamepadEventListener implements GamepadListener {

    private static final String TAG = GamepadEventListener.class.getSimpleName();
    private boolean detectInputDevice = false;

    /**
     * 输入设备的状态变化，如连接、断开等
     */
    @Override
    public void onStateEvent(StateEvent stateEvent) {
        Log.i(TAG, "onStateEvent getState:" + stateEvent.getState() + ", getAction:" + stateEvent.getAction());
        StateAction action = stateEvent.getAction();
        // Only connect and disconnect actions change the flag; other state actions are just
        // logged.
        if( action == StateAction.ACTION_CONNECTED ){
            detectInputDevice = true;
        }
        if( action == StateAction.ACTION_DISCONNECTED ){
            detectInputDevice = false;
        }
    }


    /**
     * 游戏手柄上的按钮事件
     */
    @Override
    public void onButtonEvent(ButtonEvent buttonEvent) {
        // getButtonCode() is dereferenced for the log message, so every button event must carry a
        // code.
        Log.d(TAG, "onButtonEvent: getAction: " + buttonEvent.getAction() + ", getButtonCode " + buttonEvent.getButtonCode().getValue());
        if( !detectInputDevice ){
            detectInputDevice = true;
        }
        switch (buttonEvent.getAction()){
            default:
                break;
        }
    }


    /**
     * 游戏手柄上的模拟输入
     */
    @Override
    public void onAxisEvent(AxisEvent axisEvent) {
        // Writes one log line per event with the hat, X, Y, Z, RZ and both trigger axis values.
        Log.d(TAG, "onAxisEvent: " +
                ", AXIS_HAT_X)= " + axisEvent.getAxisValue(AxisCode.AXIS_HAT_X)
                + ", AXIS_HAT_Y)= " + axisEvent.getAxisValue(AxisCode.AXIS_HAT_Y)
                + ", AXIS_X)= " + axisEvent.getAxisValue(AxisCode.AXIS_X)
                + ", AXIS_Y)= " + axisEvent.getAxisValue(AxisCode.AXIS_Y)
                + ", AXIS_Z)= " + axisEvent.getAxisValue(AxisCode.AXIS_Z)
                + ", AXIS_RZ)= " + axisEvent.getAxisValue(AxisCode.AXIS_RZ)
                + ". AXIS_L_TRIGGER)= " + axisEvent.getAxisValue(AxisCode.AXIS_L_TRIGGER)
                + ", AXIS_R_TRIGGER)= " + axisEvent.getAxisValue(AxisCode.AXIS_R_TRIGGER)
        );
        if( !detectInputDevice ){
            detectInputDevice = true;
        }
    }

}
