package cn.symetix.gallavia.mv.event;

/** Progress (percent) of a theme zip's download, at its place in the list. */
public class DownloadProgressEvent {
    public final int position;
    public final int progress;
    public final String id;

    public DownloadProgressEvent(int position, int progress, String id) {
        this.position = position;
        this.progress = progress;
        this.id = id;
    }
}
