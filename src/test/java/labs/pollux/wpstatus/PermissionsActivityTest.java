/*
 * Starts PermissionsActivity directly and checks its three outcomes. With storage write granted
 * and WhatsApp installed, it starts MainActivity, finishes, and has made both output folders. With
 * the permission but no WhatsApp, it shows a dialog whose positive button finishes without
 * starting anything. With WhatsApp but a denied prompt, it toasts and stays open. Installed
 * packages and granted permissions are set before setupActivity, because each outcome is asserted
 * right after setup with no further input.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import labs.pollux.wpstatus.Helpers.Constant;

/** The permission gate at start. */
public class PermissionsActivityTest extends AppTestBase {
    @Test
    public void grantedWithWhatsappOpensMainAndCreatesBothFolders() {
        install("com.whatsapp");
        // Granted before setupActivity, so the gate can go on without any permission result being
        // delivered to it.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity gate = Robolectric.setupActivity(PermissionsActivity.class);

        // getNextStartedActivity takes the next started intent, and its component must name
        // MainActivity.
        assertEquals(MainActivity.class.getName(),
                shadowOf(gate).getNextStartedActivity().getComponent().getClassName());
        assertTrue(gate.isFinishing());
        assertTrue(new File(Constant.WP_OUTPUT_PATH).isDirectory());
        assertTrue(new File(Constant.WP_BUSINESS_OUTPUT_PATH).isDirectory());
    }

    @Test
    public void whatsappMissingShowsDialogWhoseButtonClosesTheApp() {
        // There is no install call here, so com.whatsapp is absent from the shadow package
        // manager.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity gate = Robolectric.setupActivity(PermissionsActivity.class);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(gate.getString(R.string.wp_not_installed_msg),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
        assertTrue(gate.isFinishing());
        // Null means no intent was started at all, so closing the dialog does not fall through to
        // MainActivity.
        assertNull(shadowOf(gate).getNextStartedActivity());
    }

    @Test
    public void deniedAtThePromptShowsToastAndStays() {
        install("com.whatsapp");
        // The permission is not granted in this test, so the gate must ask; tapGrant gives back
        // the request it raised, and its code and permissions are echoed to the callback below.
        PermissionsActivity gate = Robolectric.setupActivity(PermissionsActivity.class);
        ShadowActivity.PermissionsRequest asked = tapGrant(gate);
        // The permission result is delivered by hand, with one DENIED entry, as if the user
        // refused at the system prompt.
        gate.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});

        assertEquals(gate.getString(R.string.grant_permission), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(gate).getNextStartedActivity());
        assertFalse(gate.isFinishing());
    }
}
