/*
 * Wraps another download listener and turns a finished zip into an extracted game directory.
 * Start, progress, error and cancel are logged and forwarded unchanged to the optional outer
 * listener. A completed plain file is handed to a background task. That task clears the zip's
 * folder of everything except the zip and its md5 file, extracts into a folder named after the
 * game, and flattens a single wrapping folder. On success it deletes the zip and reports the
 * extracted directory to the outer listener; on a zip error it reports an error instead, in both
 * cases with a null url.
 */
package cn.symetix.gallavia.room.messagelogic.service;

import android.os.AsyncTask;

import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.utils.ULog;

import java.io.File;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

/**
 * 游戏资源下载监听器
 * 自动处理下载完成后的解压逻辑
 */
public class GameResourceDownloadListener implements GameResourceDownloader.DownloadListener {
    private static final String TAG = "GameResourceDownload";

    private String gamename;           // 游戏名称
    private String extractPath;        // 解压路径
    /**
     * Optional and may be null, so every forward checks it first. After extraction it receives the
     * extracted directory, not the downloaded zip.
     */
    private GameResourceDownloader.DownloadListener outerListener;

    /**
     * Without an outer listener, extraction still runs but its result is only logged.
     */
    public GameResourceDownloadListener(String gamename, String extractPath) {
        this(gamename, extractPath, null);
    }

    public GameResourceDownloadListener(String gamename, String extractPath, GameResourceDownloader.DownloadListener outerListener) {
        this.gamename = gamename;
        this.extractPath = extractPath;
        this.outerListener = outerListener;
    }

    @Override
    public void onStart(String url) {
        ULog.d(TAG, "Download started: " + url);
        if (outerListener != null) {
            outerListener.onStart(url);
        }
    }

    @Override
    public void onProgress(String url, int progress, long downloadedBytes, long totalBytes) {
        if (outerListener != null) {
            outerListener.onProgress(url, progress, downloadedBytes, totalBytes);
        }
    }

    /**
     * The downloader passes a directory here when valid extracted resources already exist, so that
     * case is forwarded at once. Any other file is treated as a zip, and the outer onComplete
     * waits for the extract task.
     */
    @Override
    public void onComplete(String url, File file) {
        ULog.d(TAG, "Download completed, start extracting: " + file.getAbsolutePath());

        // 检查是否已经是目录（已解压），避免重复解压
        if (file.isDirectory()) {
            ULog.d(TAG, "已经是解压后的目录，跳过解压步骤");
            if (outerListener != null) {
                outerListener.onComplete(url, file);
            }
            return;
        }

        // 自动执行解压操作
        new ExtractTask().execute(file);
    }

    @Override
    public void onError(String url, String errorMessage) {
        ULog.e(TAG, "Download error: " + url + ", error: " + errorMessage);
        if (outerListener != null) {
            outerListener.onError(url, errorMessage);
        }
    }

    @Override
    public void onCancel(String url) {
        ULog.d(TAG, "Download canceled: " + url);
        if (outerListener != null) {
            outerListener.onCancel(url);
        }
    }

    /**
     * 解压任务结果
     */
    private static class ExtractResult {
        /**
         * success is true only when extraction and flattening finished without a ZipException.
         * extractedDir is set only then, and error only on failure.
         */
        boolean success;
        File extractedDir;
        File zipFile;
        String error;
    }

    /**
     * 异步解压任务
     * 解压到 zip 所在目录下以 gamename 命名的目录，成功后删除 zip 文件
     */
    private class ExtractTask extends AsyncTask<File, Void, ExtractResult> {

