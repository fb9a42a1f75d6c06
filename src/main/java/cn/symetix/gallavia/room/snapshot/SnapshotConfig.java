package cn.symetix.gallavia.room.snapshot;

/**
 * Where a room's video snapshots go (the url_snapshot setting, udp://host:port?intervaltime=s):
 * the snapshot server's host and UDP port, and how often (seconds) a snapshot is taken.
 */
public class SnapshotConfig {
    public String mHost;
    public int mPort;
    public int mTime = 10;

    public String getHost() {
        return mHost;
    }

    public int getPort() {
        return mPort;
    }
}
