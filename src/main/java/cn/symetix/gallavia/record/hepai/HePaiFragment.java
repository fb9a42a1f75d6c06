/*
 * Runs a duet recording screen that records the camera beside, or inside, a played-back source
 * video in one of three layouts. The layout is held in hp_type and saved as its ordinal under
 * "hp_type". The layout dialog changes hp_type and then resizes the surface and updates the icon;
 * the base class calls updateVideoSize and updateHePaiVideo to pick the output size and the mix
 * filter. The static downloadHePai fetches the source media on a worker thread before a caller's
 * runnable runs. onStop saves the player position and onGlPlayerPrepared restores it when the
 * screen was paused.
 */
package cn.symetix.gallavia.record.hepai;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilterUtil;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.updateapk.DownLoadUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.TongingPopupWindow;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

public class HePaiFragment extends RecordMusicFragment2 {
    public static final String TAG = "HePaiFragment";

    ImageView iv_1;
    View btm_container1;
    View ll_setting;
    View record_status_layout;

    /**
     * Restores the saved layout. getActivity() is called while still in the constructor, so the
     * lookup goes through whatever context that returns at that point.
     */
    public HePaiFragment(Song song) {
        super(song);
        int phint = PreferencesUtils
                .loadPrefInt(getActivity(), "hp_type", 0);
        // A stored ordinal outside the enum's range falls back to 0 (left); for example, a stored
        // 3 or -1 becomes left.
        if (phint < 0 || phint >= HePaiType.values().length) {
            phint = 0;
        }
        hp_type = HePaiType.values()[phint];
        is_hepai = true;
    }

