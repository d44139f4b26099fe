/*
 * Lets a configuration service tell its registered clients that the configuration changed, through
 * a single one-way Binder call with no arguments. The proxy sends only the interface token under
 * TRANSACTION_onConfigurationChanged. The stub's onTransact checks that token and calls
 * onConfigurationChanged on the subclass.
 */
package com.fenmevik.tv.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface ConfigurationServiceObserver  extends IInterface {
    /**
     * Called when the configuration changes
     */
    void onConfigurationChanged() throws RemoteException;


    public static abstract class ConfigurationServiceObserverStub extends Binder implements
            ConfigurationServiceObserver {

        private static final String DESCRIPTOR = "com.fenmevik.tv.service.IConfigurationServiceObserver";
        static final int TRANSACTION_onConfigurationChanged = (1);

        public ConfigurationServiceObserverStub() {
            // attachInterface registers this object under DESCRIPTOR. queryLocalInterface on it
            // then returns the object itself, so asInterface in the same process hands back this
            // object rather than a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ConfigurationServiceObserver asInterface(IBinder obj) {
            if ((obj == null)) {
                return null;
            }
            // For a binder from another process this yields null, and a proxy is built instead.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof ConfigurationServiceObserver))) {
                return ((ConfigurationServiceObserver) iin);
            }

            return new ConfigurationServiceObserverProxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onConfigurationChanged: {
                    // Nothing is written to reply, since the proxy sends this call one-way.
                    data.enforceInterface(DESCRIPTOR);
                    onConfigurationChanged();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class ConfigurationServiceObserverProxy implements
                ConfigurationServiceObserver {
            private IBinder mRemote;

            ConfigurationServiceObserverProxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void onConfigurationChanged() throws RemoteException {
                Parcel data = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // FLAG_ONEWAY lets the sending service return at once instead of waiting on
                    // the client, and no reply parcel is needed.
                    mRemote.transact(TRANSACTION_onConfigurationChanged, data, null,
                            android.os.IBinder.FLAG_ONEWAY);
                } finally {
                    data.recycle();
                }
            }
        }
    }
}
