/*
 * Robolectric tests that tap a row on a page of MainActivity and check the class of the screen it
 * starts and its PATH and TYPE extras. They then start that screen, press its buttons, and check
 * files, toasts, the share intent and the result code. handBack passes that result code to
 * MainActivity, which reloads the saved page, so the row counts there show the effect. The last
 * test opens the privacy policy from Settings and reads its text.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;

import labs.pollux.wpstatus.Fragments.DownloadedStatusFragment;
import labs.pollux.wpstatus.Fragments.SettingsFragment;
import labs.pollux.wpstatus.Fragments.ViewedStatusFragment;
import labs.pollux.wpstatus.Helpers.Constant;

/** The full-screen views of a status, and the privacy policy. */
public class FullscreenTest extends AppTestBase {
    /** Taps the row, checks the screen it opens and its extras, and starts that screen. */
    private static Activity open(MainActivity main, View page, int listId, Class<? extends Activity> expected,
                                 File status, int type) {
        // Row 0 is the newest file; each test puts one file in the listed folder, so that row is
        // that file.
        click(row(page, listId, 0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        assertEquals(status.getAbsolutePath(), intent.getStringExtra("PATH"));
        // The default of -1 makes a missing TYPE fail the check instead of passing as 0.
        assertEquals(type, intent.getIntExtra("TYPE", -1));
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Hands the screen's result back to the main screen, as Android does when it closes. */
    private static void handBack(MainActivity main, Activity screen) {
        // Passes the screen's starting intent and the code it set through setResult, with no
        // result data.
        shadowOf(main).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), null);
        idle();
    }

    @Test
    public void viewedImageOpensFullScreenWhoseSaveAddsItToSavedPage() throws Exception {
        File status = putFile(Constant.WP_PATH, "a.jpg");
        MainActivity main = startMain();
        // TYPE 0 is expected because the WhatsApp folder is the one shown first.
        Activity screen = open(main, page(main, ViewedStatusFragment.class), R.id.viewed_status_rv,
                StatusFullscreenActivity.class, status, 0);

        click(screen.findViewById(R.id.download_btn));
        assertTrue(new File(Constant.WP_OUTPUT_PATH, "a.jpg").exists());
        assertEquals(main.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        // Save keeps the screen open, but the screen already holds RESULT_OK.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        handBack(main, screen);
        // After handBack the saved page has reloaded and lists the copy.
        assertEquals(1, rowCount(page(main, DownloadedStatusFragment.class), R.id.downloaded_status_rv));
    }

    @Test
    public void businessVideoPlaysFullScreenAndSavesIntoBusinessFolder() throws Exception {
        File status = putFile(Constant.WP_BUSINESS_PATH, "b.mp4");
        MainActivity main = startMain();
        // The Business app is installed only after the main screen starts, and before its item on
        // the viewed page is tapped.
        install("com.whatsapp.w4b");
        View viewed = page(main, ViewedStatusFragment.class);
        click(viewed.findViewById(R.id.whatsapp_business_item));
        // An .mp4 row opens the video screen, and the Business folder gives TYPE 1.
        Activity screen = open(main, viewed, R.id.viewed_status_rv, VideoStatusFullscreenActivity.class, status, 1);

        ShadowVideoView video = shadowOf((VideoView) screen.findViewById(R.id.status_media));
        assertEquals(status.getAbsolutePath(), video.getVideoPath());
        // The video is already playing once the screen is created.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        click(screen.findViewById(R.id.download_btn));
        assertTrue(new File(Constant.WP_BUSINESS_OUTPUT_PATH, "b.mp4").exists());
        // The copy goes only to the Business output folder.
        assertFalse(new File(Constant.WP_OUTPUT_PATH, "b.mp4").exists());
        click(screen.findViewById(R.id.share_btn));
        // Share hands over the original status file, compared byte for byte through the content
        // URI.
        assertSharesFile(shadowOf(screen).getNextStartedActivity(), status);
    }

    @Test
    public void savedImageFullScreenDeleteRemovesFileAndRow() throws Exception {
        File saved = putFile(Constant.WP_OUTPUT_PATH, "a.jpg");
        MainActivity main = startMain();
        View page = page(main, DownloadedStatusFragment.class);
        Activity screen = open(main, page, R.id.downloaded_status_rv, DownloadedStatusFullscreenActivity.class, saved, 0);

        click(screen.findViewById(R.id.delete_btn));
        assertFalse(saved.exists());
        assertEquals(main.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        // Delete finishes the screen right after it removes the file.
        assertTrue(screen.isFinishing());
        handBack(main, screen);
        assertEquals(0, rowCount(page, R.id.downloaded_status_rv));
        // With no rows left, the page shows its empty-state view.
        assertEquals(View.VISIBLE, page.findViewById(R.id.no_status_rl).getVisibility());
    }

    @Test
    public void savedBusinessVideoFullScreenDeletesFromBusinessFolder() throws Exception {
        File saved = putFile(Constant.WP_BUSINESS_OUTPUT_PATH, "b.mp4");
        // A file of the same name in the WhatsApp output folder checks that TYPE 1 limits the
        // delete to the Business folder.
        File twin = putFile(Constant.WP_OUTPUT_PATH, "b.mp4");
        install("com.whatsapp.w4b");
        MainActivity main = startMain();
        View page = page(main, DownloadedStatusFragment.class);
        click(page.findViewById(R.id.whatsapp_business_item));
        Activity screen = open(main, page, R.id.downloaded_status_rv, DownloadedVideoStatusFullscreenActivity.class, saved, 1);

        // The saved video plays from its own path in the Business folder.
        assertEquals(saved.getAbsolutePath(), shadowOf((VideoView) screen.findViewById(R.id.status_media)).getVideoPath());
        click(screen.findViewById(R.id.delete_btn));
        assertFalse(saved.exists());
        assertTrue(twin.exists());
        handBack(main, screen);
        assertEquals(0, rowCount(page, R.id.downloaded_status_rv));
    }

    @Test
    public void privacyCardOpensThePolicy() {
        MainActivity main = startMain();
        click(page(main, SettingsFragment.class).findViewById(R.id.privacy_ll));

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), intent.getComponent().getClassName());
        PrivacyPolicyActivity policy = Robolectric.buildActivity(PrivacyPolicyActivity.class, intent).setup().get();
        // The root of the policy layout is a ScrollView whose first child is the text view.
        ScrollView scroll = (ScrollView) ((ViewGroup) policy.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(policy.getString(R.string.privacy_policy_text), ((TextView) scroll.getChildAt(0)).getText().toString());
    }
}