        @Override
        protected ExtractResult doInBackground(File... files) {
            // onComplete starts the task with exactly one file, the zip.
            File zipFile = files[0];
            ExtractResult result = new ExtractResult();
            result.zipFile = zipFile;

            try {
                // Opening the archive can throw ZipException, which is caught below before
                // anything in the folder has been deleted.
                ZipFile zip = new ZipFile(zipFile);

                // 清空 zip 所在目录中除 zip 文件和 md5 文件之外的所有文件和文件夹
                File parentDir = zipFile.getParentFile();
                if (parentDir != null && parentDir.exists()) {
                    File[] parentFiles = parentDir.listFiles();
                    if (parentFiles != null) {
                        for (File file : parentFiles) {
                            // 保留当前 zip 文件和 md5 文件，其他都删除
                            String fileName = file.getName();
                            // With the zip at [savePath]/[gamename]/[gamename].zip, this removes
                            // any earlier extracted [gamename] folder and stray files. It keeps
                            // [gamename].md5, which GameResourceManager later compares when
                            // deciding whether the extracted folder is still valid.
                            if (!file.equals(zipFile) && !fileName.equals(gamename + ".md5")) {
                                if (file.isDirectory()) {
                                    FileUtils.delete(file);
                                } else {
                                    file.delete();
                                }
                            }
                        }
                    }
                }

                // 确保 zip 所在目录存在
                if (parentDir != null && !parentDir.exists()) {
                    parentDir.mkdirs();
                }

                // 创建游戏的解压目录
                File extractDir = new File(parentDir, gamename);
                // This resolves to [savePath]/[gamename]/[gamename], the same path
                // GameResourceManager.getExtractedDir checks.
                if (!extractDir.exists()) {
                    extractDir.mkdirs();
                }

                ULog.d(TAG, "Extracting " + zipFile.getName() + " to " + extractDir.getAbsolutePath());

                // 解压到目标目录
                zip.extractAll(extractDir.getAbsolutePath());

                // 删除 macOS 特有的系统文件夹 __MACOSX
                File macosxDir = new File(extractDir, "__MACOSX");
                if (macosxDir.exists()) {
                    FileUtils.delete(macosxDir);
                }

                // 检查解压后是否有多层目录结构：extractDir -> 一层文件夹 -> 实际文件
                File[] extractedFiles = extractDir.listFiles();
                // Runs after __MACOSX is removed, because that folder would otherwise make the
                // count two and skip flattening. Example: an archive whose only top entry is
                // assets/ ends up with assets/a.png moved to extractDir/a.png.
                if (extractedFiles != null && extractedFiles.length == 1 && extractedFiles[0].isDirectory()) {
                    // 只有一层文件夹，需要把内容移到 extractDir 根目录
                    File subDir = extractedFiles[0];
                    File[] subFiles = subDir.listFiles();
                    if (subFiles != null) {
                        for (File f : subFiles) {
                            f.renameTo(new File(extractDir, f.getName()));
                        }
                    }
                    // File.delete removes only an empty directory, so the wrapper stays if any
                    // child was not moved out.
                    subDir.delete(); // 删除一层文件夹
                }

                result.success = true;
                result.extractedDir = extractDir;
                ULog.d(TAG, "Extract completed successfully");

            } catch (ZipException e) {
                ULog.e(TAG, "Extract failed: " + e.getMessage(), e);
                result.success = false;
                result.error = e.getMessage();
            }

            return result;
        }

        @Override
        protected void onPostExecute(ExtractResult result) {
            if (result.success) {
                ULog.d(TAG, "Extraction successful to: " + result.extractedDir.getAbsolutePath());

                // 删除原始 zip 文件
                if (result.zipFile.exists()) {
                    result.zipFile.delete();
                    ULog.d(TAG, "Zip file deleted: " + result.zipFile.getAbsolutePath());
                }

                if (outerListener != null) {
                    // The url is not carried in ExtractResult, so outer listeners must accept a
                    // null url here.
                    outerListener.onComplete(null, result.extractedDir);
                }
            } else {
                ULog.e(TAG, "Extraction failed: " + result.error);
                if (outerListener != null) {
                    outerListener.onError(null, "Extract failed: " + result.error);
                }
            }
        }
    }
}
