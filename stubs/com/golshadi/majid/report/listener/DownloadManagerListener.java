// Stand-in for the golshadi download manager (com.golshadi.majid, not served on Maven Central): a small working downloader over HttpURLConnection (one connection a task).
package com.golshadi.majid.report.listener;

/** Progress of the download tasks; every call carries the task id. */
public interface DownloadManagerListener {
    void OnDownloadStarted(long taskId);

    void OnDownloadPaused(long taskId);

    void onDownloadProcess(long taskId, double percent, long downloadedLength);

    void OnDownloadFinished(long taskId);

    void OnDownloadRebuildStart(long taskId);

    void OnDownloadRebuildFinished(long taskId);

    void OnDownloadCompleted(long taskId);

    void connectionLost(long taskId);
}
