/*
 * Drives the viewed-status and saved-status pages of the main screen over files placed in the
 * WhatsApp status and output folders. It covers row counts and dates, the empty layout, switching
 * between the WhatsApp and Business folders, and the save, share, delete and pull-to-refresh
 * actions. One test holds back the background folder reads to show that the grids keep their old
 * rows until a read is delivered. The last test calls Utility.getDirContents directly to pin down
 * which files count as statuses and in what order. Files are placed before startMain, so the first
 * load finds them.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import labs.pollux.wpstatus.Fragments.DownloadedStatusFragment;
import labs.pollux.wpstatus.Fragments.ViewedStatusFragment;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;
import labs.pollux.wpstatus.Models.ViewedStatusModel;

/** The viewed and saved pages and their rows, from the main screen. */
public class StatusPagesTest extends AppTestBase {
    @Test
    public void viewedPageListsStatusesWithDatesAndEmptyLayoutWhenNone() throws Exception {
        File status = putFile(Constant.WP_PATH, "a.jpg");
        // The time is built from a calendar in the default zone, so the row shows the same local
        // time that the assertion expects.
        status.setLastModified(new GregorianCalendar(2024, Calendar.MARCH, 5, 10, 20).getTimeInMillis());
        putFile(Constant.WP_PATH, "b.mp4");
        View viewed = page(startMain(), ViewedStatusFragment.class);

        assertEquals(2, rowCount(viewed, R.id.viewed_status_rv));
        // Row 1 is a.jpg: b.mp4 keeps its creation time and is therefore newer, and rows are
        // listed newest first, so b.mp4 takes row 0.
        TextView date = row(viewed, R.id.viewed_status_rv, 1).findViewById(R.id.status_datetime_txt);
        assertEquals("05 Mar 2024, 10:20", date.getText().toString());
        assertEquals(View.GONE, viewed.findViewById(R.id.no_status_rl).getVisibility());

        // Deleting both files and refreshing empties the list, which must swap the grid container
        // for the no-status layout.
        status.delete();
        new File(Constant.WP_PATH, "b.mp4").delete();
        pullToRefresh(viewed);
        assertEquals(View.VISIBLE, viewed.findViewById(R.id.no_status_rl).getVisibility());
        assertEquals(View.GONE, viewed.findViewById(R.id.viewed_status_rl).getVisibility());
    }

    @Test
    public void viewedPageSwitchesToBusinessOnlyWhenInstalledAndBack() throws Exception {
        putFile(Constant.WP_PATH, "a.jpg");
        putFile(Constant.WP_BUSINESS_PATH, "b.jpg");
        putFile(Constant.WP_BUSINESS_PATH, "c.mp4");
        MainActivity main = startMain();
        View viewed = page(main, ViewedStatusFragment.class);
        TextView label = viewed.findViewById(R.id.business_label);

        // The Business app is not installed yet, so the tap only toasts and the list keeps the
        // single WhatsApp status.
        click(viewed.findViewById(R.id.whatsapp_business_item));
        assertEquals(main.getString(R.string.business_not_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowCount(viewed, R.id.viewed_status_rv));

        install("com.whatsapp.w4b");
        click(viewed.findViewById(R.id.whatsapp_business_item));
        assertEquals(main.getString(R.string.whatsapp_business), label.getText().toString());
        // Two rows, for b.jpg and c.mp4 in the Business status folder.
        assertEquals(2, rowCount(viewed, R.id.viewed_status_rv));
        // A refresh reloads the folder shown.
        putFile(Constant.WP_BUSINESS_PATH, "d.jpg");
        pullToRefresh(viewed);
        // Three rows after d.jpg is added, which proves that a refresh reads the Business folder
        // and not the default one.
        assertEquals(3, rowCount(viewed, R.id.viewed_status_rv));

        // Switching back reloads the WhatsApp folder with its single a.jpg.
        click(viewed.findViewById(R.id.whatsapp_item));
        assertEquals(main.getString(R.string.whatsapp), label.getText().toString());
        assertEquals(1, rowCount(viewed, R.id.viewed_status_rv));
    }

    @Test
    public void saveButtonCopiesIntoOutputFolderAndSavedPageReloads() throws Exception {
        File status = putFile(Constant.WP_PATH, "a.jpg");
        MainActivity main = startMain();
        View saved = page(main, DownloadedStatusFragment.class);
        assertEquals(0, rowCount(saved, R.id.downloaded_status_rv));

        // Saving the only viewed status copies a.jpg; the saved page is a separate fragment, yet
        // it must show the copy without a manual refresh.
        click(row(page(main, ViewedStatusFragment.class), R.id.viewed_status_rv, 0).findViewById(R.id.download_btn));

        File copy = new File(Constant.WP_OUTPUT_PATH, "a.jpg");
        // The copy must match the source byte for byte.
        assertArrayEquals(Files.readAllBytes(status.toPath()), Files.readAllBytes(copy.toPath()));
        assertEquals(main.getString(R.string.download_success), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));
    }

