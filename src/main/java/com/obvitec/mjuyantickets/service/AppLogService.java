/*
 * Uploads locally stored log files each time the service is started, then stops itself. A new
 * thread first sends every file in the common log directory through UploadUtil and deletes each
 * one whose upload returns true. It then walks the other log directory and hands mobile-status and
 * crash logs, picked by file name, to their own tasks on MyAsyncTask's thread pool. Both
 * directories are read fresh on each start, so files that failed to upload are tried again next
 * time.
 */
package com.obvitec.mjuyantickets.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;

import com.obvitec.mjuyantickets.bean.CrashLogBean;
import com.obvitec.mjuyantickets.bean.MobileLogBean;
import com.obvitec.mjuyantickets.custom.CrashLogTask;
import com.obvitec.mjuyantickets.custom.MobileLogTask;
import com.obvitec.mjuyantickets.custom.MyAsyncTask;
import com.obvitec.mjuyantickets.kit.AppConstants;
import com.obvitec.mjuyantickets.kit.ConfigProvider;
import com.obvitec.mjuyantickets.util.UploadUtil;

import java.io.File;

public class AppLogService extends Service {

    public static final String ACTION = "com.wpwzg.service.LogService";

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Gives the worker thread a Looper before the upload code and the tasks in
                // sendOtherLog are created on it.
                Looper.prepare();
                sendCommonLog();
                sendOtherLog();
                stopSelf();
            }
        }).start();
        // The work runs on the thread started above, so this returns at once without waiting for
        // the uploads.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    //发送普通日志
    private void sendCommonLog() {
        String logPath = AppConstants.COMMON_LOG_DIR;
        String apiUrl = ConfigProvider.getConfigUrl("applogupload");
        File file = new File(logPath);
        if (file.exists()) {
            File[] logs = file.listFiles();
            int length = logs.length;
            if (length > 0) {
                UploadUtil uploadUtil = UploadUtil.getInstance();
                for (int i = 0; i < length; i++) {
                    File logFile = logs[i];
                    String logName = logFile.getName();
                    // The path is built by plain concatenation, so COMMON_LOG_DIR must end with a
                    // separator: "logs/" and "a.log" give "logs/a.log".
                    String filePath = logPath + logName;
                    boolean result = uploadUtil.uploadLogFile(filePath, "logfile", apiUrl, null,null);
                    if (result){
                        logFile.delete();
                    }
                }
            }
        }
    }

    //发送其他类别的日志(手机状态日志,崩溃日志)
    private void sendOtherLog() {
        String otherLogPath = AppConstants.OTHER_LOG_DIR;
        File otherLogDir = new File(otherLogPath);
        if (otherLogDir.exists()) {
            File[] otherLogs = otherLogDir.listFiles();
            int otherLength = otherLogs.length;
            if (otherLength > 0) {
                for (int i = 0; i < otherLength; i++) {
                    File logFile = otherLogs[i];
                    String logName = logFile.getName();
                    // Mobile is tested first, so a name containing both markers goes to
                    // MobileLogTask; names with neither are left in place, and load receives only
                    // the file name, not its full path.
                    if (logName.contains(AppConstants.LOG_NAME_MOBILE)){
                        MobileLogBean mobileLogBean = MobileLogBean.load(logName);
                        MobileLogTask mobileLogTask = new MobileLogTask(mobileLogBean);
                        mobileLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                    }else if (logName.contains(AppConstants.LOG_NAME_CRASH)){
                        CrashLogBean crashLogBean = CrashLogBean.load(logName);
                        CrashLogTask crashLogTask = new CrashLogTask(crashLogBean);
                        crashLogTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            }
        }
    }
}
