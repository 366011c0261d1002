package labs.pollux.wpstatus.Helpers;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import androidx.annotation.RequiresApi;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import labs.pollux.wpstatus.R;

/**
 * Folders on shared storage, preference keys, and the notification posted after a backup run.
 */
public class Constant {
    private static final String STORAGE = Environment.getExternalStorageDirectory().getAbsolutePath();
    /** Where WhatsApp and WhatsApp Business keep the statuses a person has viewed. */
    public static final String WP_PATH = STORAGE + "/WhatsApp/Media/.Statuses";
    public static final String WP_BUSINESS_PATH = STORAGE + "/WhatsApp Business/Media/.Statuses";
    /** The app's own folders for saved statuses. */
    public static final String WP_OUTPUT_PATH = STORAGE + "/WP Status Saver/WhatsApp";
    public static final String WP_BUSINESS_OUTPUT_PATH = STORAGE + "/WP Status Saver/WhatsApp Business";

    /** The FileProvider in the manifest that lets other apps read a shared status. */
    public static final String FILE_PROVIDER = "labs.pollux.wpstatus.fileprovider";

    private static final String CHANNEL_ID = "status_backup";
    private static final int NOTIFICATION_ID = 1;

    public static class SharedPreferencesStrings {
        public static final String HOUR = "HOUR";
        public static final String MINUTE = "MINUTE";
        public static final String SCHEDULER_ENABLE = "SCHEDULER_ENABLE";
        public static final String IS_IMAGE = "IS_IMAGE";
        public static final String IS_VIDEO = "IS_VIDEO";
        public static final String PERMISSION_GRANTED = "PERMISSION_GRANTED";
        public static final String REMOVE_ADS = "REMOVE_ADS";
    }

    /**
     * Tells the user that the statuses were backed up. Before Oreo the channel id is ignored.
     */
    public static void showNotification(Context context) {
        Notification notification = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_backup)
                .setContentTitle(context.getString(R.string.backup_notification_title))
                .setContentText(context.getString(R.string.backup_notification_text))
                .setAutoCancel(true)
                .build();
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, notification);
    }

    /**
     * Same notification, through the channel that Oreo and later require.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    public static void showNotificationOreo(Context context) {
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                context.getString(R.string.backup_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
        context.getSystemService(NotificationManager.class).createNotificationChannel(channel);
        showNotification(context);
    }
}
