/*
 * Exposes a configuration service over Binder. Clients can check its readiness, read and write
 * typed ConfigValue entries, ask whether a configuration type is supported, and register
 * ConfigurationServiceObserver callbacks. The proxy in ConfigurationRemoteServiceStub sends every
 * call as a blocking transaction and reads a reply, unlike the one-way observer interfaces. The
 * stub's onTransact checks the interface token, unpacks the arguments, calls the abstract method a
 * subclass implements, then writes a no-exception header followed by any result. Both sides must
 * agree on the descriptor, the codes and the field order in both the request and the reply.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.fenmevik.tv.common.ConfigValue;

public interface ConfigurationRemoteService extends IInterface {

    public boolean isReady() throws RemoteException;
    public boolean isActive() throws RemoteException;
    public boolean isConnected() throws RemoteException;

    /**
     * value may be null; it crosses as a 0 marker and reaches the implementation as null. The
     * implementation's boolean comes back to the caller encoded as 1 or 0.
     */
    public boolean setValue(int configurationType, int key, ConfigValue value) throws RemoteException;
    /**
     * The caller receives null when the implementation returns null; in that case the reply
     * carries only a 0 marker after the exception header.
     */
    public ConfigValue getValue(int configurationType, int key, int subKey) throws RemoteException;

    public boolean isSupported(int type) throws RemoteException;

    /**
     * The observer crosses as a binder. When it lives in another process, the service side
     * receives a proxy built by ConfigurationServiceObserverStub.asInterface, and its callbacks
     * travel back one-way.
     */
    public void registerObserver(ConfigurationServiceObserver observer) throws RemoteException;
    public void unregisterObserver(ConfigurationServiceObserver observer) throws RemoteException;

    public static abstract class ConfigurationRemoteServiceStub extends Binder
            implements ConfigurationRemoteService {
        /**
         * Interface token that the proxy writes first and that each case in onTransact checks with
         * enforceInterface before reading arguments.
         */
        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IConfigurationRemoteService";
        /**
         * onTransact and the proxy must use the same codes; each number selects exactly one
         * method.
         */
        static final int TRANSACTION_setValue = (1);
        static final int TRANSACTION_getValue = (2);
        static final int TRANSACTION_isSupported = (3);
        static final int TRANSACTION_isReady = (4);
        static final int TRANSACTION_isActive = (5);
        static final int TRANSACTION_isConnected = (6);
        static final int TRANSACTION_registerObserver = (7);
        static final int TRANSACTION_unregisterObserver = (8);

        public ConfigurationRemoteServiceStub() {

        }
        /**
         * Returns null for a null binder, the local service when the binder reports one under
         * DESCRIPTOR, and otherwise a proxy that makes blocking calls over the binder.
         */
        public static ConfigurationRemoteService asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }

            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConfigurationRemoteService))) {
                return ((ConfigurationRemoteService) iin);
            }

            return new ConfigurationRemoteServiceProxy(obj);
        }

        @Override
        public boolean onTransact (int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_setValue: {
                    data.enforceInterface(DESCRIPTOR);

                    int configurationType = data.readInt();
                    int key = data.readInt();
                    ConfigValue value = null;
                    // A nonzero marker means a ConfigValue follows in the parcel; otherwise value
                    // stays null.
                    if ((0 != data.readInt())) {
                        value = ConfigValue.CREATOR.createFromParcel(data);
                    }

                    boolean result = setValue(configurationType, key, value);
                    reply.writeNoException();
                    // Booleans travel as ints, 1 for true and 0 for false, and the proxy treats
                    // any nonzero int as true.
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getValue: {
                    data.enforceInterface(DESCRIPTOR);

                    final int configurationType = data.readInt();
                    final int key = data.readInt();
                    // The third int is passed to getValue as its subKey argument.
                    final int index = data.readInt();

                    ConfigValue result = getValue(configurationType, key, index);

                    reply.writeNoException();
                    if ((result != null)) {
                        reply.writeInt(1);
                        // PARCELABLE_WRITE_RETURN_VALUE marks this write as a method result rather
                        // than an argument.
                        result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
                case TRANSACTION_isSupported: {
                    data.enforceInterface(DESCRIPTOR);
                    int configurationType = data.readInt();
                    boolean result = this.isSupported(configurationType);
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isReady: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isReady();
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isActive: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isActive();
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_isConnected: {
                    data.enforceInterface(DESCRIPTOR);
                    boolean result = this.isConnected();
                    reply.writeNoException();
                    reply.writeInt(((result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_registerObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    // readStrongBinder can yield null when the client sent none, and asInterface
                    // then returns null, so registerObserver and unregisterObserver may receive
                    // null.
                    ConfigurationServiceObserver observer = ConfigurationServiceObserver.ConfigurationServiceObserverStub.asInterface(data.readStrongBinder());
                    this.registerObserver(observer);
                    // Needed even with no result, because the proxy's readException expects the
                    // header.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_unregisterObserver: {
                    data.enforceInterface(DESCRIPTOR);
                    ConfigurationServiceObserver observer = ConfigurationServiceObserver.ConfigurationServiceObserverStub.asInterface(data.readStrongBinder());
                    this.unregisterObserver(observer);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client side of the service: each call blocks until the service has replied, then decodes
         * the reply.
         */
        private static class ConfigurationRemoteServiceProxy implements ConfigurationRemoteService {
            private IBinder mRemote;

            ConfigurationRemoteServiceProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public boolean isReady() throws RemoteException {
                Parcel data = Parcel.obtain();
                // One parcel carries the request and the other receives the service's answer; both
                // are recycled in finally, even when transact or readException throws.
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags of 0 make this a blocking call, so transact returns only after the
                    // service has written its reply.
                    mRemote.transact(TRANSACTION_isReady, data, reply, 0);
                    // Rethrows an exception the service recorded in the reply header; otherwise
                    // steps past the header, so the next read is the result.
                    reply.readException();
                    // Any nonzero int counts as true; the stub writes only 1 or 0.
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isActive() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isActive, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isConnected() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_isConnected, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean setValue(int configurationType, int key, ConfigValue value) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(configurationType);
                    data.writeInt(key);
                    // Uses the same marker scheme the stub expects: 1 followed by the value, or 0
                    // alone for null.
                    if ((value != null)) {
                        data.writeInt(1);
                        value.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_setValue, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ConfigValue getValue(int type, int key, int index) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ConfigValue result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeInt(key);
                    data.writeInt(index);
                    mRemote.transact(TRANSACTION_getValue, data, reply, 0);
                    reply.readException();
                    // Reads the presence marker the stub wrote after the header. For example, a
                    // reply of header, 1 and a ConfigValue yields that value, while header and 0
                    // yields null.
                    if ((0 != reply.readInt())) {
                        result = ConfigValue.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public boolean isSupported(int configurationType) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(configurationType);
                    mRemote.transact(TRANSACTION_isSupported, data, reply, 0);
                    reply.readException();
                    result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public void registerObserver(ConfigurationServiceObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null observer is sent as a null binder rather than calling asBinder on it.
                    data.writeStrongBinder((((observer != null)) ? (observer.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_registerObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void unregisterObserver(ConfigurationServiceObserver observer) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeStrongBinder((((observer != null)) ? (observer.asBinder()) : (null)));
                    mRemote.transact(TRANSACTION_unregisterObserver, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
