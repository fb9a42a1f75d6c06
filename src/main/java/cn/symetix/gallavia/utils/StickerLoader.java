/*
 * Resolves a sticker id to an unpacked folder on disk, trying three sources in order. First it
 * uses an existing non-empty folder under the face directory. Next it tries a cached zip under the
 * "star" subfolder. Last it looks the id up in the remote face list and downloads the matching zip
 * into that same "star" folder. Downloads and unpacking run asynchronously, and each branch
 * reports back through exactly one call on OnStickerLoadListener.
 */
package cn.symetix.gallavia.utils;

import android.os.AsyncTask;
import android.text.TextUtils;

import cn.symetix.gallavia.aichangkey.ACDec;

import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 贴纸加载工具：负责从缓存目录获取/下载/解压贴纸资源。
 */
public class StickerLoader {

    private static final String TAG = "StickerLoader";

    /**
     * Callbacks may arrive synchronously from ensureSticker or later from the network and
     * AsyncTask callbacks; every path null-checks the listener, so passing null is allowed.
     */
    public interface OnStickerLoadListener {
        /** 贴纸解压完成并返回贴纸目录路径 */
        void onStickerReady(String stickerFolderPath);
        /** 贴纸加载失败（无缓存且云端无该贴纸，或下载失败，或解压失败） */
        void onStickerLoadFailed(String stickerId);
    }

    /**
     * Internal two-outcome callback between findZipByIDFromRemote and ensureSticker; a failed
     * request and a missing id both arrive as onZipNotFound.
     */
    private interface OnZipFoundListener {
        void onZipFound(ChangeFaceList.Content.Result.Face.Zip zip);
        void onZipNotFound(String stickerId);
    }

    /**
     * An empty id fails at once, on the caller's thread, with no disk or network access.
     */
    public static void ensureSticker(String stickerId, OnStickerLoadListener listener) {
        if (TextUtils.isEmpty(stickerId)) {
            if (listener != null) {
                listener.onStickerLoadFailed(stickerId);
            }
            return;
        }

        // 1. 先检查解压后的贴纸目录是否存在且非空
        File stickerDir = new File(CommonUtil.getDouYinFaceDir(), stickerId);
        // A folder only counts as ready when it lists at least one entry, so an empty leftover
        // directory falls through to the zip and download steps and gets unpacked again.
        if (stickerDir.exists() && stickerDir.isDirectory()) {
            String[] list = stickerDir.list();
            if (list != null && list.length > 0) {
                if (listener != null) {
                    listener.onStickerReady(stickerDir.getPath());
                }
                return;
            }
        }

        // 2. 检查本地压缩包是否存在
        String faceZipPngPath = CommonUtil.getChangeFaceDouYinDir() + "/star/";
        // This path must match the folder downloadZip writes to
        // (getChangeFaceDouYinDir()/star/<id>.zip), so a zip fetched earlier is reused instead of
        // downloaded again.
        File faceZipFile = new File(faceZipPngPath, stickerId + ".zip");

        if (faceZipFile.exists()) {
            // A cached zip is unpacked with an empty md5, while the download path passes the
            // server's md5 on to ZipUtils.Decompress.
            decompressZip(faceZipFile, stickerId, "", listener);
        } else {
            // 3. 本地没有压缩包，请求云端接口查找该贴纸并下载
            findZipByIDFromRemote(stickerId, new OnZipFoundListener() {
                @Override
                public void onZipFound(ChangeFaceList.Content.Result.Face.Zip zip) {
                    downloadZip(zip, listener);
                }

                @Override
                public void onZipNotFound(String id) {
                    if (listener != null) {
                        listener.onStickerLoadFailed(id);
                    }
                }
            });
        }
    }

