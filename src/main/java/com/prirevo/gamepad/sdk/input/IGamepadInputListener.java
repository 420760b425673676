/*
 * Binder plumbing for the three raw-input callbacks. On the sending side, asInterface wraps a
 * remote IBinder in a Proxy. Each Proxy call writes the interface token, a null flag and the event
 * into a Parcel, and blocks in transact until the reply arrives. On the receiving side, a Stub
 * subclass gets onTransact, which checks the token, rebuilds the event with its CREATOR and calls
 * the matching method. Both sides must agree on the transaction codes and on each event's parcel
 * layout.
 */
package com.prirevo.gamepad.sdk.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.prirevo.gamepad.sdk.input.event.AxisInputEvent;
import com.prirevo.gamepad.sdk.input.event.ButtonInputEvent;
import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

/**
 * Binder interface through which the input service calls the SDK back with gamepad input. Each
 * event travels as a parcelable behind an int flag that tells whether it is null.
 */
public interface IGamepadInputListener extends IInterface {

    void onButtonInputEvent(ButtonInputEvent event) throws RemoteException;
    void onAxisInputEvent(AxisInputEvent event) throws RemoteException;
    void onStateInputEvent(StateInputEvent event) throws RemoteException;

    public abstract static class Stub extends Binder implements IGamepadInputListener {
        private static final String DESCRIPTOR = "com.prirevo.gamepad.sdk.input.IGamepadInputListener";

        /**
         * Codes count up from FIRST_CALL_TRANSACTION in the order of the three methods. The remote
         * side must use the same numbering, or a call lands in the wrong method.
         */
        static final int TRANSACTION_onButtonInputEvent = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onAxisInputEvent = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onStateInputEvent = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it, and callers in the same process skip the parcel round trip.
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IGamepadInputListener interface, generating a proxy if
         * needed.
         */
        public static IGamepadInputListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A binder from this process answers with the Stub itself, which is returned directly;
            // a binder from another process yields null here and gets wrapped in a Proxy.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGamepadInputListener) {
                return (IGamepadInputListener) iin;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            boolean ret = true;
            switch (code) {
                // INTERFACE_TRANSACTION asks which interface this binder implements, and the
                // answer is the descriptor string.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_onButtonInputEvent: {
                    // enforceInterface reads the token that the Proxy wrote first and throws
                    // SecurityException if it is not DESCRIPTOR. A parcel meant for another
                    // interface is therefore rejected before any field is read.
                    data.enforceInterface(DESCRIPTOR);
                    // The int that Proxy.send wrote decides between null and a parcelled event;
                    // for example, a flag of 0 delivers null to onButtonInputEvent without
                    // touching the CREATOR.
                    ButtonInputEvent event = (0 != data.readInt())
                            ? ButtonInputEvent.CREATOR.createFromParcel(data) : null;
                    onButtonInputEvent(event);
                    // Writes the no-exception header that reply.readException on the Proxy side
                    // consumes.
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onAxisInputEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    AxisInputEvent event = (0 != data.readInt())
                            ? AxisInputEvent.CREATOR.createFromParcel(data) : null;
                    onAxisInputEvent(event);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_onStateInputEvent: {
                    data.enforceInterface(DESCRIPTOR);
                    StateInputEvent event = (0 != data.readInt())
                            ? StateInputEvent.CREATOR.createFromParcel(data) : null;
                    onStateInputEvent(event);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes go to Binder, which handles the system transactions and
                    // returns false for the rest.
                    ret = super.onTransact(code, data, reply, flags);
                }
            }
            return ret;
        }

        private static class Proxy implements IGamepadInputListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onButtonInputEvent(ButtonInputEvent event) throws RemoteException {
                send(TRANSACTION_onButtonInputEvent, event);
            }

            @Override
            public void onAxisInputEvent(AxisInputEvent event) throws RemoteException {
                send(TRANSACTION_onAxisInputEvent, event);
            }

            @Override
            public void onStateInputEvent(StateInputEvent event) throws RemoteException {
                send(TRANSACTION_onStateInputEvent, event);
            }

            /**
             * One path serves all three calls, because their parcels differ only in transaction
             * code and event type.
             */
            private void send(int code, Parcelable event) throws RemoteException {
                // Both parcels come from a pool, and the finally returns them whether transact
                // succeeds or throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The 1/0 flag lets a null event cross the binder; onTransact reads the flag
                    // before it calls the CREATOR.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception that the receiving side wrote into the reply;
                    // otherwise it just consumes the header written by writeNoException.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
