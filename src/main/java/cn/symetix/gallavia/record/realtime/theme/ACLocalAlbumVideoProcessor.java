/*
 * Imports chosen videos into the app's resource folder. Each source is duration-checked, copied
 * under a UUID name into Resources/ExternalImages beneath the given parent directory, transcoded
 * into a temporary file that then replaces the copy, and probed for its rotation.
 * processFilesInBackground runs this over a list on a worker thread, showing a progress dialog
 * that process feeds through ProgressCallback, and hands the absolute paths of successful imports
 * to a callback on the UI thread. process returns a map of relative path, UUID, extension and
 * rotation, and throws when transcoding or the replace step fails. A failure on one file is logged
 * and toasted, and the loop moves on to the next file.
 */
package cn.symetix.gallavia.record.realtime.theme;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.database.Cursor;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.util.Log;
import android.widget.Toast;

import cn.symetix.gallavia.utils.ACSimpleVideoTranscoder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class ACLocalAlbumVideoProcessor {

    private static final String TAG = "LocalVideoProcessor";

    /**
     * 600 * 1000 ms is ten minutes; a duration of exactly 600000 ms still passes the <= check in
     * isVideoDurationValid.
     */
    private static final long MAX_VIDEO_DURATION_MS = 600 * 1000; // 最大允许时长，单位毫秒

    /**
     * Blocks until transcoding ends, so it belongs on a worker thread; progress reaches
     * progressCallback on the UI thread, and a null callback is allowed.
     */
    public static Map<String, Object> process(Activity activity, Uri fileUri, String parentdirPath, ProgressCallback progressCallback)
    throws Exception{
        // 获取文件名和后缀
        getFileName(activity, fileUri);
        // The extension comes from the MIME type, not the source name, so the stored name is
        // always the UUID plus .mp4 or .mkv.
        String ext = getFileExtension(activity, fileUri);

        // 生成 UUID 并重命名
        String uuid = UUID.randomUUID().toString();
        String newFileName = uuid + ext;

        // 目标目录
        File destDir = new File(parentdirPath, "Resources/ExternalImages");
        // The mkdirs result is ignored; an existing folder is fine, and a folder that could not be
        // created surfaces when the copy opens its output stream.
        destDir.mkdirs();

        // 复制文件为新名字
        File destFile = new File(destDir, newFileName);
        copyFile(activity, fileUri, destFile);

        ACSimpleVideoTranscoder transcoder = new ACSimpleVideoTranscoder();
        transcoder.setProgressCallback(new ACSimpleVideoTranscoder.ProgressCallback(){
            @Override
            public void onProgress(float progress) {
                // The transcoder's fraction becomes a whole percent by truncation, e.g. 0.456
                // gives 45.6 and then 45.
                float pct = progress * 100;
                int p = (int) pct;
                // Posted to the UI thread so the caller may touch views, such as the progress
                // dialog, from the callback.
                activity.runOnUiThread(()->{
                    if (progressCallback != null) {
                        progressCallback.onProgress(p);
                    }
                });
            }

            @Override
            public void onCompleted() {
                Log.d(TAG, "视频转码完成");
            }

            @Override
            public void onError(Exception e) {
                activity.runOnUiThread(()->{
                    Toast.makeText(activity, "视频转码失败: " + e.getMessage(), Toast.LENGTH_LONG).show();
                });
                Log.e(TAG, "转码出错", e);
            }
        });

        // The temp_ prefix keeps the output beside the copy without clashing with its name, so the
        // later rename stays within the same folder.
        File transcodedFile = new File(destDir, "temp_" + newFileName); // 临时输出文件

        boolean transcodeSuccess = transcoder.transcodeVideo(
                destFile.getAbsolutePath(),       // 原始视频路径
                transcodedFile.getAbsolutePath()  // 转码后视频路径
        );

        if (transcodeSuccess) {
            // If the transcoder reports success but writes no output, the untranscoded copy is
            // kept and used as is.
            if (transcodedFile.exists()) {
                // 删除原视频，重命名转码后的文件为原名字
                if (destFile.delete()) {
                    if (transcodedFile.renameTo(destFile)) {
                        Log.d(TAG, "转码完成并替换原文件");
                    } else {
                        throw new Exception("转码文件替换失败");
                    }
                } else {
                    throw new Exception("转码文件替换失败");
                }
            }
        } else {
            throw new Exception("转码失败");
        }

        // Rotation is read from the final file after replacement, so it reflects the transcoded
        // video whenever one was produced.
        int rotation = getVideoRotation(destFile.getAbsolutePath());

        Map<String, Object> resultMap = new HashMap<>();
        // The path is relative to parentdirPath, e.g. Resources/ExternalImages/<uuid>.mp4, and
        // rotation is stored as a string such as "90".
        resultMap.put("path", "Resources/ExternalImages/" + newFileName);
        resultMap.put("uuid", uuid);
        resultMap.put("ext", ext);
        resultMap.put("rotation", String.valueOf(rotation));
        return resultMap;
    }

    /**
     * Streams the URI content into destFile in 4 KB chunks; the input stream is closed on the
     * failure path before rethrowing and on the success path after the copy, while
     * try-with-resources closes the output.
     */
    private static void copyFile(Activity activity,Uri uri, File destFile) throws Exception{
        InputStream in = activity.getContentResolver().openInputStream(uri);
        try (OutputStream out = new FileOutputStream(destFile)) {
            if (in == null) {
                throw new Exception("无法打开 URI 输入流：" + uri);
            }
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.flush();
        } catch (Throwable e) {
            if (in != null) try { in.close(); } catch (Throwable ignored) {}
            throw e;
        }
        if (in != null) {
            in.close();
        }
    }

    /**
     * Prefers the provider's display name for content URIs and falls back to the last path
     * segment; a cursor error is only logged and then the fallback applies.
     */
    private static String getFileName(Activity activity, Uri uri) {
        String name = null;
        if ("content".equals(uri.getScheme())) {
            try (Cursor cursor = activity.getContentResolver().query(uri, null, null, null, null)) {
                if (cursor != null && cursor.moveToFirst()) {
                    int idx = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    if (idx != -1) name = cursor.getString(idx);
                }
            } catch (Exception e) {
                Log.w(TAG, "getFileName cursor error", e);
            }
        }
        if (name == null) {
            name = uri.getPath();
            int idx = name.lastIndexOf('/');
            if (idx != -1) name = name.substring(idx + 1);
        }
        return name;
    }

    private static String getFileExtension(Activity activity, Uri uri) {
        String ext = null;
        try {
            ContentResolver resolver = activity.getContentResolver();
            String mimeType = resolver.getType(uri);
            if (mimeType != null) {
                // QuickTime sources also get .mp4; any other MIME type, a null type or a resolver
                // error falls through to the .mp4 default below.
                switch (mimeType) {
                    case "video/quicktime":
                    case "video/mp4":
                        ext = ".mp4";
                        break;
                    case "video/x-matroska":
                        ext = ".mkv";
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getFileExtension failed", e);
        }
        if (ext == null) ext = ".mp4"; // 默认后缀
        return ext;
    }

    /**
     * Returns the rotation of the first usable video track, or 0 when that track has no rotation
     * key or the file cannot be read; errors are only logged.
     */
    public static int getVideoRotation(String path) {
        int rotation = 0;
        MediaExtractor extractor = null;
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                // Dolby Vision tracks are passed over so the first ordinary video track decides;
                // the loop stops at that track even when it carries no rotation key.
                if (mime != null && mime.startsWith("video/") && !mime.contains("dolby-vision")) {
                    if (format.containsKey(MediaFormat.KEY_ROTATION)) {
                        rotation = format.getInteger(MediaFormat.KEY_ROTATION);
                    }
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getVideoRotation error", e);
        } finally {
            if (extractor != null) {
                extractor.release();
            }
        }
        return rotation;
    }

    /**
     * Call from the UI thread, since the dialog is built and shown here before the worker starts;
     * resultCallback gets the absolute paths of imported files in input order, with skipped and
     * failed files left out.
     */
    public static void processFilesInBackground(Activity activity, List<String> fileList, String parentdirPath, Consumer<List<String>> resultCallback) {

        ProgressDialog progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("处理视频");
        progressDialog.setMessage("正在处理视频...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setMax(100);
        progressDialog.setCancelable(false);
        progressDialog.show();

        // One worker handles the files in sequence; because process blocks, the shared dialog's
        // bar follows each file's own progress in turn.
        new Thread(()->{
            List<String> resultFiles = new LinkedList<>();
            List<Object> resultObjectFiles = new LinkedList<>();
            for (String filePath: fileList) {
                try {
                    // Each entry is treated as a local file path and wrapped in a file URI for
                    // process.
                    Uri uri = Uri.fromFile(new File(filePath));
                    // Files over ten minutes, or whose duration cannot be read, are skipped, and
                    // each one shows its own alert.
                    if (!isVideoDurationValid(filePath)) {
                        Log.w("VideoProcess", "跳过超时视频: " + filePath);
                        showVideoTooLongAlert(activity);
                        continue;
                    }
                    Map<String, Object> result = ACLocalAlbumVideoProcessor.process(activity, uri, parentdirPath,
                            (p)->{
                                // This lambda already runs on the UI thread because process posts
                                // progress there.
                                progressDialog.setProgress((int) p);
                            });
                    resultObjectFiles.add(result);

                    // 同时也收集路径字符串
                    String relPath = (String) result.get("path");
                    if (relPath != null) {
                        resultFiles.add(new File(parentdirPath, relPath).getAbsolutePath());
                    }
                } catch (Exception e) {
                    Log.e("VideoProcess", "处理失败: " + filePath, e);
                    activity.runOnUiThread(() -> {
                        Toast.makeText(activity, "处理失败: " + filePath, Toast.LENGTH_SHORT).show();
                    });
                }
            }

            // The dialog is dismissed even when every file was skipped or failed, in which case
            // the result list is empty.
            activity.runOnUiThread(()->{
                progressDialog.dismiss();
                // Below Android N the callback is not invoked, so callers on those devices receive
                // no result.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                    resultCallback.accept(resultFiles); // 把结果回调给界面或其他组件
                }
            });
        }).start();
    }

    private static void showVideoTooLongAlert(Activity activity) {
        activity.runOnUiThread(() -> {
            new AlertDialog.Builder(activity)
                    .setTitle("温馨提示")
                    .setMessage("无法处理时长超过 10 分钟的视频，请重新选择。")
                    .setCancelable(false)
                    .setPositiveButton("知道了", (dialog, which) -> dialog.dismiss())
                    .show();
        });
    }

    /**
     * Reads the container's duration in milliseconds and compares it with MAX_VIDEO_DURATION_MS.
     */
    private static boolean isVideoDurationValid(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String durationStr = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // A missing duration makes parseLong throw, and the catch below turns that into false.
            long durationMs = Long.parseLong(durationStr);
            return durationMs <= MAX_VIDEO_DURATION_MS;
        } catch (Exception e) {
            return false;
        } finally {
            // Release runs on every path, and its own errors are ignored so they cannot replace
            // the returned result.
            try { retriever.release(); } catch (Exception ignored) {}
        }
    }

    /**
     * Receives the truncated percentage as a double; process invokes it only on the UI thread.
     */
    public interface ProgressCallback {
        void onProgress(double progress);
    }
}
