/*
 * Handles the boot-completed broadcast when the scheduler preference is on. It works out the delay
 * until the stored hour and minute come round next, then replaces all queued work with one delayed
 * BackupWorker run tagged POLLUX_STATUS_SAVER.
 */
package labs.pollux.wpstatus.Receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Services.BackupWorker;

/**
 * On boot, while the scheduler is on, schedules one backup run for the stored hour and minute, at
 * second zero.
 */
public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)
                && AppPreferences.getPrefs(context).getBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE)) {
            Log.d("=============", "onReceive: BOOT RECEIVER");
            AppPreferences appPreferences = AppPreferences.getPrefs(context);
            int hour = appPreferences.getIntValue(Constant.SharedPreferencesStrings.HOUR);
            int minute = appPreferences.getIntValue(Constant.SharedPreferencesStrings.MINUTE);
            // Each calendar is read separately, and only seconds are zeroed on the target, so its
            // milliseconds stay as getInstance set them.
            Calendar currentTime = Calendar.getInstance();
            Calendar expectedTime = Calendar.getInstance();
            expectedTime.set(Calendar.HOUR_OF_DAY, hour);
            expectedTime.set(Calendar.MINUTE, minute);
            expectedTime.set(Calendar.SECOND, 0);

            // A target that has already passed today moves to tomorrow: with 08:30 stored and a
            // time of 09:15, today's 08:30:00 is earlier, so the target becomes tomorrow's
            // 08:30:00 and the delay is about 23 h 15 min.
            if (expectedTime.before(currentTime)) {
                expectedTime.add(Calendar.HOUR_OF_DAY, 24);
            }

            long initialDelay = expectedTime.getTimeInMillis() - currentTime.getTimeInMillis();

            OneTimeWorkRequest backupRequest = new OneTimeWorkRequest.Builder(BackupWorker.class)
                    .setInitialDelay(initialDelay, TimeUnit.MILLISECONDS)
                    .addTag("POLLUX_STATUS_SAVER")
                    .build();

            // Cancelling all work first means the new request is not added beside any that were
            // still queued.
            WorkManager.getInstance().cancelAllWork();
            WorkManager.getInstance().enqueue(backupRequest);
        }
    }
}
