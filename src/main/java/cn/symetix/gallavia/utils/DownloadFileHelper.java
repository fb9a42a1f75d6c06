/*
 * Runs file downloads through okhttputils and relays their events to callers' callbacks for as
 * long as those stay registered. A shared singleton holds a concurrent set of live callbacks. Each
 * download wraps the caller's callback in its own FileCallBack, which writes the target file and
 * forwards events only while the callback is in the set. The final onError or onResponse removes
 * it, so each registration gets at most one result, and unregistListener silences it early.
 */
package cn.symetix.gallavia.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;
import java.util.Collections;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.Request;

/** Downloads files through okhttputils. */
public class DownloadFileHelper {
    private static DownloadFileHelper instance;
    /** Callbacks still told of their download; one taken out by unregistListener hears nothing more. */
    private final Set<FileCallBack> listeners = Collections.newSetFromMap(new ConcurrentHashMap<>());

    /**
     * Lazy and synchronized, so all threads share one instance.
     */
    public static synchronized DownloadFileHelper getInstance() {
        if (instance == null) instance = new DownloadFileHelper();
        return instance;
    }

    /** Downloads url; the callback, made for the target's folder and name, writes the file and reports. */
    public void download(String url, File target, final FileCallBack callback) {
        if (target != null && target.getParentFile() != null) target.getParentFile().mkdirs();
        // A callback given to two downloads at once is held only once, so whichever ends first
        // removes it and the other's result is dropped.
        listeners.add(callback);
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(target.getParent(), target.getName()) {
            @Override
            public void onBefore(Request request, int id) {
                if (listeners.contains(callback)) callback.onBefore(request, id);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                if (listeners.contains(callback)) callback.inProgress(progress, total, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (listeners.remove(callback)) callback.onError(call, e, id);
            }

            @Override
            public void onResponse(File response, int id) {
                if (listeners.remove(callback)) callback.onResponse(response, id);
            }
        });
    }

    public void unregistListener(FileCallBack callback) {
        if (callback != null) listeners.remove(callback);
    }
}
