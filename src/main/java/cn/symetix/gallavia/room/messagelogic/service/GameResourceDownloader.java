/*
 * Decides how to obtain a game's resources and runs the download. It first reuses a valid
 * extracted folder, then a zip whose MD5 matches. Otherwise it clears the game folder and fetches
 * the zip with FileDownloader into [savePath]/[gamename]/[gamename].zip. In-flight downloads are
 * tracked in a map keyed by game name, and each entry is removed on completion, MD5 failure,
 * pause, error or cancel. On completion the zip's MD5 is saved through GameResourceManager and
 * checked against the configured value before the file is reported. The listener's onComplete may
 * therefore receive an extracted directory or a zip.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.text.TextUtils;

import cn.symetix.gallavia.utils.FileUtils;

import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 游戏资源下载管理器
 * 使用 FileDownloader 进行文件下载，处理下载进度、取消等
 */
public class GameResourceDownloader {
    private static final String TAG = "GameResourceDownloader";

    // 下载文件临时后缀
    private static final String TEMP_SUFFIX = ".tmp";

    /**
     * Created lazily inside the synchronized getInstance.
     */
    private static GameResourceDownloader instance;
    /**
     * Keyed by game name, not url, so a second request for the same game is dropped while an entry
     * exists, even with another url.
     */
    private Map<String, DownloadTaskInfo> downloadTasks;

    /**
     * 下载任务信息
     */
    private static class DownloadTaskInfo {
        DownloadConfig config;
        DownloadListener listener;
        int downloadId;
        /**
         * Set by cancel before pausing, so the library's later callbacks stay silent instead of
         * reporting errors.
         */
        boolean isCanceled;

        DownloadTaskInfo(DownloadConfig config, DownloadListener listener) {
            this.config = config;
            this.listener = listener;
            this.isCanceled = false;
        }
    }

    /**
     * 下载配置
     */
    public static class DownloadConfig {
        public String url;
        public String savePath;
        public String gamename;
        /**
         * When empty, a finished download is accepted unchecked, and hasValidZipFile never trusts
         * an existing zip.
         */
        public String md5;  // 期望的zip文件MD5
    }

    private GameResourceDownloader() {
        downloadTasks = new ConcurrentHashMap<>();
    }

    public static synchronized GameResourceDownloader getInstance() {
        if (instance == null) {
            instance = new GameResourceDownloader();
        }
        return instance;
    }

    public void startDownload(DownloadConfig config) {
        startDownload(config, null);
    }

    /**
     * 下载回调接口
     */
    public interface DownloadListener {
        void onStart(String url);
        void onProgress(String url, int progress, long downloadedBytes, long totalBytes);
        void onComplete(String url, File file);
        void onError(String url, String error);
        void onCancel(String url);
    }

    /**
     * 开始下载
     * @param config 下载配置
     * @param listener 下载监听器
     */
    public void startDownload(DownloadConfig config, DownloadListener listener) {
        // A null config reports an empty url.
        if (config == null || TextUtils.isEmpty(config.url) || TextUtils.isEmpty(config.gamename)) {
            ULog.e(TAG, "Download config is invalid");
            if (listener != null) {
                listener.onError(config != null ? config.url : "", "Config is invalid");
            }
            return;
        }

        String url = config.url;
        String savePath = config.savePath;
        String gamename = config.gamename;

        // 如果已经在下载中，不重复下载
        if (downloadTasks.containsKey(gamename)) {
            // The duplicate caller's listener receives no callback at all.
            ULog.d(TAG, "Download already in progress: " + gamename);
            return;
        }

        // 使用 GameResourceManager 进行文件管理
        GameResourceManager resourceManager = GameResourceManager.getInstance();

        // 1. 检查是否已有有效的解压资源
        if (resourceManager.hasValidExtractedResource(gamename, savePath, config.md5)) {
            ULog.d(TAG, "本地已有有效资源，无需下载");
            File extractedDir = resourceManager.getExtractedDir(gamename, savePath);
            // The validity check already required this folder to exist, so the listener always
            // gets the extracted directory here. GameResourceDownloadListener forwards a directory
            // without extracting it.
            if (extractedDir != null && extractedDir.exists()) {
                notifyComplete(url, extractedDir, listener);
            }
            return;
        }

        // 2. 检查是否有有效的 zip 文件（只需解压）
        if (resourceManager.hasValidZipFile(gamename, savePath, config.md5)) {
            ULog.d(TAG, "本地有有效的 zip 文件，直接解压");

            // The zip is reported as completed without onStart, so a GameResourceDownloadListener
            // extracts it straight away.
            File zipFile = resourceManager.getZipFile(gamename, savePath);
            notifyComplete(url, zipFile, listener);
            return;
        }

        ULog.d(TAG, "需要下载资源");

        // 3. 清理该游戏的旧文件
        resourceManager.cleanupOldResources(gamename, savePath);

        // 4. 生成保存路径（zip 文件）
        File zipFile = resourceManager.getZipFile(gamename, savePath);
        // Cleanup has just removed the game folder's contents, so the download starts from an
        // empty folder.
        String finalPath = zipFile.getAbsolutePath();

        File parentDir = zipFile.getParentFile();
        if (parentDir != null && !parentDir.exists()) {
            parentDir.mkdirs();
        }

        // 创建下载任务信息
        DownloadTaskInfo taskInfo = new DownloadTaskInfo(config, listener);
        // Registered before the download starts, so isDownloading and the duplicate check see it
        // immediately.
        downloadTasks.put(gamename, taskInfo);

        // 创建保存目录
        File saveDir = new File(savePath);
        if (!saveDir.exists()) {
            saveDir.mkdirs();
        }

        // 通知开始下载
        notifyStart(url, listener);

        // 使用 FileDownloader 开始下载
        taskInfo.downloadId = FileDownloader.getImpl()
                .create(config.url)
                .setPath(finalPath)
                .setCallbackProgressTimes(100)  // 最多回调 100 次进度
                .setAutoRetryTimes(3)  // 自动重试 3 次
                .setForceReDownload(false)  // 不强制重新下载
                .setListener(createFileDownloadListener(taskInfo))
                .start();
    }

