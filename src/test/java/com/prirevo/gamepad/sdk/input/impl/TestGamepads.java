package com.prirevo.gamepad.sdk.input.impl;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.hardware.input.InputManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.prirevo.gamepad.service.GamepadInputService;
import com.prirevo.gamepad.sdk.GamepadActivity;
import com.prirevo.gamepad.sdk.GamepadListener;
import com.prirevo.gamepad.sdk.event.AxisEvent;
import com.prirevo.gamepad.sdk.event.ButtonEvent;
import com.prirevo.gamepad.sdk.event.StateEvent;
import com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService;
import com.prirevo.gamepad.sdk.input.InputObjectFactory;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.InputDeviceBuilder;
import org.robolectric.shadows.ShadowInputManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The host's part in the SDK's tests: gamepads plugged into Robolectric's InputManager, events
 * from them, and the SDK's end with no monitor thread left running.
 */
public final class TestGamepads {
    public static final int PAD_SOURCES = InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK;

    /**
     * The input-service app is absent: its bind fails and the SDK runs LOCAL.
     */
    public static void withoutInputService() {
        shadowOf(RuntimeEnvironment.getApplication())
                .declareActionUnbindable(IGamepadInputEventTransferService.class.getName());
    }

    /**
     * The input-service app answers the SDK's bind with the stand-in.
     */
    public static void withInputService(GamepadInputService service) {
        Intent bind = new Intent(IGamepadInputEventTransferService.class.getName()).setPackage("com.prirevo.gamepad");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.prirevo.gamepad", "com.prirevo.gamepad.service.StartService"), service);
    }

    /**
     * A GamepadActivity started by Robolectric, with the SDK running LOCAL.
     */
    public static ActivityController<GamepadActivity> start() {
        withoutInputService();
        return Robolectric.buildActivity(GamepadActivity.class).setup();
    }

    static GamepadDeviceManagerImpl manager() {
        return (GamepadDeviceManagerImpl) InputObjectFactory.getInstance(RuntimeEnvironment.getApplication());
    }

    private static ShadowInputManager inputManager() {
        return shadowOf(RuntimeEnvironment.getApplication().getSystemService(InputManager.class));
    }

    /**
     * An app listener that keeps every event it hears; the monitor's thread calls it too.
     */
    public static class Recorder implements GamepadListener {
        public final List<StateEvent> states = new CopyOnWriteArrayList<>();
        public final List<ButtonEvent> buttons = new CopyOnWriteArrayList<>();
        public final List<AxisEvent> axes = new CopyOnWriteArrayList<>();

        @Override
        public void onStateEvent(StateEvent stateEvent) {
            states.add(stateEvent);
        }

        @Override
        public void onButtonEvent(ButtonEvent buttonEvent) {
            buttons.add(buttonEvent);
        }

        @Override
        public void onAxisEvent(AxisEvent axisEvent) {
            axes.add(axisEvent);
        }
    }

    /**
     * Plugs a device in, with descriptor "pad-" + id, and wakes the monitor for a poll.
     */
    public static InputDevice plug(int id, String name, int sources) {
        InputDevice device = InputDeviceBuilder.newBuilder().setId(id).setName(name)
                .setDescriptor("pad-" + id).setSources(sources).build();
        inputManager().addInputDevice(device);
        poll();
        return device;
    }

    public static void unplug(int id) {
        inputManager().removeInputDevice(id);
        poll();
    }

    /**
     * The monitor polls every 2 s; an interrupt ends its sleep, so it polls at once.
     */
    public static void poll() {
        Thread monitor = manager().mDeviceMonitorThread;
        if (monitor != null) {
            monitor.interrupt();
        }
    }

    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    public static KeyEvent key(InputDevice device, int action, int keyCode) {
        KeyEvent event = new KeyEvent(action, keyCode);
        shadowOf(event).setDevice(device);
        return event;
    }

    /**
     * A joystick motion event from the device; axes holds axis and value pairs.
     */
    public static MotionEvent motion(InputDevice device, float... axes) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axes.length; i += 2) {
            coords.setAxisValue((int) axes[i], axes[i + 1]);
        }
        MotionEvent event = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1,
                new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, device.getId(), 0,
                InputDevice.SOURCE_JOYSTICK, 0);
        shadowOf(event).setDevice(device);
        return event;
    }

    /**
     * Destroys the activity, which ends the SDK, and waits for the monitor thread to end.
     */
    public static void end(ActivityController<? extends Activity> controller) throws InterruptedException {
        Thread monitor = manager().mDeviceMonitorThread;
        controller.pause().stop().destroy();
        if (monitor != null) {
            monitor.interrupt();
            monitor.join(5000);
        }
    }
}
