/*
 * Runs GamepadActivity with a GamepadInputService bound, so the SDK works in REMOTE mode. The
 * tests check that pads, buttons and axes announced by the service reach the Gamepad API and the
 * app's listeners. startWith registers the service before the activity is built, so that the SDK's
 * bind during setup is answered by it. The second test mixes service pads with local devices and
 * then drops the service connection, after which the SDK must run LOCAL.
 */
package com.prirevo.gamepad.sdk.input.impl;

import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.PAD_SOURCES;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.manager;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.motion;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.plug;
import static com.prirevo.gamepad.sdk.input.impl.TestGamepads.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.prirevo.gamepad.sdk.Gamepad;
import com.prirevo.gamepad.sdk.GamepadActivity;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.GamepadNumber;
import com.prirevo.gamepad.sdk.constant.ServiceMode;
import com.prirevo.gamepad.service.GamepadInputService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class GamepadDeviceInputEventTransferClientTest {

    private static ActivityController<GamepadActivity> startWith(GamepadInputService service) {
        // This must come before building the activity, because the bind during setup looks up this
        // registration.
        TestGamepads.withInputService(service);
        ActivityController<GamepadActivity> controller = Robolectric.buildActivity(GamepadActivity.class).setup();
        // Idles the main looper so that the posted service-connection callback runs before the
        // assertions; without it the mode could still read LOCAL.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void remoteModeRelaysTheServicesPads() throws Exception {
        GamepadInputService service = new GamepadInputService();
        service.plug("remote-1", "Remote Pad", GamepadDeviceType.BLUETOOTH_RFCOMM);
        ActivityController<GamepadActivity> controller = startWith(service);

        assertEquals(ServiceMode.REMOTE, manager().getServiceMode());
        assertTrue(Gamepad.isConnected(GamepadNumber.First));
        assertEquals("Remote Pad", Gamepad.getNames()[0]);
        // The service keeps the package name the client sent with onConnected, which must be this
        // app's own package.
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), service.getConnectedPackage());
        // Exactly one listener, the client's own, is registered with the service.
        assertEquals(1, service.countListeners());

        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        Gamepad.addListener(recorder);
        service.press("remote-1", ButtonAction.BTN_ACTION_DOWN, ButtonCode.BTN_START);
        assertEquals(ButtonAction.BTN_ACTION_DOWN, Gamepad.First.getButtonStart());
        assertEquals(ButtonCode.BTN_START, recorder.buttons.get(0).getButtonCode());
        service.move("remote-1", 0.5f, 0, 0, 0, 0, 0, 0, 1f);
        assertEquals(1f, Gamepad.First.getAxisRTrigger(), 0);
        service.unplug("remote-1");
        assertFalse(Gamepad.isConnected(GamepadNumber.First));
        // Unplugging in the service releases the mapping, and all four numbers are free again.
        assertNull(GamepadNumberDistributor.getMappingNumber("remote-1"));
        assertEquals(4, GamepadNumberDistributor.getRemainNumbers());

        TestGamepads.end(controller);
        // Ending the activity unregisters the client's listener from the service.
        assertEquals(0, service.countListeners());
    }

    @Test
    public void rfcommAndAdbPadsTakeNoLocalAxesAndAreNeverUnpluggedLocally() throws Exception {
        GamepadInputService service = new GamepadInputService();
        service.plug("pad-4", "Remote Pad", GamepadDeviceType.BLUETOOTH_RFCOMM);
        service.plug("pad-5", "Adb Pad", GamepadDeviceType.USB_ADB);
        ActivityController<GamepadActivity> controller = startWith(service);
        TestGamepads.Recorder recorder = new TestGamepads.Recorder();
        Gamepad.addListener(recorder);

        // plug gives this device the descriptor "pad-4", which equals the service's id for the
        // RFCOMM pad. Its local motion is ignored, so First keeps axis X at 0 and no axis event is
        // recorded.
        InputDevice rfcomm = plug(4, "Remote Pad", PAD_SOURCES);
        controller.get().dispatchGenericMotionEvent(motion(rfcomm, MotionEvent.AXIS_X, 1f));
        assertEquals(0, Gamepad.First.getAxisX(), 0);
        assertTrue(recorder.axes.isEmpty());

        plug(6, "Local Pad", PAD_SOURCES);
        waitFor(() -> recorder.states.size() == 1);
        TestGamepads.unplug(6);
        waitFor(() -> recorder.states.size() == 2);
        // The local pad gets Third, because the two service pads already hold First and Second.
        assertEquals(GamepadNumber.Third, recorder.states.get(1).getGamepadNumber());
        // The USB_ADB pad from the service stays connected after the local unplug.
        assertTrue(Gamepad.Second.isConnected());
        // The service's process dies.
        manager().mTransferClient.mServiceConnection.onServiceDisconnected(null);
        // Losing the connection switches the mode back to LOCAL.
        assertEquals(ServiceMode.LOCAL, manager().getServiceMode());
        // Called with no service bound; the test only requires that the call returns without an
        // exception.
        manager().mTransferClient.forceFeedback(4, 1, 1, 10);

        TestGamepads.end(controller);
    }
}
