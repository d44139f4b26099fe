package com.fenmevik.tv.internal;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.ConnectionListener;
import com.fenmevik.tv.service.ConfigurationRemoteService;
import com.fenmevik.tv.service.ConfigurationServiceObserver;

import java.util.ArrayList;

/**
 * Base class for service clients. It binds services by name, and it tells registered
 * ConnectionListeners when the subclass reports ready or a service drops.
 */
public abstract class ServiceClient {

    /**
     * Typical logging tag.
     */
    private static final String logTag = ServiceClient.class.getSimpleName();

    /**
     * Logging flag.
     */
    private static boolean debugLogging = false;

    protected Context context;

    /**
     * Store a list of listeners for this service.
     */
    private final ArrayList<ConnectionListener> listeners = new ArrayList<ConnectionListener>();

    /**
     * Store a list of bindService connections. A connection is added to the list when
     * bindService succeeds.
     */
    private ArrayList<ServiceConnection> pendingConnections = new ArrayList<ServiceConnection>();

    /**
     * protected c-tor. This should never be called directly, only via derived class.
     */
    protected ServiceClient() {
        // This always throws, so every subclass must call the Context constructor.
        throw new IllegalStateException(
                "Cannot instantiate using the default c-tor, use the parametrized one instead!");
    }

    /**
     * Parametrized c-tor.
     * 
     * @param context
     *            The Context of the service.
     */
    protected ServiceClient(Context context) {
        this.context = context;
    }

    /**
     * Bind a service with a package and class name.
     * 
     * @param connection
     * @param packageName
     * @param className
     * 
     * @return True if the binding succeeded, otherwise false.
     */
    protected boolean bindServiceByName(ServiceConnection connection, String packageName,
            String className) {
        boolean result = false;
        Intent intent = new Intent();
        intent.setClassName(packageName, className);
        // BIND_AUTO_CREATE starts the service if it is not running. The bind is made for the
        // current process's user.
        result = context.bindServiceAsUser(intent, connection,
                Context.BIND_AUTO_CREATE | Context.BIND_ADJUST_WITH_ACTIVITY,
                android.os.Process.myUserHandle());
        // Only successful binds are recorded. A failed bind leaves nothing in pendingConnections.
        if (result) {
            synchronized (pendingConnections) {
                pendingConnections.add(connection);
            }
        }
        return result;
    }

    /**
     * Abstract method for our derived class to implement and get final say on whether or not this
     * service and all it's dependencies are prepared to be used.
     * 
     * <pre>
     * protected boolean isReady() {
     *     return service != null;
     * }
     * </pre>
     * 
     * @return True if the service is considered loaded and ready to use, otherwise false.
     */
    protected abstract boolean isReady();

    /**
     * Subclasses should call notifyServiceBound once initialization is complete. If the service
     * is ready, this method will invoke a call to the onConnected method of all connection
     * listeners.
     */
    protected void notifyServiceBound() {
        // Callers may invoke this many times, for example per connection and per configuration
        // change. Listeners can therefore get onConnected more than once.
        if (isReady()) {
            // notify connected listeners, if any exist
            synchronized (listeners) {
                if (debugLogging) {
                    Log.d(logTag, "onServiceBound: notifying " + listeners.size() + " listeners");
                }
                if (listeners.size() != 0) {
                    // This iterates over a copy, so a listener that adds or removes listeners
                    // during its callback does not disturb the loop.
                    for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
                        if (debugLogging) {
                            Log.d(logTag, "onServiceBound: notifying " + listener);
                        }

                        // Throwable is caught so that one failing listener does not stop the rest
                        // from being notified.
                        try {
                            listener.onConnected();
                        } catch (Throwable t) {
                            Log.e(logTag,
                                    "onServiceBound: error occured during onServiceAvailable notification.",
                                    t);
                        }
                    }
                }
            }
        }
    }

    /**
     * Subclasses should call notifyServiceUnbound once teardown is complete. This method will
     * invoke a call to the onDisconnected method of all connection listeners.
     */
    protected void notifyServiceUnbound() {
        // notify disconnected listeners, if any exist
        synchronized (listeners) {
            // Unlike the bound path, there is no readiness check. Every call notifies all
            // listeners.
            if (debugLogging) {
                Log.d(logTag, "onServiceUnbound: notifying " + listeners.size() + " listeners");
            }
            if (listeners.size() != 0) {
                for (ConnectionListener listener : new ArrayList<ConnectionListener>(listeners)) {
                    if (debugLogging) {
                        Log.d(logTag, "onServiceBound: onServiceUnbound " + listener);
                    }

                    try {
                        listener.onDisconnected();
                    } catch (Throwable t) {
                        Log.e(logTag,
                                "onServiceUnbound: error occured during onServiceUnavailable notification.",
                                t);
                    }
                }
            }
        }
    }

    /**
     * <p>
     * Checks that a service interface is bound.
     * </p>
     * 
     * @param serviceRemote
     *            The service remote to check.
     * 
     * @throws RemoteException
     * 
     * @return True if the service is bound, otherwise false.
     */
    protected boolean checkServiceBound(IInterface serviceRemote) throws RemoteException {
        // A null remote always fails the check. A ConfigurationRemoteService must also report
        // isActive, and that remote call can throw RemoteException to the caller.
        boolean result = false;

        // If Service is null, then we have nothing to check!
        if (serviceRemote != null) {
            result = true;
        }

        // Check any additional service state as required
        if (serviceRemote instanceof ConfigurationRemoteService) {
            result = result && ((ConfigurationRemoteService) serviceRemote).isActive();
        }

        if (debugLogging) {
            Log.d(logTag,
                    "checkServiceBound - " + (result ? "passed..." : ("failed! Cannot make call "
                            + "on null service.")));
        }

        return result;
    }

    /**
     * This class handles callbacks when the configuration options are loaded.
     * 
     */
    public class ConfigLoadedObserver extends ConfigurationServiceObserver.ConfigurationServiceObserverStub {
        @Override
        public void onConfigurationChanged() {
            // When configuration loading completes, the readiness check runs again. This may be
            // what finally releases onConnected.
            Log.d(logTag, "Loading of configuration options is complete - ready to use.");
            notifyServiceBound();
        }
    }
}
