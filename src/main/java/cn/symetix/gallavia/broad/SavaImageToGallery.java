/*
 * Receives a broadcast carrying a down_url extra, loads that image as a bitmap with Glide and
 * writes it to a .jpg file named after the URL's MD5. On Android versions above Q it downloads at
 * once into the image cache dir and passes the file to FileUtil.saveImageToGallery. On older
 * versions it first requests write-storage permission, then saves under the save-picture path and
 * asks the media scanner to index the file. The hasdowningRes set is shared by both paths: a URL
 * is added before a load starts and removed in either Glide callback, and onReceive checks it to
 * reject repeats.
 */
package cn.symetix.gallavia.broad;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.symetix.gallavia.R;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.gun0912.tedpermission.AcTedRxPermission;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.MD5;
import com.tencent.qcloud.tuikit.tuichat.util.FileUtil;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class SavaImageToGallery extends BroadcastReceiver {
    public static final String action = "save_image_to_gallery";
    /**
     * Replaced on every broadcast, so the Glide callbacks and toasts use whichever context arrived
     * last.
     */
    private Context mContext = null;
    /**
     * URLs with a load in flight. A URL is removed once its load ends, so until then
     * repeat broadcasts just show the in-progress toast.
     */
    private Set<String> hasdowningRes = new HashSet<String>();

    @Override
    public void onReceive(Context context, Intent intent) {
        mContext = context;
        final String down_url = intent.getStringExtra("down_url");
        if (hasdowningRes.contains(down_url)) {
            Toast.makeText(mContext, "正在下载...", Toast.LENGTH_SHORT).show();
            return;
        }
        // This branch skips both the permission request and the empty-URL check done in the other
        // branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            downloadImageAndSave(down_url);
        } else {
            AcTedRxPermission.with(context)
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_storage_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无存储权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request()
                    .subscribe(result -> {
                        if (result.isGranted()) {
                            Session.getSharedSession().whenHasSDCheckAndInitRObjAndProgress();
                            //失败
                            if (TextUtils.isEmpty(down_url)) {
                                Toast.makeText(mContext, "下载地址不正确...", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            saveImage(down_url);
                        } else {
                            Toast.makeText(mContext, "下载失败...", Toast.LENGTH_SHORT).show();
                        }
                    }, error -> {
                    });
        }
    }

    private void downloadImageAndSave(final String url) {
        // Hashing the URL maps the same URL to the same cache file every time, and that file is
        // overwritten on each download because no existence check is made here.
        String fileName = "down_" + MD5.md5sum(url) + ".jpg";
        File localFile = new File(CommonUtil.getImageCacheDir(), fileName);
        Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
        hasdowningRes.add(url);
        GlideApp.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                //成功
                hasdowningRes.remove(url);
                // A recycled bitmap is skipped without a toast; the URL was already released, so a
                // later broadcast can retry.
                if (!resource.isRecycled()) {
                    ImageUtil.saveBitmap(resource, localFile.getAbsolutePath(), 100);
                    FileUtil.saveImageToGallery(mContext, localFile.getAbsolutePath());
                    Toast.makeText(mContext, "已保存到相册", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // Failure only releases the URL; no toast follows, so the user sees just the
                // earlier start message.
                hasdowningRes.remove(url);
            }
        });
    }

    private void saveImage(final String url) {
        // Without the down_ prefix this name differs from the cache copy, and a file already
        // present here is treated as saved, so no download happens.
        String fileName = MD5.md5sum(url) + ".jpg";
        final File saveFile = new File(CommonUtil.getSavePicPath(), fileName);
        if (saveFile.exists()) {
            Toast.makeText(mContext, "已保存到相册", Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(mContext, "开始下载...", Toast.LENGTH_SHORT).show();
        hasdowningRes.add(url);
        GlideApp.with(mContext).asBitmap().load(url).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                //成功
                hasdowningRes.remove(url);
                if (!resource.isRecycled()) {
                    ImageUtil.saveBitmap(resource, saveFile.getAbsolutePath(), 100);
                    Uri uri = Uri.fromFile(saveFile);
                    // The scan broadcast makes the media store pick up the new file so it appears
                    // in the gallery.
                    mContext.sendBroadcast(
                            new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    Toast.makeText(mContext, "已保存到相册", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                hasdowningRes.remove(url);
            }
        });

    }
}
