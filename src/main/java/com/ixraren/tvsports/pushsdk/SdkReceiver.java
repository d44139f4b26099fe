/*
 * Reacts to boot, connectivity, unlock, keep-alive and package-removal broadcasts. It may first
 * kill its own app processes. In the switch, a boot falls through into the network check and then
 * into the service check, where the service is either passed to the start handler or started after
 * a one-minute delay. After the switch, data-sync and package-removal broadcasts are forwarded to
 * the sync handler as fresh intents. Boot handling saves one start record per day and device mark
 * and can schedule a relaunch five minutes after boot.
 */
package com.ixraren.tvsports.pushsdk;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.ixraren.protocols.utils.LogUtils;
import com.ixraren.tvsports.activity.PerActivity;
import com.ixraren.tvsports.bip.BipLogger;
import com.ixraren.tvsports.statistics.SAHelper;
import com.ixraren.tvsports.statistics.StartRecord;
import com.ixraren.tvsports.common.CommonApplication;
import com.ixraren.tvsports.common.TaskRunner;
import com.ixraren.tvsports.common.utils.LogUtils2;
import com.ixraren.tvsports.common.utils.ActivityUtil;
import com.ixraren.tvsports.common.utils.DeviceUtils;
import com.ixraren.tvsports.common.utils.DateUtils;
import com.ixraren.tvsports.common.utils.FileUtils;
import com.ixraren.tvsports.pushsdk.util.ServiceUtil;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * 开机及网络广播监听
 */
public class SdkReceiver extends BroadcastReceiver {

    private static final String TAG = SdkReceiver.class.getSimpleName();

    @Override
    public void onReceive(final Context context, Intent intent) {

        // When keepAlive is false and mAppCount is 0, every running process whose name contains
        // the package string is killed. If that includes the current process, the rest of
        // onReceive does not run.
        if (!CommonApplication.keepAlive && CommonApplication.mAppCount == 0) {
            LogUtils.d(TAG, "不需要保活，在后台，自动关闭");
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo processInfo : processes) {
                if (processInfo.processName.contains("com.ixraren.tvsports")) {
                    LogUtils.d(TAG, "kill process:" + processInfo.processName);
                    try {
                        android.os.Process.killProcess(processInfo.pid);
                    } catch (Exception e) {
                        ThrowableExtension.printStackTrace(e);
                    }

                }
            }
        }

