/*
 * Full-screen viewer for one status file, whose path arrives in the PATH extra. onCreate inflates
 * the layout that getLayout returns, fills status_media with a playing video or a Glide image, and
 * wires whichever save, delete and share buttons that layout holds to onClick. Save and delete
 * both act on outputPath, the file of the same name in the folder chosen by TYPE. Both set
 * RESULT_OK so the opening screen can reload.
 */
package labs.pollux.wpstatus;

import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;

import java.io.File;

import labs.pollux.wpstatus.Helpers.Constant;
import labs.pollux.wpstatus.Helpers.Utility;

/**
 * Shows the viewed image status at PATH with save and share. TYPE 0 saves into WP_OUTPUT_PATH,
 * 1 into WP_BUSINESS_OUTPUT_PATH. The video and saved-status screens extend it with their own
 * layout: a VideoView in place of the image, a delete button in place of the save button.
 */
public class StatusFullscreenActivity extends AppCompatActivity implements View.OnClickListener {
    private String path;
    private String outputPath;

    protected int getLayout() {
        return R.layout.status_fullscreen_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        path = getIntent().getStringExtra("PATH");
        // A missing TYPE reads as 0, the WhatsApp folder; any other value picks the Business
        // folder.
        String outputFolder = getIntent().getIntExtra("TYPE", 0) == 0 ? Constant.WP_OUTPUT_PATH : Constant.WP_BUSINESS_OUTPUT_PATH;
        // For example, PATH ".../.Statuses/a.jpg" with TYPE 1 gives WP_BUSINESS_OUTPUT_PATH +
        // "/a.jpg". On the saved screens, when TYPE matches the folder, this is the file at PATH
        // itself.
        outputPath = outputFolder + "/" + new File(path).getName();

        View media = findViewById(R.id.status_media);
        // The layout decides the media kind: a VideoView plays the file at once, and any other
        // view is cast to ImageView.
        if (media instanceof VideoView) {
            ((VideoView) media).setVideoPath(path);
            ((VideoView) media).start();
        } else {
            Glide.with(this).load(Uri.fromFile(new File(path))).into((ImageView) media);
        }
        // Each layout holds either the save or the delete button.
        for (int id : new int[]{R.id.download_btn, R.id.delete_btn, R.id.share_btn}) {
            View button = findViewById(id);
            if (button != null) button.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.download_btn:
                Utility.copyFile(this, path, outputPath);
                // Scanning the copy adds it to the media store, so gallery apps list it.
                MediaScannerConnection.scanFile(this, new String[]{outputPath}, null, null);
                Toast.makeText(this, getString(R.string.download_success), Toast.LENGTH_SHORT).show();
                // The result lets the opening screen reload its saved list. Save leaves this
                // screen open, while delete also finishes it.
                setResult(RESULT_OK);
                break;
            case R.id.delete_btn:
                Utility.deleteFile(this, outputPath);
                Toast.makeText(this, getString(R.string.deleted_successfully), Toast.LENGTH_SHORT).show();
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.share_btn:
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                // The file at PATH goes out as a FileProvider content URI, and the flag below lets
                // the chosen app read it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, Constant.FILE_PROVIDER, new File(path)));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(intent, "Share using"));
                break;
        }
    }
}
