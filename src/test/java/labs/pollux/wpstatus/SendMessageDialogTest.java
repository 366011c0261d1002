/*
 * Opens the Settings page's unknown-number card and works the send-message dialog it raises: first
 * the error on the number field, then on the message field, then the VIEW intent built from both,
 * and finally the toast when nothing can open that intent. openDialog keeps the activity in main,
 * so each test can read strings and started intents from it.
 */
package labs.pollux.wpstatus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import labs.pollux.wpstatus.Fragments.SettingsFragment;

/** A message to a number not in the contacts, from its Settings card. */
public class SendMessageDialogTest extends AppTestBase {
    private MainActivity main;

    /**
     * Starts a fresh MainActivity on each call; getLatestDialog is read right after the click, so
     * it returns the dialog that this click opened.
     */
    private Dialog openDialog() {
        main = startMain();
        click(page(main, SettingsFragment.class).findViewById(R.id.whatsapp_msg_to_unknown_ll));
        return ShadowDialog.getLatestDialog();
    }

    private static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    @Test
    public void emptyFieldsGetTheirErrorThenSendOpensWhatsappWithEncodedMessage() {
        Dialog dialog = openDialog();
        EditText number = dialog.findViewById(R.id.mobile_num_edt);
        EditText message = dialog.findViewById(R.id.whatsapp_msg_edt);

        // Both fields are empty here; only the number error is asserted, and no intent may be
        // started.
        click(dialog.findViewById(R.id.send_msg));
        assertEquals(main.getString(R.string.enter_valid_number), number.getError().toString());
        assertNull(shadowOf(main).getNextStartedActivity());

        // The number is now filled but the message is still empty, so the next click must stop at
        // the message check.
        type(dialog, R.id.mobile_num_edt, "15551234567");
        click(dialog.findViewById(R.id.send_msg));
        assertEquals(main.getString(R.string.enter_proper_msg), message.getError().toString());

        type(dialog, R.id.whatsapp_msg_edt, "hi there & bye");
        click(dialog.findViewById(R.id.send_msg));
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The space becomes %20 and the ampersand becomes %26, so the text cannot split the query
        // string; the number passes through unchanged.
        assertEquals("http://api.whatsapp.com/send?phone=15551234567&text=hi%20there%20%26%20bye",
                view.getDataString());
        assertFalse(dialog.isShowing());
    }

    @Test
    public void toastWhenNothingCanOpenTheAddress() {
        Dialog dialog = openDialog();
        // With checkActivities(true), startActivity throws when no activity resolves the intent;
        // nothing here handles the address, so the send step ends in the unable_to_send_msg toast.
        shadowOf(app).checkActivities(true);
        type(dialog, R.id.mobile_num_edt, "15551234567");
        type(dialog, R.id.whatsapp_msg_edt, "hi");
        click(dialog.findViewById(R.id.send_msg));

        assertEquals(main.getString(R.string.unable_to_send_msg), ShadowToast.getTextOfLatestToast());
        // The dialog is closed even when the send fails.
        assertFalse(dialog.isShowing());
    }
}
