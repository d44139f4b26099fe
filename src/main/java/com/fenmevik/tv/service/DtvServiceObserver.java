/*
 * Carries DTV state notifications between processes through Android's Binder. These cover playback
 * start, stop, reset and release, signal and source changes, channel info, position, subtitle
 * bitmap size and mode. A sender obtains an observer from DtvServiceObserverStub.asInterface; when
 * it is a proxy, each call writes the interface token and its int or parcelable arguments, then
 * sends them one-way under a fixed code. The stub's onTransact checks the token, reads the fields
 * back in write order and calls the matching abstract method a subclass implements. The
 * descriptor, codes and field order must match on both sides.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenmevik.tv.dtv.DtvChannelInfo;

/**
 * Updates clients on DTV changes
 */
public interface DtvServiceObserver extends IInterface {
    /**
     * The proxy sends every method here one-way, so a caller receives no result and does not wait
     * for the receiver.
     */
    void onPositionChanged(int x, int y) throws android.os.RemoteException;
    void onSourceChanged(int source) throws android.os.RemoteException;
    void onSignalChanged(int inSync, int strength) throws android.os.RemoteException;
    /**
     * channelInfo may be null; it crosses as a 0 marker and the receiving implementation gets
     * null.
     */
    void onChannelInfoChanged(DtvChannelInfo channelInfo) throws android.os.RemoteException;
    void onStarted() throws android.os.RemoteException;
    void onStopped() throws android.os.RemoteException;
    void onReset() throws android.os.RemoteException;
    void onRelease() throws android.os.RemoteException;
    /**
     * Width and height cross as two ints in that order, and onTransact reads them back in the same
     * order.
     */
    void onSubtitleChanged(final int bitmapWidth, final int bitmapHeight)
            throws android.os.RemoteException;
    void onModeChanged(int newMode) throws RemoteException;

    public static abstract class DtvServiceObserverStub extends Binder implements
            DtvServiceObserver {
        /**
         * Token that the proxy writes first and that each case in onTransact checks with
         * enforceInterface; a parcel with a different token is refused with a SecurityException.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IDtvServiceObserver";
        /**
         * onTransact selects the method by these values, so every sender and receiver must use the
         * same numbering; each code is unique.
         */
        static final int TRANSACTION_onStarted = (1);
        static final int TRANSACTION_onChannelInfoChanged = (2);
        static final int TRANSACTION_onSignalChanged = (3);
        static final int TRANSACTION_onSourceChanged = (4);
        static final int TRANSACTION_onStopped = (5);
        static final int TRANSACTION_onReset = (6);
        static final int TRANSACTION_onRelease = (7);
        static final int TRANSACTION_onPositionChanged = (8);
        static final int TRANSACTION_onSubtitleChanged = (9);
        static final int TRANSACTION_onModeChanged = (10);


        public DtvServiceObserverStub() {

        }

        /**
         * Returns null for a null binder, the local observer when the binder reports one under
         * DESCRIPTOR, and otherwise a proxy that forwards each call one-way.
         */
        public static DtvServiceObserver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof DtvServiceObserver))) {
                return ((DtvServiceObserver) iin);
            }

            return new DtvServiceObserverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            // The stub acts as its own binder, so passing it to the DTV service lets that side
            // call into this object's onTransact.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // No case writes to reply, because every call arrives one-way without a reply parcel.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStarted: {
                    data.enforceInterface(DESCRIPTOR);
                    onStarted();
                    return true;
                }
                case TRANSACTION_onStopped: {
                    data.enforceInterface(DESCRIPTOR);
                    onStopped();
                    return true;
                }
                case TRANSACTION_onReset: {
                    data.enforceInterface(DESCRIPTOR);
                    onReset();
                    return true;
                }
                case TRANSACTION_onRelease: {
                    data.enforceInterface(DESCRIPTOR);
                    onRelease();
                    return true;
                }
                case TRANSACTION_onChannelInfoChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    DtvChannelInfo tempLcn;
                    // A nonzero marker means a DtvChannelInfo follows. For example, a proxy call
                    // with null leaves just the token and 0 in the parcel, and
                    // onChannelInfoChanged receives null.
                    if ((0 != data.readInt())) {
                        tempLcn = DtvChannelInfo.CREATOR.createFromParcel(data);
                    } else {
                        tempLcn = null;
                    }
                    this.onChannelInfoChanged(tempLcn);
                    return true;
                }
                case TRANSACTION_onSignalChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Arguments are evaluated left to right, so the first readInt is inSync and
                    // the second is strength, as the proxy wrote them.
                    onSignalChanged(data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_onSourceChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onSourceChanged(data.readInt());
                    return true;
                }
                case TRANSACTION_onPositionChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onPositionChanged(data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_onSubtitleChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the bitmap width first, then the height, matching the proxy's write
                    // order.
                    onSubtitleChanged(data.readInt(), data.readInt());
                    return true;
                }
                case TRANSACTION_onModeChanged: {
                    data.enforceInterface(DESCRIPTOR);
                    onModeChanged(data.readInt());
                    return true;
                }
            }
            // Codes not handled above go to Binder's default handling, which returns false for
            // codes it does not recognise.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Sends each DTV observer call to a binder in another process by packing its arguments
         * into a parcel.
         */
        private static class DtvServiceObserverProxy implements DtvServiceObserver {
            /**
             * The receiving observer's binder; every call goes through it, and asBinder returns
             * it.
             */
            private IBinder mRemote;

            DtvServiceObserverProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onStarted() throws android.os.RemoteException {
                // The pooled parcel is recycled in finally, so it is returned even if transact
                // throws.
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
            public void onChannelInfoChanged(DtvChannelInfo info) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the channel info, or 0 alone for null; onTransact reads
                    // this marker before deciding whether to unpack a DtvChannelInfo.
                    if ((info != null)) {
                        data.writeInt(1);
                        info.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_onChannelInfoChanged, data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onSignalChanged(int inSync, int strength) throws android.os.RemoteException {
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
            public void onSourceChanged(int source) throws android.os.RemoteException {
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
            public void onStopped() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onStopped, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onReset() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onReset, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onRelease() throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_onRelease, data, null, android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onPositionChanged(int x, int y) throws android.os.RemoteException {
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

            @Override
            public void onSubtitleChanged(int bitmapWidth, int bitmapHeight) throws android.os.RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(bitmapWidth);
                    data.writeInt(bitmapHeight);
                    mRemote.transact(TRANSACTION_onSubtitleChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }

            @Override
            public void onModeChanged(int newMode) throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A single int, read back by onTransact's one readInt for this code.
                    data.writeInt(newMode);
                    mRemote.transact(TRANSACTION_onModeChanged, data, null,
                            IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
