/*
 * Holds one server connection's URL, backup URLs, client id and streams.
 * RtmpClientManager2.addClient reads the cid, url and streams to connect it and add each stream
 * under that cid.
 */
package cn.symetix.gallavia.rtmpclient;

import java.util.ArrayList;
import java.util.List;

/** One connection of the stream session (a server URL, under a client id) and its streams. */
public class Client {
    public final String url;
    public final String[] backupUrls;
    public int cid = 0;
    public final List<NetStream> streams = new ArrayList<NetStream>();
    public RtmpClientManager manager;

    public Client(String url, String[] backupUrls) {
        this.url = url;
        this.backupUrls = backupUrls;
    }

    public Client(String url, String[] backupUrls, int cid) {
        this(url, backupUrls);
        this.cid = cid;
    }

    public void setCid(int cid) {
        this.cid = cid;
    }

    public void addStream(NetStream stream) {
        // Nulls are dropped, so the list that addClient walks holds only real streams.
        if (stream != null) {
            streams.add(stream);
        }
    }

    public void updateManager(RtmpClientManager manager) {
        this.manager = manager;
    }
}
