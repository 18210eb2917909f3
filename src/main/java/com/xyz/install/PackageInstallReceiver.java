/*
 * Handles an installed package for its stored download task: cancels the task's notification,
 * deletes the downloaded file and notifies every InstallListener. When the package's preference
 * check passes, it also logs install state 4 once. onPackageAdded resolves the task from a
 * package-added intent and counts as a live install; notifyInstalledDelayed skips that lookup and
 * never starts the app.
 */
package com.xyz.install;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.xyz.SdkCore;
import com.xyz.helper.DownloadFiles;
import com.xyz.util.DisplayUtil;
import com.xyz.helper.StatusLogger;
import com.xyz.model.DownloadTask;
import com.xyz.model.Item;
import com.xyz.thread.TaskRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class PackageInstallReceiver {
    private static List listeners = new ArrayList();

    public static void onPackageAdded(Context context, Intent intent) {
        // Intent data reads "package:a.b"; dropping the prefix leaves "a.b" for the task lookup.
        String packageName = intent.getData().toString();
        packageName = packageName.substring("package:".length());
        DownloadTask task = SdkCore.store.findTaskByPackageName(packageName);
        // Packages with no stored task are ignored.
        if (task != null) {
            handleInstalled(context, task, InstallType.Type_RealTime);
        }
    }

    public static void notifyInstalledDelayed(Context context, DownloadTask task) {
        handleInstalled(context, task, InstallType.Type_Delay);
    }
    
    private static void handleInstalled(Context context, DownloadTask task, InstallType type) {
        ((NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(task.taskId);
        File file = DownloadFiles.getTaskFile(task);
        if(file.exists()) {
            file.delete();
        }

        Iterator l = listeners.iterator();
        while(l.hasNext()) {
            InstallListener listener = (InstallListener)l.next();
            listener.onInstalled(context, task);
        }

        // Proceeds when no preference key exists for the package, or when the app named by the
        // stored value is installed.
        if(!SdkCore.prefs.hasKey(task.packageName) || DisplayUtil.isInstalled(context, SdkCore.prefs.getKey(task.packageName))) {
            TaskRunner.execute(new SleepTask());
            
            // report state 4 once, only after state 3 was recorded
            String reported = SdkCore.store.getReportedStates(task.taskId);
            if(!TextUtils.isEmpty(reported)) {
                // Example: reported states containing 3 but not 4 log state 4 and mark it, so a
                // later call finds 4 and stops.
                if(!reported.contains("4")) {
                    if(reported.contains("3")) {
                    	// Delayed reports only log.
                    	if(type == InstallType.Type_RealTime) {
                    		DisplayUtil.startApp(context, task.packageName);
                    	}
                        
                        Item item = new Item();
                        item.tag = "" + task.taskId;
                        item.state = 4;
                        StatusLogger.log(item);
                        SdkCore.store.markReported(task.taskId, 4);
                    }
                }
            }
        }
    }

    public static void addListener(InstallListener l) {
        if(!listeners.contains(l)) {
            listeners.add(l);
        }

    }

    public static void removeListener(InstallListener l) {
        listeners.remove(l);
    }
}
