/*
 * Two no-argument notifications a listener gets after a deletion or a download.
 */
package labs.pollux.wpstatus.Callbacks;

public interface StatusRefreshCallbacks {
    public void onDeleted();
    public void onDownloaded();
}
