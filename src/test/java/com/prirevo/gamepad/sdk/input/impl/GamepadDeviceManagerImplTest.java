/*
 * Exercises GamepadDeviceManagerImpl through the activity lifecycle, and also by injecting state
 * and axis events into it directly. The lifecycle tests plug Robolectric input devices and wait
 * for the monitor thread to report them. They then end the activity and check that the monitor,
 * its thread, the listeners and the number pool are cleared. The injection tests skip the monitor
 * and check how names, ids and numbers fill slots by number, which connections are refused, and
 * that listeners may remove themselves during delivery.
 */
package com.prirevo.gamepad.sdk.input.impl;

import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.PAD_SOURCES;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.manager;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.plug;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.GamepadActivity;
import com.prirevo.gamepad.sdk.constant.ActivityState;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.ServiceMode;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.event.StateEvent;
import com.prirevo.gamepad.sdk.input.GamepadDeviceLocalMonitor;
import com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepadDeviceManagerImplTest {

    @Test
    public void activityLifecycleStartsAndEndsTheSdk() throws Exception {
        ActivityController<GamepadActivity> controller = TestGamepads.start();
        GamepadDeviceManagerImpl manager = manager();
        // Reads the first service intent the SDK sent; its action and package must name the
        // transfer service and its app.
        Intent bind = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(IGamepadInputEventTransferService.class.getName(), bind.getAction());
        assertEquals("com.prirevo.gamepad", bind.getPackage());
        // The mode is LOCAL because start declared the bind action unbindable.
        assertEquals(ServiceMode.LOCAL, manager.getServiceMode());
        // The monitor and its thread are held in locals so that these same objects can be checked
        // after end.
        GamepadDeviceLocalMonitor monitor = manager.mDeviceLocalMonitor;
        Thread thread = manager.mDeviceMonitorThread;
        waitFor(monitor::isRunning);
        controller.pause();
        // Pausing and resuming the activity passes the activity state to the transfer client.
        assertEquals(ActivityState.PAUSE, manager.mTransferClient.mActivityState);
        controller.resume();
        assertEquals(ActivityState.RESUME, manager.mTransferClient.mActivityState);
        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        Gamepad.addListener(recorder);
        plug(1, "Pad One", PAD_SOURCES);
        // waitFor polls up to 100 times, 50 ms apart, about 5 s in all, for the monitor thread to
        // report the plug.
        waitFor(() -> recorder.states.size() == 1);

        TestGamepads.end(controller);

        assertFalse(monitor.isRunning());
        assertFalse(thread.isAlive());
        // After end, no listeners remain and all four numbers are free again.
        assertTrue(manager.mGamepadListeners.isEmpty());
        assertEquals(4, GamepadNumberDistributor.getRemainNumbers());
        ActivityController<GamepadActivity> next = TestGamepads.start();
        // Starting again creates a new manager instead of returning the ended one.
        assertNotSame(manager, manager());
        TestGamepads.end(next);
    }

    @Test
    public void plugAndUnplugNumberTheGamepad() throws Exception {
        ActivityController<GamepadActivity> controller = TestGamepads.start();
        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        Gamepad.addListener(recorder);

        plug(7, "Pad Seven", PAD_SOURCES);
        waitFor(() -> recorder.states.size() == 1);
        assertEquals(StateAction.ACTION_CONNECTED, recorder.states.get(0).getAction());
        assertEquals(GamepadNumber.First, recorder.states.get(0).getGamepadNumber());
        assertTrue(Gamepad.isConnected(GamepadNumber.First));
        assertArrayEquals(new String[] {"Pad Seven"}, Gamepad.getNames());

        TestGamepads.unplug(7);
        waitFor(() -> recorder.states.size() == 2);
        assertEquals(StateAction.ACTION_DISCONNECTED, recorder.states.get(1).getAction());
        assertEquals(GamepadNumber.First, recorder.states.get(1).getGamepadNumber());
        assertFalse(Gamepad.isConnected(GamepadNumber.First));
        // The names array keeps its length after the disconnect, with the freed slot set to "".
        assertArrayEquals(new String[] {""}, Gamepad.getNames());
        assertEquals(4, GamepadNumberDistributor.getRemainNumbers());

        TestGamepads.end(controller);
    }

    /**
     * Feeds a connection event straight into the manager's inject interface, without the monitor
     * or the service.
     */
    private static void connect(GamepadDeviceManagerImpl manager, String id, String name, GamepadDeviceType type) {
        manager.getGamepadEventInjectInterface().onStateInputEvent(new StateInputEvent(0, id, name,
                StateCode.STATE_CONNECTION, StateAction.ACTION_CONNECTED, type));
    }

    private static void disconnect(GamepadDeviceManagerImpl manager, String id) {
        manager.getGamepadEventInjectInterface().onStateInputEvent(new StateInputEvent(0, id, null,
                StateCode.STATE_CONNECTION, StateAction.ACTION_DISCONNECTED, null));
    }

    private static GamepadNumber numberOf(GamepadDeviceManagerImpl manager, String id) {
        // Gives null when the id has no connected device.
        return manager.getGamepadDevice(id) == null ? null : manager.getGamepadDevice(id).getNumber();
    }

    @Test
    public void cachesGrowAndBlankByNumberAndReturningPadsGetTheirNumberWhileFree() {
        GamepadDeviceManagerImpl manager = manager();
        connect(manager, "a", "A", GamepadDeviceType.BLUETOOTH_HID);
        assertArrayEquals(new String[] {"A"}, manager.getGamepadNames());
        connect(manager, "b", "B", GamepadDeviceType.USB_OTG);
        connect(manager, "c", "C", GamepadDeviceType.BLUETOOTH_HID);
        // The arrays are indexed by number: A is First, B is Second and C is Third.
        assertArrayEquals(new String[] {"A", "B", "C"}, manager.getGamepadNames());
        assertArrayEquals(new String[] {"a", "b", "c"}, manager.getGamepadDeviceIds());

        disconnect(manager, "b");
        disconnect(manager, "a");
        // Disconnecting blanks the slots instead of shrinking the arrays, so countGamepads counts
        // only C.
        assertArrayEquals(new String[] {"", "", "C"}, manager.getGamepadNames());
        assertArrayEquals(new String[] {"", "", "c"}, manager.getGamepadDeviceIds());
        assertEquals(1, manager.countGamepads());

        // b gets its earlier number Second back because that number is free, and d then takes the
        // lowest free number, First. Once b leaves, a cannot have First, which d holds, so a takes
        // the freed Second.
        connect(manager, "b", "B", GamepadDeviceType.USB_OTG);
        assertEquals(GamepadNumber.Second, numberOf(manager, "b"));
        connect(manager, "d", "D", GamepadDeviceType.BLUETOOTH_HID);
        assertEquals(GamepadNumber.First, numberOf(manager, "d"));
        disconnect(manager, "b");
        connect(manager, "a", "A", GamepadDeviceType.BLUETOOTH_HID);
        assertEquals(GamepadNumber.Second, numberOf(manager, "a"));
        assertArrayEquals(new String[] {"D", "A", "C"}, manager.getGamepadNames());
        manager.exit();
    }

    @Test
    public void refusesPadsWhileBlockedBeyondFourAndWithoutNameOrType() {
        GamepadDeviceManagerImpl manager = manager();
        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        manager.addListener(recorder);
        // While connections are blocked, a connect adds no device.
        manager.setBlockConnections(true);
        connect(manager, "a", "A", GamepadDeviceType.BLUETOOTH_HID);
        assertNull(manager.getGamepadDevice("a"));
        manager.setBlockConnections(false);
        // A missing name or a missing type is refused as well, and no state event reaches the
        // recorder.
        connect(manager, "a", null, GamepadDeviceType.BLUETOOTH_HID);
        connect(manager, "a", "A", null);
        assertEquals(0, manager.countGamepads());
        assertTrue(recorder.states.isEmpty());
        // A number mapped while its device is not in the map yet, or not anymore
        GamepadNumberDistributor.distribute("x", GamepadDeviceType.BLUETOOTH_HID);
        // The id has a number but no device, so the axis event produces no axis event for
        // listeners.
        manager.getGamepadEventInjectInterface().onAxisInputEvent(new AxisInputEvent(0, "x", 1, 0, 0, 0, 0, 0, 0, 0));
        assertTrue(recorder.axes.isEmpty());
        // Released so that x's number does not take one of the four slots used below.
        GamepadNumberDistributor.release("x");
        // Listeners that remove themselves while an event is delivered
        TestGamepads.Recorder[] once = new TestGamepads.Recorder[2];
        for (int i = 0; i < once.length; i++) {
            manager.addListener(once[i] = new TestGamepads.Recorder() {
                @Override
                public void onStateEvent(StateEvent stateEvent) {
                    super.onStateEvent(stateEvent);
                    // Removing itself inside the callback must not disturb delivery to the other
                    // listeners.
                    manager.removeListener(this);
                }
            });
        }

        for (String id : new String[] {"a", "b", "c", "d", "e"}) {
            connect(manager, id, id.toUpperCase(), GamepadDeviceType.BLUETOOTH_HID);
        }
        // Five connects against four numbers: e is refused. The recorder sees four state events,
        // and each self-removing listener hears only the first.
        assertEquals(4, manager.countGamepads());
        assertNull(manager.getGamepadDevice("e"));
        assertEquals(4, recorder.states.size());
        assertEquals(1, once[0].states.size());
        assertEquals(1, once[1].states.size());
        // Disconnecting an id that was never connected changes nothing.
        disconnect(manager, "unknown");
        assertEquals(4, manager.countGamepads());
        manager.exit();
    }
}
