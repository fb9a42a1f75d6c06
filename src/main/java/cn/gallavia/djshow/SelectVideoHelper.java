/*
 * Lets a fragment pick an mp4 through the system content picker, then checks the chosen file on a
 * background thread. onActivityResult turns the returned content URI into a file path and starts
 * the analysis only for request code 2033 with RESULT_OK and a path ending in ".mp4". The worker
 * extracts a cover frame into the cache and reads the ffmpeg format dump. It then checks
 * container, duration, bitrate format and resolution, stopping at the first failure. Every outcome
 * is posted to the application handler, which hides the loading dialog and either toasts the
 * failure message or passes an ImportResult to the AnalyzeListener.
 */
package cn.gallavia.djshow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import cn.gallavia.ffmpeg.FFMpegRun;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.FileUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;

import java.io.File;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SelectVideoHelper {

    private static final String TAG = "SelectVideoHelper";

    /**
     * Any app that answers ACTION_GET_CONTENT for openable video/mp4 can serve the pick.
     * onActivityResult below acts only on request code 2033, so callers should pass that code.
     */
    public static void jumpSelectedActivity(Fragment context, int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("video/mp4");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 当该方法返回true时, 说明已处理
     */
    public static boolean onActivityResult(int requestCode, int resultCode, Intent data,
                                           final Object listener, boolean isNeedLimtSmall) {
        // A listener of another type gets false before the request code is checked, so the caller
        // keeps handling the result itself.
        if (!(listener instanceof AnalyzeListener)) {
            return false;
        }
        if (requestCode == 2033 && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            String tempPath = ContentUriUtils.getPhotoPathFromContentUri(KShareApplication.getInstance(), uri);
            // endsWith is case-sensitive, so a path ending in ".MP4" is rejected the same as an
            // empty path.
            if (!TextUtils.isEmpty(tempPath) && tempPath.endsWith(".mp4")) {
                analysiPath(tempPath, (AnalyzeListener)listener, isNeedLimtSmall);
            } else {
                Toaster.showShort(KShareApplication.getInstance(), "请选择.mp4文件格式播放");

                return false;
            }
            // true means the analysis thread was started, not that it succeeded. The verdict
            // arrives later on the handler.
            return true;
        }
        return false;
    }


    private static void analysiPath(final String tempPath, final AnalyzeListener  object, boolean isNeedLimitSmall) {

        new Thread() {
            private boolean verifyOverSize(String dumpResult) {
                // 解析分辨率
                String line;
                // Matches a WxH token whose numbers don't start with 0, such as "1920x1080". Only
                // the first such token anywhere in the dump is used.
                Pattern pattern = Pattern.compile("[1-9]+[0-9]*x[1-9]+[0-9]*");
                Matcher matcher = pattern.matcher(dumpResult);
                if (matcher.find()) {
                    line = matcher.group(0);
                } else {
                    line = null;
                }

                if (TextUtils.isEmpty(line)) {
                    return false;
                }
                int maxWidth = 1920;
                int maxHeight = 1080;
                int maxSize = maxWidth * maxHeight;

                try {
                    String[] arr = line.split("x");
                    // Area is compared, not each side. 3840x2160 = 8294400 > 2073600 gives true,
                    // while a portrait 1080x1920 equals the limit and passes.
                    if (Integer.parseInt(arr[0]) * Integer.parseInt(arr[1]) > maxSize) {
                        return true;
                    }
                } catch (Exception e) {
                    // A parse failure counts as not oversized.
                    e.printStackTrace();
                }

                return false;
            }


            // Returns the text between the first startStr and the next endStr after it, or null if
            // either is missing. "Duration: 00:02:13.70," gives "00:02:13.70".
            String getValue(String src, String startStr, String endStr) {
                int start = src.indexOf(startStr);
                if (start < 0)
                    return null;

                src = src.substring(start + startStr.length());
                int end = src.indexOf(endStr);
                if (end < 0) {
                    return null;
                }
                return src.substring(0, end);
            }

            private boolean verifySmallSize(String dumpResult) {
                // 解析分辨率
                String line;
                Pattern pattern = Pattern.compile("[1-9]+[0-9]*x[1-9]+[0-9]*");
                Matcher matcher = pattern.matcher(dumpResult);
                if (matcher.find()) {
                    line = matcher.group(0);
                } else {
                    line = null;
                }

                if (TextUtils.isEmpty(line)) {
                    return false;
                }
                int minWidth = 640;
                int minHeight = 640;

                try {
                    String[] arr = line.split("x");
                    int width = Integer.parseInt(arr[0]);
                    int height = Integer.parseInt(arr[1]);
                    // Either side under 640 fails, so 1280x480 is too small. Unlike
                    // verifyOverSize, a parse failure below also reports too small.
                    if (width < minWidth || height < minHeight) {
                        return true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return true;
                }

                return false;
            }

            private void onError(final ImportResult result) {
                // UI work is posted to the application handler because this runs on the worker
                // thread. The dialog is hidden even when errmsg is null and no toast shows.
                KShareApplication.getInstance().getHandler().post(() -> {
                    DialogUtil.hideLoadingDialog();
                    if (result.errmsg != null) {
                        Toaster.showShort(KShareApplication.getInstance(), result.errmsg, true);
                    }
                });
            }

            @Override
            public void run() {
                try {
                    // The cover name comes from the MD5 of the source path, so a file already
                    // analysed reuses its cached frame instead of extracting again.
                    String coverPath = CommonUtil.getCacheDir() + MD5.md5sum(tempPath) + ".jpg";
                    final File file = new File(coverPath);
                    if (!file.exists()) {
                        FFMpegUtils.GetPicAtTime(500, tempPath, coverPath);
                    }

                    String dumpfileFormat = FFMpegRun.dumpFileFormat(tempPath);

                    //Input #0, flv,
                    String container = getValue(dumpfileFormat, "Input #0, ", ",");
                    //Duration: 00:02:13.70,
                    String duration = getValue(dumpfileFormat, "Duration: ", ",");
                    //bitrate: 26 kb/s
                    String bitrate = getValue(dumpfileFormat, "bitrate: ", "/s");

                    if (container == null || duration == null || bitrate == null) {
                        onError(ImportResult.fail("文件解析错误"));
                        return;
                    }
                    // With ffmpeg's usual "Input #0, mov,mp4,m4a,..." line, the value cut at the
                    // first comma is "mov".
                    if (!container.equals("mov") && !container.equals("mp4")) {
                        onError(ImportResult.fail("只支持mov"));
                        return;
                    }
                    String[] durationSplit = duration.split(":");
                    if (durationSplit.length != 3) {
                        onError(ImportResult.fail("视频频时间解析错误"));
                        return;
                    }

                    // "00:02:13.70" gives 0*3600 + 2*60 + 13 = 133. substring(0, 2) drops the
                    // fraction, and 3 to 180 seconds inclusive are accepted.
                    int timeSecond = Integer.valueOf(durationSplit[0]) * 60 * 60 + Integer.valueOf(durationSplit[1]) * 60 + Integer.valueOf(durationSplit[2].substring(0, 2));
                    if (timeSecond < 3 || timeSecond > 60 * 3) {
                        onError(ImportResult.fail("视频时长需大于3秒小于3分钟"));
                        return;
                    }
                    // Cut at "/s", "26 kb/s" becomes "26 kb" and splits into two parts. Only this
                    // shape is checked; the number itself is never used.
                    String[] bitrateSplit = bitrate.split(" ");
                    if (bitrateSplit.length != 2) {
                        onError(ImportResult.fail("视频码流解析错误"));
                        return;
                    }

                    if (verifyOverSize(dumpfileFormat)) {
                        onError(ImportResult.fail("视频分辨率较大，不能超过2K屏"));
                        return;
                    }

                    if (isNeedLimitSmall && verifySmallSize(dumpfileFormat)) {
                        onError(ImportResult.fail("视频分辨率较小(宽高 <640像素)"));
                        return;
                    }

                    try {
                        final String[] upLoadName = FileUtils.split(new File(tempPath));

                        String tempName = upLoadName[0];
                        // The name from FileUtils.split is cut to its first 50 characters.
                        if (tempName.length() > 50) {
                            tempName = tempName.substring(0, 50);
                        }
                        final String md5 = FileUtils.getFileMD5(tempPath);


                        ImportResult importResult = ImportResult.ok(tempPath, tempName, "mp4", md5, "h", timeSecond);
                        KShareApplication.getInstance().getHandler().post(() -> {
                            DialogUtil.hideLoadingDialog();
                            if (object != null) {
                                object.onAnalyzeResult(importResult);
                            }
                        });
                    } catch (Exception e) {
                        onError(ImportResult.fail("异常：" + e));
                    }

                } catch (Exception e) {
                    // This outer catch also takes NumberFormatException from the duration parse,
                    // putting the exception text into the message.
                    onError(ImportResult.fail("异常：" + e));

                }
            }
        }.start();
    }
}
