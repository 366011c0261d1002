/*
 * Callbacks for an item tap (file type, position, source) and for item removal.
 */
package labs.pollux.wpstatus.Callbacks;

public interface DownloadedContainerClickCallback {
    public void onContainerClicked(int fileType, int position, int from);
    public void onItemDeleted();
}
