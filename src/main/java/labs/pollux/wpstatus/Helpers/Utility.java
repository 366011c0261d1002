/*
 * Static helpers over the file system and the package manager. They list a status folder into
 * models sorted newest first, copy, delete and create paths, and check whether either WhatsApp
 * package is installed. No helper keeps state between calls.
 */
package labs.pollux.wpstatus.Helpers;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import labs.pollux.wpstatus.Models.ViewedStatusModel;

/**
 * File and package helpers shared by the screens, the worker and the receiver.
 */
public class Utility {
    private static final String TAG = "Utility";

    /**
     * Appends the .jpg and .mp4 statuses of dir, newest first, to list. Folders, .nomedia and
     * other files are skipped; a missing folder adds nothing.
     */
    public static void getDirContents(String dir, List<ViewedStatusModel> list) {
        // listFiles returns null when dir is missing or is not a folder, hence the early return.
        File[] files = new File(dir).listFiles();
        if (files == null) return;
        // Comparing b to a puts larger modified times first, and Long.compare avoids the overflow
        // a subtraction of longs could give.
        Arrays.sort(files, (a, b) -> Long.compare(b.lastModified(), a.lastModified()));
        SimpleDateFormat format = new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault());
        for (File file : files) {
            String name = file.getName();
            // This takes the text after the last dot, lowercased, so "A.JPG" gives "jpg". A name
            // without a dot gives the whole name, since -1 + 1 is 0, and then fails the type
            // check.
            String type = name.substring(name.lastIndexOf(".") + 1).toLowerCase(Locale.ROOT);
            if (file.isFile() && (type.equals("jpg") || type.equals("mp4"))) {
                list.add(new ViewedStatusModel(file.getAbsolutePath(), "." + type,
                        format.format(new Date(file.lastModified()))));
            }
        }
    }

    public static void copyFile(Context context, String inputPath, String outputPath) {
        // The missing output folders are created first, since FileOutputStream cannot create a
        // file whose parent folder does not exist.
        new File(outputPath).getParentFile().mkdirs();
        try (FileChannel in = new FileInputStream(inputPath).getChannel();
             FileChannel out = new FileOutputStream(outputPath).getChannel()) {
            // transferTo copies from offset 0 for the file's full size. An IOException is only
            // logged, so the caller gets no sign of it.
            in.transferTo(0, in.size(), out);
        } catch (IOException e) {
            Log.e(TAG, "copyFile: " + inputPath + " -> " + outputPath, e);
        }
    }

    public static void deleteFile(Context context, String path) {
        new File(path).delete();
    }

    public static void createDirectory(String path) {
        new File(path).mkdirs();
    }

    public static boolean isWhatsappInstalled(Context context) {
        return isInstalled(context, "com.whatsapp");
    }

    public static boolean isWhatsappBusinessInstalled(Context context) {
        return isInstalled(context, "com.whatsapp.w4b");
    }

    private static boolean isInstalled(Context context, String packageName) {
        // getPackageInfo throws NameNotFoundException for a package that is not installed, and
        // that exception is read as false.
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
