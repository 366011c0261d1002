/*
 * Robolectric tests of the daily backup. Most drive the scheduler dialog from the Settings page
 * and check the stored preferences, the toast and the WorkManager entries tagged
 * POLLUX_STATUS_SAVER. They then let the test driver meet the delay, so the work runs
 * synchronously, and check the copied files, the notification and the next enqueued run. One test
 * runs BackupWorker directly, and one sends BOOT_COMPLETED to check rescheduling from the stored
 * time.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TimePicker;

import androidx.work.ListenableWorker;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.TestWorkerBuilder;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Executors;

import labs.pollux.wpstatus.Fragments.SettingsFragment;
import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Services.BackupWorker;

/** The daily backup's scheduler, its run, and its start after a reboot. */
public class BackupTest extends AppTestBase {
    /**
     * Every work item with the tag, in any state, including finished and cancelled ones.
     */
    private List<WorkInfo> backups() throws Exception {
        return WorkManager.getInstance(app).getWorkInfosByTag("POLLUX_STATUS_SAVER").get();
    }

    /**
     * Returns the single ENQUEUED item, or null if there is none. A second enqueued item fails
     * assertNull, so duplicate scheduling is caught.
     */
    private WorkInfo onlyEnqueued() throws Exception {
        WorkInfo found = null;
        for (WorkInfo work : backups()) {
            if (work.getState() == WorkInfo.State.ENQUEUED) {
                assertNull(found);
                found = work;
            }
        }
        return found;
    }

    /** The run is delayed to the next hour:minute to come. */
    private static void assertDelayedTo(WorkInfo work, int hour, int minute) {
        // The delay must fall within the next 24 hours, so a time already past today has to land
        // tomorrow.
        assertTrue(work.getInitialDelayMillis() > 0 && work.getInitialDelayMillis() <= 24 * 3600 * 1000L);
        Calendar at = Calendar.getInstance();
        // The delay is added to now, and the hour and minute are read in local time. For example,
        // at 09:00 a 7:30 run carries a delay of 22.5 hours, which lands on 07:30 the next day.
        at.setTimeInMillis(System.currentTimeMillis() + work.getInitialDelayMillis());
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
    }

    /** Opens the scheduler from its Settings card and taps the given controls in turn. */
    private Dialog openScheduler(MainActivity main, int... taps) {
        click(page(main, SettingsFragment.class).findViewById(R.id.scheduler_ll));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each tap idles the looper, so the dialog reacts before the next control is tapped.
        for (int id : taps) click(dialog.findViewById(id));
        return dialog;
    }

    @Test
    public void scheduleFromSettingsThenTheRunBacksUpImagesNotifiesAndSchedulesTheNext() throws Exception {
        putFile(Constant.WP_PATH, "a.jpg");
        putFile(Constant.WP_PATH, "b.mp4");
        MainActivity main = startMain();
        Dialog dialog = openScheduler(main);
        TimePicker picker = dialog.findViewById(R.id.timePicker1);
        // The time picker stays disabled until the enable switch is turned on.
        assertFalse(picker.isEnabled());
        click(dialog.findViewById(R.id.enable_switch));
        assertTrue(picker.isEnabled());
        // Only images are chosen, so the run must copy a.jpg and leave out b.mp4.
        click(dialog.findViewById(R.id.images_switch));
        picker.setHour(7);
        picker.setMinute(30);
        click(dialog.findViewById(R.id.save_btn));

        AppPreferences prefs = AppPreferences.getPrefs(app);
        assertTrue(prefs.getBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE));
        assertTrue(prefs.getBooleanValue(Constant.SharedPreferencesStrings.IS_IMAGE));
        assertEquals(7, prefs.getIntValue(Constant.SharedPreferencesStrings.HOUR));
        assertEquals(30, prefs.getIntValue(Constant.SharedPreferencesStrings.MINUTE));
        assertEquals(main.getString(R.string.scheduler_set_for) + " 7:30", ShadowToast.getTextOfLatestToast());
        WorkInfo first = onlyEnqueued();
        assertDelayedTo(first, 7, 30);

