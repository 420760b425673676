/*
 * Defines a Binder IPC contract for a gamepad input service, covering listener registration with
 * an activity state, fetching initial state events, reporting a connected package name, and
 * querying and driving force feedback per system id. Stub is the service-side base: onTransact
 * checks the interface token, reads arguments in a fixed order, calls the abstract method and
 * writes the reply. Proxy is the client side: it writes the same token and arguments in the same
 * order, makes a blocking transact and reads the reply back. asInterface chooses between a
 * same-process Stub and a Proxy, so callers always program against the interface. Both sides
 * depend on identical transaction codes, descriptor string and argument order.
 */
package com.prirevo.gamepad.sdk.input;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.prirevo.gamepad.sdk.input.event.StateInputEvent;

public interface IGamepadInputEventTransferService extends IInterface {

    void registerListener(IGamepadInputListener listener, int activityState) throws RemoteException;
    void unregisterListener(IGamepadInputListener listener, int activityState) throws RemoteException;
    StateInputEvent[] getExistStateEventAtFirst() throws RemoteException;
    void onConnected(String pkgName) throws RemoteException;
    boolean canFeedback(int systemId) throws RemoteException;
    void forceFeedbackCancel(int systemId) throws RemoteException;
    void forceFeedbackWithPattern(int systemId, long[] pattern, int[] leftStrength,
            int[] rightStrength, int repeat) throws RemoteException;
    void forceFeedback(int systemId, int leftStrength, int rightStrength, long milliseconds)
            throws RemoteException;
    
    /**
     * Service implementations extend this class; the constructor registers the object under
     * DESCRIPTOR so queryLocalInterface can later return it directly.
     */
    public abstract static class Stub extends Binder implements IGamepadInputEventTransferService {
        /**
         * Each Proxy call writes this string as its interface token and each Stub branch checks it
         * with enforceInterface, which throws SecurityException on a mismatch, so both ends must
         * carry the identical value.
         */
        private static final String DESCRIPTOR = "com.prirevo.gamepad.sdk.input.IGamepadInputEventTransferService";
        
