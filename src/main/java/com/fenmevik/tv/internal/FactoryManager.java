/*
 * Connects a client to five remote TV services and decides when they are usable together. The
 * constructor starts the five bindings one after another; each connection callback stores its
 * proxy and calls notifyServiceBound, which asks isReady whether every proxy is present and the
 * configuration service reports itself active. Because that service may become active only after
 * all five have connected, an observer registered on it re-runs the same check when its
 * configuration changes. A disconnect of any service notifies listeners with onDisconnected and
 * then clears that proxy.
 */
package com.fenmevik.tv.internal;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.fenmevik.tv.service.AtvRemoteService;
import com.fenmevik.tv.service.ConfigurationRemoteService;
import com.fenmevik.tv.service.ConfigurationServiceObserver;
import com.fenmevik.tv.service.FactoryRemoteService;
import com.fenmevik.tv.service.IDtvRemoteService;
import com.fenmevik.tv.service.SourceRemoteService;

/**
 * Binds five remote services from com.fenmevik.tv.service. Listeners get onConnected only once all
 * five are connected and the configuration service reports itself active.
 */
public class FactoryManager extends ServiceClient {
    
    /**
     * Typical logging tag.
     */
    private static final String logTag = FactoryManager.class.getSimpleName();
    
    /**
     * Flag for debug logging. If true, additional logging (LogCat) will be logged.
     */
    private static boolean debugLogging = false;

    private static final String[] excludedPackages = new String [] {
        "com.android.settings",
        "com.android.providers.settings",
        "com.android.browser",
        "com.android.gallery3d",
        "com.android.music",
        "com.fenmevik.tv.vod",
        "com.fenmevik.tv.appcenter",
        "com.zalmevik.service.ad",
    };

    private static final String[] systemPackages = new String [] {
        "android",
        "com.fenmevik.tv.livetv",
        "com.fenmevik.tv.service",
        "com.fenmevik.tv.resources",
        "com.fenmevik.tv.fte",
        "com.android.provision",
    };

    /**
     * Store an instance of the <b>FactoryManager</b>.
     */
    private static FactoryManager instance = null;
    
    /**
     * Store an instance of the <b>ConfigurationRemoteService</b>.
     */
    private ConfigurationRemoteService configService;
    
    /**
     * Store an instance of the <b>FactoryRemoteService</b>.
     */
    private FactoryRemoteService factoryService;
    
    /**
     * Store an instance of the <b>SourceRemoteService</b>.
     */
    private SourceRemoteService sourceService;
    
    /**
     * Store an instance of the <b>DtvRemoteService</b>.
     */
    private IDtvRemoteService dtvService;
    
    /**
     * Store an instance of the <b>AtvRemoteService</b>.
     */
    private AtvRemoteService atvService;
    
    /**
     * The configuration service observer.
     */
    private ConfigurationServiceObserver configObserver;

