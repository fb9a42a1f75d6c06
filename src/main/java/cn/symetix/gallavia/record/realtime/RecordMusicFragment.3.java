package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.BaseRecordFragment;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.widget.CircleBitmapHelper;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.lyric.LyricRender;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

public class RecordMusicFragment extends BaseRecordFragment implements View.OnClickListener,
        LyricRender.SeekToCallback,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener,
        TongingPopupWindow.ICallBack, RecordSongStatisticUtil.ICallBack {

    private LyricRender mLyricView;

    public View rl_hechang_cover;

    public View record_txt_audio;

    public boolean isReRecord;

    private int pitchCrypt;

    private CircleBitmapHelper otherDrawableHelper;
    private CircleBitmapHelper meDrawableHelper;


    private EchoGuideViewController mEchoGuideController;
    private boolean beginChangeMod;
    private ProgressLoadingDialog dialog;

    private LatencyModViewController latencyModViewController;

    private Handler mHandler;

    private int i;


    /**
     * Pitch info for a duet is cached per song uid in the "hechangpitch" preferences, so the
     * song-info request is only made when no entry exists for that uid.
     */
    private void initHeChangPitch() {
        ULog.out("合唱score:" + mSong.score);
        mSong.heChangScore = mSong.score;
        final SharedPreferences sp = getActivity().getSharedPreferences("hechangpitch",
                Context.MODE_PRIVATE);
        final String pitchstr = sp.getString(mSong.uid, null);
        if (pitchstr != null) {
            // The cached value holds three fields in a fixed order: hasPitch, pitchPath, crypt.
            // For example "true@-SPLITTER-@p@-SPLITTER-@2" gives hasPitch true, path "p" and
            // pitchCrypt 2. This order must match the writer below.
            String pitchs[] = pitchstr.split("@-SPLITTER-@");
            mSong.hasPitch = Boolean.parseBoolean(pitchs[0]);
            mSong.pitchPath = pitchs[1];
            pitchCrypt = Integer.parseInt(pitchs[2]);
            initPitchData();
            ULog.out("合唱对应的练唱图已经下载过了!!!");
            return;
        }

        Song song = new Song();
        song.bzid = mSong.bzid;
        song.mListener = new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                ULog.out("合唱伴奏:" + obj);
                // The response can arrive after the screen has closed, so it is dropped rather
                // than touching a dead activity.
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }

                if (mSong == null)
                    return;

                Song pitchSong = (Song) obj;
                mSong.hasPitch = pitchSong.hasPitch;
                mSong.pitchPath = pitchSong.pitchPath;
                pitchCrypt = pitchSong.mCrypt;
                // The fields are written in the same order the cache reader splits them. commit()
                // writes synchronously, so the entry is stored before initPitchData runs.
                sp.edit().putString(
                        mSong.uid,
                        mSong.hasPitch + "@-SPLITTER-@" + mSong.pitchPath + "@-SPLITTER-@"
                                + pitchCrypt).commit();
                initPitchData();
            }
        };

        song.doAPI(APIKey.APIKey_Song_Info);
        ULog.out("下载合唱伴奏!!!");
    }

    /**
     * Picks the face to show for the other singer. Invited video additions go straight to loading
     * the user's own face. Otherwise a face cached per song uid in "hechangicon" is used, and only
     * if none is cached is the account fetched.
     */
    private void initSingerIconUrl() {
        ULog.out("initSingerIconUrl");

        final SharedPreferences sp = getActivity().getSharedPreferences("hechangicon",
                Context.MODE_PRIVATE);

        String otherpic = sp.getString(mSong.uid, "");
        ULog.out("otherpic:" + otherpic);
        // This check comes before the cache lookup, so a cached face never applies in the
        // invited-video case.
        if(isAddVideo && mSong.is_invite){
            initSingerIcon2();
            return;
        }

        // The empty-string default means no face has been cached for this song yet.
        if (!TextUtils.isEmpty(otherpic)) {
            mSong.singer_pic = otherpic;
            initSingerIcon1();
            return;
        }

        Account account = new Account();
        account.uid = mSong.userId;
        account.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                Account account = (Account) obj;
                String otherUserPicUrl = account.getFace();
                mSong.singer_pic = otherUserPicUrl;
                sp.edit().putString(mSong.uid, otherUserPicUrl).commit();
                otherUserPicUrl = sp.getString(mSong.uid, "");
                initSingerIcon1();
            }
        });
        account.refresh();
    }

    /**
     * First step of the icon chain: other singer (1), then me (2), then attaching to the lyric
     * view (3). On a failed load the default icon is used, so the chain always reaches step 3.
     */
    private void initSingerIcon1() {
        ULog.out("initSingerIcon1");
        ULog.out("initSingerIcon.otherface:" + mSong.singer_pic);

        Glide.with(RecordMusicFragment.this).load(mSong.singer_pic)
                .into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(final Drawable resource,
                            Transition<? super Drawable> transition) {
                        // The helper is built in a Runnable posted to mHandler, not inside the
                        // Glide callback itself.
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                otherDrawableHelper = new CircleBitmapHelper(getActivity(),
                                        resource, getResources().getColor(
                                        R.color.lyric_hechang_blue), 50);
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
                                otherDrawableHelper = new CircleBitmapHelper(getActivity(),
                                        getResources().getDrawable(R.drawable.default_my_icon_fang),
                                        getResources().getColor(R.color.lyric_hechang_blue), 50);
                                initSingerIcon2();
                            }
                        });
                    }
                });

    }

    /**
     * For an invited video addition, the user's own face gets the blue ring, because step 3
     * attaches it in the "other" slot.
     */
    private void initSingerIcon2() {
        ULog.out("initSingerIcon2");

        final String myface = Session.getCurrentAccount().getFace();

        ULog.out("myface:" + myface);
        Glide.with(RecordMusicFragment.this).load(myface).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), resource, getResources()
                        .getColor((isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
                                : R.color.white), 50);

                initSingerIcon3();
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                meDrawableHelper = new CircleBitmapHelper(getActivity(), getResources().getDrawable(
                        R.drawable.default_my_icon_fang), getResources().getColor(
                        (isAddVideo && mSong.is_invite) ? R.color.lyric_hechang_blue
                                : R.color.white), 50);
                initSingerIcon3();
            }
        });

    }

    private void initSingerIcon3() {

        ULog.out("initSingerIcon3");
        ULog.out("initSingerIcon3.mLyricView" + mLyricView);
        ULog.out("initSingerIcon3.otherDrawableHelper" + otherDrawableHelper);

        // In this mode only the user's face is attached, in the "other" slot; no "me" drawable is
        // set.
        if (isAddVideo && mSong.is_invite) {
            if (mLyricView != null && meDrawableHelper != null) {
                mLyricView.attachChrusDrawableOther(meDrawableHelper.get());
            }
            // The lyric data is initialised even when a drawable failed to build, as long as the
            // view exists.
            if (mLyricView != null) {
                initLyricData();
            }
        } else {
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
    }

    /**
     * The duet cover is shown at most once, because the "isShowCover" flag in "temp" is set the
     * first time. It only appears for an invited video song that is neither an added video nor a
     * re-record.
     */
    private void showCoverIfNeeded() {
        SharedPreferences sharedPerences = getActivity().getSharedPreferences("temp",
                Context.MODE_PRIVATE);
        boolean isShowCover = sharedPerences.getBoolean("isShowCover", false);
        if (mSong.is_invite
                && mSong.getMediaType() == WeiBo.MediaType.Video
                && !isAddVideo
                && !isReRecord
                && !isShowCover) {
            rl_hechang_cover.setVisibility(View.VISIBLE);
            record_txt_audio.setVisibility(View.INVISIBLE);
            sharedPerences.edit().putBoolean("isShowCover", true).commit();
        } else {
            rl_hechang_cover.setVisibility(View.INVISIBLE);
        }
    }

    private void initEchoGuideController() {
        mEchoGuideController = new EchoGuideViewController(getActivity(), (ViewGroup) container.findViewById(R.id.echo_guide_bottom_layout));
        mEchoGuideController.setOnModeDismiss(() -> {
            ULog.d(EchoGuideViewController.TAG, "dismiss");
        }).setOnModeSelect(id -> {
            ULog.d(EchoGuideViewController.TAG, "mod selected " + id);
            changeEchoMode();
        }).setOnNoUseEchoClick(() -> {
            ULog.d(EchoGuideViewController.TAG, "no selected mod ");
            changeEchoMode();
            // On Huawei devices a hint image is shown that hides itself when tapped.
            if (SystemDevice.getInstance().isHuawei()) {
                container.findViewById(R.id.echo_self_tip_image).setVisibility(View.VISIBLE);
                container.findViewById(R.id.echo_self_tip_image).setOnClickListener(v -> {
                    v.setVisibility(View.GONE);
                });
            }
        });
    }

    /**
     * beginChangeMod blocks repeated switches while one is in progress. It stays true until
     * beginChangeMod() clears it. The same flag is shared with latency changes, so the two kinds
     * of switch exclude each other.
     */
    private void changeEchoMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            mEchoGuideController.changeEchoRadioBtn(false); //不可点击

            // Video mode stops only the local side. Audio stops the third-party echo first, then
            // the studio.
            if (mRecordSongStatus.isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }

            // The radio buttons stay disabled for 3000 ms. They are left disabled if the activity
            // has gone by then.
            mHandler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (mEchoGuideController != null) {
                    mEchoGuideController.changeEchoRadioBtn(true);
                }
            }, 3000);
        }
    }

    /**
     * Shows a loading dialog, then after 1000 ms clears the switch guard and restarts recording
     * from position 0.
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
        latencyModViewController = new LatencyModViewController(getActivity(), (ViewGroup) container.findViewById(R.id.latency_mod_bottom_layout));
        latencyModViewController.setOnModeDismiss(() -> {
            ULog.d(LatencyModViewController.TAG, "dismiss");
        }).setOnModeSelect(id -> {
            ULog.d(LatencyModViewController.TAG, "mod selected " + id);
            changeLatencyMode();
        });
    }

    /**
     * Same sequence as changeEchoMode, for the latency mode controller.
     */
    private void changeLatencyMode() {
        if (beginChangeMod) {
            return;
        }
        beginChangeMod = true;
        if (mSongStudio != null) {
            latencyModViewController.changeRadioBtn(false); //不可点击

            if (mRecordSongStatus.isVideo()) {
                mSongStudio.stopLocal(false);
            } else {
                mSongStudio.stopThirdEcho();
                mSongStudio.stop();
            }

            mHandler.postDelayed(() -> {
                if (getActivity() == null || getActivity().isFinishing()) {
                    return;
                }
                if (latencyModViewController != null) {
                    latencyModViewController.changeRadioBtn(true);
                }
            }, 3000);
        }
    }

}
