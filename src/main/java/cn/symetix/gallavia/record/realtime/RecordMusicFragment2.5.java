package cn.symetix.gallavia.record.realtime;

import android.animation.ValueAnimator;
import android.media.MediaPlayer;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.video.DYAndFaceURecorder;
import cn.symetix.gallavia.room.test.BaseLiveRecorder;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment2 extends BaseRecordFragment
        implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

    protected boolean isStarted;
    protected boolean is_hepai;

    /**
     * 是否为 1:1 视频
     */
    public boolean video_11;

    // ui

    // lyric view
    public DragLyricView recordmusic_lyricsview_lyric;

    public FrameLayout record_video_surface;

    public ViewGroup change_face_parent;

    protected ChangeFaceDouYinView faceView;

    private HorizontalScrollView record_start_new_video_type_layout;
    /**
     * 歌词上边的阴影布局
     */
    public View top_shadow;
    /**
     * 计分的阴影布局
     */
    public View header_layout;
    /**
     * 下边的按键布局
     */
    public View record_ing_bottom;

    LinearLayout btn_video11;
    ImageView btn_video11_iv;

    /**
     * 归集布局
     */
    public View ll_video_setting;
    /**
     * 视频模式的 音频录制开关
     * <p>
     * 选中就是隐藏视频录制
     */
    public View record_btn_voice_video;

    /**
     * score view
     */
    public GLScoreView2 mScoreView;

    // rec
    protected DYAndFaceURecorder rec_dy;

    /**
     * 选择模式已经被调用
     */
    private boolean beginChangeMod;

    private ProgressLoadingDialog dialog;

    private int i;

    private final Handler mHandler;

    public boolean isReRecord;


    private LatencyModViewController latencyModViewController;

    /**
     * Shows a loading dialog, then after 1 s clears the mode-switch guard and restarts recording
     * from position 0. The guard set in changeLatencyMode is cleared only here.
     */
    private void beginChangeMod() {
        dialog = new ProgressLoadingDialog(getActivity(), getString(R.string.toast_mod_select));
        dialog.show();
        mHandler.postDelayed(() -> {
            beginChangeMod = false;
            startRecord(0);
            if (dialog != null) {
                dialog.dismiss();
            }
        }, 1000);
    }

    private void initLatencyModController() {
        ViewGroup layout = container.findViewById(R.id.latency_mod_bottom_layout);
        latencyModViewController = new LatencyModViewController(getActivity(), layout);
        latencyModViewController.setOnModeDismiss(() -> {
            ULog.d(LatencyModViewController.TAG, "dismiss");
        }).setOnModeSelect(i -> {
            ULog.d(LatencyModViewController.TAG, "mod selected " + i);
            changeLatencyMode();
        });
    }

    /**
     * Stops the current session so the new latency mode takes effect. Re-entry is ignored while a
     * switch is pending, so repeated radio taps do not stop the studio twice.
     */
    private void changeLatencyMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            // The mode radio buttons stay disabled for 3 s, and are re-enabled only if the
            // activity is still alive then.
            latencyModViewController.changeRadioBtn(false);
            // Video mode stops only local output. Audio mode also stops the third-party echo
            // before stopping the studio.
            if (isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }
            mHandler.postDelayed(() -> {
                if (getActivity() != null && !getActivity().isFinishing()) {
                    if (latencyModViewController != null) {
                        latencyModViewController.changeRadioBtn(true);
                    }
                }
            }, 3000);
        }
    }

    @Override
    public void onScoreShow() {
        // In hepai mode the score, shadow and header backgrounds are left alone, here and in the
        // other shadow methods.
        if (is_hepai) {
            return;
        }
        if (isVideo()) {
            // Fades the score header in from alpha 0 to 1 over 1 s. This only happens in video
            // mode.
            ValueAnimator vAnim = ValueAnimator.ofFloat(0f, 1f);
            vAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float alpha = (float) animation.getAnimatedValue();
                    header_layout.setAlpha(alpha);
                }
            });
            vAnim.setDuration(1000);// 动画时长
            vAnim.start();
            header_layout.setBackgroundResource(R.drawable.bg_recorder_shadow4);
        }

        top_shadow.setVisibility(View.GONE);
    }

    @Override
    public void onScoreHide() {
        if (is_hepai) {
            return;
        }
        header_layout.setBackgroundColor(0);
        top_shadow.setVisibility(View.VISIBLE);
    }

    private void setScoreBg(boolean isChorus) {
        if (is_hepai) {
            return;
        }
        // Shadow backgrounds apply only to full-screen video, meaning video or added video that is
        // not 1:1.
        if ((isVideo() || isAddVideo) && !video_11) {
            mScoreView.setBackground(R.drawable.bg_recorder_shadow2);
            checkBtmShadow();
        } else {
            header_layout.setBackground(null);
        }
    }

    private void checkBtmShadow() {
        if (is_hepai) {
            return;
        }
        if ((isVideo() || isAddVideo) && !video_11) {

            if (!mScoreView.isVisible()) {
                header_layout.setBackgroundColor(0);
                top_shadow.setVisibility(View.VISIBLE);
            } else {
                top_shadow.setVisibility(View.GONE);
            }

            record_ing_bottom.setBackgroundResource(R.drawable.bg_recorder_shadow1);
        } else {
            top_shadow.setVisibility(View.GONE);
            record_ing_bottom.setBackground(null);
        }

        // Before recording starts, the header never keeps a background, whatever the branch above
        // set.
        if (!isStarted()) {
            header_layout.setBackgroundColor(0);
        }
    }

    protected void updateVideoSize() {
        if (ll_video_setting == null || record_video_surface == null || rec_dy == null) {
            return;
        }
        // A selected voice/video switch means video recording is hidden, so the surface is not
        // resized.
        if (record_btn_voice_video.isSelected()) {
            return;
        }

        record_video_surface.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) record_video_surface.getLayoutParams();
        BaseLiveRecorder.LiveOutQuality quality = BaseLiveRecorder.FULL_HIGHR_HIGHQ;
        boolean is11 = video_11;
        // A chorus with added video is always recorded 1:1, so the ratio button is hidden.
        if (mSong.is_hechang && isAddVideo) {
            is11 = true;
            //force 11
            btn_video11.setVisibility(View.GONE);
        }
        // Clears any output size from an earlier call, so only the full_add branch below supplies
        // one.
        rec_dy.setOutputSize(null);
        RecordBitrate.VideoInfo videoInfo;
        if (is11) {
            // 1:1
            boolean isFullAdd = (needMergeVideo() && !mSong.isVideo11());
            if (!isFullAdd) {
                if (layoutParams != null) {
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.record_bg_face);
                    layoutParams.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.record_bg_face);
                }
                videoInfo = RecordBitrate.get().getBitrate("square");
                ULog.d("lz999", "v1");
            } else {
                if (layoutParams != null) {
                    // TODO Hardcode
                    layoutParams.addRule(RelativeLayout.ALIGN_TOP, R.id.record_bg_face);
                    // The preview is 16/18 of the screen width tall. For example, a width of 1080
                    // px gives 960 px.
                    layoutParams.height = DisplayUtils.getScreenWidthPix(getActivity()) * 16 / 18;
                }
                videoInfo = RecordBitrate.get().getBitrate("full_add");
                // The camera is sized to half the full_add width, while the full size is kept as
                // the recorder's output size.
                RecordBitrate.VideoInfo resizeInfo = new RecordBitrate.VideoInfo(videoInfo.bitrate, videoInfo.width / 2, videoInfo.height);
                rec_dy.setOutputSize(videoInfo);
                videoInfo = resizeInfo;
                ULog.d("lz999", "v2");
            }
        } else {
            if (layoutParams != null) {
                layoutParams.removeRule(RelativeLayout.ALIGN_TOP);
                layoutParams.removeRule(RelativeLayout.ALIGN_BOTTOM);
            }
            videoInfo = RecordBitrate.get().getBitrate("full");
            ULog.d("lz999", "v3");
        }
        // Read after the branches above, so it holds the full_add size only when that branch ran.
        RecordBitrate.VideoInfo orgVideoInfo = rec_dy.getOutputSize();
        if (rec_dy.hasCamera()) {
            rec_dy.updateVideoSize(videoInfo);
        }
        ULog.d("lz999", "updateVideoSize: w: " + videoInfo.width + ", h: " + videoInfo.height);
        if (mSongStudio != null) {
            // When an output size was set, the studio is configured with it rather than with the
            // halved camera size.
            if (orgVideoInfo != null) {
                videoInfo = orgVideoInfo;
            }
            // The video encoder is turned off only for the VideoInvite_VideoHe status.
            mSongStudio.setUseVideoEncoder(mRecordSongStatus != RecordSongStatus.VideoInvite_VideoHe);
            mSongStudio.updateInOutVideo(videoInfo.width, videoInfo.height, videoInfo.width, videoInfo.height, videoInfo.bitrate, quality.getQuality());
            ULog.d("RecordMusicFragment", "updateInOutVideo " + videoInfo.width + "," + videoInfo.height + " - " + videoInfo.bitrate + ", " + mRecordSongStatus + ", hw: " + mSongStudio.useVideoEncoder);
        }

        if (layoutParams != null) {
            record_video_surface.setLayoutParams(layoutParams);
        }
        if (btn_video11_iv != null) {
            btn_video11_iv.setImageResource(is11 ? R.drawable.video_11 : R.drawable.video_916);
        }
        getActivity();
        // The face-change view is rebuilt after every size change, and the old one is cleaned
        // before a new one is created.
        if (faceView != null) {
            change_face_parent.removeAllViews();
            faceView.clean();
            faceView = null;
        }
        initViewChangeFace();
        checkBtmShadow();
    }


    private void checkRecordLyricView() {
        if (recordmusic_lyricsview_lyric == null) {
            return;
        }

        // Video mode hides the lyrics once recording has started or is being redone.
        if (isVideo() && (isReRecord || isStarted)) {
            recordmusic_lyricsview_lyric.setVisibility(View.GONE);
            return;
        }

        if (mSong.isQingChang()) {
            recordmusic_lyricsview_lyric.setVisibility(View.GONE);
            return;
        }

        if (!isStarted()) {
            if ((record_start_new_video_type_layout != null && record_start_new_video_type_layout.getVisibility() == View.VISIBLE)) {
                int h = record_start_new_video_type_layout.getHeight();
                // A height of 0 means the type bar is not laid out yet. The lyrics are hidden and
                // the margin is set after layout, unless recording has started by then.
                if (h == 0) {
                    recordmusic_lyricsview_lyric.setVisibility(View.GONE);
                    recordmusic_lyricsview_lyric.post(() -> {
                        if (isStarted()) {
                            return;
                        }
                        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);
                        int h1 = record_start_new_video_type_layout.getHeight();
                        ((ViewGroup.MarginLayoutParams) recordmusic_lyricsview_lyric.getLayoutParams()).topMargin = h1 + DisplayUtils.dip2px(getContext(), 20);
                    });
                    return;
                }


                ((ViewGroup.MarginLayoutParams) recordmusic_lyricsview_lyric.getLayoutParams()).topMargin = h + DisplayUtils.dip2px(getContext(), 20);
            }
        }

        // A view set INVISIBLE elsewhere stays invisible.
        if (recordmusic_lyricsview_lyric.getVisibility() == View.INVISIBLE) {
            return;
        }
        recordmusic_lyricsview_lyric.setVisibility(View.VISIBLE);

    }
}
