/*
 * Runs one backup pass and then queues the next run, so the daily repeat comes from each run
 * scheduling the one after it. When the storage-write permission is granted, it copies .jpg and/or
 * .mp4 files listed from Constant.WP_PATH into both output folders. The IS_IMAGE and IS_VIDEO
 * preferences decide which types are copied. It then shows the notification that fits the Android
 * version. Whether or not the copy ran, while the scheduler preference is on it enqueues a
 * one-time request for the next stored hour and minute.
 */
package labs.pollux.wpstatus.Services;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.Models.ViewedStatusModel;

public class BackupWorker extends Worker {

    /**
     * This is set at the start of doWork and read by executeTask, so it must be assigned before
     * that call.
     */
    private AppPreferences mAppPreference;
    private String[] appPermissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    public BackupWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {

        mAppPreference = AppPreferences.getPrefs(getApplicationContext());
        // Without the write permission, the copy and the notification are skipped, but the next
        // run below is still scheduled.
        if(checkPermission()){
            executeTask();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Constant.showNotificationOreo(getApplicationContext());
            }else {
                Constant.showNotification(getApplicationContext());
            }
        }

        // This is read after the copy, so turning the scheduler off ends the chain once the
        // current run finishes.
        if (mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE)) {
            int hour = mAppPreference.getIntValue(Constant.SharedPreferencesStrings.HOUR);
            int minute = mAppPreference.getIntValue(Constant.SharedPreferencesStrings.MINUTE);
            Calendar currentTime = Calendar.getInstance();
            Calendar expectedTime = Calendar.getInstance();
            expectedTime.set(Calendar.HOUR_OF_DAY, hour);
            expectedTime.set(Calendar.MINUTE, minute);
            expectedTime.set(Calendar.SECOND, 0);

            // The rule is the same as at boot: a stored 22:00 checked at 22:00:05 is already in
            // the past, so it moves to the next day.
            if(expectedTime.before(currentTime)) {
                expectedTime.add(Calendar.HOUR_OF_DAY, 24);
            }
            long initialDelay = expectedTime.getTimeInMillis() - currentTime.getTimeInMillis();

            OneTimeWorkRequest backupRequest= new OneTimeWorkRequest.Builder(BackupWorker.class)
                    .setInitialDelay(initialDelay,TimeUnit.MILLISECONDS)
                    .addTag("POLLUX_STATUS_SAVER")
                    .build();

            // Nothing is cancelled here, unlike on the boot path; this request is only added to
            // the queue.
            WorkManager.getInstance().enqueue(backupRequest);
        }

        // Success is returned in every case, including when the permission was missing.
        return Result.success();
    }

    private void executeTask() {
        boolean isImage = mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.IS_IMAGE);
        boolean isVideo =mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.IS_VIDEO);
        Log.d("===========", "executeTask: "+isImage + ","+isVideo);

        // Both passes share one list and it is never cleared, so the video pass also sees the
        // image pass's entries; the .mp4 suffix test then passes over the .jpg ones.
        List<ViewedStatusModel> viewedStatusModels = new ArrayList<>();
        if(isImage){
            Utility.getDirContents(Constant.WP_PATH, viewedStatusModels);
            for(int i = 0; i< viewedStatusModels.size(); i++){
                String path = viewedStatusModels.get(i).getFilePath();
                if(viewedStatusModels.get(i).getFilePath().endsWith(".jpg")){
                    // The destination keeps only the text after the last '/', so /x/y/a.jpg is
                    // written as a.jpg under each output folder.
                    Utility.copyFile(getApplicationContext(), viewedStatusModels.get(i).getFilePath(),Constant.WP_OUTPUT_PATH+"/"+path.substring(path.lastIndexOf("/")+1));
                    //Business Whatsapp Copy
                    Utility.copyFile(getApplicationContext(), viewedStatusModels.get(i).getFilePath(),Constant.WP_BUSINESS_OUTPUT_PATH+"/"+path.substring(path.lastIndexOf("/")+1));
                }
            }
        }
        if(isVideo){
            Utility.getDirContents(Constant.WP_PATH, viewedStatusModels);
            for(int i = 0; i< viewedStatusModels.size(); i++){
                String path = viewedStatusModels.get(i).getFilePath();
                if(viewedStatusModels.get(i).getFilePath().endsWith(".mp4")){
                    Utility.copyFile(getApplicationContext(), viewedStatusModels.get(i).getFilePath(),Constant.WP_OUTPUT_PATH+"/"+path.substring(path.lastIndexOf("/")+1));
                    //Business Whatsapp Copy
                    Utility.copyFile(getApplicationContext(), viewedStatusModels.get(i).getFilePath(),Constant.WP_BUSINESS_OUTPUT_PATH+"/"+path.substring(path.lastIndexOf("/")+1));
                }
            }
        }

    }

    /**
     * Returns true only when every entry in appPermissions is granted; an empty array would also
     * give true.
     */
    private boolean checkPermission(){
        List<String> ungrantedPermission = new ArrayList<>();
        for(String requestPermission: appPermissions){
            if(ContextCompat.checkSelfPermission(getApplicationContext(), requestPermission) != PackageManager.PERMISSION_GRANTED){
                ungrantedPermission.add(requestPermission);
            }
        }
        if(!ungrantedPermission.isEmpty()){
            return false;
        }
        return true;
    }
}