        /**
         * Codes are positional from FIRST_CALL_TRANSACTION, which is 1, so forceFeedback gets 1 +
         * 7 = 8; inserting or reordering entries shifts the codes, and a peer built with the old
         * numbering would then run the wrong branch.
         */
        static final int TRANSACTION_registerListener = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_unregisterListener = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getExistStateEventAtFirst = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onConnected = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_canFeedback = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_forceFeedbackCancel = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_forceFeedbackWithPattern = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_forceFeedback = IBinder.FIRST_CALL_TRANSACTION + 7;
        
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an IGamepadInputEventTransferService interface,
         * generating a proxy if needed.
         */
        public static IGamepadInputEventTransferService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof IGamepadInputEventTransferService) {
                return (IGamepadInputEventTransferService) iin;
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
            // Stays true for every branch handled here; only the default branch replaces it with
            // Binder's own answer for codes this switch does not know.
            boolean ret = true;
            switch (code) {
                // Descriptor queries carry no interface token, so this branch writes the
                // descriptor without calling enforceInterface.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    break;
                }
                case TRANSACTION_registerListener: {
                    // enforceInterface consumes the token the Proxy wrote first, which leaves the
                    // read position on the first argument; every branch reads in exactly the order
                    // its Proxy method writes.
                    data.enforceInterface(DESCRIPTOR);
                    // If the Proxy wrote a null listener, readStrongBinder yields a null binder
                    // here instead of failing.
                    IGamepadInputListener listener = IGamepadInputListener.Stub
                            .asInterface(data.readStrongBinder());
                    int activityState = data.readInt();
                    registerListener(listener, activityState);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_unregisterListener: {
                    data.enforceInterface(DESCRIPTOR);
                    IGamepadInputListener listener = IGamepadInputListener.Stub
                            .asInterface(data.readStrongBinder());
                    int activityState = data.readInt();
                    unregisterListener(listener, activityState);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_getExistStateEventAtFirst: {
                    data.enforceInterface(DESCRIPTOR);
                    StateInputEvent[] events = getExistStateEventAtFirst();
                    reply.writeNoException();
                    // writeNoException comes first because the Proxy reads that header before the
                    // array; a null array is written as length -1, and createTypedArray on the
                    // client then returns null.
                    reply.writeTypedArray(events, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    break;
                }
                case TRANSACTION_onConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    String pkgName = data.readString();
                    onConnected(pkgName);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_canFeedback: {
                    data.enforceInterface(DESCRIPTOR);
                    int systemId = data.readInt();
                    boolean result = canFeedback(systemId);
                    reply.writeNoException();
                    // The boolean travels as an int, 1 or 0, and the Proxy treats any nonzero
                    // value as true.
                    reply.writeInt(result ? 1 : 0);
                    break;
                }
                case TRANSACTION_forceFeedbackCancel: {
                    data.enforceInterface(DESCRIPTOR);
                    int systemId = data.readInt();
                    forceFeedbackCancel(systemId);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_forceFeedbackWithPattern: {
                    data.enforceInterface(DESCRIPTOR);
                    int systemId = data.readInt();
                    // Each create call reads a length prefix and allocates; an array the Proxy
                    // wrote as null comes back null, so the implementation can receive null for
                    // pattern, ls or rs.
                    long[] pattern = data.createLongArray();
                    int[] ls = data.createIntArray();
                    int[] rs = data.createIntArray();
                    int repeat = data.readInt();
                    forceFeedbackWithPattern(systemId, pattern, ls, rs, repeat);
                    reply.writeNoException();
                    break;
                }
                case TRANSACTION_forceFeedback: {
                    data.enforceInterface(DESCRIPTOR);
                    int systemId = data.readInt();
                    int ls = data.readInt();
                    int rs = data.readInt();
                    // The duration is read as a 64-bit long after the two int strengths, matching
                    // the write order systemId, left, right, milliseconds.
                    long milliseconds = data.readLong();
                    forceFeedback(systemId, ls, rs, milliseconds);
                    reply.writeNoException();
                    break;
                }
                default: {
                    // Unknown codes go to Binder.onTransact, whose result then becomes the return
                    // value.
                    ret = super.onTransact(code, data, reply, flags);
                }
            }
            return ret;
        }

        /**
         * Client-side implementation: each method obtains two Parcels, writes the token and then
         * its arguments, makes a blocking transact, lets readException rethrow any error the
         * server reported, and recycles both Parcels in finally even when the call throws.
         */
        private static class Proxy implements IGamepadInputEventTransferService {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, not this object, so handing a proxy back to
                // asInterface or writeStrongBinder reuses the same remote object.
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void registerListener(IGamepadInputListener listener, int activityState)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null listener is sent as a null binder rather than rejected on the client
                    // side.
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    data.writeInt(activityState);
                    // Flags 0 makes a two-way call, so the calling thread blocks until the service
                    // replies; a dead remote process surfaces as a RemoteException.
                    mRemote.transact(TRANSACTION_registerListener, data, reply, 0);
                    reply.readException();
                } finally {
                    // Recycled Parcels go back to the shared pool and must not be touched
                    // afterwards, which is why results are read inside the try.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterListener(IGamepadInputListener listener, int activityState)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((listener != null ? listener.asBinder() : null));
                    data.writeInt(activityState);
                    mRemote.transact(TRANSACTION_unregisterListener, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public StateInputEvent[] getExistStateEventAtFirst() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                StateInputEvent[] _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getExistStateEventAtFirst, _data, _reply, 0);
                    _reply.readException();
                    // Read only after readException, so a reported error is thrown before any
                    // attempt to parse the array; the result is null if the service returned null.
                    _result = _reply.createTypedArray(StateInputEvent.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void onConnected(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(pkgName);
                    mRemote.transact(TRANSACTION_onConnected, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public boolean canFeedback(int systemId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(systemId);
                    mRemote.transact(TRANSACTION_canFeedback, _data, _reply, 0);
                    _reply.readException();
                    // Any nonzero int reads as true, mirroring the 1 or 0 the Stub writes.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void forceFeedbackCancel(int systemId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(systemId);
                    mRemote.transact(TRANSACTION_forceFeedbackCancel, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                } 
            }

            @Override
            public void forceFeedbackWithPattern(int systemId, long[] pattern, int[] leftStrength,
                    int[] rightStrength, int repeat) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(systemId);
                    // Each array is written with its length first, and a null array as -1; the
                    // lengths of pattern and the two strength arrays pass through as given.
                    data.writeLongArray(pattern);
                    data.writeIntArray(leftStrength);
                    data.writeIntArray(rightStrength);
                    data.writeInt(repeat);
                    mRemote.transact(TRANSACTION_forceFeedbackWithPattern, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void forceFeedback(int systemId, int leftStrength, int rightStrength,
                    long milliseconds) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(systemId);
                    data.writeInt(leftStrength);
                    data.writeInt(rightStrength);
                    // Written as a long so the Stub's readLong stays aligned with the stream.
                    data.writeLong(milliseconds);
                    mRemote.transact(TRANSACTION_forceFeedback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                } 
            }
        }
    }

}
