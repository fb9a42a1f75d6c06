/*
 * Records MV video through a DYVideoRecorder that applies ByteDance effects, and adds a
 * face-change panel and a live face-position guide on top of the base recording screen. The
 * recorder is created lazily in initVideo and released in cleanVideo, which onDestroy calls, so
 * every other use of mFaceHelperImpl is null-checked. On each rendered frame checkFaceInback maps
 * the first detected face into view coordinates and compares it with a fixed target box. It then
 * posts one of four status images to mRootView. The face-change panel and the top control bar are
 * animated in opposite directions, and EventBus messages bring the top controls back.
 */
package cn.symetix.gallavia.mv;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.video.ChangeFaceDouYinView2;
import cn.symetix.gallavia.room.event.VideoEffectEvent;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.ui.ChangeFaceView;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;

import javax.microedition.khronos.opengles.GL10;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 录制MV，使用抖音（字节跳动）特效功能
 */
public class RecordMvDYActivity extends RecordMvBaseActivity {

    /**
     * Null until initVideo runs and again after cleanVideo; callers return early or return null
     * while it is null.
     */
    private DYVideoRecorder mFaceHelperImpl = null;

    /**
     * Bound by RecordMvDYActivity_ViewBinding; its visibility decides whether
     * showOrDismissChangeFaceView opens or closes the panel and whether hideFeature closes it.
     */
    ViewGroup changeFaceParent;
    ImageView mRecordChangeFace;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_mv_record_dy;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration comes after super.onCreate and is undone in onDestroy; it lets the
        // ViewShowEvent handler receive events.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Releases the recorder after unregistering, so no later event can reach a half-cleaned
        // activity.
        cleanVideo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void initView() {
        super.initView();

        mBtnChangeFace.setVisibility(View.VISIBLE);
    }

    @Override
    public void initViewChangeFace() {
        // The panel is built only once; later calls return as soon as the container already has a
        // child.
        if (changeFaceParent.getChildCount() > 0) {
            return;
        }

        ChangeFaceDouYinView changeFaceView = new ChangeFaceDouYinView2(this);
        changeFaceView.setSpanCount(9);
        changeFaceView.setFaceScreenType(4);
        changeFaceView.setClickable(true);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        changeFaceParent.addView(changeFaceView, params);

        // A clicked item updates the shortcut icon and the song's face id through FaceChange,
        // while a face name goes to the recorder and is dropped if the recorder does not exist
        // yet.
        changeFaceView.setFaceChangeClick(new ChangeFaceView.ChangeFaceClick() {
            @Override
            public void onItemClick(ChangeFaceList.Content.Result.Face.Zip item) {
                RecordMvDYActivity.this.FaceChange(item);
            }

            @Override
            public void onFaceChange(String name) {
                if (mFaceHelperImpl == null) {
                    return;
                }

                mFaceHelperImpl.changFace(name);
            }
        });

        changeFaceView.setFragmentManager(getSupportFragmentManager());
        changeFaceView.isUseStarTop(false);
        // init runs last, after the listener, fragment manager and star-top flag have all been
        // set.
        changeFaceView.init();
    }

    @Override
    public RecordBitrate.VideoInfo getInputVideoInfo() {
        return mFaceHelperImpl != null ? mFaceHelperImpl.getInputSize() : null;
    }

    @Override
    public RecordBitrate.VideoInfo getOutputVideoInfo() {
        return mFaceHelperImpl != null ? mFaceHelperImpl.getOutputSize() : null;
    }

