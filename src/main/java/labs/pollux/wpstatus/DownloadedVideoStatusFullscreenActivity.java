package labs.pollux.wpstatus;

/**
 * Plays the saved video status at PATH, with delete and share.
 */
public class DownloadedVideoStatusFullscreenActivity extends StatusFullscreenActivity {
    @Override
    protected int getLayout() {
        return R.layout.downloaded_video_status_fullscreen_activity;
    }
}
