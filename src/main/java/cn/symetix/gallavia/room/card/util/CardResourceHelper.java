/*
 * Downloads, unpacks and serves card game image resources. The card API returns a map from
 * resource name to zip URL. For each name not already ready, the zip is downloaded to a ".temp"
 * file in the room card game directory. On a new thread it is renamed to name.zip and extracted
 * into a folder named after the resource, the URL is saved in CardSp, and a
 * CardResDownloadCompleted event is posted. isDownload decides whether an entry needs work: it
 * checks the stored URL, then looks for a non-empty zip and a non-empty extracted folder.
 * findCardDrawable later reads name.png from that folder.
 */
package cn.symetix.gallavia.room.card.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;

import cn.symetix.gallavia.input.phiz.game.RoomGameHelper;
import cn.symetix.gallavia.room.card.api.CardApi;
import cn.symetix.gallavia.utils.DownloadFileHelper;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.sp.CardSp;
import cn.symetix.gallavia.utils.sp.ISp;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;

public class CardResourceHelper {
    /**
     * Instance field, and prepareResource builds a fresh helper on every call, so this cache only
     * spans a single prepare run.
     */
    private HashMap<String, Boolean> downloadStates = new HashMap<>();  // 下载状态,true:resId.zip已经下载并解压成功

    /**
     * Does nothing unless RoomGameHelper reports the main process.
     */
    public static void prepareResource() {
        // 检测进程是否主进程
        if (!RoomGameHelper.isMainProcess()) return;
        CardResourceHelper resourceHelper = new CardResourceHelper();
        resourceHelper.prepare();
    }

    private void prepare() {
        // The request is asynchronous; the success lambda receives cardRes.res, which maps a
        // resource name to its zip URL.
        API.get(null, CardApi.class)
                .getCardResource()
                .success(cardRes -> {
                    // A null map means there is nothing to prepare, and no download is started.
                    if (cardRes.res == null) {
                        return;
                    }
                    Set<Map.Entry<String, String>> entries = cardRes.res.entrySet();
                    for (Map.Entry<String, String> item: entries) {
                        String gameName = item.getKey();
                        String zipUrl = item.getValue();
                        boolean isDownload = isDownload(gameName, zipUrl);
                        ULog.out("prepareResource.isdownload=" + isDownload + ",name=" + gameName);
                        if (isDownload) continue;
                        DownloadFileHelper downloadFileHelper = DownloadFileHelper.getInstance();
                        // This is null when the game directory can't be created, which skips the
                        // download for this entry.
                        File cacheFile = generateLocalTempPath(gameName);
                        // Rejects names whose canonical path falls outside the game directory,
                        // e.g. a name "../x" resolves above it.
                        if (cacheFile != null && cacheFile.getParent() != null
                                && isWithin(new File(CommonUtil.getRoomCardGameDir()), cacheFile))
                            downloadFileHelper.download(zipUrl, cacheFile, new ResourceCallBack(cacheFile.getParent(), cacheFile.getName(), gameName, zipUrl));
                        ULog.out("prepareResource.download="+zipUrl);
                    }
                });
    }

