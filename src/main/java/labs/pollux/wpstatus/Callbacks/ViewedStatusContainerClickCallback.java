/*
 * Single callback reporting a tapped item's file type, list position and source.
 */
package labs.pollux.wpstatus.Callbacks;

public interface ViewedStatusContainerClickCallback {
    public void onContainerClicked(int fileType, int position,int from);
}
