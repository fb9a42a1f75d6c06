package cn.symetix.gallavia.record.realtime;

import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.widgets.AcProgressView;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.record.mixvideo.MixVideoTouchView;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.room.agora.ui.PlayerImageView;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.GLScoreView;
import cn.symetix.gallavia.widget.GLScoreView2;
import com.airbnb.lottie.LottieAnimationView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.KalaOKLyricView;
import com.garretra.kshare.widget.TongingPopupWindow;
import java.util.List;
import org.cocos2dx.lib.Cocos2dxSurfaceView;

public class RecordMusicFragment2 extends BaseRecordFragment implements
        View.OnClickListener, LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        GLScoreView2.VisiableListener, TongingPopupWindow.ICallBack, GLScoreView.SoundListener, GLScoreView.ScoreListener, RecordSongStatisticUtil.ICallBack {

    protected boolean is_shichang;
    protected boolean is_hepai;
    public KalaOKLyricView two_line_lyricview;
    public ReplaceSeg replace_seg;
    public View tv_skipheader, ll_skipheader, iv_skipheader;
    public View iv_skipfooter, tv_skipfooter, ll_skipfooter;
    public boolean isReRecord;
    LinearLayout btn_video11;
    public RelativeLayout rl_pb;
    public long startTime = 0;
    public long endTime = 0;
    public GLScoreView2 mScoreView;
    ViewGroup douyin_board_container;
    public View ll_s;
    public View header_layout;
    public View top_shadow;
    public LottieAnimationView mDownloadAnimation;
    public View record_ing_bottom;
    public View ll_video_setting;
    public View record_btn_voice_video;
    public MixVideoTouchView record_mixvideo_touchview;
    public PlayerImageView theme_video_view;
    public RelativeLayout record_bg_face;
    public ViewGroup change_face_parent;
    public DragLyricView recordmusic_lyricsview_lyric;
    public TextView head_title;
    public TextView record_btn_original;
    public TextView tv_achievement;
    public TextView tv_climax;

    public TextView download_button;
    View btn_theme;
    View record_btn_song_fragment;
    View record_btn_mv_topic;
    public RelativeLayout record_layout_1;
    public ImageView record_report_btn;
    private View record_btn_hechang;
    private View record_btn_duchang;
    private View record_btn_bigmv;
    View record_start_bottom;
    private View countDownBg, countDownOvalBg;
    private ImageView countDownView;
    private TextView echosetNoticeView;
    private TextView headsetNoticeView;
    private ImageView closeEchoBtnTipView;
    private AcProgressView record_download_progressbar;
    AnimatorHelper titleAnimHelper;

    AnimatorHelper scoreRecorderAnimHelper;
    AnimatorHelper scoreRecorderSAnimHelper;
    AnimatorHelper twoLineLyricAnimHelper;
    AnimatorHelper skipHeaderAnimHelper;
    AnimatorHelper skipfooterAnimHelper;
    AnimatorHelper ehcoAnimHelper;
    AnimatorHelper closeEchoAnimHelper;
    AnimatorHelper achievementTextAnimHelper;
    FrameLayout bigMvPreviewParent;
    Cocos2dxSurfaceView bigMvPreviewView;
    public boolean video_11;

    protected boolean isVisible;

    boolean hasLyric;

    private boolean init_is_hechang;
    private boolean init_is_invite;
    private float scale;
    private int i;

    private final Handler mHandler;
    private final View.OnClickListener recordTypeClick;
    final List<PitchDataBase> pitch_list;

    protected void initView() {

        // setStatusBarColor exists only from Lollipop on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        LyricManager.getInstance().addListener(LyricController.getInstance());

        // The song's initial hechang and invite flags are saved here, before any later changes to
        // the song.
        init_is_hechang = this.mSong.is_hechang;
        init_is_invite = this.mSong.is_invite;
        if (this.theme_video_view != null)
            theme_video_view.showVideo(false);
        if(this.mScoreView != null){
            mScoreView.visiableListener = this;
            mScoreView.addSoundListener(this);
            mScoreView.addScoreListener(this);
        }

        // After initialisation the pitch list always holds exactly one (0, 0) entry and is never
        // empty.
        pitch_list.clear();
        pitch_list.add(new PitchData1(0, 0));

        // A re-record outside hepai mode skips the start screen and goes straight to the score
        // background.
        if(isReRecord && !is_hepai){
            record_start_bottom.setVisibility(View.GONE);
            container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            setScoreBg(true);
        }

        if(download_button != null){
            if(this.mSong.getMediaType() == WeiBo.MediaType.VideoHeMissVideo)
            download_button.setText("开始");
        }

        // On the non-hepai path these views are dereferenced without null checks. The layout must
        // provide every one of them.
        if(!is_hepai){
            this.mScoreView.setAlpha(0.0f);
            record_report_btn.setVisibility(View.INVISIBLE);

            head_title.setVisibility(View.VISIBLE);
            rl_pb.setVisibility(View.INVISIBLE);
            ll_s.setVisibility(View.INVISIBLE);

            container.findViewById(R.id.record_start_top).setVisibility(View.GONE);
            container.findViewById(R.id.record_start_record_type).setVisibility(View.INVISIBLE);
            record_btn_original.setVisibility(View.GONE);
            record_mixvideo_touchview.setVisibility(View.GONE);
            titleAnimHelper = new AnimatorHelper(head_title, 500);
            scoreRecorderAnimHelper = new AnimatorHelper(rl_pb, 500);
            scoreRecorderSAnimHelper = new AnimatorHelper(ll_s, 500);
            headsetNoticeView = container.findViewById(R.id.record_headset_notice);
            echosetNoticeView = container.findViewById(R.id.record_echo_notice);
            closeEchoBtnTipView = container.findViewById(R.id.close_echo_btn_tip);
            // The echo notice starts at 30% of the display width, e.g. 1080 px gives 324 px. The
            // multiplication comes first to avoid truncating to zero.
            ViewGroup.MarginLayoutParams echoParams = (ViewGroup.MarginLayoutParams) echosetNoticeView.getLayoutParams();
            int displayWidth = UIUtil.getDisplayWidth(getActivity());
            echoParams.leftMargin = displayWidth * 3 / 10;
            ehcoAnimHelper = new AnimatorHelper(echosetNoticeView, 300, 5 * 1000, new Runnable() {
                @Override
                public void run() {
                    ehcoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", echosetNoticeView.getAlpha(), 0f));
                    // The 300 ms delay matches the fade duration, so the view is hidden only once
                    // it is fully transparent.
                    echosetNoticeView.postDelayed(() -> echosetNoticeView.setVisibility(View.INVISIBLE), 300);
                }
            });
            closeEchoAnimHelper = new AnimatorHelper(closeEchoBtnTipView, 300, 5 * 1000, new Runnable() {
                @Override
                public void run() {
                    closeEchoAnimHelper.updateProp(new AnimatorHelper.PropHolder("alpha", closeEchoBtnTipView.getAlpha(), 0f));
                    // Same as the echo notice: hide the view after the 300 ms fade to zero alpha
                    // has finished.
                    closeEchoBtnTipView.postDelayed(() -> closeEchoBtnTipView.setVisibility(View.INVISIBLE), 300);
                }
            });
            achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2 * 1000, new Runnable() {
                @Override
                public void run() {
                    // The achievement text shrinks to zero scale and fades out together.
                    achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
                    achievementTextAnimHelper.updateProp(
                            new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f),
                            new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f),
                            new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f)
                    );
                }
            });
            twoLineLyricAnimHelper = new AnimatorHelper(two_line_lyricview, 500);
            skipHeaderAnimHelper = new AnimatorHelper(ll_skipheader, 300);
            skipfooterAnimHelper = new AnimatorHelper(ll_skipfooter, 300);
        }

        TextView song_name = (TextView)container.findViewById(R.id.ko_game_name);
        song_name.setText(mSong.name);

        container.findViewById(R.id.record_btn_back).setOnClickListener(this);
        container.findViewById(R.id.record_report_btn).setOnClickListener(this);

        if(this.record_bg_face!=null){
            this.record_bg_face.setOnClickListener(this);
        }


        if(!is_hepai){
            container.findViewById(R.id.record_mixvideo_touchview).setOnClickListener(this);
            // This square, screen-width size is overwritten by the dp-based sizing further down in
            // this method.
            RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) record_bg_face.getLayoutParams());
            layoutParams.width = UIUtil.getInstance().getmScreenWidth();
            layoutParams.height = layoutParams.width;
            layoutParams.topMargin = UIUtil.getInstance().dp2px(110);
            record_bg_face.setLayoutParams(layoutParams);

        }

        countDownView = container.findViewById(R.id.record_count_down);
        countDownView.setVisibility(View.GONE);
        countDownBg = container.findViewById(R.id.record_count_down_bg);
        countDownBg.setVisibility(View.GONE);
        countDownOvalBg = container.findViewById(R.id.record_count_down_oval_bg);
        countDownOvalBg.setVisibility(View.GONE);

        if(!is_hepai) {
            record_btn_hechang = (View) container.findViewById(R.id.record_btn_hechang);
            record_btn_duchang = (View) container.findViewById(R.id.record_btn_duchang);
            record_btn_bigmv = container.findViewById(R.id.record_big_mv);
            record_btn_hechang.setOnClickListener(recordTypeClick);
            record_btn_duchang.setOnClickListener(recordTypeClick);
            record_btn_bigmv.setOnClickListener(recordTypeClick);

        }

        if(!is_hepai){
            record_btn_mv_topic.setVisibility(View.GONE);
            record_btn_song_fragment.setVisibility(View.GONE);
            btn_theme.setVisibility(View.GONE);

            download_button.setSelected(true);
            record_download_progressbar = container.findViewById(R.id.record_download_progressbar);
            // A maximum of 100 means progress values given to this bar are percentages.
            record_download_progressbar.setMaxCount(100);

            record_btn_voice_video.setOnClickListener(this);

            ll_skipheader.setVisibility(View.GONE);
            ll_skipfooter.setVisibility(View.GONE);

            tv_skipheader.setOnClickListener(this);
            iv_skipheader.setOnClickListener(this);
            tv_skipfooter.setOnClickListener(this);
            iv_skipfooter.setOnClickListener(this);

        }
        change_face_parent  = (ViewGroup) container.findViewById(R.id.change_face_parent);

        initEchoGuideController();
        initLatencyModController();

        if(this.tv_climax!=null)
            tv_climax.setVisibility(View.GONE);

        if(!is_hepai){
            //调整界面大小
            //状态栏高度
            int statusBarHeightDp = (int) (RecordFragmentActivity.getStateBarHeight(getContext()) / UIUtil.getInstance().getDensity());
            int dpWidth = UIUtil.getInstance().getDPScreenWidth();
            int dpHeight = UIUtil.getInstance().getDPScreenHeight() - 44 - statusBarHeightDp;

            // The float cast comes before the division, so the ratio keeps its fraction instead of
            // truncating to an integer.
            scale = (float)UIUtil.getInstance().getmScreenHeight()/UIUtil.getInstance().getmScreenWidth();

            // The multiplication runs before the integer division: width 375 gives 240, and width
            // 360 gives 230.
            int animationHeight = dpWidth * 240/375;

            //判断底部栏是否有 110dp 的空间，不够则把顶部间距减为 70dp
            int restHeight = dpHeight - (dpWidth + 110);

            int topMargin = 110;
            // restHeight is recomputed with the smaller margin so the checks below see the space
            // that is actually left.
            if(restHeight < 110) {
                topMargin = 70;
                restHeight = dpHeight - (dpWidth + topMargin);
            }

            //设置一下头部间距
            updateViewHeightAndMargin(record_layout_1, topMargin, 0);

            // A restHeight of exactly 110 falls into the else branch, just like a smaller value.
            if(restHeight > 110) {

                updateViewHeightAndMargin(record_bg_face, dpWidth, topMargin);
                //底部栏贴底
                RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) container.findViewById(R.id.record_ing_bottom).getLayoutParams());
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.removeRule(RelativeLayout.BELOW);
            }else{
                setScoreBg(true);
                //重要：结词控件高度 = -1 大于 0 会设置高度
                updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, topMargin);

                updateViewHeightAndMargin(container.findViewById(R.id.seekbar_layout), -1, topMargin + 5);
                //视频缩小
                updateViewHeightAndMargin(record_bg_face, dpWidth, 0);

                //重要将控件高度设置大于0则会设置控件高度
                restHeight = dpHeight - dpWidth;
                if(restHeight > 110){
                    updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), restHeight,  dpWidth);
                }else{  //歌词控件与底部按钮控件间距减少以填充底下空间，底部按钮占最底部 110
                    // The top margin of dpHeight - 110 pins the 110 dp bar to the bottom of the
                    // usable height.
                    updateViewHeightAndMargin(container.findViewById(R.id.record_ing_bottom), 110, dpHeight - 110);
                    //设置歌词控件的底部间距，使其可以覆盖底部按钮控件
                    updateViewHeightAndMargin(container.findViewById(R.id.recordmusic_lyricsview_lyric), -1, -1, dpWidth - (dpHeight - 110));

                    // restHeight is pinned to 110 so the centring offset in the animation margin
                    // below comes out as zero.
                    restHeight = 110;
                }

            }

            ULog.d("RecordMusicFragment", "dpWidth: " + dpWidth + "; dpHeight: " + dpHeight + "; bottomHeight: " + restHeight + "; animationHeight: " + animationHeight);

            // The animation is centred in whatever space the bottom bar has beyond 110 dp.
            // Example: dpWidth 375 gives animationHeight 240; with dpHeight 603 and restHeight 118
            // the top margin is 603 - 240 - 4 = 359 dp. The halving truncates.
            int animationTopMargin = dpHeight - animationHeight - (restHeight - 110)/2;
            if(RecordFragmentActivity.useImmersion()){
                animationHeight += RecordFragmentActivity.getStateBarHeight(this.getActivity());
            }

            updateViewHeightAndMargin(mDownloadAnimation, animationHeight, animationTopMargin, -1);
        }

        if(mRecordSongStatus.isHechang() || mRecordSongStatus.isInvite()){

        }
        boolean mClimaxShow = TextUtils.equals(mSong.name, "清唱") || mSong.isClimax;

        // On a re-record the existing lyric data is kept and not loaded again.
        if(!isReRecord)
            initLyricData();
        final int[] refresh_v_bg_ids = new int[]{
                R.id.btn_camera_switch,
                R.id.record_btn_filter,
                R.id.btn_video11,
                R.id.douyin_board_container,
                R.id.record_btn_changeface,
                R.id.change_face_parent,
                R.id.record_btn_change_face_ll,
        };
        // Some of these ids are missing from some layouts, so absent views are skipped.
        for (int i = 0; i < refresh_v_bg_ids.length; i++) {
            View view = container.findViewById(refresh_v_bg_ids[i]);
            if (null != view)
                view.setOnClickListener(this);
        }


        // A hechang or invite song with no added video forces video_11 on and hides its toggle.
        if (null != mSong && (mSong.is_hechang || mSong.is_invite)&&!isAddVideo) {
            this.video_11 = true;
            if (null != this.btn_video11)
                this.btn_video11.setVisibility(View.INVISIBLE);
        }
        // A re-record hides the video11 button found inside the video settings panel.
        if (this.isReRecord) {
            View view = ll_video_setting.findViewById(R.id.btn_video11);
            if (null != view) {
                view.setVisibility(View.INVISIBLE);
            }
        }
        //清唱
        boolean isQingChang = mSong.isQingChang();
        if(isQingChang && this.recordmusic_lyricsview_lyric != null) recordmusic_lyricsview_lyric.setVisibility(View.GONE);

        boolean isHeSheng = mSong.isHeSheng;
        if(isHeSheng && this.recordmusic_lyricsview_lyric != null) this.recordmusic_lyricsview_lyric.setVisibility(View.GONE);

        if(this.mScoreView != null && !this.mScoreView.isVisible()) {
            this.header_layout.setBackgroundColor(Color.TRANSPARENT);
            this.top_shadow.setVisibility(View.VISIBLE);
        }

        if(replace_seg != null){
            container.findViewById(R.id.record_btn_finish).setVisibility(View.GONE);
        }

        if(recordmusic_lyricsview_lyric != null){
            int padding = DisplayUtils.dip2px(KShareApplication.getInstance(), 20);
            recordmusic_lyricsview_lyric.setMargins(padding, padding);
        }

        // 大家唱 mv的预览，先做隐藏
        if (null != bigMvPreviewParent) {
            ViewGroup.LayoutParams layoutParams = bigMvPreviewParent.getLayoutParams();
            // The preview height is set to a 16:9 ratio of the screen width, e.g. 1080 px gives
            // 607 px after truncation.
            layoutParams.height = UIUtil.getInstance().getmScreenWidth() * 9 / 16;
            bigMvPreviewParent.setLayoutParams(layoutParams);
            bigMvPreviewParent.setVisibility(View.GONE);
            bigMvPreviewView.setVisibility(View.GONE);
        }
    }

    /**
     * 调整高度和间距
     */
    private void updateViewHeightAndMargin(View view, int heightDp, int topMarginDp) {
        // Passing -1 leaves the bottom margin as it is.
        updateViewHeightAndMargin(view, heightDp, topMarginDp, -1);
    }

    /**
     * 调整高度和间距
     *
     * @param view           需要调整的对象，比如控件
     * @param heightDp       dp scale 之后的 dp
     * @param topMarginDp    dp 之后的 dp
     * @param bottomMarginDp dp 之后的 dp
     */
    private void updateViewHeightAndMargin(View view, int heightDp, int topMarginDp, int bottomMarginDp) {
        // The view must sit in a RelativeLayout, or this cast throws. Any negative argument, -1 by
        // convention, leaves that field unchanged. Non-negative values are in dp and are converted
        // to pixels.
        RelativeLayout.LayoutParams layoutParams = ((RelativeLayout.LayoutParams) view.getLayoutParams());
        if (heightDp >= 0)
            layoutParams.height = UIUtil.getInstance().dp2px(heightDp);
        if (topMarginDp >= 0)
            layoutParams.topMargin = UIUtil.getInstance().dp2px(topMarginDp);
        if (bottomMarginDp >= 0)
            layoutParams.bottomMargin = UIUtil.getInstance().dp2px(bottomMarginDp);
        view.setLayoutParams(layoutParams);
    }

    private boolean isSlice() {
        // Any non-zero start or end time marks the recording as a segment of the song.
        return startTime != 0 || endTime != 0;
    }

    long mHeaderTime;
    private boolean skipPause;

    private void jumpHeader(boolean bool) {
        ULog.d("RecordMusicFragment", "jumpHeader: " + bool + ",isSlice=" + isSlice() + ",skipPause" + skipPause);
        // Climax songs, segments and songs named "清唱" never show the skip-header button.
        if (mSong.isClimax|| isSlice() || mSong.name.equals("清唱")) {
            //跳片头，如果有高潮，无跳片头按钮
            dismissJumpHeader();
            return;
        }
        final Lyric lyric = LyricManager.getInstance().getCurrentLyric();
        // The button is offered only for audio recordings with lyrics whose first line starts more
        // than 10 s in.
        if (hasLyric && bool && !isVideo() && lyric != null && lyric.getTimeStart() > 10 * 1000) {
            if (is_shichang) {
                dismissJumpHeader();
            } else {
                // With skipPause set the button appears after 1 s, otherwise on the next handler
                // turn. Any exception from showing it is dropped here.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            showJumpHeader();
                        } catch (Exception e) {

                        }
                    }
                }, skipPause ? 1000 : 0);
            }

            ULog.d("RecordMusicFragment", "jumpHeader: " + lyric.getTimeStart() + "; lyric: " + ((Sentence) lyric.getSentences().get(0)).getContent());
            // A skip jumps to 1 s before the first lyric, e.g. a start of 15000 ms gives 14000 ms.
            mHeaderTime = lyric.getTimeStart() - 1000;
        } else if (!is_hepai && this.ll_skipheader.getVisibility() != View.GONE) {
            dismissJumpHeader();
            mHeaderTime = 0;
        }
    }
}
