package com.fenmevik.data;

import android.content.Context;
import android.os.Handler;
import android.os.Process;
import android.text.format.DateUtils;

/**
 * Maintenance service to handle the size limit and best effort cleanup.
 */
public class StorageMaintenanceService {

    private static final String TAG = StorageMaintenanceService.class.getSimpleName();

    private final Context context;
    private final ThumbnailStore store;
    private final MaintenanceTask maintenanceTask = new MaintenanceTask();

    private volatile long maxBytes = 0L;
    private Handler handler;


    private class MaintenanceTask implements Runnable {

        @Override
        public void run() {
            // Set lower priority for this thread
            Process.setThreadPriority(Process.THREAD_PRIORITY_LOWEST);

            // Clears expired images
            ThumbnailEngine.pruneAll(context);

            // Best effort cleanup to keep storage within size-limit
            long available = store.getAvailableSpace();
            long total = store.getTotalSpace();
            // -- reduced desired cache size to maxBytes if it has been set,
            // or 25% of total capacity
            long desiredCacheSize = (maxBytes > 0) ? maxBytes : ((25 * total) / 100);
            ThumbnailEngine.applyQuota(context, available, desiredCacheSize);

            handler.postDelayed(maintenanceTask, DateUtils.HOUR_IN_MILLIS);
        }

    }

    public StorageMaintenanceService(Context context) {
        this.context = context;
        this.store = ThumbnailStore.getInstance(context);
    }

}
