/*
 * Lets the user into MainActivity only once the storage write permission is held and
 * Utility.isWhatsappInstalled reports true. onCreate moves on at once when the permission is
 * already there. Otherwise the grant button asks for it, and the answer comes back in
 * onRequestPermissionsResult. The two grant paths store PERMISSION_GRANTED in AppPreferences. On
 * every success path both output folders are created, MainActivity starts and this activity
 * finishes. When the install check fails, a dialog appears instead, and its button closes the
 * activity.
 */
package labs.pollux.wpstatus;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import labs.pollux.wpstatus.Helpers.AppPreferences;
import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;

public class PermissionsActivity extends AppCompatActivity implements View.OnClickListener {
    private Button grantBtn;
    /**
     * The permissions that both checks loop over; with this one entry, each check tests
     * WRITE_EXTERNAL_STORAGE alone.
     */
    private String[] appPermissions = {
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Matched in onRequestPermissionsResult so that only answers to this activity's own request
     * are handled.
     */
    private static final int PERMISSION_REQ_CODE = 123;
    private AppPreferences mAppPreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_permissions);
        grantBtn = findViewById(R.id.grant_btn);
        grantBtn.setOnClickListener(this);
        mAppPreference = AppPreferences.getPrefs(this);
        // When the permission is missing, nothing more happens here, and the grant button is the
        // only way forward.
        if (checkPermission()){
           if (Utility.isWhatsappInstalled(this))
           {
               // Creates the folders named by Constant.WP_OUTPUT_PATH and
               // Constant.WP_BUSINESS_OUTPUT_PATH before MainActivity starts.
               Utility.createDirectory(Constant.WP_OUTPUT_PATH);
               Utility.createDirectory(Constant.WP_BUSINESS_OUTPUT_PATH);
               startActivity(new Intent(this,MainActivity.class));
               // finish() removes this screen from the back stack, so Back from MainActivity does
               // not return to it.
               finish();
           }
           else
           {
               // Marked non-cancelable, so Back cannot dismiss it; the button is the only exit,
               // and it finishes the activity.
               AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Light_Dialog_NoActionBar);
               builder.setTitle(getResources().getString(R.string.wp_not_installed))
                       .setMessage(getResources().getString(R.string.wp_not_installed_msg))
                       .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                           public void onClick(DialogInterface dialog, int which) {
                               dialog.dismiss();
                               finish();
                           }
                       })
                       .setCancelable(false)
                       .setIcon(R.drawable.ic_alert)
                       .show();
           }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.grant_btn:
                // A false result means a request was just sent, and the flow continues in
                // onRequestPermissionsResult; this branch runs only when the permission was
                // already held.
                if (checkAndRequestPermission()) {
                    mAppPreference.setBooleanValue(Constant.SharedPreferencesStrings.PERMISSION_GRANTED,true);
                    if (Utility.isWhatsappInstalled(this))
                    {
                        Utility.createDirectory(Constant.WP_OUTPUT_PATH);
                        Utility.createDirectory(Constant.WP_BUSINESS_OUTPUT_PATH);
                        startActivity(new Intent(this,MainActivity.class));
                        finish();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                        builder.setTitle(getResources().getString(R.string.wp_not_installed))
                                .setMessage(getResources().getString(R.string.wp_not_installed_msg))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setCancelable(false)
                                .setIcon(R.drawable.ic_alert)
                                .show();

                    }
                }
                break;
        }
    }


    /**
     * Collects every permission not yet granted, asks for all of them in one request and returns
     * false; if none are missing it returns true without asking.
     */
    private boolean checkAndRequestPermission() {
        List<String> listPermissionNeeded = new ArrayList<>();
        for (String perm : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(perm);
            }
        }
        if (!listPermissionNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionNeeded.toArray(new String[listPermissionNeeded.size()]), PERMISSION_REQ_CODE);
            return false;
        }
        return true;
    }

    /**
     * Same test as checkAndRequestPermission, but it never asks; e.g. with WRITE_EXTERNAL_STORAGE
     * denied, the list holds one entry and the result is false.
     */
    private boolean checkPermission() {
        List<String> listPermissionNeeded = new ArrayList<>();
        for (String perm : appPermissions) {
            if (ContextCompat.checkSelfPermission(this, perm) != PackageManager.PERMISSION_GRANTED) {
                listPermissionNeeded.add(perm);
            }
        }
        if (!listPermissionNeeded.isEmpty()) {
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == PERMISSION_REQ_CODE) {
            // An empty result array means the permission request was interrupted, and nothing is
            // done.
            if (grantResults.length > 0) {
                // Reads the current permission state from the system again rather than the entries
                // of grantResults.
                boolean isPermissionGranted = ContextCompat.checkSelfPermission(this,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if (isPermissionGranted)
                {
                    mAppPreference.setBooleanValue(Constant.SharedPreferencesStrings.PERMISSION_GRANTED,true);
                    if (Utility.isWhatsappInstalled(this))
                    {
                        Utility.createDirectory(Constant.WP_OUTPUT_PATH);
                        Utility.createDirectory(Constant.WP_BUSINESS_OUTPUT_PATH);
                        startActivity(new Intent(this,MainActivity.class));
                        finish();
                    }
                    else
                    {
                        AlertDialog.Builder builder = new AlertDialog.Builder(this, android.R.style.Theme_DeviceDefault_Dialog_NoActionBar);
                        builder.setTitle(getResources().getString(R.string.wp_not_installed))
                                .setMessage(getResources().getString(R.string.wp_not_installed_msg))
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        finish();
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .show();

                    }
                }
                else
                {
                    // On denial, the activity stays open with the grant button, so the user can
                    // tap it to be asked again.
                    Toast.makeText(this, getString(R.string.grant_permission), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

}
