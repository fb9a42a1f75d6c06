/*
 * Launches camera capture and the image or video pickers from either an Activity or a support
 * Fragment, each behind a runtime permission request, and turns image results into a crop request.
 * A caller starts with a goto method, keeps the File that gotoSysCamera returns, and then forwards
 * its onActivityResult arguments here. A camera or album image result starts a crop screen, and
 * the crop's output file is returned to be read when PHOTORESOULT comes back. It also saves a
 * watermarked snapshot of a view, reporting the path through a callback, and shows an error dialog
 * that can open a help page.
 */
package cn.symetix.gallavia.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.SimpleWebView;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.huantansheng.easyphotos.EasyPhotos;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.util.FileUtil;

import java.io.File;
import java.util.List;

import rx.functions.Action1;

public class CameraUtil {

    private static final String TAG = "CameraUtil";

    /**
     * Request codes handed to startActivityForResult; onActivityResult below switches on
     * CAMERA_PIC and ALBUM_PIC, while ALBUM_VIDEO results are left to the host.
     */
    public static final int CAMERA_PIC = 100;
    public static final int ALBUM_PIC = 101;
    public static final int ALBUM_VIDEO = 102;

    /**
     * Request code of the crop screen started by startPhotoZoom; no branch here handles it, so the
     * host matches it itself and reads the File returned earlier.
     */
    public static final int PHOTORESOULT = 4;
    private static final String CAMERAATION = MediaStore.ACTION_IMAGE_CAPTURE;

    /** Asks for the microphone before a recording screen opens, unless it is granted already. */
    public static void openAudioAccess(Activity activity) {
        openAccess(activity, Manifest.permission.RECORD_AUDIO);
    }

    /** Asks for the camera before a video recording opens, unless it is granted already. */
    public static void openVideoAccess(Activity activity) {
        openAccess(activity, Manifest.permission.CAMERA);
    }

    /**
     * Asks only when the permission is missing, with request code 0; the answer arrives in the
     * activity's onRequestPermissionsResult, and nothing here waits for it.
     */
    private static void openAccess(Activity activity, String permission) {
        if (!cn.gallavia.requestpermission.RequestPermissionUtils.hasPermission(activity, permission))
            android.support.v4.app.ActivityCompat.requestPermissions(activity, new String[]{permission}, 0);
    }

