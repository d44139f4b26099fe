/*
 * Carries ATV state notifications from one process to another through Android's Binder. A sender
 * gets an AtvServiceObserver from AtvServiceObserverStub.asInterface. When that object is a proxy,
 * each call is packed into a parcel after an interface token and sent one-way under a fixed
 * transaction code. On the receiving side, the stub's onTransact checks the token, reads the
 * arguments back in the order they were written and calls the matching abstract method, which a
 * subclass implements. Both sides must agree on the descriptor, the code numbers and the argument
 * order, because nothing else in the parcel identifies the fields.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenmevik.tv.atv.AtvChannelInfo;

/**
 * Updates clients on ATV changes
 */
public interface AtvServiceObserver extends IInterface {
    /**
     * The proxy sends each of these methods one-way, so a caller gets no result and does not wait
     * for the receiver; the transport can still throw a RemoteException.
     */
    void onPositionChanged(int x, int y) throws RemoteException;
    void onSourceChanged(int source) throws RemoteException;
    void onSignalChanged(int inSync, int strength) throws RemoteException;
    /**
     * info may be null; the proxy sends a 0 marker in its place and the stub passes null on to the
     * implementation.
     */
    void onChannelInfoChanged(AtvChannelInfo info) throws RemoteException;
    void onStarted() throws RemoteException;
    void onStopped() throws RemoteException;
    void onReset() throws RemoteException;
    void onRelease() throws RemoteException;
    void onTuningChanged(int tuningMode, int tuningDirection, int channelNumber) throws RemoteException;

    public static abstract class AtvServiceObserverStub extends Binder implements AtvServiceObserver {

        /**
         * Written first into every parcel by the proxy and checked by enforceInterface in
         * onTransact; a parcel carrying a different token is refused with a SecurityException
         * before any argument is read.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IAtvServiceObserver";
        /**
         * onTransact matches these codes by value to pick the method, so every sender and receiver
         * of this interface must use the same numbers; each code is unique, even though they are
         * not in declaration order.
         */
        static final int TRANSACTION_onStarted = (1);
        static final int TRANSACTION_onChannelInfoChanged = (2);
        static final int TRANSACTION_onSignalChanged = (3);
        static final int TRANSACTION_onSourceChanged = (4);
        static final int TRANSACTION_onStopped = (5);
        static final int TRANSACTION_onReset = (6);
        static final int TRANSACTION_onRelease = (7);
        static final int TRANSACTION_onTuningChanged = (8);
        static final int TRANSACTION_onPositionChanged = (9);

        public AtvServiceObserverStub() {

        }

        /**
         * Returns null for a null binder. Returns the local object when the binder reports a local
         * AtvServiceObserver under DESCRIPTOR. Otherwise returns a proxy that forwards each call
         * over the binder.
         */
        public static AtvServiceObserver asInterface(IBinder obj) {

            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof AtvServiceObserver))) {
                return ((AtvServiceObserver) iin);
            }

            return new AtvServiceObserverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub is its own binder, so handing it to another process lets that side reach
            // this object's onTransact.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // No case writes to reply, because every method here arrives one-way and the sender
            // passes no reply parcel.
            switch (code) {
                case INTERFACE_TRANSACTION:
                    // Answers the framework's interface query with the descriptor, so a peer can
                    // learn which interface this binder serves.
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onStarted:
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    return true;
                case TRANSACTION_onStopped:
                    data.enforceInterface(DESCRIPTOR);
                    onStopped();
                    return true;
                case TRANSACTION_onReset:
                    data.enforceInterface(DESCRIPTOR);
                    onReset();
                    return true;
                case TRANSACTION_onRelease:
                    data.enforceInterface(DESCRIPTOR);
                    onRelease();
                    return true;
                case TRANSACTION_onChannelInfoChanged:
                    data.enforceInterface(DESCRIPTOR);
                    AtvChannelInfo tempLcn;
                    // The marker tells whether an object follows: 1 means an AtvChannelInfo was
                    // written after it, and 0 means the sender passed null. For example, a proxy
                    // call with null leaves only the token and 0 in the parcel, and the
                    // implementation receives null.
                    if (0 != data.readInt()) {
                        tempLcn = AtvChannelInfo.CREATOR.createFromParcel(data);
                    } else {
                        tempLcn = null;
                    }
                    this.onChannelInfoChanged(tempLcn);
                    return true;
                case TRANSACTION_onSignalChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readInt yields inSync
                    // and the second yields strength, matching the proxy's write order.
                    onSignalChanged(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_onSourceChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onSourceChanged(data.readInt());
                    return true;
                case TRANSACTION_onPositionChanged:
                    data.enforceInterface(DESCRIPTOR);
                    onPositionChanged(data.readInt(), data.readInt());
                    return true;
                case TRANSACTION_onTuningChanged:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads tuningMode, tuningDirection and channelNumber in that order, as the
                    // proxy wrote them.
                    onTuningChanged(data.readInt(), data.readInt(), data.readInt());
                    return true;
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sends each observer call to a binder in another process by packing its arguments into a
         * parcel.
         */
        private static class AtvServiceObserverProxy implements AtvServiceObserver {

            /**
             * The receiving observer's binder; every call is sent through it, and asBinder returns
             * it so the same remote object can be passed on.
             */
            private IBinder mRemote;

            AtvServiceObserverProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStarted() throws RemoteException {
                // Parcels come from a shared pool, and recycling in finally returns this one even
                // when transact throws.
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY makes transact return without waiting for the receiver, which is
                    // why null is passed for the reply parcel.
                    mRemote.transact(TRANSACTION_onStarted, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onChannelInfoChanged(AtvChannelInfo info) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes a 1 marker followed by the object, or a 0 marker alone; onTransact
                    // reads the marker first to decide whether to unpack an AtvChannelInfo.
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onChannelInfoChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSignalChanged(int inSync, int strength) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(inSync);
                    data.writeInt(strength);
                    mRemote.transact(TRANSACTION_onSignalChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSourceChanged(int source) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(source);
                    mRemote.transact(TRANSACTION_onSourceChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onStopped() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onStopped, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReset() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onReset, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRelease() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRelease, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onTuningChanged(int tuningMode, int tuningDirection, int channelNumber) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // This write order must stay in step with the three reads in onTransact.
                    data.writeInt(tuningMode);
                    data.writeInt(tuningDirection);
                    data.writeInt(channelNumber);
                    mRemote.transact(TRANSACTION_onTuningChanged, data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPositionChanged(int x, int y) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(x);
                    data.writeInt(y);
                    mRemote.transact(TRANSACTION_onPositionChanged, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
