/*
 * Shows the result card after a recorded song ends. It has a score badge with a grade image, or
 * the singer photo when the song has no pitch, and below it either save/upload buttons or the
 * singer's info with a follow button; chorus rooms may also show the partner singer. The usual
 * call order is initData (stores song and user and, for audio recording, builds one SaveTask), the
 * change* setters (fill in score data), then show, which checks canShow and lays out the branches.
 * A save or upload click sets mTaskId, and starSaveTask runs the SaveTask 3 s later. The task
 * optimizes the recorded file, saves it locally and, for task 2, uploads it. onDownMicEvent clears
 * the state and stamps the time that canShow uses for a 10 s cooldown.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.room_hechang.StartChorusMessage;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioConvert;

import java.io.File;
import java.io.FileWriter;

/**
 * 录制结果页面，这里包含两种主播[普通，合唱]
 */
public class RecordResultViewDialog extends FrameLayout implements View.OnClickListener {
    private static String TAG = "RecordResultViewDialog";
    View contentView;
    ConstraintLayout score_rl;
    FrameLayout top_fl;
    View cd_vw;
    ImageView photo_iv;
    CheckBox checkBox;
    TextView anchor_nickname_tv, attention_tv;
    TextView score_tv;
    TextView publish_tv;
    TextView save_tv;
    TextView tip_being_processed_tv;

    RelativeLayout record_layout_rl;
    RelativeLayout player_layout_ll; //默认显示，录制完毕后隐藏
    //也可能是合唱的信息
    View chorus_layout_ll;
    TextView chorus_anchor_nickname_tv, chorus_attention_tv;
    ImageView chorus_photo_iv;


    private boolean hasRunTask;
    //是否已经停止编码，并获取编码的音频文件
    private boolean hasStopEncoder;
    /**
     * Latch: once onOriginalValue passes true it stays true for the life of this view, and
     * SaveTask copies it into the saved song.
     */
    private boolean hadOpenOriginal;
    private Song mSong;
    private User mUser;
    private User chorusUser;
    /**
     * Built by initData only for audio recording. starSaveTask hands it to a delayed runnable and
     * then nulls it, so at most one save or upload runs per initData.
     */
    private SaveTask saveTask;
    private Context context;
    //是否正在显示
    private boolean isShowing;
    /**
     * Set by initData. Read by canShowSaveOrPublic and by the upload step to pick the chorus
     * caption; show itself branches on RoomHCInfo instead.
     */
    private boolean isHc;


    /***
     * 分数的光效
     */
    private Animation lightAnim;
    /**
     * Created on the constructing thread and used for the 30 s auto-hide; onDownMicEvent removes
     * everything posted to it.
     */
    private Handler handler = new Handler();
    //唱聊每首歌保存信息
    private int mTaskId = -1;
    /**
     * Copies of hasPitch and score, kept apart from mSong so canShowSaveOrPublic still has them
     * after onDownMicEvent nulls mSong.
     */
    private boolean mHasPitch = false;
    private float mScore = 0;
    private String mRecordOriginPath;
    /**
     * Time of the last onDownMicEvent. It starts at 0, so the first canShow passes the 10 s
     * cooldown.
     */
    private long lastShowEndTime;

    public boolean isShowing() {
        return isShowing;
    }

    /**
     * Posted by show with a 30 s delay. It goes through the overridden setVisibility, so the
     * backgrounds reset too, but isShowing stays true.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            //一段时间后隐藏
            setVisibility(GONE);
        }
    };

    /**
     * Pixel sizes computed once per instance: 169x121 for the score background, 121 square for the
     * shine images, 88 square for the singer photo.
     */
    private int dp169 = UIUtil.getInstance().dp2px(169);
    private int dp121 = UIUtil.getInstance().dp2px(121);
    private int dp88 = UIUtil.getInstance().dp2px(88);
    /**
     * Shared by the chorus-partner follow calls. getChorusFollowStatus and chourFollowOrUnFollow
     * each replace its listener, so whichever was set last handles the next result.
     */
    private UserRelationship userRelationship = new UserRelationship();


    public boolean isHasStopEncoder() {
        return hasStopEncoder;
    }

    public RecordResultViewDialog(Context context) {
        super(context);
        initContentView(context);
    }

