package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Resources;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import net.lingala.zip4j.core.ZipFile;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import okhttp3.Call;

/**
 * Downloads the animation resources of gifts (the server's resource list, Resources.Gift) and
 * tells who waits for one when it is ready. The same folders the players read:
 * <ul>
 * <li>video gifts (videoanimation "1"): the file video_gift_res_folder/&lt;gid&gt;_v/&lt;gid&gt;;</li>
 * <li>big animations: animationbpath, a zip unpacked into guard_gift_res_folder/&lt;gid&gt;/;</li>
 * <li>previews: animationspath, a zip unpacked into gift_preview_anim_folder/&lt;gid&gt;_s/.</li>
 * </ul>
 * Each ready resource has a md5sum.encode file beside it holding the server's md5, which marks it
 * as current.
 */
public class GiftDownLoadUtils {
    private static final String MD5_FILE = "md5sum.encode";
    private static GiftDownLoadUtils instance;

    public interface GiftDownloadListener {
        void OnGiftDownloaded(Resources.Gift gift);
    }

    /** A listener of the first download of a gift unknown to the app; the caller decides if it animates. */
    public interface FirstGiftDownloadListener extends GiftDownloadListener {
        void setIsShowAnim(boolean isShowGiftViewAnim);
    }

    /** Told with "&lt;gid&gt;_s" when a gift preview has been unpacked. */
    public interface OnGiftPreviewDecompressComplete {
        void onComplete(String gid);
    }

    private final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<Object[]> mWaiting = new ArrayList<>();
    private final Set<String> mLoading = new HashSet<>();
    private OnGiftPreviewDecompressComplete mPreviewComplete;

    private GiftDownLoadUtils(Context context) {
        mContext = context == null ? null : context.getApplicationContext();
    }

    public static synchronized GiftDownLoadUtils getInstance(Context context) {
        if (instance == null) {
            instance = new GiftDownLoadUtils(context);
        }
        return instance;
    }

    private static boolean isVideo(Resources.Gift gift) {
        return "1".equals(gift.getVideoanimation());
    }

    private static File videoFile(Resources.Gift gift) {
        return new File(CommonUtil.getVideoGiftResDir(), gift.getGid() + "_v/" + gift.getGid());
    }

    private static File bigDir(Resources.Gift gift) {
        return new File(CommonUtil.getGuardGiftResDir(), gift.getGid());
    }

    private static File previewDir(String gid) {
        return new File(CommonUtil.getGiftPreviewDir(), gid + "_s");
    }

    private static boolean markerMatches(File dir, String md5) {
        String saved = FileUtils.getFileContent(new File(dir, MD5_FILE).getPath());
        return !TextUtils.isEmpty(md5) && md5.equals(saved);
    }

    /** Whether the gift's animation (video or big) is downloaded and current. */
    public boolean checkDownloaded(Resources.Gift gift) {
        if (gift == null || TextUtils.isEmpty(gift.getGid())) {
            return false;
        }
        if (isVideo(gift)) {
            File f = videoFile(gift);
            return f.isFile() && markerMatches(f.getParentFile(), gift.getAnimationvideomd5());
        }
        File dir = bigDir(gift);
        return dir.isDirectory() && markerMatches(dir, gift.getAnimationbmd5());
    }

    /** Removes a downloaded animation (e.g. one that failed to play), so it is fetched again. */
    public void deleteDownloaded(Resources.Gift gift) {
        if (gift == null || TextUtils.isEmpty(gift.getGid())) {
            return;
        }
        FileUtils.delete(isVideo(gift) ? videoFile(gift).getParentFile() : bigDir(gift));
    }

    /**
     * Calls the listener at once when the animation is there; else queues it and downloads the
     * animation (once per gift at a time), calling it when ready.
     */
    public void downloadGift(Resources.Gift gift, GiftDownloadListener listener) {
        if (gift == null) {
            return;
        }
        if (checkDownloaded(gift)) {
            if (listener != null) {
                listener.OnGiftDownloaded(gift);
            }
            return;
        }
        synchronized (mWaiting) {
            if (listener != null) {
                mWaiting.add(new Object[]{gift.getGid(), listener});
            }
            if (!mLoading.add(gift.getGid())) {
                return;
            }
        }
        if (isVideo(gift)) {
            File f = videoFile(gift);
            fetch(gift.getAnimationvideopath(), f.getParentFile(), f.getName(), file -> {
                FileUtils.saveByteToFile(gift.getAnimationvideomd5().getBytes(), new File(f.getParentFile(), MD5_FILE).getPath());
                return true;
            }, gift);
        } else {
            File dir = bigDir(gift);
            fetch(gift.getAnimationbpath(), new File(CommonUtil.getGuardGiftResDir()), gift.getGid() + "_b.zip",
                    zip -> unzip(zip, dir, gift.getAnimationbmd5()), gift);
        }
    }

