/*
 * Requests the MV configuration with type 1 and, once it arrives, makes sure the default font zip
 * and the guide video exist in the MV theme directory. The font zip is checked against font_md5,
 * and when it is missing or does not match, it is downloaded again and its same-named folder is
 * cleared. The guide video is only checked for existence. Both downloads are written to a .temp
 * file and renamed on success, so an unfinished download never passes the existence check. Request
 * and download failures are ignored, and the next call simply tries again.
 */
package cn.symetix.gallavia.mv;

import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.HttpUtil;

import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.CommonUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import java.io.File;

import okhttp3.Call;
import okhttp3.Request;

public class MVDownloadUtils {
    public static void startDownloadMVFontAndGuideVideo() {
        final MV mv = new MV();
        mv.type = 1;
        mv.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mv.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                // Both paths come from font_name: a zip file and a folder with the same base name.
                File fontZip = new File(CommonUtil.getMVThemeDir(), mv.font_name + ".zip");
                File fontZipDirectory = new File(CommonUtil.getMVThemeDir(), mv.font_name);
                // When there is no zip, any leftover folder of that name is removed before
                // downloading so it does not remain next to the new zip.
                if (!fontZip.exists()) {
                    if (fontZipDirectory.exists() && fontZipDirectory.isDirectory()) {
                        FileUtils.delete(fontZipDirectory);
                    }
                    downloadFont(mv);
                } else {
                    // A zip whose MD5 differs from font_md5 is deleted together with its folder
                    // and downloaded again. A zip that matches leaves everything as it is.
                    String md5 = FileUtils.getFileMD5(fontZip.toString());
                    if (!mv.font_md5.equals(md5)) {
                        FileUtils.delete(fontZip);
                        if (fontZipDirectory.exists() && fontZipDirectory.isDirectory()) {
                            FileUtils.delete(fontZipDirectory);
                        }
                        downloadFont(mv);
                    }
                }

                // The guide video URL is read from the finished request object, while the font
                // fields are read from mv. HttpUtil.getFileNameForKey derives the local file name
                // from the URL.
                final MV data = (MV) rObj;
                File guideVideoMp4 = new File(CommonUtil.getMVThemeDir(), HttpUtil.getFileNameForKey(data.guide_video) + ".mp4");
                if (!guideVideoMp4.exists()) {
                    OkHttpUtils//
                            .get()//
                            .url(data.guide_video)
                            .build()//
                            .execute(new FileCallBack(CommonUtil.getMVThemeDir(), HttpUtil.getFileNameForKey(data.guide_video) + ".temp") {
                                @Override
                                public void inProgress(float progress, long total, int id) {

                                }

                                // Errors are dropped. With no renamed .mp4, the next call
                                // downloads the video again.
                                @Override
                                public void onError(Call call, Exception e, int id) {

                                }

                                @Override
                                public void onBefore(Request request, int id) {
                                    super.onBefore(request, id);
                                }

                                @Override
                                public void onResponse(File response, int id) {
                                    // The file is renamed only when the callback returned the
                                    // expected temp file, which turns it into the .mp4 that the
                                    // check above looks for.
                                    if (response.getName().equals(HttpUtil.getFileNameForKey(data.guide_video) + ".temp")) {
                                        response.renameTo(new File(CommonUtil.getMVThemeDir(), HttpUtil.getFileNameForKey(data.guide_video) + ".mp4"));
                                    }
                                }
                            });
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {

            }
        });
        // Starts the request, and all the work above runs in the listener once it completes.
        mv.getData();
    }

    /**
     * Downloads default_font to font_name.temp in the theme directory and renames it to
     * font_name.zip on success. A failure leaves no zip, so the next check downloads it again.
     */
    private static void downloadFont(final MV mv) {
        OkHttpUtils//
                .get()//
                .url(mv.default_font)
                .build()//
                .execute(new FileCallBack(CommonUtil.getMVThemeDir(), mv.font_name + ".temp") {

                    @Override
                    public void inProgress(float progress, long total, int id) {

                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        if (response.getName().equals(mv.font_name + ".temp")) {
                            response.renameTo(new File(CommonUtil.getMVThemeDir(), mv.font_name + ".zip"));
                        }
                    }
                });
    }
}
