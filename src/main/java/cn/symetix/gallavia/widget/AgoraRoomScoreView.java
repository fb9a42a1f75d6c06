/*
 * Karaoke score panel for a live room: a small "N分" label plus, for the singing client, a
 * pitch-drawing ScoreTextureView. onReqSongPitchSucc starts each song by resetting the score
 * fields; the singer then builds the score view and shows the label after 50 ms, while the
 * audience only places the label when the song has pitch data. The audience label first appears on
 * the first SEI message, and the singer's label is updated by the ScoreTextureView score
 * callbacks. setContainer must come before loadScoreView, and jxStateCanShowLayout can block
 * setSelfVisibility.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.RecordScoreInfo;

import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * 逻辑:
 * 收到第一条SEI信息才尝试显示
 * 只能被 playvideo,sing 两种状态展示出来.其他状态不能展示
 */
public class AgoraRoomScoreView extends RoomScoreView {
    public static String TAG = "AgoraRoomScoreView";

    /**
     * Score label inflated in initView; it is not a child of this view but is placed into
     * mKalaCotaer or mOneLyrCotaer by loadScoreView.
     */
    private View record_score_ll;
    /**
     * Becomes true on the first SEI message after each song start, so only that first message
     * forces the label visible; onReqSongPitchSucc sets it back to false.
     */
    private boolean mFirstRecSei;
    private ScoreTextureView mScoreView;

    //屏幕顶部分数
    private TextView scoreTv;

    /**
     * Latest SEI flag saying whether a score exists; jxAudienceClientTryShowThisLayout shows the
     * label only while it is true.
     */
    private boolean mHasScoreValue = false;


    /**
     * While false, setSelfVisibility ignores every request and the label keeps its current
     * visibility.
     */
    private boolean jxStateCanShowLayout = true;//jingxun2 控制这个布局 显示是否 应该被 jingxun2的显示隐藏 控制

    public AgoraRoomScoreView(Context context) {
        super(context);
    }