    /**
     * Requires song.fileURL to be non-empty, because that is the download target; when it is empty
     * the method shows a toast and returns without a dialog. The source is the image URL for image
     * posts and song_url otherwise. The result is delivered on the UI thread: success runs
     * workOnUIThread, and failure deletes the target file.
     */
    public static void downloadHePai(
            Activity act, WeiBo weibo, Song song,
            Runnable workOnUIThread) {
        if (TextUtils.isEmpty(song.fileURL)) {
            ToastUtils.show(act, act.getString(R.string.download_fail));
            return;
        }
        // becomes non-empty once the user cancels the download
        List<Boolean> list = new LinkedList<>();
        RoundProgressDialog dialog = new RoundProgressDialog(act);
        dialog.setTips(KShareApplication.getInstance().getResources().getString(R.string.downloading));
        // Back and outside touches cannot dismiss the dialog, so the close button is the only way
        // to cancel, and it records that cancel in list.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setClose(true, v -> {
            list.add(true);
            dialog.dismiss();
        });
        dialog.show();
        new Thread() {
            @Override
            public void run() {
                boolean is_img = weibo.isImage();
                String src_uri = is_img ? weibo.getImageURL() : weibo.song_url;
                String dest = song.fileURL;
                File f = new File(dest);
                // A file already at the target path counts as downloaded and is not fetched again.
                boolean ok = f.exists();
                if (!ok) {
                    ok = DownLoadUtils.downloadSync(
                            src_uri, dest,
                            new ThemeResDownload.ICheckResult() {
                                @Override
                                public boolean check(Object progress) {
                                    // Returning false from check stops downloadSync once the user
                                    // has cancelled; otherwise the progress value is cast to
                                    // Integer for the dialog.
                                    if (list.size() > 0) {
                                        return false;
                                    }
                                    dialog.setProgress((Integer)progress);
                                    return true;
                                }
                            }
                    );
                }
                // For image posts the downloaded file is a picture, so the song audio is resolved
                // separately into the songs directory, using bzid as the file name.
                if (ok && is_img) {
                    String music_path = CommonUtil.getSongsDir() + "/" + song.bzid;
                    File mf = new File(music_path);
                    if (mf.exists()) {
                        song.fullpath = music_path;
                    } else {
                        try {
                            // The synchronous info request runs on a clone, and only fullpath is
                            // written back to song. The clone's baseURL then supplies the audio
                            // URL.
                            Song tmp = (Song) song.clone();
                            tmp.setSynchronous(true);
                            tmp.doAPI(APIKey.APIKey_Song_Info);
                            ok = DownLoadUtils.downloadSync(tmp.baseURL,
                                    music_path, new ThemeResDownload.ICheckResult() {
                                        @Override
                                        public boolean check(Object progress) {
                                            return list.size() == 0;
                                        }
                                    });
                            if (ok) {
                                song.fullpath = music_path;
                            }
                        } catch (Throwable ignored) {
                            mf.delete();
                            ok = false;
                        }
                    }
                }

                // A cancel that arrives after the downloads succeed still counts as failure. In
                // that case no toast is shown, because list is non-empty, but the target file is
                // still deleted.
                final boolean ok2 = ok && list.size() == 0;
                act.runOnUiThread(() -> {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                    if (ok2) {
                        if (workOnUIThread != null) {
                            workOnUIThread.run();
                        }
                    } else {
                        if (list.size() == 0) {
                            ToastUtils.show(act, act.getString(R.string.download_fail));
                        }
                        // The target file is deleted on every failure, even if it already existed
                        // before the call and only the audio step failed.
                        f.delete();
                    }
                });
            }
        }.start();
    }

    /**
     * Three minutes (180000 ms). This is the recording length for image posts and the fallback
     * total time.
     */
    static final long image_record_time = 3 * 60 * 1000;

    /**
     * Returns the path of a "hepai" folder under the app cache directory, ending with a slash so
     * callers can append a file name, and creates the folder if it is missing.
     */
    public static String getHePaiTmpFile() {
        String d = KShareApplication.getInstance()
                .getCacheDir() + "/hepai/";
        File f = new File(d);
        if (!f.exists()) {
            f.mkdirs();
        }
        return d;
    }

    /**
     * Sets the surface height from the screen width. Picture-in-picture uses width*16/9, so a 1080
     * px width gives 1920. Side by side uses width*16/18, giving 960. The early returns skip
     * setLayoutParams when the height is already right.
     */
    void setVSize() {
        ViewGroup.LayoutParams vp = record_video_surface.getLayoutParams();
        if (hp_type == HePaiType.picInPic) {
            int h = DisplayUtils.getScreenWidthPix(getActivity()) * 16 / 9;
            if (vp.height != h) {
                vp.height = h;
            } else {
                return;
            }
        } else {
            int h = DisplayUtils.getScreenWidthPix(getActivity()) * 16 / 18;
            if (vp.height != h) {
                vp.height = h;
            } else {
                return;
            }
        }
        record_video_surface.setLayoutParams(vp);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);
        setVSize();
        updateTypeImg();
        // When skip_preview is set, a tap on the start button is simulated after 500 ms. Going
        // through onClick means the click check and the permission check still run.
        if (skip_preview) {
            v.postDelayed(() -> {
                View view = btm_container1.findViewById(R.id.btn_02);
                onClick(view);
            }, 500);
        }

        return v;
    }

    void updateTypeImg() {
        if (hp_type == HePaiType.left) {
            iv_1.setImageResource(R.drawable.ic_hp_left2);
        } else if (hp_type == HePaiType.right) {
            iv_1.setImageResource(R.drawable.ic_hp_right2);
        } else {
            iv_1.setImageResource(R.drawable.ic_hp_pip2);
        }
    }

    /**
     * When the permission is already held, checkPermission returns true and recording starts at
     * once. Otherwise startBtnClick runs from the grant callback, and a denial does nothing.
     * btn_01 opens the layout picker, and every other id goes to the parent.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (R.id.btn_02 == id) {
            if (!checkClick()) {
                return;
            }
            if (checkPermission(isVideo(), new RequestPermissionUtils.PermissionListener() {
                @Override
                public void onPermissionGranted() {
                    startBtnClick();
                }

                @Override
                public void onPermissionDenied() {
                }
            })) {
                startBtnClick();
            }
        } else if (R.id.btn_01 == id) {
            if (!checkClick()) {
                return;
            }
            // Bottom sheet with no dim, so the preview stays visible while the user picks left,
            // right or picture-in-picture.
            new AbsBaseDialog(getActivity()) {

                TextView btn_01, btn_02, btn_03;

                View.OnClickListener click = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!HePaiFragment.this.checkClick()) {
                            return;
                        }
                        int id = v.getId();
                        // btn_01 means left and btn_02 means right. Picking the current layout
                        // returns before anything is saved. Leaving picture-in-picture resets
                        // hasInitVideoConfig and rebuilds the video, because the output size
                        // differs. Moving between left and right only swaps the two streams.
                        if (R.id.btn_01 == id || R.id.btn_02 == id) {
                            if (glVideoInput == null) return;
                            boolean tp = R.id.btn_01 == id;
                            if (tp && hp_type == HePaiType.left
                                    || !tp && hp_type == HePaiType.right) {
                                return;
                            }
                            if (hp_type == HePaiType.picInPic) {
                                hp_type =
                                        tp ? HePaiType.left : HePaiType.right;
                                hasInitVideoConfig = false;
                                updateIcon();
                                initVideo();
                            } else {
                                hp_type =
                                        tp ? HePaiType.left : HePaiType.right;
                                // The streams are swapped when the swap state does not match the
                                // choice. For example, picking left (tp true) while isSwap() is
                                // false calls swap(true). This matches updateHePaiVideo, where
                                // left means swapped.
                                if (glVideoInput.isSwap() == !tp) {
                                    glVideoInput.swap(tp);
                                }
                                updateIcon();
                            }
                        } else if (R.id.btn_03 == id) {
                            // Ignored when there is no video input or picture-in-picture is
                            // already active.
                            if (glVideoInput == null || hp_type == HePaiType.picInPic) return;
                            hp_type = HePaiType.picInPic;
                            hasInitVideoConfig = false;
                            updateIcon();
                            initVideo();
                        }
                        // The ordinal is saved here and read back by the constructor, so
                        // reordering HePaiType changes what existing saved values mean.
                        PreferencesUtils.savePrefInt(HePaiFragment.this.getActivity(), "hp_type", hp_type.ordinal());
                        updateTypeImg();
                        setVSize();
                    }
                };

                // The selected layout gets the drawable without the "2" suffix, and the other two
                // get the "2" variants.
                private void updateIcon() {
                    if (hp_type == HePaiType.left) {
                        btn_01.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_left), null, null);
                        btn_02.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_right2), null, null);
                        btn_03.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_pip2), null, null);
                    } else if (hp_type == HePaiType.right) {
                        btn_01.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_left2), null, null);
                        btn_02.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_right), null, null);
                        btn_03.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_pip2), null, null);

                    } else {
                        btn_01.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_left2), null, null);
                        btn_02.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_right2), null, null);
                        btn_03.setCompoundDrawablesWithIntrinsicBounds(null,
                                HePaiFragment.this.getResources().getDrawable(R.drawable.ic_hp_pip), null, null);
                    }
                }

                // Icons are refreshed on every show. The shared listener is attached only to the
                // ids found in the dialog layout.
                @Override
                public void show() {
                    super.show();

                    updateIcon();

                    int[] ids = { R.id.btn_01, R.id.btn_02, R.id.btn_03, R.id.cancel };
                    for (int id : ids) {
                        View btn = findViewById(id);
                        if (null != btn) {
                            btn.setOnClickListener(click);
                        }
                    }
                }

                // Full width, bottom gravity and dimAmount 0. The button fields are looked up
                // here, and updateIcon uses them.
                @Override
                protected void init(Window window) {
                    super.init(window);
                    WindowManager.LayoutParams params = window.getAttributes();
                    params.width = WindowManager.LayoutParams.MATCH_PARENT;
                    params.gravity = getGravity();
                    params.dimAmount = 0.0f;
                    window.setAttributes(params);

                    btn_01 = findViewById(R.id.btn_01);
                    btn_02 = findViewById(R.id.btn_02);
                    btn_03 = findViewById(R.id.btn_03);
                }

                @Override
                protected int getViewRes() {
                    return R.layout.hepai_layout_dialog;
                }

                @Override
                protected int getGravity() {
                    return Gravity.BOTTOM;
                }
            }.show();
        } else {
            super.onClick(v);
        }
    }

    /**
     * Picture-in-picture records at the "full" preset with no separate output size and clears
     * video_11. Side by side passes "full_add" as the per-stream output size and records at double
     * its height. For example, a 720x640 preset would record at 720x1280.
     */
    @Override
    protected void updateVideoSize() {
        if (ll_video_setting == null || record_video_surface == null
                || rec_dy == null) {
            return;
        }
        // Clearing the output size first ensures picture-in-picture does not keep the per-stream
        // size left over from side-by-side mode.
        rec_dy.setOutputSize(null);
        RecordBitrate.VideoInfo vi;
        if (hp_type == HePaiType.picInPic) {
            vi = RecordBitrate.get().getBitrate("full");
            video_11 = false;
            if (rec_dy.hasCamera()) {
                rec_dy.updateVideoSize(vi);
            }
        } else {
            RecordBitrate.VideoInfo full_add = RecordBitrate.get().getBitrate("full_add");
            // side-by-side output is twice as tall as a single stream
            vi = new RecordBitrate.VideoInfo(full_add.bitrate, full_add.width, full_add.height * 2);
            rec_dy.setOutputSize(full_add);
            video_11 = true;
            if (rec_dy.hasCamera()) {
                rec_dy.updateVideoSize(vi);
            }
        }
        ULog.d("lz999", "updateVideoSize: w: " + vi.width + ", h: " + vi.height);
        // Any existing face view is detached and cleaned, and then initViewChangeFace builds it
        // again after the size change.
        if (faceView != null) {
            change_face_parent.removeAllViews();
            faceView.clean();
            faceView = null;
        }
        initViewChangeFace();
    }

    /**
     * The ordinals are persisted, so the order of these constants matters.
     */
    public enum HePaiType {
        left,
        right,
        picInPic
    }
    HePaiType hp_type = HePaiType.left;

    /**
     * Picture-in-picture uses the video_13 filter and does nothing if it is null. It swaps the
     * streams after 500 ms, but only if the input still exists and the layout is still
     * picture-in-picture at that time. Side by side uses video_12 and sets swap to true for left
     * and false for right.
     */
    @Override
    protected void updateHePaiVideo() {
        if (hp_type == HePaiType.picInPic) {
            MixVideoFilter mvf = MixVideoFilterUtil.video_13;
            if (mvf == null) {
                return;
            }
            glVideoInput.changeVideoFilter(mvf.getZip().mId);
            KShareApplication.getInstance().getHandler()
                    .postDelayed(()-> {
                        if (glVideoInput == null || hp_type != HePaiType.picInPic) {
                            return;
                        }
                        glVideoInput.swap(true);
                    }, 500);

        } else {
            MixVideoFilter mvf = MixVideoFilterUtil.video_12;
            glVideoInput.changeVideoFilter(mvf.getZip().mId);
            boolean swap = hp_type == HePaiType.left;
            if (glVideoInput.isSwap() != swap) {
                glVideoInput.swap(swap);
            }
        }
    }

    /**
     * Set by the caller before the view is created so that recording starts on its own.
     */
    public boolean skip_preview = false;

    /**
     * Only when local_song_fullpath is 0 are the three bottom buttons wired to this fragment here.
     */
    @Override
    protected void songCheckOK(Song mSong2, int local_song_fullpath) {
        super.songCheckOK(mSong, local_song_fullpath);
        if (local_song_fullpath == 0) {
            btm_container1.findViewById(R.id.btn_01).setOnClickListener(this);
            btm_container1.findViewById(R.id.btn_02).setOnClickListener(this);
            btm_container1.findViewById(R.id.btn_03).setOnClickListener(this);
        }
    }

    private TongingPopupWindow tongingPopupWindow;

    /**
     * Does nothing without a preview. The bottom bar is hidden at once, and the settings and
     * status bars appear 5 s later. The popup window is created once and only gets the new song
     * studio on later calls.
     */
    @Override
    protected void initRecordingView(ViewGroup v,
                                     boolean use_preview) {
        if (!use_preview) return;
        mTimerText = (TextView) v.findViewById(R.id.record_time);
        btm_container1.setVisibility(View.GONE);
        ll_setting.postDelayed(() -> {
            ll_setting.setVisibility(View.VISIBLE);
            record_status_layout.setVisibility(View.VISIBLE);
        }, 5000);
        initSongStudio();
        if (null == tongingPopupWindow) {
            tongingPopupWindow = new TongingPopupWindow(getActivity(), mSongStudio, (View) mLyricView,
                    this, false, replace_seg == null);
            tongingPopupWindow.setmSong(mSong);
            tongingPopupWindow.setICallBack(this);
            tongingPopupWindow.updateSystemVolume(volumeChangeObserver.getCurrentVolumeFloat());
            tongingPopupWindow.updateOrigIfNeeded();
        } else {
            tongingPopupWindow.updateSongStudio(mSongStudio);
        }
        v.findViewById(R.id.record_btn_tonging).setOnClickListener(this);
        v.findViewById(R.id.record_btn_stop).setOnClickListener(this);
        v.findViewById(R.id.record_btn_rerecord).setOnClickListener(this);
        v.findViewById(R.id.record_btn_finish).setOnClickListener(this);

        timerBeginRecord(false, 5);
    }

    /**
     * A total time under one second is replaced by three minutes before the parent computes the
     * schedule. Image posts are checked on each update and handed to handleMessage once playback
     * passes image_record_time.
     */
    @Override
    protected void updateSchedule() {
        boolean is_img = orig_weibo.isImage();
        if (totalTime < 1000) {
            totalTime = image_record_time;
        }
        super.updateSchedule();
        if (is_img && mSongStudio.playedTime() > image_record_time) {
            handleMessage(3008);
        }
    }

    /**
     * Position in milliseconds where the player resumes. It is reset to 0 when the song studio
     * reports event 0 and when restore_video is off.
     */
    private int last_pos = 0;

    @Override
    protected int getPlayerStartTime() {
        return last_pos;
    }

    @Override
    protected void onSongStudioEvent(int evt) {
        ULog.d("lz999", "ss evt: " + evt);
        super.onSongStudioEvent(evt);
        if (evt == 0) {
            last_pos = 0;
        }
    }

    private boolean record_started = false;

    /**
     * The position is read before super.onStop runs. It is 0 if recording has not started, and -1
     * if there is no player or song studio. Only when restore_video is set is it kept for the next
     * prepare.
     */
    @Override
    public void onStop() {
        MediaPlayer mp = null;
        if (glVideoInput == null) {
        } else {
            mp = glVideoInput.getPlayer();
        }
        int pos = -1;
        if (mp != null && mSongStudio != null) {
            pos = !isStarted ? 0 : mp.getCurrentPosition();
        }
        ULog.d("lz999", "save pos: " + pos);
        super.onStop();
        if (restore_video) {
            last_pos = pos;
        } else {
            last_pos = 0;
        }
    }

    /**
     * This runs only when lastStatus is 4. It seeks to last_pos and pauses; a stored 0 or -1 skips
     * the seek but still pauses. On API 26 and later, SEEK_CLOSEST seeks to the exact frame rather
     * than the nearest sync frame. Other statuses leave the player running.
     */
    @Override
    protected void onGlPlayerPrepared(MediaPlayer mp) {
        if (mSongStudio == null) return;
        if (lastStatus == 4) {
            ULog.d("lz999", "pause mplayer, seek to: " + last_pos);
            if (last_pos > 0) {
                if (Build.VERSION.SDK_INT >= 26) {
                    mp.seekTo(last_pos, MediaPlayer.SEEK_CLOSEST);
                } else {
                    mp.seekTo(last_pos);
                }
            }
            mp.pause();
        } else {
            ULog.d("lz999", "restart player");
        }
    }

    /**
     * The broadcast is sent on every resume, after the parent's resume work.
     */
    @Override
    public void onResume() {
        super.onResume();
        getActivity().sendBroadcast(new Intent("ijk_videoview_pause"));
    }

    @Override
    protected int getViewRes() {
        return R.layout.activity_hepai;
    }

    /**
     * Always true, so the start button's permission check always asks for the video set.
     */
    @Override
    public boolean isVideo() {
        return true;
    }
}
