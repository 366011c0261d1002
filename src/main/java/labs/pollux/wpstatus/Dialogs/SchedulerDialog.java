/*
 * Dialog where the user picks a clock time and whether images and videos are included, then
 * schedules one delayed BackupWorker run through WorkManager. onCreate restores the saved hour,
 * minute and three flags from AppPreferences and wires the switches so that the enable switch
 * gates the picker and the two media switches. The three boolean fields mirror the switch states.
 * Saving writes the flags, then scheduleTask works out the delay to the next occurrence of the
 * picked time, replaces all queued work with the new request and stores the hour and minute.
 */
package labs.pollux.wpstatus.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import com.bitvale.switcher.SwitcherX;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.R;
import labs.pollux.wpstatus.Services.BackupWorker;

public class SchedulerDialog extends Dialog implements View.OnClickListener {

    private Button saveBtn;
    private Context mContext;
    private AppPreferences mAppPreference;
    private TimePicker picker;
    private Switch videosSwitch, imagesSwitch;
    private SwitcherX enableSwitch;
    /**
     * These mirror the three switches; onClick writes them to preferences and scheduleTask reads
     * them.
     */
    private boolean isImage, isVideo, isEnabled;

    public SchedulerDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.scheduler_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mAppPreference = AppPreferences.getPrefs(mContext);
        picker = findViewById(R.id.timePicker1);
        picker.setIs24HourView(true);
        int hour = mAppPreference.getIntValue(Constant.SharedPreferencesStrings.HOUR);
        int minute = mAppPreference.getIntValue(Constant.SharedPreferencesStrings.MINUTE);
        Log.d("===========", "onCreate: " + hour + "," + minute);
        // setCurrentHour/setCurrentMinute work on all API levels, unlike setHour/setMinute, which
        // need API 23.
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(minute);
        videosSwitch = findViewById(R.id.video_switch);
        imagesSwitch = findViewById(R.id.images_switch);
        enableSwitch = findViewById(R.id.enable_switch);
        // Starts unchecked with all dependent controls disabled below; the saved enable state is
        // applied at the end of onCreate.
        enableSwitch.setChecked(false, true);
        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(this);
        videosSwitch.setEnabled(false);
        imagesSwitch.setEnabled(false);
        picker.setEnabled(false);

        videosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isVideo = true;
                } else {
                    isVideo = false;
                }
            }
        });
        imagesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    isImage = true;
                } else {
                    isImage = false;
                }
            }
        });

        // SwitcherX takes a Kotlin Function1 listener, so the Java callback must return Unit;
        // returning null satisfies that from Java.
        enableSwitch.setOnCheckedChangeListener(new Function1<Boolean, Unit>() {
            @Override
            public Unit invoke(Boolean aBoolean) {
                if (aBoolean) {
                    isEnabled = true;
                    videosSwitch.setEnabled(true);
                    imagesSwitch.setEnabled(true);
                    picker.setEnabled(true);
                } else {
                    isEnabled = false;
                    videosSwitch.setEnabled(false);
                    imagesSwitch.setEnabled(false);
                    picker.setEnabled(false);
                    // Turning the switch off cancels every WorkManager job at once, not only the
                    // tagged backup, and without waiting for Save.
                    WorkManager.getInstance().cancelAllWork();
                    Toast.makeText(mContext, mContext.getString(R.string.scheduler_disabled), Toast.LENGTH_SHORT).show();
                }
                return null;
            }
        });

        // The flags are restored after the listeners are attached, so the setChecked calls below
        // pass through the listeners with the same values.
        isEnabled = mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE);
        isImage = mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.IS_IMAGE);
        isVideo = mAppPreference.getBooleanValue(Constant.SharedPreferencesStrings.IS_VIDEO);

        Log.d("===========", "executeTask: " + isImage + "," + isVideo);

        // A saved true flag checks and enables its switch even when scheduling is off; the next
        // block enables all controls only if scheduling is on.
        if (isImage) {
            imagesSwitch.setEnabled(true);
            imagesSwitch.setChecked(true);
        }
        if (isVideo) {
            videosSwitch.setEnabled(true);
            videosSwitch.setChecked(true);
        }

        if (isEnabled) {
            enableSwitch.setChecked(true, true);
            isEnabled = true;
            videosSwitch.setEnabled(true);
            imagesSwitch.setEnabled(true);
            picker.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_btn:
                // Flags are saved even when scheduling is off or no media type is chosen; in that
                // case scheduleTask does nothing.
                mAppPreference.setBooleanValue(Constant.SharedPreferencesStrings.SCHEDULER_ENABLE, isEnabled);
                mAppPreference.setBooleanValue(Constant.SharedPreferencesStrings.IS_IMAGE, isImage);
                mAppPreference.setBooleanValue(Constant.SharedPreferencesStrings.IS_VIDEO, isVideo);
                scheduleTask();
                dismiss();
                break;
        }
    }

    private void scheduleTask() {
        // && binds tighter than ||, so this reads isEnabled && (isVideo || isImage): it schedules
        // only when enabled and at least one media type is chosen.
        if(isEnabled && isVideo || isEnabled && isImage) {
            int hour, minute;
            // getHour/getMinute exist from API 23 (M); older levels fall back to the getCurrent
            // forms.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                hour = picker.getHour();
                minute = picker.getMinute();
            } else {
                hour = picker.getCurrentHour();
                minute = picker.getCurrentMinute();
            }

            // Both calendars start at "now"; calendar keeps today's date but takes the picked hour
            // and minute, with seconds set to 0.
            Calendar currentTime = Calendar.getInstance();
            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, 0);

            // Time already passed today: run at the same time tomorrow
            if (calendar.before(currentTime))
                calendar.add(Calendar.HOUR_OF_DAY, 24);
            // Example: at 22:30 with 06:15 picked, today's 06:15 is already past, so it moves to
            // tomorrow's 06:15 and the delay is 7h45m, about 27,900,000 ms.
            long delay = calendar.getTimeInMillis() - currentTime.getTimeInMillis();


            // A one-time request, held back by the computed delay and tagged so WorkManager can
            // find it by tag.
            OneTimeWorkRequest backupRequest = new OneTimeWorkRequest.Builder(BackupWorker.class)
                    .setInitialDelay(delay, TimeUnit.MILLISECONDS)
                    .addTag("POLLUX_STATUS_SAVER")
                    .build();

            // Cancelling everything first means repeated saves don't stack several pending runs.
            WorkManager.getInstance().cancelAllWork();
            WorkManager.getInstance().enqueue(backupRequest);

            // The picked time is stored only when a run is actually scheduled; onCreate reads it
            // back into the picker.
            mAppPreference.setIntValue(Constant.SharedPreferencesStrings.HOUR, hour);
            mAppPreference.setIntValue(Constant.SharedPreferencesStrings.MINUTE, minute);
            Toast.makeText(mContext, mContext.getString(R.string.scheduler_set_for) + " " + hour + ":" + minute, Toast.LENGTH_SHORT).show();
        }
    }


}
