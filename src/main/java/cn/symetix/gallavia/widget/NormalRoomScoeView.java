/*
 * Drives the pitch-and-score overlay of a live singing room, for both the singer's own device and
 * audience devices. When the song's pitch data arrives, it prepares a fresh score record and the
 * result dialog, then builds the score view. In chorus songs, a background Rx chain first colours
 * each lyric sentence by singer side. On the singer's side, scores come from the score view's
 * listener callbacks. On other devices, scores, pitch and play time come from JSON side-data
 * messages (SEI) pushed in the stream. Both paths feed the shared recScore/mScore/recordScoreInfo
 * state into the result dialog, which appears once the song (or, in chorus, both halves) has
 * ended. Timer ticks, accompaniment-finish callbacks and down-mic messages decide when the song
 * counts as really ended, when the encoder stops and when everything is torn down.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.BounceInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.songstudio.SongStudio;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.RecordScoreInfo;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.fullshow.NormalLiveRoomFragment;
import cn.symetix.gallavia.room.message.GiftMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.test.room_hechang.ChorusCloseMessage;
import cn.symetix.gallavia.room.test.room_hechang.HCColorPartObject;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.NetworkUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.Sentence;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.SongStudioInterface;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.json.JSONObject;

public class NormalRoomScoeView extends RoomScoreView implements TimerListener {
    private final static String TAG = "NormalRoomScoeView";

    private View mContenView;
    private ScoreTextureView mScoreView;

    private RelativeLayout score_layout;
    private TextView tv_score;
    private TextView tv_achievement;
    private AnimatorHelper achievementTextAnimHelper;

    protected RecordResultViewDialog recordResultDialog;

    private GiftSlotAnimView mGiftSlotAnimView;

    /**
     * Bottom margin given to the gift slot animation view while the score layout is visible; it
     * drops to 0 when the layout is hidden.
     */
    private int dp8 = UIUtil.getInstance().dp2px(8);
    /**
     * Only stored and returned here; nothing in this class reads it.
     */
    private int delayDownMicTime = 0;

    public NormalRoomScoeView(Context context) {
        super(context);
    }

    public NormalRoomScoeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NormalRoomScoeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context) {
        // Runs after the parent's setup and adds a full-width view one pixel high. The inflated
        // score content is later inserted at index 0, in front of this view in child order.
        super.initView(context);
        View tempView = new View(context);
        ViewGroup.LayoutParams scoreLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
        this.addView(tempView, scoreLayoutParams);
    }

    public void setRecordResultVw(RecordResultViewDialog dialog) {
        recordResultDialog = dialog;
    }

    public void setGiftSlotAnimView(GiftSlotAnimView slotAnimView) {
        mGiftSlotAnimView = slotAnimView;
    }

    /**
     * Last song delivered by the pitch request; onSongAchievement reads it later to tell invite
     * songs apart.
     */
    private Song song = null;
    @Override
    public void onReqSongPitchSucc(Object obj) {
        ULog.out(TAG, "onReqPitchSucc song=" + obj);
        // Any result that is not a Song is ignored, leaving every earlier state untouched.
        if (!(obj instanceof Song)) {
            return;
        }
        song = (Song) obj;

        // The grade is kept only when the song's isHeSheng flag is set.
        if (!song.isHeSheng) {
            song.grade = null;
        }

        String audioPath = null;
        // Only the singing device gets a new score record, tagged onto the studio so the record
        // travels with it. audioPath stays null unless the studio is the concrete SongStudio.
        if (mIPuller.isSingClient()) {
            recordScoreInfo = new RecordScoreInfo();
            recordScoreInfo.setIosM(song.bzid + System.currentTimeMillis());

            SongStudioInterface mSongStudioInterface = mIPuller.getSongStudio();
            if (mSongStudioInterface instanceof SongStudio) {
                SongStudio mSongStudio = (SongStudio) mSongStudioInterface;
                mSongStudio.setTag(R.id.key_record_score, recordScoreInfo);
                audioPath = mSongStudio.getmSaveLocalPath();
            }
        }
        // Per-song flags are reset here, so the down-mic handling and the first-SEI reset can both
        // happen again for this song.
        hasPocessDowmMic = false;
        mFirstRecSei = false;
        isAuidoSingClient = mIPuller.isRecordAudio();
        ULog.d(TAG, "isAuidoSingClient=" + isAuidoSingClient);
        // The dialog is initialised before the pitch check, so it holds the song data even when no
        // score view will be built.
        recordResultDialog.initData(song, mIPuller.getSongerUser(), isAuidoSingClient, mIPuller.isHcMode(), audioPath);

        // 音高数据为空时不继续
        if (TextUtils.isEmpty(song.pitchContent)) {
            ULog.d(TAG, "*********************song.pitchContent is null***********************");
            return;
        }

        // The singer always gets the score view. Showing the layout is posted, so it runs on a
        // later UI loop pass after createAndShowScoreView returns. Audience devices build the view
        // only when the puller allows it.
        if (mIPuller.isSingClient()) {
            createAndShowScoreView(song);
            post(new Runnable() {
                @Override
                public void run() {
                    tryShowThisLayout();
                }
            });
            mIPuller.onScoreViewHasCreate();
        } else if (mIPuller.canShowAudienceClientScoreView()) {
            createAndShowScoreView(song);
        }
    }

    /**
     * Final per-side chorus scores and end flags. A side's value is captured only from the SEI
     * message that marks that side as finished.
     */
    private int leftScore = 0;
    private int rightScore = 0;
    private boolean leftIsEnd = false;
    private boolean rightIsEnd = false;
    /**
     * Set by the first qualifying SEI message of a song and cleared again in onReqSongPitchSucc.
     */
    private boolean mFirstRecSei;

    public void onRecSeiMessage(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }

        try {
            JSONObject object = new JSONObject(msg);

            // A missing "mo" gives an empty string, so Long.valueOf throws and the message is
            // dropped by the catch at the bottom.
            String moStr = object.optString("mo");

            boolean isAudience = mIPuller.isAudienceClient();

            // Only messages with bit 4 set in "mo" carry score data. For example, "5" gives 5 & 4
            // = 4 and is processed, while "2" gives 0 and is skipped.
            if ((Long.valueOf(moStr) & 4) == 4) {
                long lt = object.optLong("lt", 0);
                // Pitch and time are taken only from a message newer than the last one accepted.
                // This keeps recSsoTime from moving backwards when messages arrive out of order.
                if (recSsoTime == 0 || recSsoTime < lt) {
                    recPitch = object.optInt("p", 0);
                    recSsoTime = lt;
                }

                String le = object.optString("le", "0");
                boolean recIsEnd = RecordScoreInfo.recIsEnd(le);
                String uid = object.optString("uid", "");

                int s = object.optInt("s", 0);
                recGrade = object.optString("g", "");
                isRT = object.optBoolean("rt", false);

                // The remote score only ever rises. diffScore keeps the last increase for the
                // score view's onWillShowScore callback. For example, recScore 120 and s 150 give
                // diffScore 30 and recScore 150, while an s of 150 or less changes neither value.
                if (s > recScore) {
                    diffScore = (s - recScore);

                    recScore = s;
                    if (tv_score != null && isAudience) {
                        tv_score.setText((int) recScore + "分");
                    }
                }

                // The first scoring message of a song clears the chorus tallies. On an audience
                // device it also reveals the layout and reports the view as created.
                if (!mFirstRecSei) {
                    leftScore = 0;
                    rightScore = 0;
                    leftIsEnd = false;
                    rightIsEnd = false;

                    mFirstRecSei = true;
                    if (mIPuller.isAudienceClient()) {
                        tryShowThisLayout();
                        mIPuller.onScoreViewHasCreate();
                    }
                }

                // Audience score views are attached with drawing off, so drawing begins only once
                // real SEI data exists.
                if (mScoreView != null) {
                    mScoreView.setCanDrawAble(true);
                }

                boolean isHC = RoomHCInfo.get().isHC();
                if (isHC) {
                    // recScore is credited to whichever chorus side's uid sent the message, and
                    // only when that message marks the side's end.
                    if (RoomHCInfo.get().user_left != null && TextUtils.equals(RoomHCInfo.get().user_left.mUid, uid)) {
                        if (recIsEnd) {
                            leftScore = recScore;
                            leftIsEnd = recIsEnd;
                        }
                    }
                    if (RoomHCInfo.get().user_right != null && TextUtils.equals(RoomHCInfo.get().user_right.mUid, uid)) {
                        if (recIsEnd) {
                            rightScore = recScore;
                            rightIsEnd = recIsEnd;
                        }
                    }
                    // A listener who sings neither side sees the sum of both captured finals. A
                    // side singer sees the partner's latest remote score plus their own recorded
                    // score.
                    if (!RoomHCInfo.get().isLeft() && !RoomHCInfo.get().isRight()) {
                        recordResultDialog.changeScore(leftScore + rightScore);
                    } else {
                        recordResultDialog.changeScore(recScore + recordScoreInfo.getScore());
                    }
                } else {
                    recordResultDialog.changeScore(recScore);
                }

                if (isHC) {
                    if (!RoomHCInfo.get().isLeft() && !RoomHCInfo.get().isRight()) {
                        // Chorus grades are recomputed from the combined score against
                        // mTotalScore, whereas a solo song uses the grade string "g" sent in the
                        // message.
                        recordResultDialog.changeGrade(GLScoreView.calcAchievementByScore(mTotalScore, leftScore + rightScore).name());
                    } else {
                        ScoreTextureView.ScoreListener.Achievement achievement = ScoreTextureView.calcAchievementByScore(mTotalScore, recScore + recordScoreInfo.getScore());
                        recordResultDialog.changeGrade(achievement != ScoreTextureView.ScoreListener.Achievement.NULL ? achievement.name() : "");
                    }
                } else {
                    recordResultDialog.changeGrade(recGrade);
                }

                if (mIPuller.isAudienceClient()) {
                    if (isHC) {
                        // An audience device opens the result once every chorus side present has
                        // finished. Outside chorus it opens the result as soon as "le" marks the
                        // end.
                        if (RoomHCInfo.get().user_left != null && RoomHCInfo.get().user_right != null) {
                            if (leftIsEnd && rightIsEnd) {
                                showResultDialog();
                            }
                        } else if (RoomHCInfo.get().user_left != null) {
                            if (leftIsEnd) {
                                showResultDialog();
                            }
                        } else if (RoomHCInfo.get().user_right != null) {
                            if (rightIsEnd) {
                                showResultDialog();
                            }
                        }
                    } else {
                        if (recIsEnd) {
                            showResultDialog();
                        }
                    }
                }

                if (isHC && mIPuller.isSingClient()) {
                    if (recordScoreInfo == null)
                        return;
                    // A chorus singer waits until the partner's SEI reports the end and their own
                    // record is also marked ended, and only then shows the result.
                    if (RoomHCInfo.get().isLeft() && RoomHCInfo.get().user_right != null && rightIsEnd && recordScoreInfo.isEnd()) {
                        showResultDialog();
                    } else if (RoomHCInfo.get().isRight() && RoomHCInfo.get().user_left != null && leftIsEnd && recordScoreInfo.isEnd()) {
                        showResultDialog();
                    }
                }
            }

        } catch (Exception e) {
            // Parsing or number errors in any message are logged and otherwise ignored.
            ULog.d(TAG, "e:" + e.getMessage());
        }
    }

    /**
     * 歌曲结束关闭编码
     */
    public void stopEncoder() {
        ULog.d(TAG, "real stop Encoder.....mIPuller.isRecordAudio()=" + mIPuller.isRecordAudio());

        // Acts only when the device was recording audio at the time pitch data arrived;
        // processDownMic clears that flag.
        if (!isAuidoSingClient) {
            return;
        }

        SongStudioInterface mSongStudioInterface = mIPuller.getSongStudio();
        if (mSongStudioInterface instanceof SongStudio) {
            ULog.d(TAG, "real stop Encoder...........");
            SongStudio mSongStudio = (SongStudio) mSongStudioInterface;
            mSongStudio.stopEncoder();

            // The dialog remembers the stop, so onRecordObjectWillBeDeled does not stop the
            // encoder a second time.
            recordResultDialog.setHasStopEncoder(true);
        }
    }

    @Override
    public void renderFinish() {
        super.renderFinish();
        ULog.d(TAG, "renderFinish......");
        // Marks the singer's record as ended, which stops onAddScore, onSentenceAchievement and
        // onSongAchievement from changing it afterwards.
        if (mIPuller.isSingClient()) {
            if (recordScoreInfo != null) {
                recordScoreInfo.setEnd(true);
            }
            // In a chorus that has a right-side singer, the result is left to onRecSeiMessage,
            // which waits for both halves.
            if (!RoomHCInfo.get().isHC() || RoomHCInfo.get().user_right == null) {
                showResultDialog();
            }
        }
        setSelfVisibility(View.GONE);
    }

    /**
     * Whether the user wants the score layout shown. It is loaded from the "show_close_room_note"
     * preference (default true) and changed by onNoteState.
     */
    private boolean isNoteValue;

    /**
     * Snapshot of isRecordAudio taken when pitch data arrived. stopEncoder, onDestory and
     * processDownMic read it, and processDownMic clears it.
     */
    private boolean isAuidoSingClient;

    /**
     * Maximum attainable score, taken from the score view after its data is attached; the chorus
     * grade calculations use it as the scale.
     */
    private float mTotalScore;

    /**
     * 房间歌曲结束用此接口判断，此方法并不是真实歌曲结束
     */
    @Override
    public void onSongEnd() {
        ULog.d(TAG, "song end ........");
        // Does nothing until onTimer has set songRealEnd. Together with the isSongEnd check below,
        // this makes the end handling run at most once per song.
        if (!songRealEnd) {
            return;
        }

        if (!mIPuller.isSingClient()) {
            return;
        }

        if (recordScoreInfo != null) {
            if (recordScoreInfo.isSongEnd()) {
                return;
            }
            // The encoder is stopped and both end flags are set before the UI work is posted, so
            // score callbacks that arrive in between are already ignored.
            stopEncoder();
            recordScoreInfo.setEnd(true);
            recordScoreInfo.setSongEnd(true);
            post(new Runnable() {
                @Override
                public void run() {
                    // If the dialog is already open, only the save task starts, and only for audio
                    // recordings. Otherwise the dialog opens, following the same chorus rule as
                    // renderFinish.
                    if (!recordResultDialog.isShowing()) {
                        if (!RoomHCInfo.get().isHC() || RoomHCInfo.get().user_right == null) {
                            showResultDialog();
                        }
                    } else {
                        if (mIPuller.isRecordAudio()) {
                            recordResultDialog.starSaveTask();
                        }
                    }
                    setSelfVisibility(View.GONE);
                }
            });

            songRealEnd = false;
        }
    }

    public void onPlayClientBanZhouFinish() {
        ULog.d("time", "onPlayClientBanZhouFinish......");
        // In chorus, the view stays up when playback accompaniment finishes.
        if (!RoomHCInfo.get().isHC()) {
            setSelfVisibility(View.GONE);
        }
    }

    public void onRecordClientBanZhouFinish() {
        ULog.d("time", "onRecordClientBanZhouFinish");
        // Only the right-side chorus singer, checked against the logged-in account uid, treats the
        // end of their accompaniment as the song ending. The guards in onSongEnd still apply.
        if (RoomHCInfo.get().isHC() && RoomHCInfo.get().user_right != null && TextUtils.equals(Session.getCurrentAccount().uid, RoomHCInfo.get().user_right.mUid)) {
            onSongEnd();
        }
    }

    @Override
    public void onAddScore(float score, float total) {
        super.onAddScore(score, total);
        if (!mIPuller.isSingClient()) {
            return;
        }

        // The running score is stored only while a record exists and has not ended; it is shown
        // later, at sentence boundaries.
        if (recordScoreInfo != null) {
            if (recordScoreInfo.isEnd()) {
                return;
            }

            this.mScore = score;
        }
    }

    @Override
    public void onScoreGG(float gg, String songSentenceInfoJson) {
        super.onScoreGG(gg, songSentenceInfoJson);
        if (!mIPuller.isSingClient()) {
            return;
        }

        // Sentence-level score JSON goes to the dialog only on the singing device.
        recordResultDialog.changeSentenceScore(songSentenceInfoJson);
    }

    @Override
    public void onSentenceAchievement(ScoreTextureView.ScoreListener.SentenceAchievement sentenceAchievement, int index, float score) {
        if (tv_score == null) {
            return;
        }
        if (!mIPuller.isSingClient()) {
            return;
        }

        if (recordScoreInfo != null) {
            if (recordScoreInfo.isEnd()) {
                return;
            }
            // Display and record take the whole-number part of mScore. If a right-side chorus user
            // exists, the dialog total adds the partner's remote score. For example, mScore 85.7
            // and recScore 90 give "85分" on screen and 175 in the dialog.
            tv_score.setText((int) mScore + "分");
            recordScoreInfo.setScore((int) mScore);

            int tmpScore = 0;
            if (RoomHCInfo.get().user_right != null) {
                tmpScore = recScore;
            }
            recordResultDialog.changeScore((int) mScore + tmpScore);
        }
    }

    @Override
    public void onSongAchievement(ScoreTextureView.ScoreListener.Achievement achievement) {
        super.onSongAchievement(achievement);
        if (!mIPuller.isSingClient()) {
            return;
        }

        if (recordScoreInfo != null) {
            if (recordScoreInfo.isEnd()) {
                return;
            }

            // Invite songs outside chorus record and display an empty grade. In chorus, the shown
            // grade comes from recScore plus mScore, while the record still stores the local
            // achievement.
            boolean isShareSong = song != null && song.is_invite && !RoomHCInfo.get().isHC() ? true : false;
            recordScoreInfo.setGrade(isShareSong ? "" : achievement.name());
            String grade = isShareSong ? ""
                    : RoomHCInfo.get().isHC() ? GLScoreView.calcAchievementByScore(mTotalScore, recScore + (int) mScore).name() : achievement.name();
            recordResultDialog.changeGrade(grade);
        }
    }

    @Override
    protected void showChievementText(ScoreTextureView.ScoreListener.Achievement achievement) {
        final ScoreTextureView.ScoreListener.Achievement str = achievement;
        // Pops the achievement text in with a bounce from zero scale and alpha. The
        // AnimatorHelper's end task, set up in generContentView, then shrinks it back to zero.
        runIfContentViewExists(new Runnable() {
            @Override
            public void run() {
                tv_achievement.setText("达到了" + str.name());
                achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
                achievementTextAnimHelper.updateProp(
                        new AnimatorHelper.PropHolder("scaleX", 0f, 1f), new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
                        new AnimatorHelper.PropHolder("alpha", 0f, 1f));
            }
        });
    }

    protected void createAndShowScoreView(final Song song) {
        // Any earlier score view is destroyed and its content removed first, so repeated pitch
        // results never stack two views.
        if (mContenView != null) {
            mScoreView.onDestroy();
            removeView(mContenView);
        }
        if (TextUtils.isEmpty(song.pitchContent)) {
            return;
        }

        // The note preference is read each time a view is built, so it resets whatever onNoteState
        // set earlier.
        isNoteValue = PreferencesUtils.loadPrefBooleanWriteable(getContext(), "show_close_room_note", true);

        mContenView = generContentView();

        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(final ObservableEmitter<String> emitter) throws Exception {
                // First stage: yields the chorus colour file path, or "" when there is none. For
                // an invited chorus song, the song is requested again by bzid to obtain enhcpath,
                // and a failed request yields "".
                if (RoomHCInfo.get().isHC()) {
                    if (song.isInvite()) {
                        final Song tmpSong = new Song();
                        tmpSong.bzid = song.bzid;
                        tmpSong.refresh();
                        tmpSong.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFailed(RequestObj obj) {
                                emitter.onNext("");
                            }

                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                emitter.onNext(tmpSong.enhcpath);
                            }
                        });
                    } else {
                        emitter.onNext(song.enhcpath);
                    }
                } else {
                    emitter.onNext("");
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(Schedulers.io()).flatMap(new Function<String, Observable<Boolean>>() {
            @Override
            public Observable<Boolean> apply(final String url) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Boolean>() {
                    @Override
                    public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                        // Second stage, on an io thread: downloads and decodes the colour data,
                        // then assigns each lyric sentence a side. The result is true only when
                        // colouring was applied. Outside chorus the result is just the song's
                        // is_invite flag.
                        if (RoomHCInfo.get().isHC()) {
                            boolean hasHcColor = false;
                            Lyric lyric = LyricManager.getInstance().getCurrentLyric();
                            // Without a path, a current lyric or its sentence list, no colouring
                            // happens and false is emitted.
                            if (!TextUtils.isEmpty(url) && lyric != null && lyric.getSentences() != null) {
                                String enhcpath = url;
                                ByteArrayOutputStream out = null;
                                String hcColorStr = "";
                                try {
                                    out = NetworkUtils.simpleGetURL(enhcpath);
                                } catch (Exception e) {
                                    // If the download throws, the song is attached without
                                    // chorus colours.
                                    emitter.onNext(false);
                                    return;
                                }
                                hcColorStr = ACDec.decodeLyric(out.toByteArray());
                                if (!TextUtils.isEmpty(hcColorStr)) {
                                    HCColorPartObject mHcColorObject = new HCColorPartObject();
                                    mHcColorObject.parseHCColor(hcColorStr);
                                    List<Sentence> sentences = lyric.getSentences();
                                    int size = sentences.size();
                                    int partsize = mHcColorObject.size();
                                    // Sentences matched by a part go RIGHT when the part is the
                                    // local singer's or Z, and LEFT otherwise. Sentences past the
                                    // end of the part list go RIGHT, so 5 sentences with 3 parts
                                    // leave sentences 3 and 4 on the right.
                                    for (int i = 0; i < size; i++) {
                                        Sentence sentence = sentences.get(i);
                                        if (i < partsize) {
                                            RoomHCInfo.HCPart part = RoomHCInfo.HCPart.from(mHcColorObject.getPart(i));
                                            sentence.setPosition(part == RoomHCInfo.get().mypart() || part == RoomHCInfo.HCPart.Z ? Sentence.Position.RIGHT : Sentence.Position.LEFT);
                                        } else {
                                            sentence.setPosition(Sentence.Position.RIGHT);
                                        }
                                    }
                                    hasHcColor = true;
                                }
                            }

                            emitter.onNext(hasHcColor);
                        } else {
                            boolean hasHcColor = song.is_invite;
                            emitter.onNext(hasHcColor);
                        }
                    }
                });
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {

            @Override
            public void accept(Boolean hasHcColor) throws Exception {
                // setIPuller(null) in onDestory marks the view as destroyed, so a result arriving
                // afterwards is dropped.
                if (mIPuller == null) {
                    return;
                }

                boolean isAudience = mIPuller.isAudienceClient();

                mScoreView.setFetcher(NormalRoomScoeView.this);
                mScoreView.addScoreListener(NormalRoomScoeView.this);
                // Pitch data is parsed relative to the first lyric sentence's start time. Stored
                // sentence scores are passed only outside chorus.
                mScoreView.attachData(
                        ScoreTextureView.parse(song.pitchContent, ((Sentence) LyricManager.getInstance().getCurrentLyric().getSentences().get(0)).getTimeStart()),
                        LyricManager.getInstance().getCurrentLyric(), hasHcColor, RoomHCInfo.get().isHC() ? "" : song.sentenceScore);
                mScoreView.setCanDrawAble(!isAudience);
                mScoreView.show();

                // An audience view stays invisible until an SEI time has been received, after
                // which the interpolated clock in realAcquirePlayTime has a base to start from.
                mScoreView.setVisibility(isAudience && recSsoTime == 0 ? View.INVISIBLE : View.VISIBLE);
                mTotalScore = mScoreView.getTotalScore();
            }
        });

    }

    private void showResultDialog() {
        ULog.out(TAG, "showResultDialog...");
        if (recordResultDialog.isShowing()) {
            return;
        }

        // In a game room, a gift message carrying a positive game level suppresses the normal
        // result; showGameRoomResultDialog opens it instead.
        if (mIPuller.isGameRoom() && gameGift != null && gameGift.mGameScore != null && gameGift.mGameScore.mLevel > 0) {
            return;
        }

        Runnable resultXialaTask = new Runnable() {

            @Override
            public void run() {
                if(mIPuller==null){
                    return;
                }
                recordResultDialog.show(mIPuller.isRecordAudio(), mIPuller.isSingClient());
            }
        };

        // Both delays are 0, so the dialog opens on a later UI loop pass. The puller check inside
        // covers a destroy that happens in between.
        postDelayed(resultXialaTask, mIPuller.isSingClient() ? 0 : 0);
    }

    public void showGameRoomResultDialog() {
        // Opens the dialog without the showing check and game-level check that showResultDialog
        // applies.
        postDelayed(new Runnable() {

            @Override
            public void run() {
                recordResultDialog.show(mIPuller.isRecordAudio(), mIPuller.isSingClient());
            }
        }, 0);
    }

    /**
     * External veto: while false, tryShowThisLayout always hides the layout, whatever the note
     * preference says.
     */
    private boolean jxStateCanShowLayout = true;

    public void setJxStateCanShowLayout(boolean jxStateCanShowLayout) {
        this.jxStateCanShowLayout = jxStateCanShowLayout;
    }

    public void setScoLytVisibility(final int visibility) {
        if (score_layout == null) {
            return;
        }
        // Does nothing until the layout is inflated or when it already has the requested
        // visibility. mGiftSlotAnimView must be set before a change, since its layout params are
        // edited.
        if (score_layout.getVisibility() != visibility) {
            runIfContentViewExists(new Runnable() {
                @Override
                public void run() {
                    setSelfVisibility(visibility);
                    // 本控件不显示时，礼物动画视图的底部边距置为0
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mGiftSlotAnimView.getLayoutParams();
                    if (visibility == View.VISIBLE) {
                        layoutParams.bottomMargin = dp8;
                    } else {
                        layoutParams.bottomMargin = 0;
                    }
                    mGiftSlotAnimView.setLayoutParams(layoutParams);
                }
            });
        }
    }

    public void onNoteState(boolean isShow) {
        isNoteValue = isShow;
        tryShowThisLayout();
    }

    /**
     * Visible only when both the external veto allows it and the note preference is on.
     */
    public void tryShowThisLayout() {
        if (!jxStateCanShowLayout) {
            setScoLytVisibility(View.GONE);
        } else {
            setScoLytVisibility(isNoteValue ? View.VISIBLE : View.GONE);
        }
    }

    public void jxAudienceClientTryShowThisLayout() {
        // An audience layout is shown only when allowed, when the note preference is on, and after
        // the first scoring SEI of the song.
        if (mIPuller.canShowAudienceClientScoreView()) {
            if (!isNoteValue) {
                return;
            }
            if (!mFirstRecSei) {
                return;
            }
            setScoLytVisibility(View.VISIBLE);
        }
    }

    public void jxAudienceClientGoneThisLayout() {
        setScoLytVisibility(View.GONE);
    }

    @Override
    public void onDestory() {
        super.onDestory();
        ULog.d(TAG, "ondDestpory.....");
        // An audio recording whose result is open starts saving before the view goes away.
        if (isAuidoSingClient) {
            if (recordResultDialog.isShowing()) {
                recordResultDialog.starSaveTask();
            }
        }

        runIfContentViewExists(new Runnable() {
            @Override
            public void run() {
                mScoreView.onDestroy();
            }
        });
        // Clearing the puller makes the pending Rx consumer and the posted dialog task return
        // early. acquireVoiceScale and realAcquirePlayTime fall back to remote values.
        setIPuller(null);

        LyricController.getInstance().removeRenderListener(this);
    }

    public int getDelayDownMicTime() {
        return delayDownMicTime;
    }

    public void setDelayDownMicTime(int delayDownMicTime) {
        this.delayDownMicTime = delayDownMicTime;
    }

    /**
     * Unlike setScoLytVisibility, this skips the equality check and leaves the gift slot margin
     * unchanged.
     */
    public void setSelfVisibility(final int visibility) {
        runIfContentViewExists(new Runnable() {
            @Override
            public void run() {
                score_layout.setVisibility(visibility);
                mScoreView.setVisibility(visibility);
            }
        });
    }

    /**
     * gameGift is the last gift message seen, read by showResultDialog and cleared on down-mic.
     * songRealEnd and banzhouFinish are set from timer ticks.
     */
    private GiftMessage gameGift;
    private boolean songRealEnd = false;
    private boolean banzhouFinish = false;

    public void onGiftMessage(GiftMessage giftMessage) {
        gameGift = giftMessage;
    }

    public void onCloseMicServerMsg(LiveMessage message) {
    }

    /**
     * Stops the encoder at most once before the recording object is deleted, using the dialog's
     * stop flag.
     */
    public void onRecordObjectWillBeDeled() {
        if (isAuidoSingClient) {
            if (recordResultDialog.isHasStopEncoder()) {
                return;
            }

            stopEncoder();
        }
    }

    /**
     * Set when a chorus close message has done the down-mic work, so a later mic change naming a
     * down user does not repeat it. Reset for each song.
     */
    private boolean hasPocessDowmMic = false;

    @Override
    public void onChangeMic(MicMessage message) {
        if (message.mDownUser != null && !hasPocessDowmMic) {
            ULog.d(TAG, "onChangeMic mRoomDissConnAction :" + message.mRoomDissConnAction);
            processDownMic(message.mRoomDissConnAction);
        }
    }

    public void onChorusCloseMic(ChorusCloseMessage message) {
        ULog.d(TAG, "onChorusCloseMic mRoomDissConnAction=" + message.mRoomDissConnAction);
        hasPocessDowmMic = true;
        processDownMic(message.mRoomDissConnAction);
    }

    /**
     * Clears every value taken from SEI and the local score, then lets the dialog save or react.
     * Finally it tears down the score view.
     */
    private void processDownMic(MicMessage.CannelMicAction action) {
        ULog.d(TAG, "processDownMic:isAuidoSingClient=" + isAuidoSingClient + " recordResultDialog.isHasStopEncoder()=" + recordResultDialog.isHasStopEncoder());
        recSsoTime = 0;
        recPitch = 0;
        recGrade = "";
        recScore = 0;
        mScore = 0;
        gameGift = null;
        if (isAuidoSingClient) {
            if (recordResultDialog.isShowing()) {
                recordResultDialog.starSaveTask();
                recordResultDialog.onDownMicEvent();
            } else {
                // Only when no result dialog is open, the action is OnLine and askShiChang() is
                // false, message 1003 is sent to the live room fragment. The askShiChang flag is
                // cleared afterwards in every audio case.
                if (action == MicMessage.CannelMicAction.OnLine && !FullShowLiveRoomFragment.askShiChang()) {
                    Message msg = Message.obtain();
                    msg.what = 1003;
                    NormalLiveRoomFragment.sendMessage(msg);
                }
            }
            FullShowLiveRoomFragment.askShiChang(false);
        } else {
            recordResultDialog.onDownMicEvent();
        }
        // Both recording flags are reset so the next song starts with the encoder not yet stopped.
        recordResultDialog.setHasStopEncoder(false);
        isAuidoSingClient = false;
        runIfContentViewExists(new Runnable() {
            @Override
            public void run() {
                mScoreView.onDestroy();
                removeView(mContenView);
            }
        });
    }

    public ScoreTextureView getmScoreView() {
        return mScoreView;
    }

    @Override
    public View generContentView() {
        View stubView = LayoutInflater.from(mContext).inflate(R.layout.layout_room_score_view, null);
        score_layout = stubView.findViewById(R.id.score_layout);
        mScoreView = stubView.findViewById(R.id.scoreview);
        tv_score = stubView.findViewById(R.id.tv_score);
        tv_achievement = stubView.findViewById(R.id.tv_achievement);
        // onWillShowScore hands the score view the last remote score increase. A failed surface
        // texture hides the whole overlay.
        mScoreView.setCallBack(new ScoreTextureView.ICallBack() {
            @Override
            public int onWillShowScore() {
                return NormalRoomScoeView.this.diffScore;
            }

            @Override
            public boolean isAudienceClient() {
                return mIPuller.isAudienceClient();
            }

            @Override
            public void surfaceTextureCreateFail() {
                setSelfVisibility(View.GONE);
            }
        });

        // The end task of the achievement animation shrinks the text from its current scale and
        // alpha down to zero, undoing the pop-in from showChievementText.
        achievementTextAnimHelper = new AnimatorHelper(tv_achievement, 500, 2000, new Runnable() {
            @Override
            public void run() {
                achievementTextAnimHelper.setInterpolator(new AccelerateDecelerateInterpolator());
                achievementTextAnimHelper.updateProp(
                        new AnimatorHelper.PropHolder("scaleX", tv_achievement.getScaleX(), 0f),
                        new AnimatorHelper.PropHolder("scaleY", tv_achievement.getScaleY(), 0f),
                        new AnimatorHelper.PropHolder("alpha", tv_achievement.getAlpha(), 0f));
            }
        });
        // Each newly inflated view starts from a zero local score.
        mScore = 0;
        tv_score.setText("0分");
        int index = 0;
        // Index 0 puts the content first in child order, ahead of the placeholder added in
        // initView.
        addView(stubView, index);

        return stubView;
    }

    public void runIfContentViewExists(Runnable task) {
        // Views bound in generContentView exist only after it has run, so UI tasks that touch them
        // go through this guard.
        if (mContenView == null) {
            return;
        }
        task.run();
    }

    @Override
    protected long realAcquirePlayTime() {
        // The local singer, outside chorus or on the left side, reads playback time from the
        // studio; any exception yields 0. The score thread may still ask once the view is destroyed
        // (puller null).
        cn.symetix.gallavia.interfaces.IRoomScoreviewLayout puller = mIPuller;
        if (puller != null && puller.isSingClient() && (!RoomHCInfo.get().isHC() || RoomHCInfo.get().isLeft())) {
            long time = 0;
            try {
                SongStudioInterface mStudio = puller.getSongStudio();
                if (mStudio != null) {
                    time = mStudio.getCurrentPlaybackTime();
                }
            } catch (Exception e) {
            }
            return time;
        }

        // On other devices the clock is the newest SEI time, moved forward by wall-clock time
        // between calls but never past recSsoTime. For example, with lastAcquireTime 10000, 40 ms
        // elapsed and recSsoTime 10100, it returns 10040. With recSsoTime 10020 it snaps to 10020.
        // The first call (lastAcquireTime 0) returns recSsoTime.
        long tmpTime = System.currentTimeMillis();
        long value = tmpTime - lastTime;
        long tmpAcs = lastAcquireTime + value;
        if (lastAcquireTime != 0 && recSsoTime >= tmpAcs) {
            lastAcquireTime = tmpAcs;
        } else {
            lastAcquireTime = recSsoTime;
        }
        lastTime = tmpTime;
        return lastAcquireTime;
    }

    @Override
    public int acquireVoiceScale() {
        cn.symetix.gallavia.interfaces.IRoomScoreviewLayout puller = mIPuller;
        // Live pitch is read from the studio under the same singer rule as the play time,
        // truncated to int, or 0 if the studio is not a SongStudio. Everyone else gets the last
        // pitch from SEI.
        if (puller != null && puller.isSingClient() && (!RoomHCInfo.get().isHC() || RoomHCInfo.get().isLeft())) {
            SongStudioInterface obj = puller.getSongStudio();
            if (obj instanceof SongStudio) {
                return (int) ((SongStudio) obj).getCurrentPitch();
            } else {
                return 0;
            }
        }

        return recPitch;
    }

    public void onPause() {
        // Either call does nothing before a score view has been inflated.
        if (mScoreView != null) {
            mScoreView.pause();
        }
    }

    public void onResume() {
        if (mScoreView != null) {
            mScoreView.play();
        }
    }

    @Override
    public void onTimer(long time, String msg) {
        // The finish handlers fire when a tick of 0 comes right after a tick between 0 and 5000.
        // Because that 0 tick clears banzhouFinish, they fire once per run-down.
        if (banzhouFinish && time == 0) {
            onRecordClientBanZhouFinish();
            mIPuller.onChourseBanZhouFinish();
        }
        // Any value under 5000, including 0, allows onSongEnd to act. For example, a tick of 3000
        // sets both flags, and a following tick of 0 leaves songRealEnd true and banzhouFinish
        // false.
        songRealEnd = time < 5000;
        banzhouFinish = time > 0 && time < 5000;
    }

    @Override
    public void destryTimer() {
    }
}