    /**
     * Resolves a Context from the host, deletes any earlier camera.jpg under the app root path,
     * then asks for CAMERA and, once it is granted, starts the capture intent writing to that
     * file. The File is returned at once, before the permission answer, so the caller must keep it
     * and pass it to onActivityResult. Null comes back when no context is found or setup throws.
     */
    public static File gotoSysCamera(final Object obj) {

        File file = null;
        try {
            final Context context;
            if (obj != null) {
                if (obj instanceof Activity) {
                    context = (Activity) obj;
                } else if (obj instanceof Fragment) {
                    Fragment f = (Fragment) obj;
                    context = f.getContext();
                } else {
                    context = null;
                }
            } else {
                context = null;
            }
            // A null host, any host that is neither Activity nor Fragment, or a Fragment without a
            // context ends here with a toast and a null result.
            if (context == null) {
                ToastUtil.showLong("没有合适的打开相机的上下文");
                return file;
            }
            final File cameraFile = new File(CommonUtil.getKShareInnerRootPath(),
                    "camera.jpg");
            // onActivityResult takes a non-empty file as a successful shot, so a capture left from
            // an earlier run would otherwise pass that check.
            if (cameraFile.exists()) {
                cameraFile.delete();
            }
            // The permission stream emits one result; rationale and denied-dialog texts come from
            // string resources and literals.
            AcTedRxPermission.with(context)
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_camera_for_pic_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无访问相机权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.CAMERA)
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                        @Override
                        public void call(TedPermissionResult result) {
                            if (result.isGranted()) {
                                Intent it=new Intent(CAMERAATION);
                                try {
                                    if (obj instanceof Activity) {
                                        // The output URI comes from the FileProvider authority so
                                        // the camera app can write into this app's file; the
                                        // authority string must match a provider the app declares.
                                        it.putExtra(MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile((Activity) obj, "cn.symetix.gallavia.fileProvider", cameraFile));
                                        ((Activity) obj).startActivityForResult(it, CAMERA_PIC);
                                    } else if (obj instanceof Fragment) {
                                        Fragment f = (Fragment) obj;
                                        it.putExtra(MediaStore.EXTRA_OUTPUT,
                                                FileProvider.getUriForFile(f.getContext(), "cn.symetix.gallavia.fileProvider", cameraFile));
                                        ((Fragment) obj).startActivityForResult(it, CAMERA_PIC);
                                    }
                                } catch (Exception e) {
                                    // If building the URI or launching fails, the failure is only
                                    // logged: no camera starts and the returned file stays empty.
                                    ULog.d(TAG, "Exception: ", e);
                                }
                            } else {
                                ToastUtil.showLong("权限获取失败");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                        }
                    });
            file = cameraFile;
        } catch (Exception e) {
        }
        return file;
    }

    /**
     * One image through the system picker, with nothing preselected.
     */
    public static void gotoSysPic(Object obj) {
        gotoSysPic(obj, 1, true, null);
    }
    /**
     * Asks for READ_EXTERNAL_STORAGE and, if it is granted, opens either the system ACTION_PICK
     * gallery, whose answer is in data.getData(), or the album. The album allows up to max_count
     * items, pre-ticks the selected paths and returns them in the RESULT_PATHS extra. max_count
     * and selected apply only to the album, and both routes report under ALBUM_PIC. A host that
     * yields no context does nothing.
     */
    public static void gotoSysPic(final Object obj, final int max_count,
                                  final boolean use_sys_pic,
                                  final List<String> selected) {
        Context context = null;
        try {
            if (obj instanceof Activity) {
                context = (Activity) obj;
            } else if (obj instanceof Fragment) {
                context = ((Fragment) obj).getContext();
            }
            if (context != null) {
                AcTedRxPermission.with(context)
                        .setRationaleTitle(R.string.permission_title)
                        .setRationaleMessage(R.string.permission_read_storage_message)
                        .setRationaleConfirmText(R.string.permission_confirm)
                        .setDeniedMessage("无访问SD卡权限，请在【设置】中开启")
                        .setGotoSettingButtonText("设置")
                        .setDeniedCloseButtonText("关闭")
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request()
                        .subscribe(new Action1<TedPermissionResult>() {
                            @Override
                            public void call(TedPermissionResult result) {
                                if (result.isGranted()) {
                                    try {
                                        if (use_sys_pic) {
                                            Intent it=new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                            it.setType("image/*");
                                            if (obj instanceof Activity) {
                                                ((Activity) obj).startActivityForResult(it, ALBUM_PIC);
                                            } else if (obj instanceof Fragment) {
                                                ((Fragment) obj).startActivityForResult(it, ALBUM_PIC);
                                            }
                                        } else {
                                            // The album builder takes an Activity, so a Fragment
                                            // host passes its own activity.
                                            Activity ac = null;
                                            if (obj instanceof  Activity) {
                                                ac = (Activity) obj;
                                            } else if (obj instanceof Fragment) {
                                                ac = ((Fragment) obj).getActivity();
                                            }
                                            // The camera entry, puzzle menu and clean menu are all
                                            // turned off, so the album only selects.
                                            EasyPhotos.createAlbum(ac, false, GlideEngine.getInstance()) //参数说明：上下文，是否返回相机选项，图片加载引擎
                                                    .setPuzzleMenu(false)
                                                    .setCleanMenu(false)
                                                    .setCount(max_count)//参数说明：最大可选数
                                                    .setSelectedPhotoPaths(selected)//参数说明：上次已选的路径列表
                                                    .start(ALBUM_PIC);//参数说明：请求码（选择回调的判断条件)
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    ToastUtil.showLong("权限获取失败");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                            }
                        });
            }
        } catch (Exception e) {
        }
    }
    /**
     * One video through the system picker, with nothing preselected.
     */
    public static void gotoSysVideo(Object obj) {
        gotoSysVideo(obj, 1, true, null);
    }
    public static void gotoSysVideo(final Object obj, final int max_count,
                                    final boolean use_sys_video,
                                    final List<String> selected) {
        Context context = null;
        try {
            if (obj instanceof Activity) {
                context = (Activity) obj;
            } else if (obj instanceof Fragment) {
                context = ((Fragment) obj).getContext();
            }
            if (context != null) {
                AcTedRxPermission.with(context)
                        .setRationaleTitle(R.string.permission_title)
                        .setRationaleMessage(R.string.permission_read_storage_message)
                        .setRationaleConfirmText(R.string.permission_confirm)
                        .setDeniedMessage("无访问SD卡权限，请在【设置】中开启")
                        .setGotoSettingButtonText("设置")
                        .setDeniedCloseButtonText("关闭")
                        .setPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
                        .request()
                        .subscribe(new Action1<TedPermissionResult>() {
                            @Override
                            public void call(TedPermissionResult result) {
                                if (result.isGranted()) {
                                    try {
                                        if (use_sys_video) {
                                            Intent it=new Intent(Intent.ACTION_PICK,
                                                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                                            it.setType("video/*");
                                            if (obj instanceof Activity) {
                                                ((Activity) obj).startActivityForResult(it, ALBUM_VIDEO);
                                            } else if (obj instanceof Fragment) {
                                                ((Fragment) obj).startActivityForResult(it, ALBUM_VIDEO);
                                            }
                                        } else {
                                            Activity ac = null;
                                            if (obj instanceof  Activity) {
                                                ac = (Activity) obj;
                                            } else if (obj instanceof Fragment) {
                                                ac = ((Fragment) obj).getActivity();
                                            }
                                            EasyPhotos.createAlbum(ac, false, GlideEngine.getInstance()) //参数说明：上下文，是否返回相机选项，图片加载引擎
                                                    .setFileProviderAuthority("cn.symetix.gallavia.fileProvider")
                                                    .setPuzzleMenu(false)
                                                    .setCleanMenu(false)
                                                    .onlyVideo(true)
                                                    .setCount(max_count)//参数说明：最大可选数
                                                    .setSelectedPhotoPaths(selected)//参数说明：上次已选的路径列表
                                                    .start(ALBUM_VIDEO);//参数说明：请求码（选择回调的判断条件)
                                        }
                                    } catch (Exception e) {
                                    }
                                } else {
                                    ToastUtil.showLong("权限获取失败");
                                }
                            }
                        }, new Action1<Throwable>() {
                            @Override
                            public void call(Throwable e) {
                            }
                        });
            }
        } catch (Exception e) {
        }
    }

    /**
     * Builds an intent for an external crop action with aspect and output sizes from cropinfo,
     * points its output at a new JPEG under the app root path, and starts it with PHOTORESOULT. It
     * returns that file for the caller to read after the crop finishes, or null if launching
     * throws. A host that is neither Activity nor Fragment still gets the file back, though
     * nothing was started.
     */
    private static File startPhotoZoom(Object obj, Uri uri, CropInfo cropinfo) {
        if (cropinfo == null) {
            // A null cropinfo falls back to the defaults: aspect -1 by -1 and output 600 by 600.
            cropinfo = new CropInfo();
        }
        final File file;
        Intent it = new Intent("com.steelkiwi.cropiwa.CROP");
        it.setDataAndType(uri, "image/*");
        it.putExtra("crop", "true");
        it.putExtra("aspectX", cropinfo.asx);
        it.putExtra("aspectY", cropinfo.asy);
        it.putExtra("outputX", cropinfo.outx);
        it.putExtra("outputY", cropinfo.outy);
        it.putExtra("scale", true);
        it.putExtra("scaleUpIfNeeded", true);
        // The millisecond timestamp in the name gives each crop its own file, named like
        // <millis>crop.jpg.
        file = new File(CommonUtil.getKShareInnerRootPath(), System.currentTimeMillis() +"crop" + ".jpg");
        if (file.exists()) {
            file.delete();
        }
        it.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        try {
            if (obj instanceof Activity) {
                // The output URI comes from FileUtils.getUriForFile.
                it.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(file));
                ((Activity) obj).startActivityForResult(it, PHOTORESOULT);
            } else if (obj instanceof Fragment) {
                it.putExtra(MediaStore.EXTRA_OUTPUT, FileUtils.getUriForFile(file));
                ((Fragment) obj).startActivityForResult(it, PHOTORESOULT);
            }
        } catch (Exception e) {
            return null;
        }
        return file;

    }

    /**
     * Convenience form with a null CropInfo, which startPhotoZoom replaces with the 600 by 600
     * defaults.
     */
    public static File onActivityResult(int requestCode, int resultCode,
                                        Intent data, File cameraFile, Object obj) {
        return onActivityResult(requestCode, resultCode, data, cameraFile, obj, null);
    }

    /**
     * Returns the album's path list for any result that carries RESULT_PATHS. requestCode,
     * resultCode and context are not consulted, so a result without that extra, or a null intent,
     * gives null.
     */
    public static List<String> onActivityResult(int requestCode, int resultCode,
                                                Intent data, Activity context) {
        if (data != null && data.hasExtra(EasyPhotos.RESULT_PATHS)) {
            List<String> paths = data.getStringArrayListExtra(EasyPhotos.RESULT_PATHS);
            return paths;
        }
        return null;
    }

    /**
     * Turns a camera or album image result into a crop launch and returns the crop output file.
     * Any other request code, a cancelled result or a missing source gives null. The returned file
     * is only filled once the crop's PHOTORESOULT result arrives.
     */
    public static File onActivityResult(int requestCode, int resultCode,
                                        Intent data, File cameraFile, Object obj, CropInfo cropinfo) {

        switch (requestCode) {
            case CameraUtil.CAMERA_PIC:
                ULog.d("====gongjuCAMERA_PICfile",cameraFile + "=====resultCode" + requestCode);
                // A zero-length file means the camera wrote nothing, for example because the user
                // backed out, so no crop starts.
                if (cameraFile != null && cameraFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    ULog.d(TAG, FileUtils.getUriForFile(cameraFile).toString());
                    return startPhotoZoom(obj, FileUtils.getUriForFile(cameraFile), cropinfo);
                }
                break;
            case CameraUtil.ALBUM_PIC:
                if (data != null && resultCode == Activity.RESULT_OK) {
                    Uri uri = data.getData();
                    // The system picker puts the chosen image in getData(), while the album leaves
                    // that null and lists paths in RESULT_PATHS. Only the first path is cropped,
                    // even when several were picked.
                    if (uri == null) {
                        if (data.hasExtra(EasyPhotos.RESULT_PATHS)) {
                            List<String> paths = data.getStringArrayListExtra(EasyPhotos.RESULT_PATHS);
                            if (paths != null && !paths.isEmpty()) {
                                String p = paths.get(0);
                                // Reassigning the parameter only changes the local copy; the
                                // caller's camera File is unaffected.
                                cameraFile = new File(p);
                                uri = FileUtils.getUriForFile(cameraFile);
                            }
                        }
                    }
                    if (uri != null) {
                        ULog.d(TAG, uri.toString());
                        return startPhotoZoom(obj, uri, cropinfo);
                    }
                }
                break;
        }
        return null;
    }

    /**
     * Crop settings sent as intent extras: asx and asy become aspectX and aspectY, and outx and
     * outy become outputX and outputY. A fresh instance gives 600 by 600 output with both aspect
     * values at -1.
     */
    public static final class CropInfo {
        public int asx = -1, asy = -1;
        public int outx = 600, outy = 600;
    }

    /**
     * Above API 29 it writes the watermarked view image into the image cache dir and copies it to
     * the gallery without any permission request. At 29 or below it asks for
     * WRITE_EXTERNAL_STORAGE and saves under ImageUtil's save path. In both cases saveAfterRun
     * receives the saved path, or an empty string on failure or denial, so callers must check for
     * empty. The view must already be laid out, since the capture uses its size and drawing cache.
     */
    public static void saveViewImageToGallery (final View view, final String picName, final RetStringRunner saveAfterRun) {
        if (Build.VERSION.SDK_INT > 29) {
            File file = new File(CommonUtil.getImageCacheDir(), picName);
            if (saveViewImageToFile(view, file)) {
                FileUtil.saveImageToGallery(view.getContext(), file.getAbsolutePath());
                saveAfterRun.run(file.getAbsolutePath());
            } else {
                ToastUtil.showShort("获取图片失败...");
                saveAfterRun.run("");
            }
        } else {
            AcTedRxPermission.with(view.getContext())
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_storage_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无存储权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                        @Override
                        public void call(TedPermissionResult result) {
                            if (result.isGranted()) {
                                Bitmap bitmap = Bitmap.createBitmap(view.getWidth()/3, view.getHeight()/3, Bitmap.Config.ARGB_8888);
                                // Enabling the drawing cache lets getDrawingCache return a bitmap
                                // of the view, which createWaterBitmap combines with
                                // icon_water_bitmap.
                                view.setDrawingCacheEnabled(true);
                                bitmap =ImageUtil.createWaterBitmap(view.getDrawingCache(), ((BitmapDrawable)view.getContext().getResources().getDrawable(R.drawable.icon_water_bitmap)).getBitmap());
                                File imageDir = new File(ImageUtil.getSavePath(),picName);
                                if (!imageDir.exists()) imageDir.mkdirs();
                                // picName serves both as a directory under the save path and as
                                // the file name inside it: picName a.jpg gives
                                // <savePath>/a.jpg/a.jpg.
                                File tpF =new File(imageDir,picName);
                                ImageUtil.saveBitmap(bitmap,tpF.getAbsolutePath());
                                saveAfterRun.run(tpF.getPath());
                            }else {
                                ToastUtil.showShort("获取图片失败...");
                                saveAfterRun.run("");
                            }
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable e) {
                        }
                    });
        }
    }

    /**
     * Captures the view through its drawing cache with the watermark, creates the parent directory
     * if needed, and returns true only when ImageUtil.saveBitmap reports success. A null file
     * returns false without touching the view.
     */
    private static boolean saveViewImageToFile (View decorView,File file) {
        if (file != null) {
            Bitmap bitmap = Bitmap.createBitmap(decorView.getWidth()/3, decorView.getHeight()/3, Bitmap.Config.ARGB_8888);
            decorView.setDrawingCacheEnabled(true);
            bitmap =ImageUtil.createWaterBitmap(decorView.getDrawingCache(), ((BitmapDrawable)decorView.getContext().getResources().getDrawable(R.drawable.icon_water_bitmap)).getBitmap());
            File dir = file.getParentFile();
            if (!dir.exists()) dir.mkdirs();
            if (ImageUtil.saveBitmap(bitmap, file.getAbsolutePath())) return true;
        }
        return false;
    }

    /**
     * Callback receiving a saved image path, or an empty string when nothing was saved.
     */
    public interface RetStringRunner {
        void run(String string);
    }

    /**
     * With no activity it falls back to a short toast of resId. Otherwise it shows a tip dialog
     * with the message and two buttons. A click id of 102 opens the recording-help page in
     * SimpleWebView. When finish is true, any click closes the activity afterwards.
     */
    public static void showException(final Activity context, int resId, final boolean finish) {
        if (context == null) {
            Toaster.showShortToast(resId);
            return;
        }
        MMAlert.showMyAlertDialog(context, context.getString(R.string.tip), context.getString(resId), R.string.look_details, R.string.ignore, new MMAlert.OnAlertSelectId() {
            @Override
            public void onClick(int whichButton) {
                if (102 == whichButton) {
                    if (context != null) {
                        // The help URL is resolved through UrlConfig from the recording-help API
                        // key.
                        String url = UrlConfig.urlForApiKey(APIKey.APIKey_COMMON_RECORDHELP);
                        SimpleWebView.SimpleWebViewParams params = new SimpleWebView.SimpleWebViewParams();
                        params.title("录音帮助").url(url).showTitle(true);
                        SimpleWebView.launch(context, params);
                    }
                }
                // Finishing follows the launch and applies to any click, so the activity closes
                // even after the help page has opened.
                if (finish) {
                    context.finish();
                }
            }
        }, false);
    }
}
