package labs.pollux.wpstatus;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.work.Configuration;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;

import labs.pollux.wpstatus.Helpers.Constant;

/**
 * The phone's part for the tests: installed apps, status files, the permission prompt, and the
 * app started from its launcher.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void setUpPhone() {
        app = RuntimeEnvironment.getApplication();
        // Folder loads run on the calling thread; their results still arrive through the looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Constant's folders stay under the first test's storage, so every test's phone keeps it.
        ShadowEnvironment.setExternalStorageDirectory(new File(Constant.WP_PATH).toPath().getParent().getParent().getParent());
        WorkManagerTestInitHelper.initializeTestWorkManager(app,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
    }

    @After
    public void tearDownPhone() {
        WorkManagerTestInitHelper.closeWorkDatabase();
        // Constant's folders stay where the first test's storage was: empty them after each test.
        for (String dir : new String[]{Constant.WP_PATH, Constant.WP_BUSINESS_PATH,
                Constant.WP_OUTPUT_PATH, Constant.WP_BUSINESS_OUTPUT_PATH}) {
            File[] files = new File(dir).listFiles();
            for (File file : files == null ? new File[0] : files) file.delete();
        }
    }

    protected void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected static File putFile(String dir, String name) throws IOException {
        File file = new File(dir, name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(name.getBytes());
        }
        return file;
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /** From the launcher with WhatsApp installed: grant tapped, granted at the prompt. */
    protected MainActivity startMain() {
        install("com.whatsapp");
        PermissionsActivity gate = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest asked = tapGrant(gate);
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        Intent next = shadowOf(gate).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        idle();
        return main;
    }

    /** Taps the grant button; the system prompt that it opens is taken off the started list. */
    protected static ShadowActivity.PermissionsRequest tapGrant(PermissionsActivity gate) {
        click(gate.findViewById(R.id.grant_btn));
        shadowOf(gate).getNextStartedActivity();
        return shadowOf(gate).getLastRequestedPermission();
    }

    /** The view of the page that fragment type shows. */
    protected static View page(MainActivity main, Class<? extends Fragment> type) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.requireView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Row position of the grid in a page. */
    protected static View row(View page, int listId, int position) {
        RecyclerView list = page.findViewById(listId);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The pull-down gesture of a page: its SwipeRefreshLayout calls its refresh listener. */
    protected static void pullToRefresh(View page) {
        SwipeRefreshLayout swipe = page.findViewById(R.id.swipeContainer);
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        idle();
    }

    /** The chooser's ACTION_SEND hands the file as a content URI that the chosen app may read. */
    protected void assertSharesFile(Intent chooser, File file) throws IOException {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        try (InputStream in = app.getContentResolver().openInputStream(stream)) {
            assertArrayEquals(Files.readAllBytes(file.toPath()), in.readAllBytes());
        }
    }

    protected static int rowCount(View page, int listId) {
        return ((RecyclerView) page.findViewById(listId)).getAdapter().getItemCount();
    }
}
