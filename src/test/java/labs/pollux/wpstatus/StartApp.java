package labs.pollux.wpstatus;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;

/**
 * The start: the app under Robolectric from its launcher, as a person starts it on a phone. This
 * class plays only the phone: WhatsApp is installed, the files of the folder given as
 * -Dstatuses=DIR lie in WhatsApp's status folder, and the storage permission is granted at the
 * system prompt after the grant button is tapped. It prints the texts of the screen that the app
 * reaches and draws that screen to target/main-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTestBase {
    @Test
    public void start() throws Exception {
        String statuses = System.getProperty("statuses");
        File[] files = statuses == null ? new File[0] : new File(statuses).listFiles();
        for (File file : files) {
            Utility.copyFile(app, file.getPath(), Constant.WP_PATH + "/" + file.getName());
        }
        MainActivity main = startMain();
        // The folders load and Glide decodes on background threads, then post to the main looper.
        for (int i = 0; i < 40; i++) {
            idle();
            Thread.sleep(50);
        }

        View screen = main.getWindow().getDecorView();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        printTexts(screen);
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Drawn to " + png.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && view.getGlobalVisibleRect(new Rect())
                && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