    @Test
    public void shareButtonsOpenChooserWithTheFile() throws Exception {
        File status = putFile(Constant.WP_PATH, "a.mp4");
        File saved = putFile(Constant.WP_OUTPUT_PATH, "b.jpg");
        MainActivity main = startMain();

        // The first viewed row is a.mp4, the only status, and the first saved row is b.jpg from
        // the output folder; each chooser intent is checked against its own file.
        click(row(page(main, ViewedStatusFragment.class), R.id.viewed_status_rv, 0).findViewById(R.id.share_btn));
        assertSharesFile(shadowOf(main).getNextStartedActivity(), status);
        click(row(page(main, DownloadedStatusFragment.class), R.id.downloaded_status_rv, 0).findViewById(R.id.share_btn));
        assertSharesFile(shadowOf(main).getNextStartedActivity(), saved);
    }

    @Test
    public void gridsKeepTheirRowsWhileAReloadReadsTheFolder() throws Exception {
        putFile(Constant.WP_PATH, "a.jpg");
        putFile(Constant.WP_OUTPUT_PATH, "b.jpg");
        MainActivity main = startMain();
        View viewed = page(main, ViewedStatusFragment.class);
        View saved = page(main, DownloadedStatusFragment.class);
        List<Runnable> reads = new ArrayList<>();
        // From here on, AsyncTask work is added to reads instead of running, so the refreshes
        // below only queue their folder reads.
        ShadowPausedAsyncTask.overrideExecutor(reads::add);
        putFile(Constant.WP_PATH, "c.jpg");

        pullToRefresh(viewed);
        pullToRefresh(saved);
        // While the reads are pending, both grids keep their earlier single row rather than
        // clearing.
        assertEquals(1, rowCount(viewed, R.id.viewed_status_rv));
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));
        // Running the held reads and then idling the main looper delivers the results: viewed now
        // lists a.jpg and c.jpg, while saved still holds b.jpg.
        reads.forEach(Runnable::run);
        idle();
        assertEquals(2, rowCount(viewed, R.id.viewed_status_rv));
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));
    }

    @Test
    public void savedPageListsOutputFolderAndSwitchesToBusinessAndBack() throws Exception {
        putFile(Constant.WP_OUTPUT_PATH, "a.jpg");
        putFile(Constant.WP_BUSINESS_OUTPUT_PATH, "b.jpg");
        putFile(Constant.WP_BUSINESS_OUTPUT_PATH, "c.mp4");
        // Installed before startMain, so the Business switch on the saved page is allowed.
        install("com.whatsapp.w4b");
        View saved = page(startMain(), DownloadedStatusFragment.class);
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));

        click(saved.findViewById(R.id.whatsapp_business_item));
        assertEquals(2, rowCount(saved, R.id.downloaded_status_rv));
        click(saved.findViewById(R.id.whatsapp_item));
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));
    }

    @Test
    public void deleteButtonRemovesFileAndRowThenShowsEmptyLayout() throws Exception {
        putFile(Constant.WP_OUTPUT_PATH, "a.jpg");
        putFile(Constant.WP_OUTPUT_PATH, "b.mp4");
        MainActivity main = startMain();
        View saved = page(main, DownloadedStatusFragment.class);

        // Deleting the first row removes both the file on disk and its row; after the second
        // delete the folder is empty and the empty layout shows.
        click(row(saved, R.id.downloaded_status_rv, 0).findViewById(R.id.delete_btn));
        assertEquals(main.getString(R.string.deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(1, rowCount(saved, R.id.downloaded_status_rv));
        assertEquals(1, new File(Constant.WP_OUTPUT_PATH).list().length);

        click(row(saved, R.id.downloaded_status_rv, 0).findViewById(R.id.delete_btn));
        assertEquals(0, new File(Constant.WP_OUTPUT_PATH).list().length);
        assertEquals(View.VISIBLE, saved.findViewById(R.id.no_status_rl).getVisibility());
    }

    @Test
    public void folderListingTakesJpgAndMp4FilesNewestFirstWithTheirType() throws Exception {
        String dir = Constant.WP_PATH;
        // The two modification times lie far apart, so the order does not depend on when the files
        // were created; the uppercase MP4 is still taken, and its type comes back as .mp4.
        putFile(dir, "old.jpg").setLastModified(1000000000000L);
        putFile(dir, "new.MP4").setLastModified(1700000000000L);
        // A .nomedia file, a .txt file and a directory named like a jpg must all be skipped, which
        // leaves two entries.
        putFile(dir, ".nomedia");
        putFile(dir, "notes.txt");
        new File(dir, "folder.jpg").mkdirs();
        List<ViewedStatusModel> list = new ArrayList<>();

        Utility.getDirContents(dir, list);

        assertEquals(2, list.size());
        assertTrue(list.get(0).getFilePath().endsWith("/new.MP4"));
        assertEquals(".mp4", list.get(0).getType());
        assertEquals(".jpg", list.get(1).getType());
        // A folder that does not exist adds nothing and throws nothing, and the entries already in
        // the list are kept.
        Utility.getDirContents(dir + "/missing", list);
        assertEquals(2, list.size());
    }
}
