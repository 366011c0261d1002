/*
 * Shows a modal, non-cancelable loading dialog and later dismisses it. hideProgress does nothing
 * before the first showProgress or once the dialog is closed.
 */
package labs.pollux.wpstatus.Helpers;

import android.app.ProgressDialog;
import android.content.Context;

import labs.pollux.wpstatus.R;

/**
 * Progress dialog shown while a folder loads.
 */
public class MyProgressView {
    private ProgressDialog progressDialog;

    public void showProgress(Context context) {
        // Each call replaces the field with a new dialog, so hideProgress dismisses only the
        // latest one.
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.loading));
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void hideProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