    /**
     * Returns true when the resource for this exact URL is ready, or was just unpacked from a zip
     * already on disk. False means it must be downloaded. The checks run in order: the in-memory
     * cache, then the stored URL, then a scan of the directory.
     */
    public boolean isDownload(String gameName, String zipUrl) {
        Boolean res = downloadStates.get(gameName);  // 从缓存里面直接判断是否已经下载
        if (res != null && res.booleanValue()) return true;
        String lastDownUrl = ISp.BaseSp.getSp(KShareApplication.getInstance(), CardSp.class).getResUrl(gameName);
        // A null or different stored URL forces a fresh download even if old files exist; zipUrl
        // itself must be non-null here.
        if (!zipUrl.equals(lastDownUrl)) {
            ULog.out("isDownload.updateRes:lastDownUrl="+lastDownUrl+",currUrl="+zipUrl);
            return false;
        }
        ULog.out("isDownload.updateRes:"+gameName+" is no change!!!");
        File dir = new File(CommonUtil.getRoomCardGameDir());
        if (!dir.exists()) return false;
        // listFiles gives null when the path is not a directory or cannot be read.
        File[] files = dir.listFiles();
        if (files == null || files.length == 0) return false;
        File resourceZip = null;  // resId.zip,压缩包
        boolean existZip = false;  // resId.zip是否存在
        boolean existUnZip = false;  // resId是否存在,解压出的文件夹
        // Only top-level entries are scanned: the zip counts only if it is a non-empty file, and
        // the folder only if it has at least one child.
        for (File file: files) {
            if (file.isFile()
                    && file.getName().equals(gameName + ".zip")
                    && file.length() > 0) {  // 存在resId.zip
                existZip = true;
                resourceZip = file;
            }

            if (file.isDirectory()  // resId在卡牌游戏目录下,文件夹
                    && file.listFiles() != null
                    && file.listFiles().length > 0
                    && file.getName().equals(gameName)) {  // 存在，且resId目录下有文件
                existUnZip = true;
            }
        }

        // A zip with no usable folder is unpacked right away and reported as ready, but not
        // cached, so the next call scans the disk again.
        if (existZip) {
            if (!existUnZip) {
                unzip(resourceZip, gameName);
                return true;
            } else {
                // Only when both the zip and its folder exist is the result cached for this run.
                downloadStates.put(gameName, true);
                return true;
            }
        }

        return false;
    }

    /**
     * Public wrapper that drops unzipResource's boolean result.
     */
    public static void unzip(File src, String gameName) {
        unzipResource(src, gameName);
    }

