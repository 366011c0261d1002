/*
 * Dialog that takes a phone number and a message and opens the api.whatsapp.com send link for them
 * with an ACTION_VIEW intent. An empty field gets an inline error and stops the send. The dialog
 * closes both when the activity starts and when starting it fails.
 */
package labs.pollux.wpstatus.Dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;

import labs.pollux.wpstatus.R;

public class SendMessageDialog extends Dialog implements View.OnClickListener {

    private EditText mobileNumberEdt, msgEdt;
    private Button sendBtn;
    private Context mContext;

    public SendMessageDialog(@NonNull Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_msg_dialog_layout);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mobileNumberEdt = findViewById(R.id.mobile_num_edt);
        msgEdt = findViewById(R.id.whatsapp_msg_edt);
        sendBtn = findViewById(R.id.send_msg);
        sendBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_msg:
                // Only emptiness is checked; the number goes into the link exactly as typed, with
                // no format validation.
                String number = mobileNumberEdt.getText().toString();
                String message = msgEdt.getText().toString();
                if (number == null || number.isEmpty()) {
                    mobileNumberEdt.setError(mContext.getString(R.string.enter_valid_number));
                    return;
                }
                if (message == null || message.isEmpty()) {
                    msgEdt.setError(mContext.getString(R.string.enter_proper_msg));
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // The message is URI-encoded so spaces, & or # in it can't break the query
                    // string, while the number is appended unencoded.
                    intent.setData(Uri.parse("http://api.whatsapp.com/send?phone=" + number + "&text=" + Uri.encode(message)));
                    // If no app can handle the link, startActivity throws
                    // ActivityNotFoundException, which the catch below turns into a toast.
                    mContext.startActivity(intent);
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                    Toast.makeText(mContext, mContext.getString(R.string.unable_to_send_msg), Toast.LENGTH_SHORT).show();
                    // The dialog closes on failure too, so the typed text is discarded.
                    dismiss();
                }
                break;
        }
    }
}
