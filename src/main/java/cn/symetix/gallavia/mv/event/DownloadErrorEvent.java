package cn.symetix.gallavia.mv.event;

/** The download of a theme zip failed. */
public class DownloadErrorEvent {
    public final String zipId;

    public DownloadErrorEvent(String zipId) {
        this.zipId = zipId;
    }
}
