package labs.pollux.wpstatus;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;
import androidx.work.WorkManager;

/**
 * Initialises WorkManager when the app starts, so the no-arg WorkManager.getInstance() of the
 * scheduler, the worker and the boot receiver finds it.
 */
public class WPStatusApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        WorkManager.getInstance(this);
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