    /**
     * <p>
     * Constructs a instance of the <b>FactoryManager</b> class.
     * </p>
     * 
     * @param context
     *            The application context.
     */
    public FactoryManager(Context context) {
        // The context stored by the superclass is the one bindServiceByName binds through, so it
        // must be set before the first binding below.
        super(context);

        // Unlike the other four connections, this one also registers an observer, because isActive
        // may still be false when the last service connects and nothing else would trigger a later
        // readiness check.
        ServiceConnection configConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FactoryManager.this.configService = ConfigurationRemoteService.ConfigurationRemoteServiceStub.asInterface(service);
                if (debugLogging) {
                    Log.d(logTag, "onServiceConnected... remote service: " + FactoryManager.this.configService);
                }
                // A fresh observer is made on every connect, and its onConfigurationChanged calls
                // notifyServiceBound, so readiness is checked again whenever the configuration
                // service reports a change.
                configObserver = new ConfigLoadedObserver();
                try {
                    if (configService != null) {
                        configService.registerObserver(configObserver);
                        if (debugLogging) {
                            Log.d(logTag, "RegisterObserver Finished.....");
                        }
                    }
                } catch (RemoteException ex) {
                    // A failed registration is only logged; notifyServiceBound still runs below,
                    // so listeners are told if the service is already active, but no observer
                    // callback will re-check readiness later.
                    Log.e(logTag, "registerObserver failed!:", ex);
                }
                notifyServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Listeners hear onDisconnected before the proxy is cleared, so during their
                // callback the field still holds the old proxy; any single disconnect notifies
                // them regardless of the other services' state.
                notifyServiceUnbound();
                if (debugLogging) {
                    Log.d(logTag, "onServiceDisconnected... remote service: " + FactoryManager.this.configService);
                }
                // Clearing the field after notifying makes isReady report false on every later
                // check until this service connects again.
                FactoryManager.this.configService = null;
            }
        };

        // A failed bind is only logged and the connection is not recorded in pendingConnections;
        // while this proxy is null isReady returns false, so listeners get no onConnected.
        if (!bindServiceByName(configConnect, "com.fenmevik.tv.service", "com.fenmevik.tv.service.ConfigurationService")) {
            Log.e(logTag, "ConfigurationService binding FAILED.");
        }

        ServiceConnection factoryConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FactoryManager.this.factoryService = FactoryRemoteService.FactoryRemoteStub.asInterface(service);
                if (debugLogging) {
                    Log.d(logTag, "onServiceConnected... remote service: " + FactoryManager.this.factoryService);
                }
                // Each of the five connections ends the same way, so whichever connects last while
                // the configuration service is active fires onConnected; later reconnects and
                // configuration changes fire it again each time the check passes.
                notifyServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                notifyServiceUnbound();
                if (debugLogging) {
                    Log.d(logTag, "onServiceDisconnected... remote service: " + FactoryManager.this.factoryService);
                }
                FactoryManager.this.factoryService = null;
            }
        };

        if (!bindServiceByName(factoryConnect, "com.fenmevik.tv.service", "com.fenmevik.tv.service.FactoryService")) {
            Log.e(logTag, "FactoryService binding FAILED.");
        }
        ServiceConnection sourceConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FactoryManager.this.sourceService = SourceRemoteService.Stub.asInterface(service);
                if (debugLogging) {
                    Log.d(logTag, "onServiceConnected... remote service: " + FactoryManager.this.sourceService);
                }
                notifyServiceBound();
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                notifyServiceUnbound();
                if (debugLogging) {
                    Log.d(logTag, "onServiceDisconnected... remote service: " + FactoryManager.this.sourceService);
                }
                FactoryManager.this.sourceService = null;
            }
        };
        
        if (!bindServiceByName(sourceConnect, "com.fenmevik.tv.service", "com.fenmevik.tv.service.SourceService")) {
            Log.e(logTag, "SourceService binding FAILED.");
        }
        
        ServiceConnection dtvConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FactoryManager.this.dtvService = IDtvRemoteService.Stub.asInterface(service);
                if (debugLogging) {
                    Log.d(logTag, "onServiceConnected... remote service: " + FactoryManager.this.dtvService);
                }
                notifyServiceBound();
            }
            
            @Override
            public void onServiceDisconnected(ComponentName name) {
                notifyServiceUnbound();
                if (debugLogging) {
                    Log.d(logTag, "onServiceDisconnected... remote service: " + FactoryManager.this.dtvService);
                }
                FactoryManager.this.dtvService = null;
            }
        };

        if (!bindServiceByName(dtvConnect, "com.fenmevik.tv.service", "com.fenmevik.tv.service.DtvService")) {
            Log.e(logTag, "DtvService binding FAILED.");
        }
        
        ServiceConnection atvConnect = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                FactoryManager.this.atvService = AtvRemoteService.AtvRemoteServiceStub.asInterface(service);
                if (debugLogging) {
                    Log.d(logTag, "onServiceConnected... remote service: " + FactoryManager.this.atvService);
                }
                notifyServiceBound();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                notifyServiceUnbound();
                if (debugLogging) {
                    Log.d(logTag, "onServiceDisconnected... remote service: " + FactoryManager.this.atvService);
                }
                FactoryManager.this.atvService = null;
            }
        };

        if (!bindServiceByName(atvConnect, "com.fenmevik.tv.service", "com.fenmevik.tv.service.AtvService")) {
            Log.e(logTag, "AtvService binding FAILED.");
        }

    }
    
    /**
     * <p>
     * Determines whether or not this instance of the service is ready to be used.
     * </p>
     * 
     * @return True if the service is ready to go. Otherwise, false is returned.
     */
    @Override
    protected boolean isReady() {
        boolean isReady = false;
        boolean isConfigBound = false;
        try {
            // checkServiceBound needs a non-null proxy and, for the configuration service, a true
            // result from its remote isActive call; a RemoteException from that call is logged and
            // leaves the result false.
            isConfigBound = checkServiceBound(configService);
        } catch (RemoteException e) {
            Log.e(logTag, "Exception occured checking ConfigurationRemoteService binding", e);
        }
        
        // The other four services are checked only for a non-null proxy, with no remote call; for
        // example all five connected but isActive false gives false until the observer callback
        // checks again.
        isReady = (isConfigBound
                    && factoryService != null
                    && sourceService != null
                    && dtvService != null
                    && atvService != null);
        
        return isReady;
    }
}
