package cn.symetix.gallavia.utils;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

/** Downloads files through okhttputils. */
public class DownloadFileHelper {
    private static DownloadFileHelper instance;

    public static synchronized DownloadFileHelper getInstance() {
        if (instance == null) instance = new DownloadFileHelper();
        return instance;
    }

    /** Downloads url; the callback, made for the target's folder and name, writes the file and reports. */
    public void download(String url, File target, FileCallBack callback) {
        if (target != null && target.getParentFile() != null) target.getParentFile().mkdirs();
        OkHttpUtils.get().url(url).build().execute(callback);
    }
}
