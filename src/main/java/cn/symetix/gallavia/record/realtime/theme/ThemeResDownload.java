package cn.symetix.gallavia.record.realtime.theme;

import android.content.Context;
import android.text.TextUtils;

import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.room.agora.event.UIEvent;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.ULog;
import com.google.gson.Gson;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Fetches the theme packages of the make screens and the resources their edit options need, one
 * at a time in the background, and tells the theme cards how it goes (UIEvent type 15 on the
 * default EventBus: EVT_DOWNLOAD_THEME_PROGRESS with the percent in data, "100" when the theme is
 * ready; EVT_DOWNLOAD_THEME_FAIL; the same with EVT_DOWNLOAD_RES_* for edit resources). A theme
 * is unpacked beside its directory and moved in place only when complete, so exist() never sees
 * half a theme. It also writes the song's lyric and pitch where the theme player reads them.
 */
public class ThemeResDownload {
    public static final String TAG = "ThemeResDownload";
    private static final int TYPE_THEME_EVT = 15;
    private static final String DEFAULT_THEME_ASSET = ThemeConstant.theme_default + ".zip";

    /** Asked whether a pending request (e.g. a play request) still stands. */
    public interface ICheckResult {
        boolean check(Object cb_param);
    }

    private static ThemeResDownload sInstance;

    public static synchronized ThemeResDownload get() {
        if (sInstance == null) {
            sInstance = new ThemeResDownload();
        }
        return sInstance;
    }

    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final OkHttpClient mClient = new OkHttpClient();
    private final Set<String> mDownloading = new HashSet<String>();
    /** Bumped by clear and by an exclusive theme download: queued theme jobs of an older generation are dropped. */
    private volatile int mGeneration = 0;

    /** Whether the theme is queued or being fetched. */
    public synchronized boolean isDowloading(String themeid) {
        return themeid != null && mDownloading.contains(themeid);
    }

    /** Drops every queued download (a running one ends without its result being used). */
    public synchronized void clear() {
        mGeneration++;
        mDownloading.clear();
    }