    /**
     * 创建 FileDownloadListener
     */
    private FileDownloadListener createFileDownloadListener(final DownloadTaskInfo taskInfo) {
        // Progress, completed and error are ignored once the task is marked canceled. Pending and
        // warn only log.
        return new FileDownloadListener() {
            @Override
            protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ULog.d(TAG, "Download pending: " + taskInfo.config.url);
            }

            @Override
            protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (taskInfo.isCanceled) {
                    return;
                }

                // Example: 5,000,000 of 20,000,000 bytes gives 25. The long cast keeps soFarBytes
                // * 100 from overflowing int above roughly 21 MB. An unknown total (0 or less)
                // reports 0.
                int progress = totalBytes > 0 ? (int) ((long) soFarBytes * 100 / totalBytes) : 0;
                notifyProgress(taskInfo.config.url, progress, soFarBytes, totalBytes, taskInfo.listener);
            }

            @Override
            protected void completed(BaseDownloadTask task) {
                if (taskInfo.isCanceled) {
                    return;
                }

                // 下载完成，立即计算并保存 MD5
                File finalFile = new File(task.getPath());
                // The hash is saved before verification, so on a mismatch the md5 file holds the
                // downloaded hash while the zip is deleted.
                String downloadedMD5 = FileUtils.getFileMD5(finalFile);
                GameResourceManager.getInstance().saveZipMD5(taskInfo.config.gamename, taskInfo.config.savePath, downloadedMD5);

                // 验证 MD5（如果配置了 md5）
                if (!TextUtils.isEmpty(taskInfo.config.md5) &&
                        !taskInfo.config.md5.equalsIgnoreCase(downloadedMD5)) {
                    ULog.e(TAG, "MD5 verification failed for: " + taskInfo.config.url);

                    // 删除无效文件
                    if (finalFile.exists()) {
                        finalFile.delete();
                    }

                    notifyError(taskInfo.config.url, "MD5 verification failed", taskInfo.listener);
                    // Removed after notifying, so a listener calling isDownloading during onError
                    // still sees the entry.
                    downloadTasks.remove(taskInfo.config.gamename);
                    return;
                }

                ULog.d(TAG, "Download completed: " + taskInfo.config.url);

                notifyComplete(taskInfo.config.url, finalFile, taskInfo.listener);
                downloadTasks.remove(taskInfo.config.gamename);
            }

            @Override
            protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                ULog.d(TAG, "Download paused: " + taskInfo.config.url);
                // A pause caused by cancel has isCanceled set and stays quiet. Any other pause is
                // reported as an error.
                if (!taskInfo.isCanceled) {
                    notifyError(taskInfo.config.url, "Download paused", taskInfo.listener);
                }
                downloadTasks.remove(taskInfo.config.gamename);
            }

            @Override
            protected void error(BaseDownloadTask task, Throwable e) {
                if (taskInfo.isCanceled) {
                    return;
                }

                ULog.e(TAG, "Download error: " + taskInfo.config.url, e);
                notifyError(taskInfo.config.url, e != null ? e.getMessage() : "Unknown error", taskInfo.listener);
                downloadTasks.remove(taskInfo.config.gamename);
            }

            @Override
            protected void warn(BaseDownloadTask task) {
                ULog.d(TAG, "Download warn: " + taskInfo.config.url);
            }
        };
    }

    /**
     * 取消下载
     */
    public void cancelDownload(String gamename) {
        // The entry is removed first and the flag set before pausing, so the resulting paused
        // callback neither reports an error nor finds a task. onCancel is sent from here rather
        // than from the library.
        DownloadTaskInfo taskInfo = downloadTasks.remove(gamename);
        if (taskInfo != null) {
            taskInfo.isCanceled = true;
            FileDownloader.getImpl().pause(taskInfo.downloadId);
            notifyCancel(taskInfo.config.url, taskInfo.listener);
        }
    }

    /**
     * 取消所有下载
     */
    public void cancelAll() {
        // Each task is flagged, paused and reported before the map is emptied in one step.
        for (DownloadTaskInfo taskInfo : downloadTasks.values()) {
            taskInfo.isCanceled = true;
            FileDownloader.getImpl().pause(taskInfo.downloadId);
            notifyCancel(taskInfo.config.url, taskInfo.listener);
        }
        downloadTasks.clear();
    }

    /**
     * 检查是否正在下载
     */
    public boolean isDownloading(String gamename) {
        // True from registration until a completion, MD5 failure, pause, error or cancel removes
        // the entry.
        return downloadTasks.containsKey(gamename);
    }

    // ========== 回调通知方法 ==========

    private void notifyStart(String url, DownloadListener listener) {
        if (listener != null) {
            listener.onStart(url);
        }
    }

    private void notifyProgress(String url, int progress, long downloadedBytes, long totalBytes, DownloadListener listener) {
        if (listener != null) {
            listener.onProgress(url, progress, downloadedBytes, totalBytes);
        }
    }

    private void notifyComplete(String url, File file, DownloadListener listener) {
        if (listener != null) {
            listener.onComplete(url, file);
        }
    }

    private void notifyError(String url, String error, DownloadListener listener) {
        if (listener != null) {
            listener.onError(url, error);
        }
    }

    private void notifyCancel(String url, DownloadListener listener) {
        if (listener != null) {
            listener.onCancel(url);
        }
    }
}
