/*
 * Queues song downloads as jobs on one daemon thread, so files are fetched one after another in
 * queue order. Each job streams into a ".part" file, reports whole-percent progress, and is
 * renamed to its final name when complete. Job status is the signal between threads:
 * deleteDownload sets CANCELED, and the worker checks it before starting, after each read and
 * before keeping the file. The list of finished works is guarded by its own monitor, and observers
 * are called on whichever thread changed a job.
 */
package cn.symetix.gallavia.download;

import android.content.Context;
import android.text.TextUtils;

import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads the songs of works for offline play, one at a time over HTTP, into the app's files
 * (files/download/&lt;song uid&gt;.&lt;ext&gt;). Observers are told of each percent of progress,
 * of the end and of a failure. getArrayList holds the works whose song is downloaded.
 */
public class DownloadManager {
    private static final String TAG = "DownloadManager";

    private final File mDir;
    private final List<DownloadJob> mJobs = new CopyOnWriteArrayList<DownloadJob>();
    private final ArrayList<WeiBo> mDownloaded = new ArrayList<WeiBo>();
    private final List<DownloadObserver> mObservers = new CopyOnWriteArrayList<DownloadObserver>();
    /**
     * A single worker thread runs the queued jobs in order; as a daemon it does not keep the
     * process alive.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "song-download");
        t.setDaemon(true);
        return t;
    });
    private final DownloadProvider mProvider = new DownloadProvider();

    /** Tells whether a song is already on the device. */
    public class DownloadProvider {
        /** True when the song's file is downloaded; its fileURL then points at it. */
        public boolean trackAvailable(Song song) {
            // When a file is found, song.fileURL is overwritten with its absolute path.
            File f = song == null ? null : find(song);
            if (f == null)
                return false;
            song.fileURL = f.getAbsolutePath();
            return true;
        }
    }

    public DownloadManager(Context context) {
        mDir = new File(context.getFilesDir(), "download");
    }

    public DownloadProvider getProvider() {
        return mProvider;
    }

    public void registerDownloadObserver(DownloadObserver observer) {
        // An observer already registered is not added twice.
        if (observer != null && !mObservers.contains(observer))
            mObservers.add(observer);
    }

    public void deregisterDownloadObserver(DownloadObserver observer) {
        mObservers.remove(observer);
    }

    public ArrayList<DownloadJob> getAllDownloads() {
        // A copy, so callers can iterate while the worker and deleteDownload change the jobs.
        return new ArrayList<DownloadJob>(mJobs);
    }

    /** The works whose song is downloaded. */
    public ArrayList<WeiBo> getArrayList() {
        // This is the live list; other methods change it while holding its monitor.
        return mDownloaded;
    }

    /** Queues the song of the entry; a song already queued or downloaded is not fetched again. */
    public DownloadJob download(PlaylistEntry entry) {
        Song song = entry == null ? null : entry.getFanchangSong();
        if (song == null || TextUtils.isEmpty(song.baseURL) || TextUtils.isEmpty(song.uid))
            return null;
        // A song counts as queued when a job with the same uid exists; only a FAILED job lets it
        // be fetched again, and cancelled jobs are removed from the list by deleteDownload.
        for (DownloadJob j : mJobs) {
            Song s = j.getPlaylistEntry().getFanchangSong();
            if (s != null && song.uid.equals(s.uid) && j.getStatus() != DownloadJob.Status.FAILED)
                return j;
        }
        final DownloadJob job = new DownloadJob(entry, new File(mDir, fileName(song)));
        mJobs.add(job);
        notifyObservers();
        mExecutor.execute(() -> run(job));
        return job;
    }

    /** Stops the job if it runs, forgets it and deletes its file. */
    public void deleteDownload(DownloadJob job) {
        if (job == null)
            return;
        // The status is set first so the worker stops at its next check; both the final file and
        // the ".part" file are deleted.
        job.setStatus(DownloadJob.Status.CANCELED);
        mJobs.remove(job);
        synchronized (mDownloaded) {
            mDownloaded.remove(job.getPlaylistEntry().getWeibo());
        }
        job.getDestination().delete();
        new File(job.getDestination().getPath() + ".part").delete();
        notifyObservers();
    }