    public RecordResultViewDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        initContentView(context);
    }

    public RecordResultViewDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initContentView(context);
    }

    public RecordResultViewDialog(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initContentView(context);
    }

    /**
     * The layout is inflated with no parent and only attached in onFinishInflate, so the child
     * views are reachable only after XML inflation of this view completes.
     */
    private void initContentView(Context context) {
        this.context = context;
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_record_score, null);
        lightAnim = AnimationUtils.loadAnimation(context, R.anim.score_shine_rotate);
    }

    /**
     * 从上一个页面， isHc表示true是合唱页面，false表示普通页面;
     */
    private String mainMicName;
    /**
     * Filled by onChorusStarHc from the main mic user. The name ends up in the upload caption and
     * hcUserName, the uid in hcUid.
     */
    private String mainMicUid;
    /**
     * Non-null once a chorus start message arrived. show needs it for the isRight branch, and
     * canShowSaveOrPublic needs it in chorus mode.
     */
    private StartChorusMessage startHcMsg = null;

    /**
     * song must be non-null because hasPitch is read at once. mScore goes back to 0, so a pitched
     * song cannot offer save/upload until changeScore runs. SaveTask keeps the same Song object as
     * mSong, so later change* calls reach the copy it clones when it runs.
     */
    public void initData(Song song, User user, boolean isAuidioRecorder, boolean isHc, String recordOriginPath) {
        this.mSong = song;
        this.mUser = user;
        this.isHc = isHc;
        this.isAuidioRecorder = isAuidioRecorder;
        this.mHasPitch = song.hasPitch;
        this.mScore = 0;
        if (isAuidioRecorder) {
            //有编码情况下，这个不会空，不过它只调用一次
            saveTask = new SaveTask(mSong, recordOriginPath);
            ULog.out(TAG, "savetask.hashcode=" + saveTask.hashCode() + "   initData:song=" + mSong);
        }
    }

    /**
     * Clearing mSong and mUser makes any later show return early until initData runs again.
     * saveTask is left alone, so a save that is already scheduled still runs.
     */
    public void onDownMicEvent() {
        this.mSong = null;
        this.mUser = null;
        this.isShowing = false;
        this.hasStopEncoder = false;
        setVisibility(GONE);
        this.lastShowEndTime = System.currentTimeMillis();
        // Removes the pending 30 s hide along with anything else queued on this handler.
        this.handler.removeCallbacksAndMessages(null);
    }

    /**
     * The null checks come before canShow because canShow dereferences mSong.
     */
    public void show(boolean isAuidioRecorder, boolean isRecorder) {
        //对数据和消息进行判空测试
        if (this.mSong == null || this.mUser == null || !canShow()) {
            ULog.d(TAG, "song==null? " + (this.mSong == null) + " mUser==null? " + (this.mUser == null) + "  isShowing==" + isShowing);
            return;
        }
        // The callback fires only after every guard has passed.
        if (callBack != null) {
            callBack.show();
        }
        handler.postDelayed(mRunnable, 30 * 1000);//延迟30秒后消失
        isShowing = true;
        mTaskId = -1;
        ULog.d(TAG, "isRecorder==" + isRecorder + " isAuidioRecorder=" + isAuidioRecorder + "  hasPitch=" + mSong.hasPitch);
        //初始化和获取数据
        this.setVisibility(View.VISIBLE);
        // Hides the processing tip left from an earlier save.
        tip_being_processed_tv.setVisibility(GONE);
        // With the flag false, the card stays hidden but isShowing is still set, so
        // tryJxShowResultViewDialog can reveal it later.
        if (!jxStateCanShowLayout) {
            setVisibility(View.GONE);
        }
        //如果有评分分别设置（设置有无评分的不同的背景）
        if (mSong.hasPitch) {
            //有评分
            cd_vw.setVisibility(GONE);
            showLevel(mSong);
        } else {
            //无评分
            cd_vw.setVisibility(VISIBLE);
            showPhoto(mSong);
        }
        //不想要设置margin的位置了
        ConstraintLayout.LayoutParams rsl = new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        rsl.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        rsl.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        rsl.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        rsl.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        score_rl.setLayoutParams(rsl);

        // Default layout: the singer block sits 25dp below the score block.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) player_layout_ll.getLayoutParams();
        lp.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
        lp.topToBottom = R.id.score_rl;
        lp.topMargin = UIUtil.getInstance().dp2px(25);
        player_layout_ll.setLayoutParams(lp);


        //根据情况显示不同的内容，
        if (RoomHCInfo.get().isHC()) {
            //这里是合唱页面，一种状态是上普通主播，一种是主播上，
            //这种状态只有是正确的情况下，user才不为空，且用这个参数才是准确的
            if (RoomHCInfo.get().isRight() && this.startHcMsg != null) {
                //正确之情况下的状态信息
                //隐藏主播信息
                player_layout_ll.setVisibility(GONE);
                if (isAuidioRecorder) {
                    //非视频模式
                    //展示保存和上传， 横竖屏效果一样， 然后隐藏主播信息
                    record_layout_rl.setVisibility(VISIBLE);
                } else {
                    //什么都不展示  包括录制者信息
                    record_layout_rl.setVisibility(GONE);
                }
            } else {
                //这里的状态需要重新设置一下
                //不管哪种状态下，这里都是显示主播信息
                player_layout_ll.setVisibility(VISIBLE);
                record_layout_rl.setVisibility(GONE);
                //score Rl 需要更改下界面
                lp = (ConstraintLayout.LayoutParams) score_rl.getLayoutParams();
                lp.topToTop = ConstraintLayout.LayoutParams.UNSET;
                lp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
                lp.bottomToTop = R.id.player_layout_ll;
                lp.bottomMargin = UIUtil.getInstance().dp2px(20);
                score_rl.setLayoutParams(lp);

                lp = (ConstraintLayout.LayoutParams) player_layout_ll.getLayoutParams();
                lp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
                lp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                lp.topMargin = 0;
                lp.bottomMargin = UIUtil.getInstance().dp2px(25);
                player_layout_ll.setLayoutParams(lp);

                String nickname = mUser.mNickname;
                // Names longer than 6 chars are cut, e.g. "abcdefgh" becomes "abcdef...". The
                // count is in UTF-16 chars.
                if (nickname != null && nickname.length() > 6) {
                    nickname = nickname.substring(0, 6) + "...";
                }
                anchor_nickname_tv.setText(nickname);
                attention_tv.setVisibility(View.VISIBLE);
                initFollowInfo();
                Glide.with(context)
                        .load(mUser.mFace)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(4))))
                        .into(photo_iv);
                //自己是相应麦位的人员，这里显示的是我所录制的歌曲相应麦位主播的信息
                if (chorusUser != null) {
                    chorus_layout_ll.setVisibility(VISIBLE);
                    nickname = chorusUser.mNickname;
                    if (nickname != null && nickname.length() > 6) {
                        nickname = nickname.substring(0, 6) + "...";
                    }
                    chorus_anchor_nickname_tv.setText(nickname);
                    chorus_attention_tv.setVisibility(View.VISIBLE);
                    Glide.with(context)
                            .load(chorusUser.mFace)
                            .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(4))))
                            .into(chorus_photo_iv);

                    //获取用户关联，以确定展示的样式是关注还是已关注
                    getChorusFollowStatus();
                }
            }
            //用来处理上麦情况下清唱的场景
            if (RoomHCInfo.get().isAudio()) {
                //隐藏主播信息
                ViewGroup.MarginLayoutParams rlp = (MarginLayoutParams) player_layout_ll.getLayoutParams();
                rlp.height = UIUtil.getInstance().dp2px(10);
                player_layout_ll.setLayoutParams(rlp);
                player_layout_ll.setVisibility(INVISIBLE);
                contentView.setPadding(0, 0, 0, 40);
            }
        } else {
            //这里是非合唱的页面,隐藏合唱主播信息
            chorus_layout_ll.setVisibility(GONE);
            //一种状态上主播，一种状态不在主播上
            if (isRecorder) {
                //以为是上主播的，这里隐藏主播信息
                player_layout_ll.setVisibility(GONE);
                if (isAuidioRecorder) {
                    //非视频模式
                    //展示保存和上传， 横竖屏效果一样， 然后隐藏主播信息
                    record_layout_rl.setVisibility(VISIBLE);
                } else {
                    //什么都不展示  包括录制者信息
                    record_layout_rl.setVisibility(GONE);
                }
            } else {
                //以为是不是主播的情况，这里需要显示主播信息，
                player_layout_ll.setVisibility(VISIBLE);
                record_layout_rl.setVisibility(GONE);

                // Unlike the chorus branch, the nickname is not shortened here.
                anchor_nickname_tv.setText(mUser.mNickname);
                attention_tv.setVisibility(View.VISIBLE);
                initFollowInfo();
                Glide.with(context)
                        .load(mUser.mFace)
                        .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(4))))
                        .into(photo_iv);
            }

        }
        // With a room background the dim colour moves to main_content_rl and this view goes
        // transparent; otherwise this view carries it. getContext must be an Activity for the
        // casts.
        if (RoomUtils.hasRoomBg(LiveRoomShareObject.getRoomRef().getRoom())) {
            Activity activity = (Activity) getContext();
            View mainContent = activity.findViewById(R.id.main_content_rl);
            if (mainContent != null)
                mainContent.setBackgroundResource(R.color.color_3d000000);
            this.setBackground(null);
        } else {
            Activity activity = (Activity) getContext();
            View mainContent = activity.findViewById(R.id.main_content_rl);
            if (mainContent != null)
                mainContent.setBackground(null);

            this.setBackgroundResource(R.color.color_3d000000);
        }

    }

    /**
     * Rebuilds top_fl on every call. Layers, bottom to top: the 169x121 background at top-left,
     * two centered 121dp shine images, then the centered grade image.
     */
    private void showLevel(Song song) {
        top_fl.removeAllViews();
        ImageView imgBg = new ImageView(context);
        imgBg.setImageResource(R.drawable.record_score_bg);
        top_fl.addView(imgBg, new FrameLayout.LayoutParams(dp169, dp121));

        ImageView topShineView = new ImageView(context);
        LayoutParams params = new LayoutParams(dp121, dp121);
        params.gravity = Gravity.CENTER;
        topShineView.setImageResource(R.drawable.bb_score_top_shine);
        top_fl.addView(topShineView, params);

        ImageView bottomShineView = new ImageView(context);
        params = new LayoutParams(dp121, dp121);
        params.gravity = Gravity.CENTER;
        bottomShineView.setImageResource(R.drawable.bb_score_top_shine);
        top_fl.addView(bottomShineView, params);

        // Only the second shine gets lightAnim, so it moves over a still copy. SaveTask cancels
        // the animation once saving ends.
        bottomShineView.setAnimation(lightAnim);


        ImageView gradeView = new ImageView(context);
        params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        top_fl.addView(gradeView, params);

        //用修改它边距的形式来实现上下居中样式
        ConstraintLayout.LayoutParams scoreLp = (ConstraintLayout.LayoutParams) score_tv.getLayoutParams();
        scoreLp.bottomMargin = 0;
        scoreLp.topMargin = 0;
        scoreLp.topToBottom = ConstraintLayout.LayoutParams.UNSET;
        scoreLp.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
        score_tv.setLayoutParams(scoreLp);

        // The score is truncated, e.g. 87.6 shows as "87分".
        score_tv.setText((int) song.score + "分");
        // Invite songs always show the cup. The grade is blanked on the shared Song, so SaveTask's
        // scoreparams get an empty grade unless changeGrade runs afterwards.
        if (song.is_invite) {
            song.grade = "";
            gradeView.setImageResource(R.drawable.bb_score_cup);
            return;
        }


        // Grades match ignoring case; a null or unknown grade falls through to the cup image.
        if ("SSS".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_sss);
        } else if ("SS".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_ss);
        } else if ("S".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_s);
        } else if ("A".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_a);
        } else if ("B".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_b);
        } else if ("C".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_c);
        } else if ("D".equalsIgnoreCase(song.grade)) {
            gradeView.setImageResource(R.drawable.bb_score_d);
        } else {
            gradeView.setImageResource(R.drawable.bb_score_cup);
        }
    }

    /**
     * Local songs load the default drawable, and remote ones load singer_pic with the same
     * drawable as the error fallback. The song name then goes 8dp under top_fl.
     */
    private void showPhoto(Song song) {
        top_fl.removeAllViews();
        ImageView photoView = new ImageView(context);
        LayoutParams params = new LayoutParams(dp88, dp88);
        params.gravity = Gravity.CENTER;
        top_fl.addView(photoView, params);
        //本地歌曲使用默认图片
        Glide.with(context)
                .load(song.isLocal ? Integer.valueOf(R.drawable.default_my) : song.singer_pic)
                .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(4)))
                        .error(R.drawable.default_my))
                .into(photoView);

        //歌名显示在图片下方
        ConstraintLayout.LayoutParams scoreLp = (ConstraintLayout.LayoutParams) score_tv.getLayoutParams();
        scoreLp.bottomMargin = 0;
        scoreLp.topMargin = UIUtil.getInstance().dp2px(8);
        scoreLp.topToBottom = R.id.top_fl;
        scoreLp.bottomToBottom = ConstraintLayout.LayoutParams.UNSET;
        score_tv.setLayoutParams(scoreLp);
        score_tv.setText(song.name);
    }

    /**
     * Every GONE, including the 30 s hide and onDownMicEvent, puts the dim colour back on this
     * view and clears main_content_rl, undoing the room-background case in show. isShowing is not
     * touched.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (visibility == View.GONE) {
            Activity activity = (Activity) getContext();
            View mainContent = activity.findViewById(R.id.main_content_rl);
            if (mainContent != null)
                mainContent.setBackground(null);
            this.setBackgroundResource(R.color.color_3d000000);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // contentView is attached before ButterKnife.bind, so the binding can reach the views
        // inside it.
        addView(contentView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        ButterKnife.bind(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.save_tv://保存
                saveSong(1);
                break;
            case R.id.publish_tv://上传
                saveSong(2);
                break;
            // The tip text toggles the checkbox, and the checkbox decides is_private when the
            // upload finishes.
            case R.id.publish_tip_tv:
                checkBox.setChecked(!checkBox.isChecked());
                break;
            case R.id.attention_tv:
                follow(mUser);
                break;
            case R.id.chorus_attention_tv:
                chourFollowOrUnFollow();
                break;
        }
    }

    /**
     * Hides the buttons and shows the processing tip. The task starts here only if the encoder has
     * already stopped; otherwise mTaskId stays set, so a later starSaveTask call picks it up.
     */
    private void saveSong(int taskId) {
        //隐藏录制结果按钮
        this.mTaskId = taskId;
        this.record_layout_rl.setVisibility(INVISIBLE);
        tip_being_processed_tv.setVisibility(VISIBLE);
        if (hasStopEncoder) {
            starSaveTask();
        }
        if (this.mTaskId == 1) {  //如果是保存
            tip_being_processed_tv.setText(getResources().getString(R.string.tip_being_processed_save));
        }
        if (this.mTaskId == 2) {
            tip_being_processed_tv.setText(getResources().getString(R.string.tip_being_processed_up));
        }
    }

    public void setHasStopEncoder(boolean hasStopEncoder) {
        this.hasStopEncoder = hasStopEncoder;
    }

    /**
     * Read in the background thread when the task runs, not when it is built.
     */
    private String mRenShengValue;

    public void onRenShengValue(String renShengValue) {
        this.mRenShengValue = renShengValue;
    }

    /**
     * Ignores false once true has been seen, so one use of the original track marks the whole
     * recording.
     */
    public void onOriginalValue(boolean hadOpenOriginal) {
        if (!this.hadOpenOriginal) {
            this.hadOpenOriginal = hadOpenOriginal;
        }
    }

    /**
     * doInBackground clones the song, optimizes the recorded file into the save path, writes
     * sentence scores, fills the metadata and saves it locally. It returns null on any failure,
     * and onPostExecute then does nothing.
     */
    private class SaveTask extends AsyncTask<Void, Void, Song> {

        private Song tmpSong = null;
        private String tmpRecordOriginPath = null;
        private Song mixedSong = null;

        public SaveTask(Song song, String recordOriginPath) {
            this.tmpSong = song;
            this.tmpRecordOriginPath = recordOriginPath;
        }

        @Override
        protected Song doInBackground(Void... params) {
            //拷贝以防修改原始歌曲信息
            try {
                // Works on a clone so the shared Song is not changed; if clone throws, the
                // original object is used.
                mixedSong = (Song) tmpSong.clone();
            } catch (Exception e) {
                mixedSong = tmpSong;
            }
            try {
                ULog.d(TAG, "**************************" + mixedSong.name + "(" + mixedSong.uid + ")*****************************");
                String recordOriginPath = this.tmpRecordOriginPath;
                // These outer fields are read about 3 s after the click, so values that arrive in
                // that window are included.
                mixedSong.paramRenSheng = mRenShengValue;
                mixedSong.hadOpenOriginal = hadOpenOriginal;
                if (TextUtils.isEmpty(recordOriginPath)) {
                    ULog.d(TAG, "录制文件不存在...1");
                    return null; // 说明编码没完成
                }
                ULog.d(TAG, "record file path:" + recordOriginPath);
                File vf = new File(recordOriginPath);
                if (!vf.exists()) {
                    ULog.d(TAG, "录制文件不存在...2");
                    return null;
                }
                ULog.d(TAG, "record 原始文件大小:" + vf.length());
                String saveName = mixedSong.getSaveFileName();
                // A nonzero result means optimization failed, and the raw file is renamed to
                // saveName instead. Either way fileURL is set to saveName below.
                int optimizeRet = AudioConvert.mp4Optimize(recordOriginPath, saveName);
                if (optimizeRet != 0) {
                    ULog.d(TAG, "优化失败:");
                    File origin = new File(recordOriginPath);
                    origin.renameTo(new File(saveName));
                } else {
                    // On success the optimized output is a separate file, so the raw recording is
                    // deleted.
                    boolean rv = vf.delete();
                    ULog.d(TAG, "优化成功 delete file is succ:" + rv);
                }
                mixedSong.fileURL = saveName;
                ULog.e(TAG, "mixedSong.fileURL=" + mixedSong.fileURL);
                // Size is measured on the saved file and stored both as a long and as a string.
                long size = new File(mixedSong.fileURL).length();
                mixedSong.mSaveSize = size;
                mixedSong.size = String.valueOf(size);
                ULog.d(TAG, " 优化结果 ret==" + optimizeRet + " size：" + size);
                // Non-empty sentence scores go to <record dir><uuid>.score, and that path is
                // recorded for upload; otherwise no file is written.
                if (!TextUtils.isEmpty(mixedSong.sentenceScore)) {
                    String scorePath = CommonUtil.getRecordSongDir() + mixedSong.uuid + ".score";
                    FileWriter writer = new FileWriter(scorePath);
                    writer.write(mixedSong.sentenceScore);
                    writer.close();
                    mixedSong.uploadScoreFile = scorePath;
                }
                mixedSong.uid = mixedSong.uuid;
                // makeTime is in seconds and fcts in milliseconds; fcts, grade and bzid together
                // feed encyptGrade.
                mixedSong.makeTime = System.currentTimeMillis() / 1000;
                mixedSong.fcts = System.currentTimeMillis();
                mixedSong.scoreparams = UIUtils.encyptGrade(mixedSong.grade, mixedSong.bzid, mixedSong.fcts);
                mixedSong.singinglog = RecordSongStatisticUtil.getInstance().getParamRecordStatistic(null, null);
                mixedSong.saveSceneTag = "1";
                mixedSong.hcUserName = mainMicName;
                mixedSong.media = "a";

                mixedSong.saveLocal();

            } catch (Exception e) {
                Log.e(TAG, "e.msg:" + e.getMessage());
                return null;
            }
            return mixedSong;
        }

        @Override
        protected void onPostExecute(Song song) {
            super.onPostExecute(song);
            if (song == null) {
                return;
            }
            if (mTaskId == 2) {
                // Checked means private: is_private 1, otherwise 0.
                if (checkBox.isChecked()) {
                    song.is_private = 1;
                } else {
                    song.is_private = 0;
                }
                String r_content = "";
                /**
                 * 如果是在合唱状态下，那么就默认是合唱状态
                 */
                if (isHc && !Session.isMe(mainMicUid)) {
                    r_content = String.format(getResources().getString(R.string.song_upload_room_hc_default), mainMicName, song.name);
                    song.hcUid = mainMicUid;
                    if (song.is_invite) {
                        song.fcid = "";
                        song.is_invite = false;
                    }
                } else {
                    if (song.is_invite) {
                        r_content = String.format(getResources().getString(R.string.song_upload_invite_default), song.name);
                    } else {
                        r_content = String.format(getResources().getString(R.string.song_upload_room_default), song.name);

                    }
                }
                // Status goes back to Default before upload(null) hands the song to the upload
                // flow.
                song.mStatus = RequestObj.RequestStatus.Default;
                song.r_content = r_content;
                song.upload(null);
                //更新待上传的歌曲
                Channel.updateUploadSongs();
            }
            // Runs after saves as well as uploads, stopping the score shine.
            if (lightAnim != null) {
                lightAnim.cancel();
            }
            ULog.d(TAG, "*******************录制文件保存或上传结束***************************");
        }
    }

    //开始执行保存或者上传操作
    public void starSaveTask() {
        // The empty mTaskId check returns before saveTask is cleared, so a later call with a valid
        // id can still run it. Example: performSaveClick then performPublishClick; the second call
        // finds saveTask null and does nothing.
        try {
            if (saveTask == null) return;
            if (mTaskId != 1 && mTaskId != 2) return;
            //获取当前保存和上传任务的参数
            KShareApplication.getInstance().getHandler().postDelayed(new Runnable() {
                // The field initializers capture the task and id when posting, so later changes to
                // saveTask or mTaskId do not affect this run.
                SaveTask tmpSaveTak = saveTask;
                int tmpTaskId = mTaskId;

                @Override
                public void run() {
                    if (tmpTaskId != 1 && tmpTaskId != 2) return;

                    // Running on the application handler keeps the save going even if this view is
                    // hidden in the 3 s delay.
                    tmpSaveTak.execute();
                    tmpSaveTak = null;
                }
            }, 3 * 1000);
        } catch (Exception e) {
        }
        saveTask = null;
    }

    //点击保存按钮
    public void performSaveClick() {
        // Skips saveSong's button hiding, tip text and hasStopEncoder check, and starts the
        // delayed task directly.
        mTaskId = 1;
        starSaveTask();
    }

    //点击上传按钮
    public void performPublishClick(boolean isPrivate) {
        mTaskId = 2;
        // Sets the checkbox before the task is posted so onPostExecute reads the requested
        // privacy.
        checkBox.setChecked(isPrivate);
        starSaveTask();
    }

    /**
     * Needs mSong non-null. Checks in order: 10 s cooldown after onDownMicEvent (down at t, show
     * at t+9 s gives false), already showing, then a pitched song with a zero score.
     */
    public boolean canShow() {
        boolean enabled = true;
        ULog.d(TAG, "isShowin=" + isShowing + "  mSong.hasPitch==" + mSong.hasPitch + "  mSong.score=" + mSong.score);

        if (System.currentTimeMillis() - lastShowEndTime < 10 * 1000) {
            ULog.d(TAG, " lastShowEndTime 显示时间小于10s");
            return false;
        }
        if (isShowing) {
            return false;
        }
        //无评分的直接放行，有评分的需要判断
        if (mSong.hasPitch && mSong.score == 0) return false;

        return enabled;
    }

    /**
     * Audio recording only. A pitched song needs a nonzero mScore from changeScore, and in chorus
     * mode the start message's chorusUser must be the current account.
     */
    public boolean canShowSaveOrPublic() {
        if (!isAuidioRecorder) return false;

        if (mHasPitch && mScore == 0) return false;

        if (isHc) {
            if (startHcMsg == null) return false;
            // 如果是合唱人，才能保存和上传
            if (startHcMsg.chorusUser == null || !TextUtils.equals(startHcMsg.chorusUser.mUid, Session.getCurrentAccount().uid)) {
                return false;
            }
        }
        return true;
    }

    //显示指定题目
    private boolean jxStateCanShowLayout = true;

    /**
     * Read by show and tryJxShowResultViewDialog; false keeps the card hidden while its state
     * stays live.
     */
    public void setJxStateCanShowLayout(boolean jxStateCanShowLayout) {
        this.jxStateCanShowLayout = jxStateCanShowLayout;
    }

    /**
     * getMicUser must be non-null here. The right-mic user becomes the chorus partner shown by
     * show.
     */
    public void onChorusStarHc(StartChorusMessage message) {
        this.startHcMsg = message;
        this.chorusUser = LiveRoomShareObject.getInstance().mMicRightUser;
        this.mainMicName = LiveRoomShareObject.getInstance().getMicUser().mNickname;
        this.mainMicUid = LiveRoomShareObject.getInstance().getMicUser().mUid;
    }

    public void onChorusCloseMic() {
        this.chorusUser = null;
    }

    /**
     * Only show() is invoked, at the start of show once its guards pass.
     */
    private ICallBack callBack;

    public void setCallBack(ICallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * 结束指定题目时候使用，尝试显示录制结果，
     */
    public void tryJxShowResultViewDialog() {
        // Reveals the card only if show already ran; since the 30 s hide leaves isShowing true,
        // this can bring it back after that hide.
        if (!isShowing) return;
        if (!jxStateCanShowLayout) return;
        setVisibility(View.VISIBLE);
    }

    public void goneJxResultViewDialog() {
        setVisibility(View.GONE);
    }

    public interface ICallBack {
        void show();

        void hide();
    }

    /******************合唱相关的参数和方法*****************************/
    private boolean isAuidioRecorder;

    /**
     * Hides the follow button when mUser is the current account. Otherwise the state comes from
     * the tag read by getFollowStatus.
     */
    protected void initFollowInfo() {
        if (mUser != null) {
            if (TextUtils.equals(Session.getCurrentAccount().uid, mUser.mUid)) {
                attention_tv.setVisibility(View.GONE);
                return;
            }
        }
        attention_tv.setVisibility(View.VISIBLE);
        if (getFollowStatus()) {
            attention_tv.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
            attention_tv.setText(context.getText(R.string.isfollowed));
        } else {
            attention_tv.setBackgroundResource(R.drawable.shape_one_click_publish_bg);
            attention_tv.setText(context.getText(R.string.do_follow));
        }
    }

    /**
     * Anonymous accounts and a missing partner do nothing. The direction comes from
     * userRelationship.isFollow as last set by a request.
     */
    protected void chourFollowOrUnFollow() {
        if (chorusUser == null)
            return;
        if (Session.getCurrentAccount().isAnonymous()) {
            return;
        }

        if (!userRelationship.isFollow) {
            userRelationship.follow(chorusUser.mUid);
        } else {
            userRelationship.unFollow(chorusUser.mUid);
        }
        userRelationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                // isFollow holds the relationship after the request, so the toast and button
                // follow the server result.
                boolean followStatus = userRelationship.isFollow;
                if (followStatus) {
                    ToastUtils.show((Activity) context, "关注成功");
                    chorus_attention_tv.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                    chorus_attention_tv.setText(context.getText(R.string.isfollowed));
                } else {
                    ToastUtils.show((Activity) context, "取消成功");
                    chorus_attention_tv.setBackgroundResource(R.drawable.shape_one_click_publish_bg);
                    chorus_attention_tv.setText(context.getText(R.string.do_follow));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
            }
        });
    }

    /**
     * chorusUser must be non-null; show calls this only inside its null check.
     */
    public void getChorusFollowStatus() {
        userRelationship.getRelationShipWithMe(chorusUser.mUid);
        userRelationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                boolean followStatus = userRelationship.isFollow;
                if (followStatus) {
                    chorus_attention_tv.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                    chorus_attention_tv.setText(context.getText(R.string.isfollowed));
                } else {
                    chorus_attention_tv.setBackgroundResource(R.drawable.shape_one_click_publish_bg);
                    chorus_attention_tv.setText(context.getText(R.string.do_follow));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
            }
        });
    }

    /**
     * 被关注人和关注状态的获取来源于页面是的同一个位置
     */
    public boolean getFollowStatus() {
        // The follow state lives as a Boolean tag on first_mic_button in the activity window; a
        // missing view or a non-Boolean tag counts as not followed.
        TextView view = (TextView) ((Activity) context).getWindow().getDecorView().findViewById(R.id.first_mic_button);
        if (view == null) return false;
        Object object = view.getTag(R.id.key_attation_status);
        boolean followed = false;
        if (object instanceof Boolean) {
            followed = ((Boolean) object).booleanValue();
        }
        return followed;
    }


    public void follow(final User user) {
        // A new relationship object per call keeps this apart from the shared chorus one.
        final UserRelationship relationship = new UserRelationship();
        if (user == null || Session.getCurrentAccount().isAnonymous()) {
            return;
        }

        if (!getFollowStatus()) {
            relationship.follow(user.mUid);
        } else {
            relationship.unFollow(user.mUid);
        }
        relationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                if (relationship.isFollow) {
                    ToastUtils.show((Activity) context, "关注成功");
                    //这里要把按钮的状态改变了
                    TextView view = (TextView) ((Activity) context).getWindow().getDecorView().findViewById(R.id.first_mic_button);
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                        view.setText(context.getText(R.string.isfollowed));
                        // Writing the tag keeps getFollowStatus consistent with both buttons for
                        // the next click.
                        view.setTag(R.id.key_attation_status, true);
                    }
                    attention_tv.setBackgroundResource(R.drawable.bb_text_mini_button_dark_bg);
                    attention_tv.setText(context.getText(R.string.isfollowed));
                } else {
                    ToastUtils.show((Activity) context, "取消成功");
                    //这里要把按钮的状态改变了
                    TextView view = (TextView) ((Activity) context).getWindow().getDecorView().findViewById(R.id.first_mic_button);
                    if (view != null) {
                        view.setBackgroundResource(R.drawable.shape_one_click_publish_bg);
                        view.setText(context.getText(R.string.do_follow));
                        view.setTag(R.id.key_attation_status, false);
                    }
                    attention_tv.setBackgroundResource(R.drawable.shape_one_click_publish_bg);
                    attention_tv.setText(context.getText(R.string.do_follow));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
            }
        });
    }

    /**
     * The change* setters mutate mSong, the same object SaveTask clones, so values set before the
     * task runs reach the saved copy. After onDownMicEvent they do nothing.
     */
    public void changeSentenceScore(String sParamSentenceScore) {
        if (mSong == null) return;
        mSong.sentenceScore = sParamSentenceScore;
    }

    public void changeScore(float score) {
        if (mSong == null) return;
        mSong.score = score;
        // Also mirrored into mScore for canShowSaveOrPublic.
        mScore = score;
    }

    public void changeGrade(String grade) {
        if (mSong == null) return;
        mSong.grade = grade;
    }
}