        LogUtils2.d(TAG, "onReceive [action: " + intent.getAction() + "]");
        String action = intent.getAction();
        if (action != null) {
            switch (action) {
                // There is no break, so after handleBootStart control falls into the connectivity
                // case and then into the service check.
                case Intent.ACTION_BOOT_COMPLETED:
                    handleBootStart(context);
                // This case also has no break, so a connectivity change reaches the service check
                // whatever the network state.
                case ConnectivityManager.CONNECTIVITY_ACTION:
                    if (com.ixraren.tvsports.pushsdk.util.NetworkUtil.isConnected(context)) {
                        LogUtils2.d(TAG, "....NetworkConnected....");
                        ServiceUtil.onNetworkConnected();
                    } else {
                        LogUtils2.d(TAG, "Network is unavailable");
                    }
                case Intent.ACTION_USER_PRESENT:
                case "com.ixraren.pushmsgsdk.KEEP_ALIVE":
                case "android.intent.action.PACKAGE_REMOVED":
                    // Reached by all five actions in this switch. A running service is handed to
                    // the start handler instead of being started again.
                    if (ServiceUtil.isServiceRunning(context)) {
                        LogUtils2.d(TAG, "service has started");
                        com.ixraren.tvsports.pushsdk.core.ServiceStartHandler.handle(context);
                    } else {
                        try {
                            // Any exception from scheduling the delayed start is swallowed, so the
                            // broadcast still reaches the sync branches below.
                            startServiceDelayed(context); //延迟启动push.sdk
                        } catch (Exception e) {

                        }
                    }
            }
            // Checked after the switch, so a PACKAGE_REMOVED broadcast runs both the service check
            // above and the removal branch below.
            if ("com.ixraren.tvsports.SYNC_DATA".equals(action)) {
                // Only the four listed extras are copied; everything else on the incoming intent
                // is dropped.
                Intent data = new Intent();
                data.putExtra("mean", intent.getStringExtra("mean"));
                data.putExtra("packageName", intent.getStringExtra("packageName"));
                data.putExtra("appFlag", intent.getStringExtra("appFlag"));
                data.putExtra("push_apps", intent.getSerializableExtra("push_apps"));
                com.ixraren.tvsports.pushsdk.sync.SyncDataHandler.handle(context, data);
            } else if ("android.intent.action.PACKAGE_REMOVED".equals(action)) {
                Intent data = new Intent();
                // For a package broadcast the data URI has the form package:<name>, so the
                // scheme-specific part is the package name.
                data.putExtra("packageName", intent.getData().getSchemeSpecificPart());
                data.putExtra("mean", "removePackage");
                com.ixraren.tvsports.pushsdk.sync.SyncDataHandler.handle(context, data);
            }
        }
    }

    private void handleBootStart(Context context) {
        // The file holds the last saved start record, which is parsed back with Gson below.
        String path = context.getFilesDir() + File.separator + "lastAutoStartTemp";
        String record = FileUtils.readFile(path);
        // Records are compared by day, so a second boot on the same day with the same mark is not
        // reported again.
        String dateStr = DateUtils.format(new Date(), "yyyy-MM-dd");
        String phoneMark = ActivityUtil.getPhoneMark(context);
        //初始化QM
        CommonApplication.initQuestMobile();
        // An empty or missing record means no start has been saved yet, so this boot takes the
        // reporting path.
        if (TextUtils.isEmpty(record)) {
            // For this one channel value the relaunch alarm is skipped, while reporting still goes
            // ahead.
            if (!"230096".equals(DeviceUtils.getChannel(CommonApplication.mContext))) {
                scheduleRestartAlarm(context);
            }
            //BIP
            String currentProcessName = BipLogger.getCurrentProcessName(CommonApplication.mContext).toString();

            ApplicationInfo info = CommonApplication.mContext.getApplicationInfo();
            String mainProcessName = info.processName;
            LogUtils2.d(TAG, "curProcessName: " + currentProcessName);
            LogUtils2.d(TAG, "mainProcessName: " + mainProcessName);
            // Only the main process reports and saves. A boot handled in another process leaves
            // the file unchanged, so the next boot tries again.
            if (mainProcessName.equals(currentProcessName)) {
                BipLogger.reportStart("2");
                SAHelper.INSTANCE.onAppStart("3");
                //保存上传
                saveAutoStartRecord(dateStr, phoneMark, path);
            }
        } else {
            Gson gson = new Gson();
            // If the stored JSON lacks a date or a mark, that field is null and equals returns
            // false, so the boot counts as a new start.
            StartRecord temp = gson.fromJson(record, StartRecord.class);
            String date = temp.getDate();
            String mark = temp.getMark();
            // Reports when either the day or the device mark differs; the same day with a new mark
            // still counts as a new start.
            if (!dateStr.equals(date) || !phoneMark.equals(mark)) {
                if (!"230096".equals(DeviceUtils.getChannel(CommonApplication.mContext))) {
                    scheduleRestartAlarm(context);
                }
                //BIP
                String currentProcessName = BipLogger.getCurrentProcessName(CommonApplication.mContext).toString();

                ApplicationInfo info = CommonApplication.mContext.getApplicationInfo();
                String mainProcessName = info.processName;
                LogUtils2.d(TAG, "curProcessName: " + currentProcessName);
                LogUtils2.d(TAG, "mainProcessName: " + mainProcessName);
                if (mainProcessName.equals(currentProcessName)) {
                    BipLogger.reportStart("2");
                    SAHelper.INSTANCE.onAppStart("3");
                    //保存并上传start
                    saveAutoStartRecord(dateStr, phoneMark, path);
                }
            }
        }
    }

    /**
     * 保存开机标记
     */
    private void saveAutoStartRecord(String date, String mark, String path) {
        // Overwrites the previous record, so only the latest date and mark are compared on the
        // next boot.
        StartRecord key = new StartRecord(date, mark);
        FileUtils.writeFile(key.toString(), path);
    }

    /**
     * 开机5分钟后启动应用
     */
    private void scheduleRestartAlarm(Context context) {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent in = new Intent(context, PerActivity.class);
        in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_ONE_SHOT, so this pending intent can be sent only once.
        PendingIntent alarmIntent = PendingIntent.getActivity(context, 0, in, PendingIntent.FLAG_ONE_SHOT);
        // setExact exists from API 19; on earlier versions set already fires at the exact time.
        if (android.os.Build.VERSION.SDK_INT >= 19) {
            // ELAPSED_REALTIME counts from boot, so 5*60*1000 = 300000 ms means five minutes after
            // boot, not five minutes from now. If that moment has already passed, the alarm fires
            // at once, and since this is not a wakeup type it waits until the device is awake.
            alarmMgr.setExact(AlarmManager.ELAPSED_REALTIME, 5 * 60 * 1000L,
                    alarmIntent);
        } else {
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME, 5 * 60 * 1000L, alarmIntent);
        }
    }


    private void startServiceDelayed(final Context context) {
        LogUtils2.d(TAG, "startService");
        // Runs on TaskRunner's executor, so the sleep below does not block onReceive; the
        // receiver's Context is captured for the later start.
        TaskRunner.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Waits 60000 ms. If interrupted, the thread logs the interruption and starts
                    // the service immediately.
                    Thread.sleep(1 * 60 * 1000);
                } catch (InterruptedException e) {
                    ThrowableExtension.printStackTrace(e);
                }

                try {
                    LogUtils2.d(TAG, "sleep--after--startService");
                    Intent intent = new Intent(context, com.ixraren.tvsports.pushsdk.SdkMainService.class);
                    // The class set in the constructor already selects the target, so the action
                    // is carried along without choosing the service.
                    intent.setAction("com.zalnera.androidxl.SdkMainService");
                    // Any Throwable from starting the service is caught and only printed.
                    context.startService(intent);
                } catch (Throwable e) {
                    ThrowableExtension.printStackTrace(e);
                }
            }
        });
    }

}
