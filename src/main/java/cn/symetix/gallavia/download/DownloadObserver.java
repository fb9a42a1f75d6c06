package cn.symetix.gallavia.download;

/**
 * Told when a download of the DownloadManager progresses, finishes or fails; called on the
 * download thread.
 */
public interface DownloadObserver {
    void onDownloadChanged(DownloadManager manager);
}
