/*
 * Keeps the current address list in memory and answers lookups by service type, falling back to
 * the type string itself when nothing matches. Nothing loads until clear posts a local load on the
 * manager's own handler thread. The local load reads the saved file. It schedules a server refresh
 * one day later, or fetches right away when the file is missing or yields nothing. Server fetches
 * reschedule themselves a day later on success and back off on failure. Each loaded list is passed
 * through FileUtils.decrypt before use.
 */
package com.ju.lib.datacommunication.network.http.crypto;

import android.os.Handler;
import android.os.HandlerThread;

import com.ju.lib.datacommunication.network.http.log.HttpLogger;

import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class DynamicAddressManager implements Store {
    private static final String TAG = DynamicAddressManager.class.getSimpleName();

    private static DynamicAddressManager instance;

    private HandlerThread handlerThread;

    private Handler handler;

    private AddressStore addressStore;

    private AddressResponse addressResponse;

    /**
     * Multiplier for the failure backoff. It grows by one per failed fetch up to 480 and is not
     * reset after a success.
     */
    private int retryCount = 1;

    /**
     * The arguments matter only on the first call; later calls return the existing manager
     * unchanged.
     */
    public static final DynamicAddressManager getInstance(String saveFilePath, String appVersion, String deviceId) {
        if (instance == null) {
            synchronized (DynamicAddressManager.class) {
                if (instance == null) {
                    instance = new DynamicAddressManager(saveFilePath, appVersion, deviceId);
                }
            }
        }
        return instance;
    }

    public DynamicAddressManager(String saveFilePath, String appVersion, String deviceId) {
        addressStore = new AddressStore(saveFilePath, appVersion, deviceId);
        handlerThread = new HandlerThread("DnamicAddress");
        handlerThread.start();
        initHandler();
    }

    private void initHandler() {
        this.handler = new Handler(handlerThread.getLooper());
    }

    @Override
    public void clear() {
        postTask(localLoadTask, 0);
    }

    /**
     * Returns the list of the first service whose type equals applicationType. A missing response,
     * no match, a null or empty list, or any exception gives a one-element list holding
     * applicationType, e.g. ["api"] for "api". A match returns the manager's own list object, not
     * a copy.
     */
    public List<String> getAddresses(String applicationType) {
        List<String> addressList = new ArrayList<>();
        try {
            if ((addressResponse == null) || (addressResponse.appServiceList == null)) {
                addressList.add(applicationType);
            } else {
                for (AddressInfo info : addressResponse.appServiceList) {
                    if (applicationType.equals(info.addressType)) {
                        if (info.addressList == null || info.addressList.isEmpty()) {
                            HttpLogger.info(TAG, "address found null:" + applicationType);
                            addressList.add(applicationType);
                        } else {
                            addressList = info.addressList;
                            HttpLogger.info(TAG, "get address sucess:" + addressList.toString());
                        }
                        return addressList;
                    }
                }
                addressList.add(applicationType);
            }
            HttpLogger.info(TAG, "no address found:" + addressList.toString());
        } catch (Exception e) {
            HttpLogger.info(TAG, "get address fail:" + e.toString());
            addressList = new ArrayList<>();
            addressList.add(applicationType);
        }
        return addressList;
    }

    @Override
    public String read(String applicationType) {
        List<String> list = getAddresses(applicationType);
        if (list == null || list.isEmpty()) {
            return applicationType;
        } else {
            return list.get(new Random().nextInt(list.size()));
        }
    }

    /**
     * Removing the pending copy first keeps at most one scheduled run per task, so a new post
     * replaces the old schedule instead of adding to it.
     */
    private void postTask(Runnable task, long delay) {
        handler.removeCallbacks(task);
        handler.postDelayed(task, delay);
    }

    private Runnable localLoadTask = new Runnable() {

        @Override
        public void run() {
            try {
                HttpLogger.info(TAG, "get from local start:");
                AddressResponse tempResponse = addressStore.loadFromFile();
                if (tempResponse != null) {
                    addressResponse = tempResponse;
                    mapAddresses();
                    // A saved copy is used at once, and the server refresh is deferred by 86400000
                    // ms, which is one day.
                    postTask(remoteLoadTask, 86400000L);
                    HttpLogger.info(TAG, "doGetFromLocal mAddressResponse :" + addressResponse.toString());
                } else {
                    HttpLogger.info(TAG, "doGetFromLocal mAddressResponse is null");
                    postTask(remoteLoadTask, 0);
                }
            } catch (Exception e) {
                // Only a missing file triggers an immediate server fetch. Other read or parse
                // errors are logged and schedule nothing.
                if (e instanceof FileNotFoundException) {
                    postTask(remoteLoadTask, 0);
                }
                HttpLogger.info(TAG, "get from local fail:" + e.toString());
            }
        }
    };

    private Runnable remoteLoadTask = new Runnable() {
        @Override
        public void run() {
            try {
                HttpLogger.info(TAG, "get from remote start:");
                // "0" is sent when no domain version is known yet
                String domainV = "0";
                if (addressResponse != null && addressResponse.domainVersion != null && !"".equals(addressResponse.domainVersion)) {
                    domainV = addressResponse.domainVersion;
                }
                AddressResponse tempResponse = addressStore
                        .fetchFromServer(domainV);
                if (tempResponse != null && tempResponse.resultCode == 0) {
                    addressResponse = tempResponse;
                    mapAddresses();
                    postTask(remoteLoadTask, 86400000L);
                    HttpLogger.info(TAG, "doGetFromRemote mAddressResponse :" + addressResponse.toString());
                } else {
                    // The delay is retryCount times three minutes: 3 minutes after the first
                    // failure, 6 after the second. It reaches 480 × 180000 = 86400000 ms, one day,
                    // at the cap.
                    postTask(remoteLoadTask, retryCount * 3 * 60 * 1000);
                    if (480 > retryCount) {
                        retryCount++;
                    }
                }
            } catch (Exception e) {
                postTask(remoteLoadTask, retryCount * 3 * 60 * 1000);
                if (480 > retryCount) {
                    retryCount++;
                }
                HttpLogger.info(TAG, "get from remote fail:" + e.toString());
            }
        }
    };

    /**
     * Replaces each non-empty address list with its decrypted entries on the stored response.
     * AddressStore saves the response before this runs, so the file holds the undecrypted form and
     * each load decrypts it once.
     */
    private void mapAddresses() {
        for (AddressInfo addressInfo : addressResponse.appServiceList) {
            // addressList can be null
            if (addressInfo.addressList != null && !addressInfo.addressList.isEmpty()) {
                List<String> list = new ArrayList<>();
                for (String str : addressInfo.addressList) {
                    list.add(FileUtils.decrypt(str));
                }
                if (list != null && !list.isEmpty()) {
                    addressInfo.addressList = list;
                }
            }
        }
    }
}
