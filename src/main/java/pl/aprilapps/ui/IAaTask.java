/*
 * Start and finish callbacks that a task reports to its owner.
 */
package pl.aprilapps.ui;

public interface IAaTask {
    void onDownloaderStarted();

    void onDownloaderFinished();
}