    public void deleteAllDownload() {
        for (DownloadJob job : getAllDownloads())
            deleteDownload(job);
        // Also removes leftover files in the folder that no job refers to.
        File[] files = mDir.listFiles();
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
        synchronized (mDownloaded) {
            mDownloaded.clear();
        }
        notifyObservers();
    }

    private void run(DownloadJob job) {
        // A job cancelled while it waited in the queue is skipped.
        if (job.getStatus() == DownloadJob.Status.CANCELED)
            return;
        job.setStatus(DownloadJob.Status.DOWNLOADING);
        notifyObservers();
        File part = new File(job.getDestination().getPath() + ".part");
        HttpURLConnection conn = null;
        try {
            mDir.mkdirs();
            conn = (HttpURLConnection) new URL(job.getPlaylistEntry().getFanchangSong().baseURL).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            // Any response outside 200 to 299 fails the job.
            if (conn.getResponseCode() / 100 != 2)
                throw new IOException("HTTP " + conn.getResponseCode());
            // This is -1 when the server sends no length; then no progress is reported until the
            // job finishes.
            long total = conn.getContentLengthLong();
            long done = 0;
            int lastPercent = 0;
            try (InputStream in = conn.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    // Checked after each read of up to 16 KB; the return skips the rename and the
                    // last notify, while the outer finally still disconnects.
                    if (job.getStatus() == DownloadJob.Status.CANCELED)
                        return;
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        // Capped at 99 so that 100 means the file was kept; 1,500,000 of 3,000,000
                        // bytes gives 50, and observers hear only of a change in the percent.
                        int percent = (int) Math.min(99, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            job.setProgress(percent);
                            notifyObservers();
                        }
                    }
                }
            }
            // A cancel after the last read, or a failed rename, goes to the catch, which deletes
            // the ".part" file.
            if (job.getStatus() == DownloadJob.Status.CANCELED || !part.renameTo(job.getDestination()))
                throw new IOException("download of " + job.getDestination().getName() + " not kept");
            // From here on the song's fileURL points at the local file.
            job.getPlaylistEntry().getFanchangSong().fileURL = job.getDestination().getAbsolutePath();
            job.setProgress(100);
            job.setStatus(DownloadJob.Status.FINISHED);
            WeiBo weibo = job.getPlaylistEntry().getWeibo();
            synchronized (mDownloaded) {
                if (weibo != null && !mDownloaded.contains(weibo))
                    mDownloaded.add(weibo);
            }
        } catch (IOException | RuntimeException e) {
            ULog.d(TAG, "download failed: " + e);
            part.delete();
            // A cancelled job keeps CANCELED rather than turning FAILED.
            if (job.getStatus() != DownloadJob.Status.CANCELED)
                job.setStatus(DownloadJob.Status.FAILED);
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        notifyObservers();
    }

    /**
     * Tries the name built from the current URL first, then any file that starts with the
     * sanitised uid and a dot, excluding ".part" files.
     */
    private File find(Song song) {
        if (TextUtils.isEmpty(song.uid))
            return null;
        File f = new File(mDir, fileName(song));
        if (f.isFile())
            return f;
        // the same song under another extension (its URL not known here)
        String prefix = song.uid.replaceAll("[^A-Za-z0-9_-]", "_") + ".";
        // listFiles returns names in no set order, so with several matches any one of them may
        // come back.
        File[] files = mDir.listFiles((dir, name) -> name.startsWith(prefix) && !name.endsWith(".part"));
        return files != null && files.length > 0 ? files[0] : null;
    }

    private static String fileName(Song song) {
        // The query is cut off, and the extension is taken from the last path segment when it has
        // at most four characters after the dot; otherwise "m4a" is used. For example,
        // ".../a/b.mp3?x=1" with uid "s:1" gives "s_1.mp3", and ".../stream" gives "s_1.m4a".
        String ext = "m4a";
        String url = song.baseURL == null ? "" : song.baseURL;
        int q = url.indexOf('?');
        if (q >= 0)
            url = url.substring(0, q);
        int dot = url.lastIndexOf('.');
        if (dot > url.lastIndexOf('/') && url.length() - dot <= 5)
            ext = url.substring(dot + 1);
        return song.uid.replaceAll("[^A-Za-z0-9_-]", "_") + "." + ext;
    }

    private void notifyObservers() {
        // Runs on the caller's thread, which for progress and completion is the download thread.
        for (DownloadObserver o : mObservers)
            o.onDownloadChanged(this);
    }
}