        // Marking the delay met runs the worker at once on the synchronous executor set in
        // AppTestBase.
        WorkManagerTestInitHelper.getTestDriver(app).setInitialDelayMet(first.getId());

        // The run is expected to put the image into both output folders, with the video left out
        // of each.
        for (String dir : new String[]{Constant.WP_OUTPUT_PATH, Constant.WP_BUSINESS_OUTPUT_PATH}) {
            assertTrue(new File(dir, "a.jpg").exists());
            assertFalse(new File(dir, "b.mp4").exists());
        }
        List<Notification> posted = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        assertEquals(main.getString(R.string.backup_notification_title),
                posted.get(0).extras.getString(Notification.EXTRA_TITLE));
        // There are two entries: the finished run and the next one it enqueued, again for 7:30.
        assertEquals(2, backups().size());
        assertDelayedTo(onlyEnqueued(), 7, 30);
    }

    @Test
    public void switchingTheScheduleOffCancelsTheWork() throws Exception {
        MainActivity main = startMain();
        // Enable, choose videos and save, which enqueues exactly one entry.
        openScheduler(main, R.id.enable_switch, R.id.video_switch, R.id.save_btn);
        assertEquals(1, backups().size());

        Dialog dialog = openScheduler(main);
        assertTrue(((TimePicker) dialog.findViewById(R.id.timePicker1)).isEnabled());
        // Turning the enable switch off in the reopened dialog cancels the work with no save tap.
        click(dialog.findViewById(R.id.enable_switch));

        assertEquals(main.getString(R.string.scheduler_disabled), ShadowToast.getTextOfLatestToast());
        // The cancelled work is still listed by its tag, now in state CANCELLED.
        assertEquals(WorkInfo.State.CANCELLED, backups().get(0).getState());
    }

    @Test
    public void nothingIsScheduledWhenEnabledWithoutAKind() throws Exception {
        MainActivity main = startMain();
        // Enabled but with neither kind switched on, the flag is stored yet no work is enqueued.
        openScheduler(main, R.id.enable_switch, R.id.save_btn);

        assertEquals(0, backups().size());
        assertTrue(AppPreferences.getPrefs(app).getBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE));
    }

    @Test
    public void videosOnlyCopyMp4AndNoNextRunOnceTheScheduleIsOff() throws Exception {
        putFile(Constant.WP_PATH, "a.jpg");
        putFile(Constant.WP_PATH, "b.mp4");
        // The worker runs here without the permission screen, so the storage permission is granted
        // directly.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        AppPreferences.getPrefs(app).setBooleanValue(Constant.SharedPreferencesStrings.IS_VIDEO, true);

        // TestWorkerBuilder builds the worker on its own, and doWork is called on the test thread.
        BackupWorker worker = TestWorkerBuilder.from(app, BackupWorker.class, Executors.newSingleThreadExecutor()).build();
        assertEquals(ListenableWorker.Result.success(), worker.doWork());

        assertTrue(new File(Constant.WP_OUTPUT_PATH, "b.mp4").exists());
        assertFalse(new File(Constant.WP_OUTPUT_PATH, "a.jpg").exists());
        // SCHEDULER_ENABLE was never set, so this run enqueues no follow-up.
        assertEquals(0, backups().size());
    }

    @Test
    public void bootCompletedSchedulesTheRunForTheStoredTimeOnlyWhileTheScheduleIsOn() throws Exception {
        AppPreferences prefs = AppPreferences.getPrefs(app);
        // 21:05 is stored, but SCHEDULER_ENABLE still reads its default false, so the first
        // broadcast schedules nothing.
        prefs.setIntValue(Constant.SharedPreferencesStrings.HOUR, 21);
        prefs.setIntValue(Constant.SharedPreferencesStrings.MINUTE, 5);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(0, backups().size());

        prefs.setBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE, true);
        // With the flag on, the same broadcast enqueues one run for 21:05.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();

        assertDelayedTo(onlyEnqueued(), 21, 5);
    }
}
