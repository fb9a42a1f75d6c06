// Stand-in for the golshadi download manager (com.golshadi.majid, not served on Maven Central): a small working downloader over HttpURLConnection (one connection a task).
package com.golshadi.majid.core;

import android.content.Context;

import com.golshadi.majid.report.listener.DownloadManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Downloads urls into a folder on a background thread and reports to the listener: started,
 * progress, finished then completed, or connectionLost on failure.
 */
public class DownloadManagerPro {
    /**
     * Tasks live only in this in-memory map, so they are lost with the object. The library keeps
     * its tasks in a database.
     */
    private final Map<Integer, String[]> tasks = new HashMap<>();
    private String folder;
    private DownloadManagerListener listener;
    private int nextId = 1;

    public DownloadManagerPro(Context context) {
    }

    /**
     * maxChunks is ignored, so each task downloads over a single connection. The library splits a
     * file into up to that many chunks fetched in parallel.
     */
    public void init(String saveFolder, int maxChunks, DownloadManagerListener listener) {
        this.folder = saveFolder;
        this.listener = listener;
    }

    /** A task saving url as saveName in the folder; returns its id. */
    public synchronized int addTask(String saveName, String url, boolean overwrite, boolean priority) {
        int id = nextId++;
        tasks.put(id, new String[]{saveName, url, String.valueOf(overwrite)});
        return id;
    }

    public void startDownload(int token) throws IOException {
        String[] task;
        synchronized (this) {
            task = tasks.get(token);
        }
        if (task == null) throw new IOException("no task " + token);
        File target = new File(folder, task[0]);
        if (target.exists() && !Boolean.parseBoolean(task[2])) {
            if (listener != null) {
                listener.OnDownloadFinished(token);
                listener.OnDownloadCompleted(token);
            }
            return;
        }
        Thread t = new Thread(() -> download(token, task[1], target), "download-" + token);
        t.setDaemon(true);
        t.start();
    }

    private void download(int token, String url, File target) {
        DownloadManagerListener l = listener;
        File part = new File(target.getPath() + ".part");
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (conn.getResponseCode() / 100 != 2) throw new IOException("HTTP " + conn.getResponseCode());
            long total = conn.getContentLengthLong();
            if (l != null) l.OnDownloadStarted(token);
            long done = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16384];
                int r;
                while ((r = in.read(buf)) > 0) {
                    out.write(buf, 0, r);
                    done += r;
                    if (l != null && total > 0) l.onDownloadProcess(token, done * 100.0 / total, done);
                }
            } finally {
                conn.disconnect();
            }
            if (!part.renameTo(target)) throw new IOException("cannot write " + target);
            if (l != null) {
                l.OnDownloadFinished(token);
                l.OnDownloadCompleted(token);
            }
        } catch (IOException e) {
            part.delete();
            if (l != null) l.connectionLost(token);
        }
    }
}