    /**
     * Fetches a theme package. exclusive: it replaces the theme downloads still waiting (null only
     * drops them, as when the chosen theme is already there).
     */
    public void download(final ThemeResPackage theme, boolean exclusive) {
        final int generation;
        synchronized (this) {
            if (exclusive) {
                mGeneration++;
                mDownloading.clear();
            }
            if (theme == null || TextUtils.isEmpty(theme.themeid) || mDownloading.contains(theme.themeid)) {
                return;
            }
            mDownloading.add(theme.themeid);
            generation = mGeneration;
        }
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                if (generation != mGeneration) {
                    return;
                }
                boolean ok = fetchTheme(theme, generation);
                synchronized (ThemeResDownload.this) {
                    mDownloading.remove(theme.themeid);
                }
                if (generation == mGeneration) {
                    post(ok ? ThemeConstant.EVT_DOWNLOAD_THEME_PROGRESS : ThemeConstant.EVT_DOWNLOAD_THEME_FAIL,
                            ok ? "100" : null, theme);
                }
            }
        });
    }

    private boolean fetchTheme(ThemeResPackage theme, int generation) {
        if (theme.exist()) {
            return true;
        }
        if (TextUtils.isEmpty(theme.url_android)) {
            return false;
        }
        File zip = new File(ThemeConstant.getThemeBaseDir(), theme.themeid + ThemeConstant.theme_tmp_postfix + ".zip");
        File tmpDir = new File(ThemeConstant.getThemeBaseDir(), theme.themeid + ThemeConstant.theme_tmp_postfix);
        try {
            if (!fetch(theme.url_android, zip, theme, ThemeConstant.EVT_DOWNLOAD_THEME_PROGRESS, generation)) {
                return false;
            }
            com.gallavia.douyin.library.FileUtils.clearDir(tmpDir);
            if (!com.gallavia.douyin.library.FileUtils.unzipFile(zip.getAbsolutePath(), tmpDir, true)) {
                return false;
            }
            File dir = new File(ThemeResPackage.getThemeDir(theme.themeid, false));
            return tmpDir.renameTo(dir);
        } finally {
            zip.delete();
        }
    }

    /** Fetches what an edit option needs (its resources not there yet). */
    public void download(final EditThemeObject.GroupItemConfig config) {
        if (config == null || !config.hasRes() || config.theme == null) {
            return;
        }
        final int generation = mGeneration;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                boolean ok = true;
                for (EditThemeObject.ConfigRes res : config.resources) {
                    if (TextUtils.isEmpty(res.url)) {
                        continue;
                    }
                    File target = new File(res.getFilePath(config.theme, null));
                    if (target.exists()) {
                        continue;
                    }
                    if (".zip".equals(res.ext)) {
                        File zip = new File(target.getAbsolutePath() + ".zip");
                        ok = fetch(res.url, zip, config, ThemeConstant.EVT_DOWNLOAD_RES_PROGRESS, generation);
                        if (ok) {
                            res.getFilePath(config.theme, zip);
                        }
                        zip.delete();
                    } else {
                        ok = fetch(res.url, target, config, ThemeConstant.EVT_DOWNLOAD_RES_PROGRESS, generation);
                    }
                    if (!ok) {
                        break;
                    }
                }
                post(ok ? ThemeConstant.EVT_DOWNLOAD_RES_PROGRESS : ThemeConstant.EVT_DOWNLOAD_RES_FAIL,
                        ok ? "100" : null, config);
            }
        });
    }

    /** Downloads url to file, posting progress below 100; false on failure or when cancelled. */
    private boolean fetch(String url, File file, Object owner, int progressEvt, int generation) {
        File part = new File(file.getAbsolutePath() + ".part");
        File parent = file.getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        try (Response response = mClient.newCall(new Request.Builder().url(url).build()).execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                return false;
            }
            long total = body.contentLength();
            long done = 0;
            int lastPercent = -1;
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buf = new byte[16 * 1024];
                int n;
                while ((n = in.read(buf)) > 0) {
                    if (generation != mGeneration) {
                        return false;
                    }
                    out.write(buf, 0, n);
                    done += n;
                    if (total > 0) {
                        int percent = (int) Math.min(99, done * 100 / total);
                        if (percent != lastPercent) {
                            lastPercent = percent;
                            post(progressEvt, String.valueOf(percent), owner);
                        }
                    }
                }
            }
            return part.renameTo(file);
        } catch (Exception e) {
            ULog.e(TAG, "download " + url + ": " + e);
            return false;
        } finally {
            part.delete();
        }
    }

    private static void post(int subType, String data, Object owner) {
        UIEvent evt = new UIEvent(TYPE_THEME_EVT);
        evt.sub_type = subType;
        evt.data = data;
        evt.obj = owner;
        EventBus.getDefault().post(evt);
    }

    /**
     * Writes the song's lyric (bzid.lrcx) and pitch line (bzid.lct, one JSON object a line) into
     * the shared lyric directory that every theme links to.
     */
    public void saveSongData(Song song, List<PitchDataBase> pitches) {
        if (song == null || TextUtils.isEmpty(song.bzid)) {
            return;
        }
        String dir = ThemeConstant.getThemeLyricDir() + File.separator + song.bzid;
        try {
            if (!TextUtils.isEmpty(song.lyricContent)) {
                writeText(new File(dir + ThemeConstant.lyric_post_name), song.lyricContent);
            } else if (!TextUtils.isEmpty(song.lyric_path) && new File(song.lyric_path).isFile()) {
                copy(new File(song.lyric_path), new File(dir + ThemeConstant.lyric_post_name));
            }
            if (pitches != null) {
                Gson gson = new Gson();
                StringBuilder sb = new StringBuilder();
                for (PitchDataBase p : pitches) {
                    sb.append(gson.toJson(p)).append('\n');
                }
                writeText(new File(dir + ThemeConstant.pitch_post_name), sb.toString());
            }
        } catch (IOException e) {
            ULog.e(TAG, "saveSongData: " + e);
        }
    }

    /** Unpacks the built-in default theme from the assets, if the app carries it and it is not there. */
    public static void extractDefaultTheme() {
        Context context = KShareApplication.getInstance();
        File dir = new File(ThemeResPackage.getThemeDir(ThemeConstant.theme_default, false));
        if (context == null || dir.exists()) {
            return;
        }
        File zip = new File(ThemeConstant.getThemeBaseDir(), DEFAULT_THEME_ASSET);
        try (InputStream in = context.getAssets().open(DEFAULT_THEME_ASSET);
             OutputStream out = new FileOutputStream(zip)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } catch (IOException e) {
            ULog.d(TAG, "no default theme in the assets");
            zip.delete();
            return;
        }
        File tmpDir = new File(ThemeConstant.getThemeBaseDir(), ThemeConstant.theme_default + ThemeConstant.theme_tmp_postfix);
        com.gallavia.douyin.library.FileUtils.clearDir(tmpDir);
        if (com.gallavia.douyin.library.FileUtils.unzipFile(zip.getAbsolutePath(), tmpDir, true)) {
            tmpDir.renameTo(dir);
        }
        zip.delete();
    }

    private static void writeText(File file, String text) throws IOException {
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), StandardCharsets.UTF_8)) {
            w.write(text);
        }
    }

    private static void copy(File from, File to) throws IOException {
        try (InputStream in = new java.io.FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            byte[] buf = new byte[16 * 1024];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
    }
}