    @Override
    public void initVideo() {
        // Keeps the display awake for as long as the recording surface is attached.
        recordVideoParent.setKeepScreenOn(true);

        // The recorder is created once, and later initVideo calls only refresh its size from the
        // landscape bitrate profile.
        if (mFaceHelperImpl == null) {
            mFaceHelperImpl = new DYVideoRecorder(recordVideoParent, this) {
                @Override
                public void onDrawFrame(GL10 gl) {
                    super.onDrawFrame(gl);

                    // Runs the face check once per drawn frame; checkFaceInback posts its UI
                    // changes instead of touching views here.
                    checkFaceInback();
                }

                @Override
                public void pushVideoData(byte[] frame, int length, int duration) {
                    super.pushVideoData(frame, length, duration);

                    // Forwards every encoded frame to the activity with fixed values 640 and 360,
                    // not the size applied through updateVideoSize.
                    RecordMvDYActivity.this.pushVideoData(frame, 640, 360, 0, 0, false);
                }
            };

            mFaceHelperImpl.initAll();
        }

        RecordBitrate.VideoInfo videoInfo = RecordBitrate.get().getBitrate("landscape");
        mFaceHelperImpl.updateVideoSize(videoInfo);
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    protected void switchCamera() {
        // Any exception from switching cameras is swallowed, so a failed switch leaves the current
        // camera running.
        try {
            if (mFaceHelperImpl != null) {
                mFaceHelperImpl.switchCamera();
            }
        } catch (Exception ignore) {
        }

    }

    @Override
    protected void showFilter(boolean bshow) {
        // bshow is ignored: the call posts VideoEffectEvent(0) and hides the top controls, which
        // return when a ViewShowEvent with show false arrives.
        EventBus.getDefault().post(new VideoEffectEvent(0));
        showFeature(false);

    }

    @Override
    protected void showOrDismissChangeFaceView() {
        if (changeFaceParent == null) {
            return;
        }

        // A hidden panel slides in and the top controls fade out; a visible panel slides out and
        // the controls fade back in, so this method never leaves both showing.
        boolean show = changeFaceParent.getVisibility() == View.VISIBLE;
        if (!show) {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_in);
            changeFaceParent.startAnimation(anim);
            changeFaceParent.setVisibility(View.VISIBLE);

            showFeature(false);
        } else {
            Animation anim = AnimationUtils.loadAnimation(this, R.anim.bottom_out);
            changeFaceParent.startAnimation(anim);
            changeFaceParent.setVisibility(View.GONE);

            showFeature(true);
        }
    }

    @Override
    public void cleanVideo() {
        // Nulling after clean makes a second call, such as the one in onDestroy, do nothing.
        if (mFaceHelperImpl != null) {
            mFaceHelperImpl.clean();
            mFaceHelperImpl = null;
        }
    }

    @Override
    protected void rootViewClick() {
        super.rootViewClick();

        // A tap on the root view also closes whichever effect UI is open; the boolean result is
        // not used here.
        hideFeature();
    }

    /**
     * Delivered on the main thread; only a hide event restores the top controls, and a show event
     * is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void VideoEffectEvent(ViewShowEvent event) {
        if (!event.show) {
            showFeature(true);
        }
    }

    @Override
    public RecordSongStatisticUtil.SamplingEvent call() {
        if (mFaceHelperImpl == null || mFaceHelperImpl.mEffectHelper == null) {
            return null;
        }

        RecordSongStatisticUtil.SamplingEvent event = new RecordSongStatisticUtil.SamplingEvent();
        BefFaceInfo boxFaceInfo = mFaceHelperImpl.mEffectHelper.getFaceDetectResult();
        BefFaceInfo.Face106[] faceArr = boxFaceInfo == null ? null : boxFaceInfo.getFace106s();
        if (faceArr != null && faceArr.length != 0) {
            BefFaceInfo.FaceRect rect = faceArr[0].getRect();
            if (rect != null) {
                event.isOnCamera = true;//在镜头
            }
        }

        return event;
    }

    /**
     * 如果在选择其他特效, 隐藏刚选择的特效
     */
    private boolean hideFeature() {
        // The change-face panel is closed first; only when it is not visible is an open effect
        // fragment checked.
        if (changeFaceParent.getVisibility() == View.VISIBLE) {
            showOrDismissChangeFaceView();
            showFeature(true);
            return true;
        }

        //更改完脸型后，没有点选，空白处点击
        if (mFaceHelperImpl != null) {
            Fragment fragment = mFaceHelperImpl.showingFragment();
            // The fragment must be attached as well as non-null, so a detached leftover fragment
            // is not treated as open.
            if (fragment != null && fragment.isAdded()) {
                mFaceHelperImpl.closeFeature(true);
                showFeature(true);
                return true;
            }
        }

        return false;
    }

