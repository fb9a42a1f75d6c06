package cn.symetix.gallavia.record;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.BounceInterpolator;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.AnimatorHelper;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import cn.symetix.gallavia.widget.GLScoreView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

public class RecordMusicFragment extends Fragment implements View.OnClickListener, LyricRender.SeekToCallback, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private ViewGroup container;
    private LyricRender mLyricView;
    private CircleBitmapHelper meDrawableHelper;
    private CircleBitmapHelper otherDrawableHelper;
    public ProgressBar pb;
    private Handler mHandler;
    private int i;

    AnimatorHelper achievementTextAnimHelper;

    public GLScoreView mScoreView;

    private RecordSongStatus mRecordSongStatus;
    public boolean isFinish;
    public long startTime;

    public View rl_hechang_cover;
    public View record_txt_audio;
    public boolean isAddVideo;

    public TextView tv_score;
    public TextView tv_achievement;

    public BaseSongStudio mSongStudio;

    public int startLine;

    public boolean isReRecord;
    public Song mReRecordSong;

    private int pitchCrypt;

    private TextView downloadButton;

    private Song mSong;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // resong is written only when it is set and read only when the key exists, so a restored
        // mReRecordSong stays null if none was saved.
        outState.putSerializable("song", mSong);
        if (mReRecordSong != null) {
            outState.putSerializable("resong", mReRecordSong);
        }
        outState.putBoolean("isReRecord", isReRecord);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mSong = (Song) savedInstanceState.getSerializable("song");
            if (savedInstanceState.containsKey("resong")) {
                mReRecordSong = (Song) savedInstanceState.getSerializable("resong");
            }
            isReRecord = savedInstanceState.getBoolean("isReRecord", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ULog.out("启动record.RecordMusicFragment");
        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 00");
        isFinish = false;
        if (VideoUtils.isUseNewFaceU()) {
            VideoUtils.setCanUseFace(true);
        } else {
            VideoUtils.setCanUseFace(false);
        }
        container = (ViewGroup) inflater.inflate(R.layout.activity_record_v3, null);
        this.container = container;
        RecordFragmentActivity.initStateBar(container.findViewById(R.id.header_layout));
        ButterKnife.bind(this, container);

        ULog.out("initScoreView0");

        initView();

        initScoreView();
        ULog.out("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!" + mSong);

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 01");

        // init back handler
        startBackHander();

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 02");

        // A re-record reuses the saved song and goes straight to the recording view. A new
        // recording clears the LAST_* values kept from earlier sessions and wires the download
        // button.
        if (isReRecord) {
            initSongStatus(mReRecordSong);
            initRecordingView(container);
        } else {
            RecordFragmentActivity.LAST_FACE_PATH = null;
            RecordFragmentActivity.LAST_MIXVIDEO_ID = null;
            RecordFragmentActivity.LAST_MIXVIDEO_FILTER = null;
            downloadButton.setOnClickListener(this);

            initSongStatus(mSong);
            initReadyUi(container);
        }

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 03");

        if (mRecordSongStatus.isVideo()) {
            // If the check returns true, video starts at once. Otherwise it starts from the grant
            // callback through mHandler, and nothing happens on denial.
            if(checkPermission(true,new RequestPermissionUtils.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            initVideo();
                        }
                    });
                }

                @Override
                public void onPermissionDenied() {

                }
            })){
                initVideo();
            }

        } else {
            initTextSwitcher();
        }

        // for debug
        ULog.d("RecordFragmentActivity", "fragment begin onCreateView 04");
        ULog.d("RecordFragmentActivity", "fragment onCreateView end");
        return container;

    }


    /**
     * A separate Song carries the request, so only sentenceScore is copied into mSong. complete
     * runs on failure, and on success only while mSong is not null.
     */
    private void initScoreDetail(final Runnable complete) {
        ULog.out("合唱initScoreDetail.start");
        final Song cloneSong = new Song();
        cloneSong.userId = mSong.userId;
        cloneSong.fcid = mSong.fcid;
        cloneSong.mListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ULog.out("合唱initScoreDetail.finish,call in" + Thread.currentThread().getName());
                if (mSong == null) {
                    return;
                }
                mSong.sentenceScore = cloneSong.sentenceScore;
                ULog.out("合唱分数详情sentenceScore:" + cloneSong.sentenceScore);
                complete.run();
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                ULog.out("合唱initScoreDetail.failed,call in" + Thread.currentThread().getName());
                complete.run();
            }
        };
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                cloneSong.downloadScore();
            }
        });
    }


    private void initScoreView() {
        // This starts from the song's own crypt; the chorus path may replace it with the cached or
        // fetched accompaniment value.
        pitchCrypt = mSong.mCrypt;
        // A previous grade is kept only when video is being added; every other entry starts
        // without a grade.
        if (!isAddVideo) {
            mSong.grade = null;
        }
        mScoreView.setFetcher(new GLScoreView.DataFetcher() {

            @Override
            public int acquirePlayTime() {

                int ret = 0;

                if (mSongStudio != null) {

                    try {
                        // A fixed 290 is subtracted from the playback time. If the studio call
                        // throws, the time reported is 0.
                        ret = (int) mSongStudio.getCurrentPlaybackTime() - 290;

                        // When recording starts from a chosen line (startLine is not -1),
                        // startTime minus OFFSET_TIME is added so the time lines up with the whole
                        // song.
                        if (startLine != -1) {
                            ret += (startTime - KShareApplication.OFFSET_TIME);
                        }

                    } catch (Exception e) {
                    }
                }
                return ret;
            }

            @Override
            public int acquireVoiceScale() {

                if (mSongStudio != null) {
                    int pitch = (int) mSongStudio.getCurrentPitch();
                    ULog.out("pitch:" + pitch);
                    return pitch;
                }
                return 0;
            }
        });

        LyricManager.getInstance().addListener(new OnLyricChangeListener() {

            @Override
            public void onLyricChangge(Lyric lyric) {
                ULog.out("initScoreView.onLyricChangge");
                if (lyric != null && mSong != null) {
                    // Chorus songs and invites first load the accompaniment's pitch info; other
                    // songs load pitch data directly.
                    if (mSong.is_hechang || mSong.is_invite) {
                        initHeChangPitch();// 合唱邀请
                    } else {
                        initPitchData();
                    }
                }
            }

        });

        mScoreView.addScoreListener(new GLScoreView.ScoreListener() {
            float score;

            @Override
            public void onAddScore(int perfectCount, float score, float perfectScore) {
                this.score = score;
            }

            @Override
            public void onScoreGG(float totalScore, String sentenceScore) {
                ULog.out("结束了分数详情:" + sentenceScore);
                // The chorus score saved in initHeChangPitch is added to the final score.
                mSong.score += mSong.heChangScore;
                mSong.sentenceScore = sentenceScore;
            }

            @Override
            public void onSongAchievement(final GLScoreView.ScoreListener.Achievement achievement) {
                ULog.out("达到了" + achievement.name());
                mSong.grade = achievement.name();
                // The score comes from the last onAddScore call, so the grade and score set here
                // stay in step.
                mSong.score = score;
                // SSS only shows the text. Grades from S upward move to one index past the grade
                // and show the text. Grades below S move to the S index without any text.
                if (achievement == GLScoreView.ScoreListener.Achievement.SSS) {
                    showChievementText(achievement);
                } else {
                    if (achievement.mIndex >= GLScoreView.ScoreListener.Achievement.S.mIndex) {
                        moveS(achievement.mIndex + 1);
                        showChievementText(achievement);
                    } else {
                        moveS(GLScoreView.ScoreListener.Achievement.S.mIndex);
                    }
                }
            }

            @Override
            public void onSentenceAchievement(int sentenceIndex, GLScoreView.ScoreListener.SentenceAchievement achievement, int singerScore,
                                              float singer, int totalSentence, float total) {
                // The total is read from the score view only once, the first time a sentence is
                // scored, and is reused afterwards.
                if (mSong.totalScore == 0) {
                    mSong.totalScore = mScoreView.getTotalScore();
                }
                mSong.score = score;
                // The bar value is the score as a percentage of the total plus 20, capped at 120;
                // a score of 40 out of 80 gives 50 + 20 = 70. The math is done in double, so a
                // zero total does not throw.
                int result = (int) (mSong.score * 1.0 / mSong.totalScore * 100 + 20);
                if (result > 120) {
                    result = 120;
                }
                pb.setProgress(result);
                tv_score.setText((int) mSong.score + "分");
            }

        });

    }


    private void showChievementText(GLScoreView.ScoreListener.Achievement achievement) {
        tv_achievement.setText("达到了" + achievement.name());

        achievementTextAnimHelper.setInterpolator(new BounceInterpolator());
        achievementTextAnimHelper.updateProp(
                new AnimatorHelper.PropHolder("scaleX", 0f, 1f),
                new AnimatorHelper.PropHolder("scaleY", 0f, 1f),
                new AnimatorHelper.PropHolder("alpha", 0f, 1f)
        );
    }


    private void initHeChangPitch() {
        ULog.out("合唱score:" + mSong.score);
        // This keeps the score reached before the chorus pitch loads; onScoreGG adds it back into
        // the final score.
        mSong.heChangScore = mSong.score;

        final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch", Context.MODE_PRIVATE);
        String str = sp.getString(mSong.uid, null);
        if (str != null) {
            // The cached value holds hasPitch, pitchPath and crypt, in that order and joined by
            // the same separator used when it is written below. Both places must keep the same
            // order.
            String[] arr = str.split("@-SPLITTER-@");
            mSong.hasPitch = Boolean.parseBoolean(arr[0]);
            mSong.pitchPath = arr[1];
            pitchCrypt = Integer.parseInt(arr[2]);
            initPitchData();
            ULog.out("合唱对应的练唱图已经下载过了!!!");
            return;
        }


        final Song song = new Song();
        song.bzid = mSong.bzid;
        song.mListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // If the activity is gone, this returns before anything is cached, so the next
                // visit requests the song info again.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                super.onRequestFinished(obj);
                ULog.out("合唱伴奏:" + obj);
                Song s = (Song) obj;
                mSong.hasPitch = s.hasPitch;
                mSong.pitchPath = s.pitchPath;
                pitchCrypt = s.mCrypt;

                // cache pitch info per song: hasPitch@-SPLITTER-@pitchPath@-SPLITTER-@crypt
                sp.edit()
                        .putString(mSong.uid, mSong.hasPitch + "@-SPLITTER-@" + mSong.pitchPath + "@-SPLITTER-@" + pitchCrypt)
                        .commit();

                initPitchData();
            }
        };
        song.doAPI(APIKey.APIKey_Song_Info);
        ULog.out("下载合唱伴奏!!!");
    }


    /**
     * For a video invite, the other singer's icon is skipped and only the user's own face is
     * loaded.
     */
    private void initSingerIconUrl() {
        ULog.out("initSingerIconUrl");
        final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon", Context.MODE_PRIVATE);
        String str = sp.getString(mSong.uid, "");
        ULog.out("otherpic:" + str);
        if (isAddVideo && mSong.is_invite) {
            initSingerIcon2();// 合唱邀请
            return;
        }
        // 有图
        if (!TextUtils.isEmpty(str)) {
            mSong.singer_pic = str;// 设置歌手头像
            initSingerIcon1();
            return;
        }
        // 没图
        initLyricData();

        Account account = new Account();
        account.uid = mSong.userId;
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                Account account = (Account) obj;
                mSong.singer_pic = account.getFace();// 设置歌手头像

                sp.edit().putString(mSong.uid, mSong.singer_pic).commit();
                sp.getString(mSong.uid, "");
                initSingerIcon1();
            }
        });
        account.refresh();

    }

    /**
     * Both success and failure post to mHandler and continue to initSingerIcon2. A failed load
     * falls back to the default icon, so the chain always reaches initLyricData.
     */
    private void initSingerIcon1() {
        ULog.out("initSingerIcon1");
        ULog.out("initSingerIcon.otherface:" + mSong.singer_pic);
        Glide.with(this).load(mSong.singer_pic).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        otherDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(R.color.lyric_hechang_blue), 50);
                        initSingerIcon2();
                    }
                });
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                super.onLoadFailed(errorDrawable);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        otherDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(R.drawable.default_my_icon_fang), getResources().getColor(R.color.lyric_hechang_blue), 50);
                        initSingerIcon2();
                    }
                });
            }
        });
    }

    private void initSingerIcon2() {
        ULog.out("initSingerIcon2");

        String head = Session.getCurrentAccount().getFace();
        ULog.out("myface:" + head);
        Glide.with(this).load(head).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                // The ring is blue for a video invite and white otherwise, the same as in the
                // failure branch.
                meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources().getColor(isAddVideo && mSong.is_invite ? R.color.lyric_hechang_blue : R.color.white), 50);
                initSingerIcon3();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(R.drawable.default_my_icon_fang), getResources().getColor(isAddVideo && mSong.is_invite ? R.color.lyric_hechang_blue : R.color.white), 50);
                initSingerIcon3();
            }
        });
    }

    private void initSingerIcon3() {
        ULog.out("initSingerIcon3");

        ULog.out("initSingerIcon3.mLyricView" + mLyricView);
        ULog.out("initSingerIcon3.meDrawableHelper" + meDrawableHelper);
        ULog.out("initSingerIcon3.otherDrawableHelper" + otherDrawableHelper);
        if (isAddVideo && mSong.is_invite) {
            ULog.out("initSingerIcon3:is videoinvite");
            ULog.out("initSingerIcon3:" + mSong);
            // In a video invite, the user's own face goes into the "other" slot.
            if (mLyricView != null && meDrawableHelper != null) {
                mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
            }
            if (mLyricView != null) {
                initLyricData();
            }
            return;
        }

        if (mLyricView != null && otherDrawableHelper != null) {
            mLyricView.attachChrusDrawableOther(otherDrawableHelper.get());
        }

        if (mLyricView != null && meDrawableHelper != null) {
            mLyricView.attachChrusDrawableMe(meDrawableHelper.get());
        }

        if (mLyricView != null) {
            initLyricData();
        }
    }


    /**
     * The chorus cover appears only once, tracked by isShowCover in the "temp" preferences. It
     * shows only for a video invite when no video is being added and it is not a re-record.
     */
    private void showCoverIfNeeded() {
        SharedPreferences sp = getActivity().getSharedPreferences("temp", Context.MODE_PRIVATE);
        boolean isShowCover = sp.getBoolean("isShowCover", false);
        if (mSong.is_invite && mSong.getMediaType() == WeiBo.MediaType.Video && !isAddVideo && !isReRecord && !isShowCover) {
            rl_hechang_cover.setVisibility(View.VISIBLE);
            record_txt_audio.setVisibility(View.INVISIBLE);
            sp.edit().putBoolean("isShowCover", true).commit();
        } else {
            rl_hechang_cover.setVisibility(View.INVISIBLE);
        }
    }
}