    /**
     * Scans every face's zip list and reports the first zip whose id equals stickerID; with faces
     * A{zips:[x,y]} and B{zips:[y]} and id "y", A's entry is returned and B is never examined.
     */
    private static void findZipByIDFromRemote(final String stickerID, final OnZipFoundListener listener) {
        ChangeFaceList changeFaceList = new ChangeFaceList();
        changeFaceList.getDouYinFacesHTTP();
        changeFaceList.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ChangeFaceList changeFaceList = (ChangeFaceList) obj;
                // A null at any level of the response is treated the same as the id not being
                // listed.
                if (changeFaceList == null || changeFaceList.content == null
                        || changeFaceList.content.result == null
                        || changeFaceList.content.result.faces == null) {
                    if (listener != null) {
                        listener.onZipNotFound(stickerID);
                    }
                    return;
                }

                for (ChangeFaceList.Content.Result.Face face : changeFaceList.content.result.faces) {
                    if (face == null || face.zips == null) {
                        continue;
                    }
                    for (ChangeFaceList.Content.Result.Face.Zip zip : face.zips) {
                        if (zip == null) {
                            continue;
                        }
                        // stickerID is non-null here because ensureSticker rejects empty ids
                        // before any remote lookup.
                        if (stickerID.equals(zip.id)) {
                            if (listener != null) {
                                listener.onZipFound(zip);
                            }
                            return;
                        }
                    }
                }

                if (listener != null) {
                    listener.onZipNotFound(stickerID);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                super.onRequestFailed(obj);
                ULog.d(TAG, "findZipByIDFromRemote onRequestFailed stickerID=" + stickerID);
                if (listener != null) {
                    listener.onZipNotFound(stickerID);
                }
            }
        });
    }

    private static void downloadZip(final ChangeFaceList.Content.Result.Face.Zip zip, final OnStickerLoadListener listener) {
        // zip.res is the download URL and zip.id becomes the file name, so both must be present; a
        // null zip reports an empty id.
        if (zip == null || TextUtils.isEmpty(zip.res) || TextUtils.isEmpty(zip.id)) {
            if (listener != null) {
                listener.onStickerLoadFailed(zip == null ? "" : zip.id);
            }
            return;
        }

        // The target folder is created before the request so the callback has a place to write
        // <id>.zip.
        File cacheFile = new File(CommonUtil.getChangeFaceDouYinDir(), "star");
        if (!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        OkHttpUtils.get().url(zip.res)
                .build().execute(new FileCallBack(cacheFile.toString(), zip.id + ".zip") {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                ULog.d(TAG, "downloadZip onError id=" + zip.id);
                if (listener != null) {
                    listener.onStickerLoadFailed(zip.id);
                }
            }

            @Override
            public void onResponse(File response, int id) {
                if (response == null || !response.exists()) {
                    if (listener != null) {
                        listener.onStickerLoadFailed(zip.id);
                    }
                    return;
                }

                String zipMd5 = FileUtils.getFileMD5(response.toString());
                // The checksum is only compared when the server supplies one; if the local MD5
                // comes back null, the comparison is skipped and the file is kept.
                if (!TextUtils.isEmpty(zip.md5)) {
                    if (zipMd5 != null && !zipMd5.equals(zip.md5)) {
                        // A mismatched file is deleted so a later ensureSticker call cannot pick
                        // up the bad zip from the cache step.
                        response.delete();
                        if (listener != null) {
                            listener.onStickerLoadFailed(zip.id);
                        }
                        return;
                    }
                }

                decompressZip(response, zip.id, zip.md5, listener);
            }
        });
    }

    private static void decompressZip(final File zipFile, final String stickerID,
                                      final String md5, final OnStickerLoadListener listener) {
        // The file work runs on AsyncTask's background thread; doInBackground returns the folder
        // path on success or null on failure, and onPostExecute turns that into a listener call.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                File zipFilePath = new File(zipFile.getPath());
                File decompressZipDir = new File(CommonUtil.getDouYinFaceDir(), stickerID);

                long decodeTimeMs = 0;
                boolean decompressed = false;
                boolean dyExists = false;
                long dyLen = 0L;
                ULog.d(TAG, "decompressZip start, zipFile=" + zipFile.getPath()
                        + ", zipExists=" + zipFile.exists() + ", zipLen=" + (zipFile.exists() ? zipFile.length() : 0L)
                        + ", dst=" + decompressZipDir.getPath() + "" + md5);
                if (zipFilePath.exists()) {
                    String dyczippath = zipFilePath.getPath() + "";
                    File dycZipFile = new File(dyczippath);
                    if (!dycZipFile.exists()) {
                        long decodeStart = System.currentTimeMillis();
                        ACDec.decodeSong(zipFile.getPath(), dyczippath);
                        decodeTimeMs = System.currentTimeMillis() - decodeStart;
                        dyExists = dycZipFile.exists();
                        dyLen = dycZipFile.exists() ? dycZipFile.length() : 0L;
                        ULog.d(TAG, "decompressZip ACDec.decodeSong done, decodeTime=" + decodeTimeMs
                                + ", dyExists=" + dyExists + ", dyLen=" + dyLen);
                    }
                    if (dycZipFile.exists()) {
                        // ZipUtils.Decompress receives the md5 and the false flag unchanged and
                        // unpacks into <face dir>/<stickerID>, the same folder ensureSticker
                        // checks first.
                        decompressed = ZipUtils.Decompress(dycZipFile.getPath(), decompressZipDir.getPath(), false, md5);
                    }
                }
                String[] list = decompressZipDir.list();
                // Success needs both a true result from Decompress and a non-empty target folder;
                // if Decompress returns true but the folder is empty, null is returned and the
                // failure callback fires.
                return decompressed && list != null && list.length > 0 ? decompressZipDir.getPath() : null;
            }

            @Override
            protected void onPostExecute(String path) {
                super.onPostExecute(path);
                // onPostExecute runs on the main thread, so both callbacks from this path arrive
                // there; a null path reports failure with the original stickerID.
                if (!TextUtils.isEmpty(path)) {
                    if (listener != null) {
                        listener.onStickerReady(path);
                    }
                } else {
                    if (listener != null) {
                        listener.onStickerLoadFailed(stickerID);
                    }
                }
            }
        }.execute();
    }
}
