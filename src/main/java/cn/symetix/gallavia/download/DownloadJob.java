package cn.symetix.gallavia.download;

import java.io.File;

/**
 * One download: its entry, the file it writes, and its progress in percent (100 when done).
 */
public class DownloadJob {
    public enum Status {
        WAITING, DOWNLOADING, FINISHED, FAILED, CANCELED
    }

    private final PlaylistEntry mEntry;
    private final File mDestination;
    private volatile int mProgress;
    private volatile Status mStatus = Status.WAITING;

    DownloadJob(PlaylistEntry entry, File destination) {
        mEntry = entry;
        mDestination = destination;
    }

    public PlaylistEntry getPlaylistEntry() {
        return mEntry;
    }

    public File getDestination() {
        return mDestination;
    }

    public int getProgress() {
        return mProgress;
    }

    void setProgress(int progress) {
        mProgress = progress;
    }

    public Status getStatus() {
        return mStatus;
    }

    void setStatus(Status status) {
        mStatus = status;
    }

    /** True while waiting for its turn or receiving. */
    public boolean isDownloading() {
        return mStatus == Status.WAITING || mStatus == Status.DOWNLOADING;
    }

    public boolean isFinished() {
        return mStatus == Status.FINISHED;
    }
}