    public AgoraRoomScoreView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AgoraRoomScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context) {
        super.initView(context);

        // Inflated with a null parent; its layout params are supplied later, when loadScoreView
        // adds it to a container.
        record_score_ll = LayoutInflater.from(getContext()).inflate(R.layout.layout_score_tv, null);
        scoreTv = (TextView) record_score_ll.findViewById(R.id.tv_score);

    }

    public void onRecSeiMessage(boolean hasScoreValue, int score, int sstoTime) {
        ULog.d(TAG, " onRecSeiMessage score=" + score);
        this.mHasScoreValue = hasScoreValue;
        this.recScore = score;
        this.recSsoTime = sstoTime;
        // The label shows the raw integer with the unit, for example "85分" for a score of 85.
        scoreTv.setText(this.recScore + "分");
        if (!mFirstRecSei) {
            mFirstRecSei = true;
            setSelfVisibility(View.VISIBLE);
        }
    }

    private void showAudienceScoreView(Song song) {
        //没有打分数据 不显示
        if (TextUtils.isEmpty(song.pitchContent)) {
            return;
        }

        loadScoreView();
    }

    private ViewGroup mKalaCotaer;
    private ViewGroup mOneLyrCotaer;

    protected void createAndShowScoreView(final Song song) {
        if (mScoreView != null) {
            mScoreView.onDestroy();
        }
        // Clears every child, including the score view destroyed just above, before a new one is
        // built.
        removeAllViews();
        // show scoreview ...
        if (!TextUtils.isEmpty(song.pitchContent)) {
            // generContentView adds the new view at index 0 with a height of 60dp and also stores
            // it in mScoreView.
            mScoreView = (ScoreTextureView) generContentView();
            loadScoreView();
            mScoreView.setCanDrawAble(false);
            mScoreView.setFetcher(this);
            mScoreView.addScoreListener(this);
            // Runs 50 ms later so the view has been laid out before data is attached; the pitch
            // text is parsed relative to the start time of the current lyric's first sentence, so
            // a current lyric with at least one sentence must exist by then.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    mScoreView.attachData(ScoreTextureView.parse(song.pitchContent, ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart()), LyricManager.getInstance().getCurrentLyric(),
                            song.is_invite, song.sentenceScore);
                    mScoreView.show();
                }
            }, 50); // 需要等布局完成才能填充数据
        }
    }

    public void setContainer(ViewGroup mKalaOKLyricViewContainer, ViewGroup lyric_container) {
        this.mKalaCotaer = mKalaOKLyricViewContainer;
        this.mOneLyrCotaer = lyric_container;
    }

    public void loadScoreView() {
        // The label is removed from both containers first, so it ends up in exactly one of them
        // even if this runs again or the role changed; setContainer must have been called.
        mKalaCotaer.removeView(record_score_ll);
        mOneLyrCotaer.removeView(record_score_ll);

        // The singer's label sits at the bottom of kalaOKLyricView with 8dp left and 7dp bottom
        // margins; otherwise it is centred vertically in the single-line lyric container with an
        // 8dp left margin.
        if (mIPuller.isSingClient()) {
            RelativeLayout.LayoutParams layoutParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParames.bottomMargin = (int) UIUtil.getInstance().dp2px(7f);
            layoutParames.leftMargin = (int) UIUtil.getInstance().dp2px(8f);
            layoutParames.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.kalaOKLyricView);
            mKalaCotaer.addView(record_score_ll, layoutParames);
        } else {
            RelativeLayout.LayoutParams layoutParames = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParames.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParames.leftMargin = (int) UIUtil.getInstance().dp2px(8f);
            mOneLyrCotaer.addView(record_score_ll, layoutParames);
        }
    }

    @Override
    public void onReqSongPitchSucc(final Object result) {
        ULog.d(TAG, "onReqPitchSucc song=" + result);
        if (!(result instanceof Song)) {
            return;
        }
        Song song = (Song) result;
        //hesheng  grade 设置null
        if (!song.isHeSheng) {
            song.grade = null;
        }

        this.mFirstRecSei = false;
        this.recSsoTime = 0L;
        this.recPitch = 0;
        this.recGrade = "";
        this.recScore = 0;
        this.mHasScoreValue = false;
        // Shows "0分" so no score from the previous song remains visible.
        scoreTv.setText(0 + "分");

        if (mIPuller.isSingClient()) {
            recordScoreInfo = new RecordScoreInfo();
            // The id is bzid joined to the current time in milliseconds.
            recordScoreInfo.setIosM(song.bzid + System.currentTimeMillis());
            createAndShowScoreView(song);

            // 初始化完成一段时间后再显示
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    setSelfVisibility(View.VISIBLE);
                }
            }, 50);
        } else if (mIPuller.isAudienceClient()) {
            showAudienceScoreView(song);
        }

    }

    //结束渲染回调
    @Override
    public void renderFinish() {
        // Hides the label only when neither video playback nor video recording is active.
        if (!mIPuller.isPlayVideo() && !mIPuller.isRecordVideo()) {
            setSelfVisibility(GONE);
        }
    }


    @Override
    public void onAddScore(float score, float currentApproximally) {
        ULog.d(TAG, "userScore:" + score);
        if (mIPuller.isSingClient()) {
            // Only stores the score; the label is updated at the end of each sentence in
            // onSentenceAchievement.
            this.mScore = score;
        }
    }


    @Override
    public void onSentenceAchievement(ScoreTextureView.ScoreListener.SentenceAchievement obj, int sentence, float finalScore) {
        ULog.d(TAG, "isSingclient:" + mIPuller.isSingClient() + "  socre=" + mScore);
        if (mIPuller.isSingClient()) {
            // The float is truncated, so 87.6 is shown as "87分" and stored as 87.
            scoreTv.setText((int) mScore + "分");
            if (recordScoreInfo != null) {
                recordScoreInfo.setScore((int) mScore);
            }
        }
    }


    /*歌曲结束*/
    @Override
    public void onSongEnd() {
        ULog.d(TAG, " onSongend .......");
        // Goes through setSelfVisibility, so the label is not hidden while jxStateCanShowLayout is
        // false.
        setSelfVisibility(GONE);
        recordScoreInfo = null;
    }

    @Override
    public void onDestory() {
        super.onDestory();
        if (mScoreView != null) {
            mScoreView.onDestroy();
            removeView(mScoreView);
        }
    }


    public ScoreTextureView getmScoreView() {
        return mScoreView;
    }

    @Override
    public View generContentView() {
        // Replaces the mScoreView field as well as returning the view.
        mScoreView = (ScoreTextureView) LayoutInflater.from(mContext).inflate(R.layout.layout_agor_room_score_view, null);
        addView(mScoreView, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) UIUtil.getInstance().dp2px(60f)));
        return mScoreView;
    }

    public void setJxStateCanShowLayout(boolean jxStateCanShowLayout) {
        this.jxStateCanShowLayout = jxStateCanShowLayout;
    }

    public void setSelfVisibility(int visibility) {

        if (!jxStateCanShowLayout) {//jingxu2 已经隐藏了自己的界面
            return;
        }
        //与已经显示的状态相同
        if (record_score_ll.getVisibility() == visibility){
            return;
        }
        record_score_ll.setVisibility(visibility);
    }

    /**
     * 观众客户端 有分数信息时才显示
     */
    public void jxAudienceClientTryShowThisLayout(){
        if(!mHasScoreValue){
            return;
        }
        // Unlike setSelfVisibility, this ignores jxStateCanShowLayout and is gated only on a
        // received score.
        record_score_ll.setVisibility(VISIBLE);
    }


    /**
     * 观众客户端 隐藏该视图
     */
    public void jxAudienceClientGoneThisLayout(){
        record_score_ll.setVisibility(GONE);
    }


}