    /**
     * Fades the top control layout out when bshow is false and back in when it is true.
     */
    private void showFeature(boolean bshow) {
        if (!bshow) {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.alpha_out2);
            videoTopControlLayout.startAnimation(anim);
            videoTopControlLayout.setVisibility(View.GONE);
        } else {
            Animation anim = android.view.animation.AnimationUtils.loadAnimation(this, R.anim.alpha_in2);
            videoTopControlLayout.startAnimation(anim);
            videoTopControlLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Last face item chosen through FaceChange; it is set to null when the choice is cleared.
     */
    public ChangeFaceList.Content.Result.Face.Zip zip = null;

    public void FaceChange(ChangeFaceList.Content.Result.Face.Zip item) {
        // Does nothing unless this activity is also a RecordFragmentActivity.
        if (!((Object) this instanceof RecordFragmentActivity)) {
            return;
        }

        this.zip = item;
        ULog.d("BaseFragmentActivity", "FaceChange zip: " + this.zip);
        // A null item or one without an icon restores the default icon, and clears the song's face
        // id only when mSongStudio is null; otherwise the icon is loaded and the item id is
        // stored.
        if (item == null || TextUtils.isEmpty(item.icon)) {
            mRecordChangeFace.setImageResource(R.drawable.luzhi_change_face_icon);
            if (mSongStudio == null) {
                mSong.isUseFace = "";
            }
        } else {
            ImageLoaderUtil.getInstance().displayImage(item.icon, mRecordChangeFace, ImageUtil.getDefaultChangeFaceItemOption());
            mSong.isUseFace = item.id;
        }
    }

    /**
     * Returns two rects: the face in view coordinates and the fixed target box. Camera and view
     * axes are swapped here, so face left and right scale by height while top and bottom scale by
     * width.
     */
    public static Rect[] getRect(BefFaceInfo.FaceRect face106, int canvasWidth, int canvasHeight, int cameraWidth, int cameraHeight) {
        if (face106 == null || cameraWidth == 0 || cameraHeight == 0 || canvasWidth == 0 || canvasHeight == 0) {
            return null;
        }
        float widthScale = 1.0f * canvasWidth / cameraWidth;
        float heightScale = 1.0f * canvasHeight / cameraHeight;

        float left = face106.getLeft() * heightScale;
        float right = face106.getRight() * heightScale;
        float top = face106.getTop() * widthScale;
        float bottom = face106.getBottom() * widthScale;

        int leftRect = (int) left;
        int rightRect = (int) right;
        //这里做了真实坐标到显示坐标X轴的坐标点转换，因为美颜预览界面和真实界面是对称的。
        int halfView = canvasHeight / 2;
        int switch1 = leftRect;
        int switch2 = rightRect;
        // Both branches give 2*halfView - x, a mirror about the view's vertical midpoint; with
        // halfView 960, 533 becomes 1387 and 1066 becomes 854, and the swap below puts them back
        // in order.
        if (leftRect < halfView) {
            leftRect = halfView + (halfView - switch1);
        } else {
            leftRect = halfView - (switch1 - halfView);
        }
        if (rightRect < halfView) {
            rightRect = halfView + (halfView - switch2);
        } else {
            rightRect = halfView - (switch2 - halfView);
        }
        if (leftRect > rightRect) {
            int temp = leftRect;
            leftRect = rightRect;
            rightRect = temp;
        }

        // Ordering top and bottom keeps the rect well formed even if the scaled edges come out
        // reversed.
        int topRect = bottom <= top ? (int) bottom : (int) top;
        int bottomRect = bottom > top ? (int) bottom : (int) top;

        // Target box spans 40%-60% of canvas width and 33%-60% of canvas height; on a 1080x1920
        // canvas that is (432, 633, 648, 1152).
        int specalFaceLeft = (int) (0.4f * canvasWidth);
        int specalFaceTop = (int) (0.33f * canvasHeight);
        int specalFaceRight = (int) (0.6f * canvasWidth);
        int specalFaceBottom = (int) (0.6f * canvasHeight);


        // Swapped axes: the mapped top and bottom become the face rect's left and right, and the
        // mirrored left and right become its top and bottom.
        return new Rect[]{new Rect(topRect, leftRect, bottomRect, rightRect),
                new Rect(specalFaceLeft, specalFaceTop, specalFaceRight, specalFaceBottom)};
    }

    /**
     * 检测人脸坐标在矩形框内，显示为匹配成功
     */
    private void checkFaceInback() {
        // Without a recorder nothing is posted, so the last status image stays on screen.
        if (mFaceHelperImpl == null || mFaceHelperImpl.mEffectHelper == null) {
            return;
        }

        BefFaceInfo boxFaceInfo = mFaceHelperImpl.mEffectHelper.getFaceDetectResult();

        BefFaceInfo.Face106[] faceArr = boxFaceInfo == null ? null : boxFaceInfo.getFace106s();

        BefFaceInfo.FaceRect rect = null;
        if (faceArr != null && faceArr.length != 0) {
            rect = faceArr[0].getRect();
        }
        if (rect == null) {
            // mRootView.post runs the status change on the main thread, because this method is
            // called from onDrawFrame.
            mRootView.post(this::faceMatchFailGravityOff);
            return;
        }
        int canvasWidth = mRootView.getWidth();
        int canvasHeight = mRootView.getHeight();


        // Before layout, or before the preview size is known, the face is reported as off-centre
        // instead of being mapped.
        if (canvasWidth > 0 && canvasHeight > 0 && mFaceHelperImpl.getPreviewHeight() > 0 && mFaceHelperImpl.getPreviewWidth() > 0) {
            Rect[] rects = getRect(rect, canvasWidth, canvasHeight, mFaceHelperImpl.getPreviewWidth(), mFaceHelperImpl.getPreviewHeight());
            if (rects == null) {
                return;
            }
            Rect realRect = rects[0];
            Rect canvasRect = rects[1];

            // A face wider than the target box on both sides counts as too close.
            if (realRect.left < canvasRect.left && realRect.right > canvasRect.right) {
                mRootView.post(this::faceMatchFailScaleTooBig);
            } else {
                // A face inside the box horizontally and not below it is judged by its mean side
                // margin x and its bottom gap y; overlapping one side or extending below counts as
                // off-centre.
                if (realRect.left >= canvasRect.left && realRect.right <= canvasRect.right && realRect.bottom <= canvasRect.bottom) {
                    int x = ((realRect.left - canvasRect.left) + (canvasRect.right - realRect.right)) / 2;
                    int y = canvasRect.bottom - realRect.bottom;


                    // Example: face (440, 900, 620, 1100) in box (432, 633, 648, 1152) gives x=18,
                    // below the limit of 54, and y=52, below the limit of 103, so it matches.
                    if (x <= (canvasRect.right - canvasRect.left) * 25 / 100 && y <= (canvasRect.bottom - canvasRect.top) * 20 / 100) {
                        mRootView.post(this::faceMatchSuccess);
                    } else {
                        mRootView.post(this::faceMatchFailScaleTooSmall);
                    }
                } else {
                    mRootView.post(this::faceMatchFailGravityOff);
                }
            }
        } else {
            mRootView.post(this::faceMatchFailGravityOff);
        }
    }

    /**
     * Set while the success image has played, so a steady match does not restart the fade every
     * frame; any failure image clears it.
     */
    private boolean isFaceMatchAnim = false;

    public void faceMatchSuccess() {
        // Both branches run the same animation, whether recording has started or not.
        if (!isStartBtnClick) {
            //还没点击开始录制的时候
            faceMatchAnim();
        } else {
            //已经开始录制时,触发匹配成功事件
            faceMatchAnim();
        }
    }

    private void faceMatchAnim() {
        if (!isFaceMatchAnim) {
            mFaceMatch.setVisibility(View.VISIBLE);
            mFaceMatch.setImageResource(R.drawable.img_face_match_success);
            isFaceMatchAnim = true;
            // Fades the success image from full to zero opacity over 500 ms, then hides it.
            AlphaAnimation alpha = new AlphaAnimation(1, 0);
            alpha.setDuration(500);
            alpha.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    mFaceMatch.setVisibility(View.GONE);
                    mFaceMatch.clearAnimation();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            mFaceMatch.startAnimation(alpha);
        }
    }

    /**
     * Failure images stay visible until replaced, and each one re-arms the success animation.
     */
    public void faceMatchFailGravityOff() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_gravity_off);
        isFaceMatchAnim = false;
    }

    public void faceMatchFailScaleTooSmall() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_small);
        isFaceMatchAnim = false;
    }

    public void faceMatchFailScaleTooBig() {
        mFaceMatch.setVisibility(View.VISIBLE);
        mFaceMatch.setImageResource(R.drawable.img_face_match_scale_big);
        isFaceMatchAnim = false;
    }
}
