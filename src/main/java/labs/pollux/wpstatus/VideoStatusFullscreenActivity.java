package labs.pollux.wpstatus;

/**
 * Plays the viewed video status at PATH, with save and share.
 */
public class VideoStatusFullscreenActivity extends StatusFullscreenActivity {
    @Override
    protected int getLayout() {
        return R.layout.video_status_fullscreen_activity;
    }
}
