/*
 * Checks that both binder interfaces carry every call, argument and result intact when a caller
 * goes through the Proxy that asInterface returns, rather than calling the Stub itself. The remote
 * helper wraps a Stub in a Binder with no local interface, so asInterface must build a Proxy. That
 * wrapper's onTransact hands the marshalled parcel to the real Stub, which unmarshals it and calls
 * the overridden method. Each Stub records what reaches it, in order, and the assertions compare
 * that record with what the test sent, including nulls, long values and returned arrays.
 */
package com.prirevo.gamepad.sdk.input;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.prirevo.gamepad.sdk.constant.AxisCode;
import com.prirevo.gamepad.sdk.constant.ButtonAction;
import com.prirevo.gamepad.sdk.constant.ButtonCode;
import com.prirevo.gamepad.sdk.constant.GamepadDeviceType;
import com.prirevo.gamepad.sdk.constant.StateAction;
import com.prirevo.gamepad.sdk.constant.StateCode;
import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Both binder interfaces through their Proxy: each call crosses a parcel into the Stub.
 */
@RunWith(RobolectricTestRunner.class)
public class BinderInterfacesTest {

    /**
     * A binder in another process, as a caller sees it: no local interface, and transact reaches
     * the stub's onTransact.
     */
    private static IBinder remote(Binder stub) {
        // The anonymous Binder never attaches an interface, so queryLocalInterface finds none and
        // asInterface has to create a Proxy. Without this wrapper, asInterface(stub) returns the
        // stub itself, as asserted further down, and no parcel would be written or read.
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // transact on the stub runs its onTransact, which reads the arguments from data,
                // calls the overridden method and writes any result into reply. The boolean is
                // passed back unchanged.
                return stub.transact(code, data, reply, flags);
            }
        };
    }

    /**
     * Keeps every event it receives, in arrival order and including nulls, so that each index
     * matches the order of the proxy calls.
     */
    private static class RecordingListener extends IGamepadInputListener.Stub {
        final List<Object> events = new ArrayList<>();

        @Override
        public void onButtonInputEvent(ButtonInputEvent event) {
            events.add(event);
        }

        @Override
        public void onAxisInputEvent(AxisInputEvent event) {
            events.add(event);
        }

        @Override
        public void onStateInputEvent(StateInputEvent event) {
            events.add(event);
        }
    }

    @Test
    public void inputEventsSurviveTheListenersParcel() throws Exception {
        RecordingListener stub = new RecordingListener();
        // Built over the wrapper, so this is a Proxy and not the stub, as the next line checks by
        // identity.
        IGamepadInputListener proxy = IGamepadInputListener.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);

        proxy.onButtonInputEvent(new ButtonInputEvent(1, "dev", ButtonAction.BTN_ACTION_UP, ButtonCode.BTN_R2));
        proxy.onAxisInputEvent(new AxisInputEvent(2, "dev", 1, 2, 3, 4, 5, 6, 7, 8));
        // The device name and the device type are null, to check that both come back as null after
        // the parcel.
        proxy.onStateInputEvent(new StateInputEvent(3, "dev", null, StateCode.STATE_CONNECTION,
                StateAction.ACTION_DISCONNECTED, null));
        // A null event must also cross the parcel and arrive as null; it is recorded at index 3.
        proxy.onStateInputEvent(null);

        ButtonInputEvent button = (ButtonInputEvent) stub.events.get(0);
        assertEquals("dev", button.getDeviceId());
        assertEquals(ButtonAction.BTN_ACTION_UP, button.getAction());
        assertEquals(ButtonCode.BTN_R2, button.getButtonCode());
        AxisInputEvent axis = (AxisInputEvent) stub.events.get(1);
        // AXIS_RZ must read back the fourth constructor value (4) and AXIS_R_TRIGGER the eighth
        // (8), so the constructor order still holds after unmarshalling.
        assertEquals(4, axis.getAxisValue(AxisCode.AXIS_RZ.getValue()), 0);
        assertEquals(8, axis.getAxisValue(AxisCode.AXIS_R_TRIGGER.getValue()), 0);
        assertArrayEquals(new float[] {1, 2, 3, 4, 5, 6, 7, 8}, axis.getAxisValues(), 0);
        StateInputEvent state = (StateInputEvent) stub.events.get(2);
        assertEquals(StateAction.ACTION_DISCONNECTED, state.getAction());
        assertEquals(StateCode.STATE_CONNECTION, state.getState());
        assertNull(state.getDeviceName());
        assertNull(state.getDeviceType());
        assertNull(stub.events.get(3));
    }

    @Test
    public void everyServiceCallArrivesIntactInOrder() throws Exception {
        List<String> calls = new ArrayList<>();
        IGamepadInputListener listener = new RecordingListener();
        // A one-element array lets the anonymous stub read a value that the test replaces later; a
        // plain local would have to stay effectively final.
        StateInputEvent[][] exist = {null};
        IGamepadInputEventTransferService.Stub stub = new IGamepadInputEventTransferService.Stub() {
            @Override
            public void registerListener(IGamepadInputListener l, int activityState) {
                // Compares the binder of the listener that arrived with the original listener's
                // binder, which is how identity is checked for an object that crossed a parcel.
                calls.add("register " + (l.asBinder() == listener.asBinder()) + " " + activityState);
            }

            @Override
            public void unregisterListener(IGamepadInputListener l, int activityState) {
                calls.add("unregister " + (l.asBinder() == listener.asBinder()) + " " + activityState);
            }

            @Override
            public StateInputEvent[] getExistStateEventAtFirst() {
                return exist[0];
            }

            @Override
            public void onConnected(String pkgName) {
                calls.add("connected " + pkgName);
            }

            @Override
            public boolean canFeedback(int systemId) {
                calls.add("canFeedback " + systemId);
                // Only system id 7 answers true, so both a true and a false result can be checked
                // through the reply parcel.
                return systemId == 7;
            }

            @Override
            public void forceFeedbackCancel(int systemId) {
                calls.add("cancel " + systemId);
            }

            @Override
            public void forceFeedbackWithPattern(int systemId, long[] pattern, int[] left, int[] right, int repeat) {
                calls.add("pattern " + systemId + " " + Arrays.toString(pattern) + " " + Arrays.toString(left)
                        + " " + Arrays.toString(right) + " " + repeat);
            }

            @Override
            public void forceFeedback(int systemId, int left, int right, long milliseconds) {
                calls.add("feedback " + systemId + " " + left + " " + right + " " + milliseconds);
            }
        };
        IGamepadInputEventTransferService proxy = IGamepadInputEventTransferService.Stub.asInterface(remote(stub));
        assertNotSame(stub, proxy);
        // Called on the stub itself, asInterface gives back the same object, unlike the call on
        // the wrapper just above.
        assertSame(stub, IGamepadInputEventTransferService.Stub.asInterface(stub));

        proxy.registerListener(listener, 1);
        proxy.unregisterListener(listener, 0);
        proxy.onConnected("com.xxx.mame.game");
        assertTrue(proxy.canFeedback(7));
        assertFalse(proxy.canFeedback(8));
        proxy.forceFeedbackCancel(3);
        // A null right array and a repeat of -1 check that a null array and a negative int pass
        // through; the expected string shows them as "null" and "-1".
        proxy.forceFeedbackWithPattern(2, new long[] {10, 20}, new int[] {1, 2}, null, -1);
        // 5_000_000_000 is larger than an int can hold, so this only comes back intact if the
        // duration is written and read as a long.
        proxy.forceFeedback(4, 100, 200, 5_000_000_000L);
        // One ordered list checks every argument and the order of the calls together.
        assertEquals(Arrays.asList("register true 1", "unregister true 0", "connected com.xxx.mame.game",
                "canFeedback 7", "canFeedback 8", "cancel 3", "pattern 2 [10, 20] [1, 2] null -1",
                "feedback 4 100 200 5000000000"), calls);

        // exist[0] is still null here, so the reply carries a null array.
        assertNull(proxy.getExistStateEventAtFirst());
        // The stub reads exist[0] at call time, so the next call returns this array with its name,
        // type and action.
        exist[0] = new StateInputEvent[] {new StateInputEvent(5, "dev", "Pad", StateCode.STATE_CONNECTION,
                StateAction.ACTION_CONNECTED, GamepadDeviceType.USB_OTG)};
        StateInputEvent[] events = proxy.getExistStateEventAtFirst();
        assertEquals("Pad", events[0].getDeviceName());
        assertEquals(GamepadDeviceType.USB_OTG, events[0].getDeviceType());
        assertEquals(StateAction.ACTION_CONNECTED, events[0].getAction());
    }
}
