/*
 * Chooses video dimensions and encoder parameters for live, local, MV and other recording paths,
 * mostly by switching on the device tier returned by SystemDevice.getMachineVideoLever(). It also
 * decides feature availability from the Android SDK level, the device tier and stored preferences.
 * Full-screen sizes and encoder settings prefer values from a shared LiveVideoParam, which
 * getFullLiveVideoParams creates once and then re-requests on every call. Until that object
 * exists, getVideoParam returns null and the code falls back to built-in constants or to four
 * presets parsed from JSON when the class loads. Preference switches read and write through
 * PreferencesUtils against the application instance.
 */
package cn.symetix.gallavia.utils;

import android.os.Build;

import cn.symetix.gallavia.record.RecordParams;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.LiveVideoParam;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.VideoParam;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

public class VideoUtils {

    private static final int Super_Live_Video_Width = 320;
    private static final int Super_Live_Video_Height = 320;
    private static final int High_Live_Video_Width = 280;
    private static final int High_Live_Video_Height = 280;
    private static final int Mid_Live_Video_Width = 240;
    private static final int Mid_Live_Video_Height = 240;
    private static final int Low_Live_Video_Width = 180;
    private static final int Low_Live_Video_Height = 180;

    private static final int Super_Local_Video_Width = 480;
    private static final int Super_Local_Video_Height = 480;
    private static final int High_Local_Video_Width = 360;
    private static final int High_Local_Video_Height = 360;
    private static final int Mid_Local_Video_Width = 300;
    private static final int Mid_Local_Video_Height = 300;
    private static final int Low_Local_Video_Width = 240;
    private static final int Low_Local_Video_Height = 240;
    // 全屏视频尺寸
    private static final int FULL_Super_Live_Video_Width = 720;
    private static final int FULL_Super_Live_Video_Height = 1280;
    private static final int FULL_High_Live_Video_Width = 720;
    private static final int FULL_High_Live_Video_Height = 1280;
    private static final int FULL_Mid_Live_Video_Width = 360;
    private static final int FULL_Mid_Live_Video_Height = 640;
    private static final int FULL_Low_Live_Video_Width = 180;
    private static final int FULL_Low_Live_Video_Height = 320;

    private static final int Super_Mv_Video_Width = 800;
    private static final int Super_Mv_Video_Height = 450;
    private static final int High_Mv_Video_Width = 640;
    private static final int High_Mv_Video_Height = 360;
    private static final int Mid_Mv_Video_Width = 480;
    private static final int Mid_Mv_Video_Height = 270;
    private static final int Low_Mv_Video_Width = 320;
    private static final int Low_Mv_Video_Height = 180;

    private static final int Douyin_Live_Video_Width = 496;
    private static final int Douyin_Live_Video_Height = 496;


    /**
     * These four presets are the last fallback in the encoder parameter chooser at the end of the
     * class, used only when the shared LiveVideoParam yields nothing.
     */
    private static final VideoParam FullBigVideo = VideoParam
            .parseFromJson("{\"w\":540,\"h\":960,\"baudrate\":1500000,\"fps\":20,\"quality\":3,\"profile\":1,\"gop\":25,\"waitcount\":50,\"log\":0}");
    private static final VideoParam FullSmallVideo = VideoParam
            .parseFromJson("{\"w\":270,\"h\":480,\"baudrate\":800000,\"fps\":20,\"quality\":3,\"profile\":1,\"gop\":25,\"waitcount\":50,\"log\":0}");
    private static final VideoParam NormalBigVideo = VideoParam
            .parseFromJson("{\"w\":480,\"h\":480,\"baudrate\":1000000,\"fps\":20,\"quality\":3,\"profile\":0,\"gop\":20,\"waitcount\":20,\"log\":0}");
    private static final VideoParam NormalSmallVideo = VideoParam
            .parseFromJson("{\"w\":270,\"h\":480,\"baudrate\":800000,\"fps\":20,\"quality\":3,\"profile\":0,\"gop\":20,\"waitcount\":20,\"log\":0}");

    /**
     * Shared by every caller; it is written only inside the synchronized getFullLiveVideoParams,
     * but getVideoParam and the parameter chooser read it without holding that lock.
     */
    private static LiveVideoParam mLiveVideoParams = null;