    /**
     * Validates the archive and every entry path before writing anything, then extracts into
     * gameDir/gameName. Every ZipException, including the ones thrown here for bad input, turns
     * into a false return.
     */
    private static boolean unzipResource(File src, String gameName) {
        try {
            File folder = new File(CommonUtil.getRoomCardGameDir());
            FileUtils.createNoMediaFloder(folder);
            // 目标文件
            ZipFile tFile = new ZipFile(src);
            // zip文件所在文件夹，此处用以生成与压缩文件同名的文件夹，如果存在不再生成
            File f = generateLocalZipFile(gameName);
            String lPath = generateLocalPath(gameName).getPath();
            // The archive must be a valid zip before its headers are read.
            if (!tFile.isValidZipFile()) {
                throw new ZipException("Zip File Invalid.");
            }
            File destDir = new File(lPath);
            // The target folder must lie strictly inside the game directory, so a name like "../x"
            // is rejected.
            if (!isWithin(folder, destDir)) {
                throw new ZipException("Invalid resource name: " + gameName);
            }
            // All entries are checked before extraction starts, so one entry such as "../../a.png"
            // aborts the whole extraction with nothing written.
            for (Object header : tFile.getFileHeaders()) {
                String entryName = ((FileHeader) header).getFileName();
                if (entryName == null || !isWithin(destDir, new File(destDir, entryName))) {
                    throw new ZipException("Invalid zip entry: " + entryName);
                }
            }
            // f is gameDir/gameName.zip. When that path doesn't exist, a directory of that name is
            // created and extraction runs only if mkdir succeeds; otherwise extraction runs
            // directly.
            if (!f.exists()) {
                boolean mkdir = f.mkdir();
                if (mkdir)
                    tFile.extractAll(lPath);
            } else {
                tFile.extractAll(lPath);
            }
            return true;
        } catch(ZipException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The trailing separator stops sibling
     * prefixes from matching: base /a/games does not contain /a/games2/x. The base itself does not
     * count as inside either. Any IOException counts as outside.
     */
    private static boolean isWithin(File base, File target) {
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            return target.getCanonicalPath().startsWith(basePath);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * The download target: gameDir/resId.temp, which onResponse renames to resId.zip. Returns null
     * if the directory is missing and can't be created.
     */
    public static File generateLocalTempPath(String resId) {
        File folder = new File(CommonUtil.getRoomCardGameDir());
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs)
                return null;
        }
        File destFile = new File(folder.toString(), resId + ".temp");
        ULog.out("generateLocalTempPath="+destFile.getPath());
        return destFile;
    }

    /**
     * Same directory handling as generateLocalTempPath; this is the name.zip path that isDownload
     * looks for.
     */
    private static File generateLocalZipFile(String resId) {
        File folder = new File(CommonUtil.getRoomCardGameDir());
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs)
                return null;
        }
        File destFile = new File(folder.toString(), resId + ".zip");
        ULog.out("generateLocalZipFile="+destFile.getPath());
        return destFile;
    }

    /**
     * Folder that the zip is extracted into and that findCardDrawable reads from; null if the
     * directory can't be created.
     */
    private static File generateLocalPath(String resId) {
        File folder = new File(CommonUtil.getRoomCardGameDir());
        if (!folder.exists()) {
            boolean mkdirs = folder.mkdirs();
            if (!mkdirs)
                return null;
        }
        File destFile = new File(folder.toString(), resId);
        ULog.out("generateLocalPath="+destFile.getPath());
        return destFile;
    }

    /**
     * Loads gameDir/resId/name.png and decodes it on the calling thread. Returns null for an empty
     * id or name, a missing folder or file, or a failed decode.
     */
    public static BitmapDrawable findCardDrawable(String resId, String name) {
        if (TextUtils.isEmpty(resId) || TextUtils.isEmpty(name)) return null;
        File folder = new File(CommonUtil.getRoomCardGameDir(), resId);
        if (!folder.exists()) {
            return null;
        }
        File destFile = new File(folder.toString(), name + ".png");
        if (!destFile.exists()) return null;
        Bitmap bitmap = BitmapFactory.decodeFile(destFile.getPath());
        if (bitmap == null) return null;
        ULog.out("findCardDrawable=" + destFile.getPath());
        return new BitmapDrawable(KShareApplication.getInstance().getResources(), bitmap);
    }

    private static boolean transferTempFile(File tmpFile, File targetFile) {
        if (tmpFile == null || targetFile == null) return false;
        // renameTo returns false on failure, which stops onResponse before extraction.
        return tmpFile.renameTo(targetFile);
    }

    /**
     * Non-static inner class. It hands FileCallBack the temp file's directory and name, so the
     * downloaded bytes land in resId.temp.
     */
    public class ResourceCallBack extends FileCallBack {
        private String zipUrl;
        private String gameName;  // 如果ddz游戏,文件名:ddz.zip

        ResourceCallBack(String destDir, String destFileName, String gameName, String zipUrl) {
            super(destDir, destFileName);
            this.gameName = gameName;
            this.zipUrl = zipUrl;
        }

        /**
         * A failure is only logged; no URL is saved and no event is posted.
         */
        @Override
        public void onError(Call call, Exception e, int id) {
            e.printStackTrace();
            ULog.out("onError=" + e.getMessage());
        }

        @Override
        public void onResponse(File response, int id) {
            // Rename, extract, save the URL and post the event, in that order, on a new thread.
            // The empty subscriber only starts the chain.
            Observable.create((ObservableOnSubscribe<String>) emitter -> {
                File zipFile = generateLocalZipFile(gameName);
                boolean success = transferTempFile(response, zipFile);
                if (!success) {
                    return;
                }
                if (!unzipResource(zipFile, gameName)) {
                    return;
                }
                // The URL is saved only after a successful rename and extraction, so after a
                // failure the stored URL stays unchanged.
                ISp.BaseSp.getSp(KShareApplication.getInstance(), CardSp.class).saveResUrl(gameName, zipUrl);
                // Posted from the background thread; each subscriber's EventBus thread mode
                // decides where it is delivered.
                EventBus.getDefault().post(new CardResDownloadCompleted());
                emitter.onNext("success");
            })
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(res -> { });
        }
    }

    /**
     * Marker event with no data, posted once per resource after it is extracted.
     */
    public static class CardResDownloadCompleted {}
}