    /** Fetches the animations of every gift in the server's resource list that is not there yet. */
    public void beginLoadResources() {
        final Resources resources = new Resources();
        resources.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                if (mContext != null) {
                    SharedPreferencesUtil.saveObjectToFile(mContext, resources, "resources");
                }
                for (Object o : resources.getGifts()) {
                    if (o instanceof Resources.Gift) {
                        downloadGift((Resources.Gift) o, null);
                    }
                }
            }
        });
        resources.getResourcesHTTP();
    }

    public void setOnGiftPreviewDecompressComplete(OnGiftPreviewDecompressComplete listener) {
        mPreviewComplete = listener;
    }

    /**
     * Makes the gift's preview frames current: unpacks its zip when one is already downloaded,
     * else downloads it (animationspath) and unpacks it; then tells the preview listener.
     */
    public void decompressOrDownloadGiftPreview(Gift ig, Resources.Gift gift, Resources localResources) {
        if (ig == null || gift == null) {
            return;
        }
        final String gid = ig.gid;
        final File dir = previewDir(gid);
        final String md5 = gift.getAnimationsmd5();
        File zip = new File(CommonUtil.getGiftPreviewDir(), gid + "_s.zip");
        if (zip.isFile() && !TextUtils.isEmpty(md5) && md5.equals(FileUtils.getFileMD5(zip))) {
            if (unzip(zip, dir, md5)) {
                previewReady(gid);
            }
            return;
        }
        String path = gift.getAnimationspath();
        if (TextUtils.isEmpty(path) && localResources != null) {
            for (Object o : localResources.getGifts()) {
                if (o instanceof Resources.Gift && gid.equals(((Resources.Gift) o).getGid())) {
                    path = ((Resources.Gift) o).getAnimationspath();
                }
            }
        }
        if (TextUtils.isEmpty(path)) {
            return;
        }
        fetch(path, new File(CommonUtil.getGiftPreviewDir()), zip.getName(), file -> {
            boolean ok = unzip(file, dir, md5);
            if (ok) {
                mHandler.post(() -> previewReady(gid));
            }
            return ok;
        }, null);
    }

    private void previewReady(String gid) {
        if (mPreviewComplete != null) {
            mPreviewComplete.onComplete(gid + "_s");
        }
    }

    private interface Done {
        boolean onFile(File file);
    }

    private void fetch(String url, File dir, String name, Done done, Resources.Gift gift) {
        if (TextUtils.isEmpty(url)) {
            finished(gift, false);
            return;
        }
        dir.mkdirs();
        OkHttpUtils.get().url(url).build().execute(new FileCallBack(dir.getPath(), name) {
            @Override
            public void onError(Call call, Exception e, int id) {
                finished(gift, false);
            }

            @Override
            public void onResponse(File response, int id) {
                finished(gift, response != null && done.onFile(response));
            }
        });
    }

    private void finished(Resources.Gift gift, boolean ok) {
        if (gift == null) {
            return;
        }
        List<GiftDownloadListener> ready = new ArrayList<>();
        synchronized (mWaiting) {
            mLoading.remove(gift.getGid());
            Iterator<Object[]> it = mWaiting.iterator();
            while (it.hasNext()) {
                Object[] item = it.next();
                if (gift.getGid().equals(item[0])) {
                    if (ok) {
                        ready.add((GiftDownloadListener) item[1]);
                    }
                    it.remove();
                }
            }
        }
        for (GiftDownloadListener l : ready) {
            mHandler.post(() -> l.OnGiftDownloaded(gift));
        }
    }

    private static boolean unzip(File zip, File dir, String md5) {
        try {
            FileUtils.delete(dir);
            dir.mkdirs();
            new ZipFile(zip).extractAll(dir.getPath());
            if (!TextUtils.isEmpty(md5)) {
                FileUtils.saveByteToFile(md5.getBytes(), new File(dir, MD5_FILE).getPath());
            }
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