    /**
     * Synchronization ensures that concurrent first calls create only one instance. The listener
     * only forwards to the superclass. The cache policy is set again before each request, so a
     * request may be answered from cache.
     */
    public static synchronized void getFullLiveVideoParams() {
        if (mLiveVideoParams == null) {
            mLiveVideoParams = new LiveVideoParam();
            mLiveVideoParams.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj object) {
                    super.onRequestFinished(object);
                }

            });
        }
        mLiveVideoParams.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseALL);
        mLiveVideoParams.getLiveVideoParam();
    }

    /**
     * The small view uses a fixed size that does not depend on the device tier; for the big view,
     * bThread is passed on as the half flag.
     */
    public static int getDouyinLiveVideoWidth(boolean bBig, boolean bThread) {
        if (bBig) {
            return getFullLiveSuperVideoWidth(bThread);
        }
        return Douyin_Live_Video_Width;
    }

    /**
     * For the non-big view the size depends on the tier, for example 240 on a Mid device; an
     * unrecognised tier yields 0, which callers receive unchanged.
     */
    public static int getLiveVideoWidth(boolean bBig, boolean bThread) {
        if (bBig) {
            return getFullLiveVideoWidth(bThread);
        }
        int width = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                width = Super_Live_Video_Width;
                break;
            case High:
                width = High_Live_Video_Width;
                break;
            case Mid:
                width = Mid_Live_Video_Width;
                break;
            case Low:
                width = Low_Live_Video_Width;
                break;
            default:
                break;
        }
        return width;
    }

    public static int getDouyinLiveVideoHeight(boolean bBig, boolean bThread) {
        if (bBig) {
            return getFullLiveSuperVideoHeight(bThread);
        }
        return Douyin_Live_Video_Height;
    }

    public static int getLiveVideoHeight(boolean bBig, boolean bThread) {
        if (bBig) {
            return getFullLiveVideoHeight(bThread);
        }
        int height = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                height = Super_Live_Video_Height;
                break;
            case High:
                height = High_Live_Video_Height;
                break;
            case Mid:
                height = Mid_Live_Video_Height;
                break;
            case Low:
                height = Low_Live_Video_Height;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * half=true calls getVideoParam(false), which selects full_half. A missing or non-positive
     * width falls back to 720 on every tier, unlike getFullLiveVideoWidth.
     */
    public static int getFullLiveSuperVideoWidth(boolean half) {
        VideoParam full_param = getVideoParam(!half);
        int width = 0;
        if (full_param != null) {
            width = full_param.getW();
        }
        if (width <= 0)
            width = FULL_High_Live_Video_Width;
        return width;
    }

    /**
     * Only Super and High devices keep a positive width from the shared parameters. Mid and Low
     * always overwrite it, so a Mid device with a server width of 540 still gets 360. An unknown
     * tier gives 0.
     */
    public static int getFullLiveVideoWidth(boolean half) {
        VideoParam full_param = getVideoParam(!half);
        int width = 0;
        if (full_param != null) {
            width = full_param.getW();
        }
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                if (width <= 0) {
                    width = FULL_Super_Live_Video_Width;
                }
                break;
            case High:
                if (width <= 0) {
                    width = FULL_High_Live_Video_Width;
                }
                break;
            case Mid:
                width = FULL_Mid_Live_Video_Width;
                break;
            case Low:
                width = FULL_Low_Live_Video_Width;
                break;
            default:
                width = 0;
                break;
        }
        return width;
    }

    /**
     * Returns null until getFullLiveVideoParams has run at least once; after that, whichever field
     * is chosen may itself be null.
     */
    public static VideoParam getVideoParam(boolean fullscreen) {
        if (mLiveVideoParams != null) {
            if (fullscreen)
                return mLiveVideoParams.full;
            else
                return mLiveVideoParams.full_half;
        }
        return null;
    }

    /**
     * Mirrors getFullLiveSuperVideoWidth: a missing or non-positive height becomes 1280 on every
     * tier.
     */
    public static int getFullLiveSuperVideoHeight(boolean half) {
        VideoParam full_param = getVideoParam(!half);
        int height = 0;
        if (full_param != null) {
            height = full_param.getH();
        }
        if (height <= 0)
            height = FULL_High_Live_Video_Height;
        return height;
    }

    /**
     * Same rule as the width method: a High device with no height from the shared parameters gets
     * 1280, while a Low device always gets 320.
     */
    public static int getFullLiveVideoHeight(boolean half) {
        VideoParam full_param = getVideoParam(!half);
        int height = 0;
        if (full_param != null) {
            height = full_param.getH();
        }
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                if (height <= 0) {
                    height = FULL_Super_Live_Video_Height;
                }
                break;
            case High:
                if (height <= 0) {
                    height = FULL_High_Live_Video_Height;
                }
                break;
            case Mid:
                height = FULL_Mid_Live_Video_Height;
                break;
            case Low:
                height = FULL_Low_Live_Video_Height;
                break;
            default:
                height = 0;
                break;
        }
        return height;
    }


    /**
     * The local sizes are square and one step larger than the non-big live sizes on each tier, for
     * example 300 versus 240 on Mid.
     */
    public static int getLocalVideoWidth() {
        int width = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                width = Super_Local_Video_Width;
                break;
            case High:
                width = High_Local_Video_Width;
                break;
            case Mid:
                width = Mid_Local_Video_Width;
                break;
            case Low:
                width = Low_Local_Video_Width;
                break;
            default:
                break;
        }
        return width;
    }

    /**
     * MV sizes keep a 16:9 shape, for example 640×360 on High; an unknown tier yields 0, and so
     * does the height method below.
     */
    public static int getMvVideoWidth() {
        int width = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                width = Super_Mv_Video_Width;
                break;
            case High:
                width = High_Mv_Video_Width;
                break;
            case Mid:
                width = Mid_Mv_Video_Width;
                break;
            case Low:
                width = Low_Mv_Video_Width;
                break;
            default:
                break;
        }
        return width;
    }

    public static int getMvVideoHeight() {
        int height = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                height = Super_Mv_Video_Height;
                break;
            case High:
                height = High_Mv_Video_Height;
                break;
            case Mid:
                height = Mid_Mv_Video_Height;
                break;
            case Low:
                height = Low_Mv_Video_Height;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * Mid and Low share 240, so only Super and High raise the size; the matching height method
     * gives the same square values.
     */
    public static int getAgoraVideoWidth() {
        int width = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                width = 480;
                break;
            case High:
                width = 360;
                break;
            case Mid:
                width = 240;
                break;
            case Low:
                width = 240;
                break;
            default:
                break;
        }
        return width;
    }

    public static int getAgoraVideoHeight() {
        int height = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                height = 480;
                break;
            case High:
                height = 360;
                break;
            case Mid:
                height = 240;
                break;
            case Low:
                height = 240;
                break;
            default:
                break;
        }
        return height;
    }

    public static final int NEWFACE_SUPPORT_VERSION = 21;
    public static final int MAX_MTK_CHECK_VERSION = 25;

    /**
     * Only the Super tier counts as high here; the tier is logged on each call.
     */
    public static boolean isHighMachine() {
        ULog.d("VideoUtils", "video lever: " + SystemDevice.getMachineVideoLever());
        return SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.Super;
    }

    /**
     * Accepts both Super and High, a wider gate than isHighMachine.
     */
    public static boolean isMVHighMachine() {
        return SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.Super || SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.High;
    }

    public static boolean canUseFace = false;

    /**
     * Super devices always qualify. Other tiers depend on the static flag set by setCanUseFace,
     * which starts out false.
     */
    public static boolean canUseFace() {
        if (SystemDevice.getMachineVideoLever() == SystemDevice.MachineLever.Super) {
            return true;
        } else {
            return canUseFace;
        }
    }

    public static void setCanUseFace(boolean can) {
        canUseFace = can;
    }

    public static int getLocalVideoHeight() {
        int height = 0;
        switch (SystemDevice.getMachineVideoLever()) {
            case Super:
                height = Super_Local_Video_Height;
                break;
            case High:
                height = High_Local_Video_Height;
                break;
            case Mid:
                height = Mid_Local_Video_Height;
                break;
            case Low:
                height = Low_Local_Video_Height;
                break;
            default:
                break;
        }
        return height;
    }

    /**
     * Below SDK 22 this is always false; otherwise the stored preference and the device ladder in
     * isUseNewFaceU decide.
     */
    public static boolean isUserDouyin() {
        if (android.os.Build.VERSION.SDK_INT < 22)
            return false;

        return isUseNewFaceU();
    }

    /**
     * Requires SDK 22 or later and OpenSL support. SDK 28 and later always passes. MTK devices
     * below SDK 25 fail. Because of the first gate, the SDK 21 check always holds at the last
     * step, so only the Super tier matters there: SDK 23 on MTK gives false, and SDK 26 on a Super
     * device gives true.
     */
    public static boolean isTRCTRoom() {
        if (android.os.Build.VERSION.SDK_INT < 22 || !RecordParams.getInstance().isSupportOpenSL()) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return true;
        }

        if (android.os.Build.VERSION.SDK_INT < MAX_MTK_CHECK_VERSION && SystemDevice.getInstance().isMTK()) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= NEWFACE_SUPPORT_VERSION && isHighMachine()) {
            return true;
        }
        return false;
    }

    /**
     * Once setUseFaceU has stored a value, it overrides every device check. Without it, the same
     * ladder as isTRCTRoom applies but without the SDK 22 and OpenSL gate, so SDK 24 on a non-MTK
     * High device gives false.
     */
    public static boolean isUseNewFaceU() {
        if (PreferencesUtils.containsPref(KShareApplication.getInstance(), "record_use_faceu")) {
            return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "record_use_faceu", false);
        }
        if (android.os.Build.VERSION.SDK_INT >= 28) {
            return true;
        }

        if (android.os.Build.VERSION.SDK_INT < MAX_MTK_CHECK_VERSION && SystemDevice.getInstance().isMTK()) {
            return false;
        }

        if (android.os.Build.VERSION.SDK_INT >= NEWFACE_SUPPORT_VERSION && isHighMachine()) {
            return true;
        }
        return false;
    }

    public static boolean isSupportNewFaceU() {
        return android.os.Build.VERSION.SDK_INT >= 21;
    }

    public static void setUseFaceU(boolean use) {
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "record_use_faceu", use);
    }

    /**
     * Passing false returns false without reading preferences; passing true returns the stored
     * setting.
     */
    public static boolean isUseCoverAnimal(boolean defualt) {
        if (defualt) {
            return isUseCoverAnimal();
        }
        return false;
    }

    /**
     * Defaults to true when no value has been saved yet.
     */
    public static boolean isUseCoverAnimal() {
        return PreferencesUtils.loadPrefBoolean(KShareApplication.getInstance(), "use_cover_animal", true);
    }

    public static void setUserCoverAnimal(boolean use) {
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "use_cover_animal", use);
    }


    /**
     * MV also needs the device not to be excluded by RecordParams.mvExcludePhone(), checked only
     * after the SDK and tier gates pass.
     */
    public static boolean isSupportMV() {
        // 非高端机型或 API 23 以下的系统不支持 MV
        if (android.os.Build.VERSION.SDK_INT < 23 || !isMVHighMachine()) {
            return false;
        }

        return !RecordParams.mvExcludePhone();
    }

    public static boolean isSupportMVAudio() {
        if (android.os.Build.VERSION.SDK_INT < 18) {
            return false;
        }

        return true;
    }


    /**
     * Any non-null result from the shared parameters wins. After that, a room where
     * RoomHCInfo.get().isHC() is true always gets FullSmallVideo, whatever the flags. Otherwise
     * full with fullResolution gives 270×480, full without it gives 540×960, non-full with it
     * gives 270×480 with profile 0, and non-full without it gives 480×480.
     */
    public static VideoParam getTRTCVideoParam(boolean full, boolean fullResolution) {
        if (mLiveVideoParams != null) {
            VideoParam param = mLiveVideoParams.getVideoParam(full, fullResolution);
            if (param != null) {
                return param;
            }
        }
        // 合唱房间的视频参数不同
        if (RoomHCInfo.get().isHC()) {
            return FullSmallVideo;
        }

        if (full) {
            return fullResolution ? FullSmallVideo : FullBigVideo;
        } else {
            return fullResolution ? NormalSmallVideo : NormalBigVideo;
        }
    }
}
