package labs.pollux.wpstatus;

/**
 * Shows the saved image status at PATH, with delete and share.
 */
public class DownloadedStatusFullscreenActivity extends StatusFullscreenActivity {
    @Override
    protected int getLayout() {
        return R.layout.downloaded_status_fullscreen_activity;
    }
}
