/*
 * Previews a recorded song over a pager of downloadable video themes. The user can pick a theme,
 * fill its slots with album pictures or videos, record the themed video, merge it with the song's
 * audio and share the result. Start-up loads pitch and lyric data one after the other, then
 * fetches the theme list. If that fails it falls back to a locally stored default theme or to the
 * older screen. The theme pager and the thumbnail grid stay in step through one rule: the theme
 * index is the current page modulo the theme count. Pager settling posts a theme event, and UI
 * events of type 15 drive playback, save progress and downloads. The state these paths share is
 * theme_pkgs, play_theme_info, edit_obj, is_recording and pending_config.
 */
package cn.symetix.gallavia.record;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ActivityTaskManager;
import cn.symetix.gallavia.widget.ScoreDialog;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.interfaces.IPlamformListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchData2;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.ACLocalAlbumVideoProcessor;
import cn.symetix.gallavia.record.realtime.theme.EditThemeObject;
import cn.symetix.gallavia.record.realtime.theme.GetThemesObject;
import cn.symetix.gallavia.record.realtime.theme.ThemRootView;
import cn.symetix.gallavia.record.realtime.theme.ThemeConstant;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.record.realtime.theme.ThemeResRootView;
import cn.symetix.gallavia.record.realtime.theme.ThemeResRootView2;
import cn.symetix.gallavia.record.realtime.theme.ThemeViewPager;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.utils.ThemeStatisticCenter;
import cn.symetix.gallavia.rtmpclient.Mp4Merge;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.Platform;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DialogUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.GlideEngine;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.widget.RoundProgressDialog;

import com.gallavia.douyin.utils.CommonUtils;
import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.cocos.lib.JsbBridgeWrapper;
import com.google.gson.Gson;
import com.huantansheng.easyphotos.Builder.AlbumBuilder;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ARecordAddMvTipDialog;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.object.RecordBitrate;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.BaseSongStudio;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Builds on EnjoyOwnWorksActivity, whose player, views and share fields (mLocalMediaPlayer, mSong,
 * lyricView and others not declared here) it uses throughout. Implementing ThemRootView.ICallBack
 * lets each theme page ask for the current theme and fragment type.
 */
public class LocalThemeVideoShowActivity extends EnjoyOwnWorksActivity implements ThemRootView.ICallBack {
    private String TAG = LocalThemeVideoShowActivity.class.getSimpleName();
    /**
     * Delay in milliseconds before the first settle check after any pager scroll-state change, and
     * the polling period while the pager keeps moving.
     */
    private static final long CHECK_TASK_INTERVAL = 50;
    /**
     * Created on the activity's thread, so every task posted here runs on the main thread;
     * onDestroy empties it.
     */
    protected Handler mHandler = new Handler();

    /**
     * Virtual page count used when there are at least three themes, which makes the pager look
     * endless; the real theme is always page % theme_pkgs.size().
     */
    public final static int max_theme_cnt = 1000;
    /**
     * Pager page of the last accepted play request; a second request for the same page is dropped
     * while ThemeManager already has a theme created.
     */
    private int last_page = -1;
    /**
     * Timestamps for the 1000 ms click debounce, one for the theme grid and one shared by every
     * edit grid.
     */
    private long last_theme_click = 0;
    private long theme_cfg_clicktime = 0;
    /**
     * Backs both theme adapters and is replaced as a whole in loadThemes(result). Grid position i
     * and pager page p show the same theme exactly when p % size == i.
     */
    private List<ThemeResPackage> theme_pkgs = new LinkedList<ThemeResPackage>();
    /**
     * Paths last sent to a theme slot, passed back to the pickers as preselection; filling one
     * list always clears the other.
     */
    public final List<String> selected_local_files = new LinkedList<String>();
    public final List<String> selected_net_files = new LinkedList<String>();

    /**
     * A non-null edit_obj means edit mode. last_edit_obj keeps the object after leaving, so
     * re-entering on the same theme restores it; it is cleared whenever a new theme starts
     * playing.
     */
    private EditThemeObject edit_obj, last_edit_obj;
    /**
     * True from the start of a themed recording until doFinish, the timeout or onDestroy; while
     * set, play requests and new recordings are refused.
     */
    private boolean is_recording = false;
    /**
     * Record parameters taken from the theme list response and handed to ThemeManager.record.
     */
    private RecordBitrate.VideoInfo theme_vi;
    /**
     * Latest accepted play request, read by mResumeTask, play_theme_task, localAlbumClick and the
     * recording timeout; it stays null until a play event arrives.
     */
    private ThemeManager.PlayThemeInfo play_theme_info;
    private String init_sel_theme_id;

    public ViewPager btm_pager;

    /**
     * Used when onResume finds no theme created yet: it replays the last play request, unless the
     * activity is closing.
     */
    private Runnable mResumeTask = new Runnable() {
        @Override
        public void run() {
            if (isFinishing())
                return;
            ThemeManager.get().playTheme(LocalThemeVideoShowActivity.this, play_theme_info, playCallBack);
        }
    };

    /**
     * Does nothing for a null song. The song travels as a Parcelable extra, so the cast needs Song
     * to implement Parcelable.
     */
    public static void launch(Context context, Song song, String themeid,String videopath) {
        if (song == null) {
            return;
        }

        Intent intent = new Intent(context, LocalThemeVideoShowActivity.class);
        intent.putExtra("song", (Parcelable) song);
        intent.putExtra("themeid", themeid);
        intent.putExtra("videopath", videopath);
        context.startActivity(intent);

    }

    /**
     * Large theme pager; any index read from it must be reduced modulo theme_pkgs.size() before
     * indexing the theme list.
     */
    ThemeViewPager themeFilterLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run first, because initThemeData reads mSong and this method does
        // not set it.
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        // Kept only to answer playCallBack.getVideoPath for ThemeManager.
        mVideoPath = getIntent().getStringExtra("videopath");
        this.init_sel_theme_id = getIntent().getStringExtra("themeid");
        lyricView.setViewWidth(DisplayUtils.getDisplayWidth(this));
        initDialog();
        initThemeData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!ThemeManager.get().isCreated()) {
            mHandler.postDelayed(mResumeTask, 200);
        } else if (ThemeManager.get().isCreated() && ThemeManager.get().isPaused()) {
            if (dialog == null || !dialog.isShowing()) {
                // resume play theme
                if (mLocalMediaPlayer != null && mLocalMediaPlayer.getCurrentMediaPlayer() != null && !mLocalMediaPlayer.isPlaying()) {
                    ThemeManager.get().resumePlay();
                    mHandler.postDelayed(() -> {
                        if (isFinishing())
                            return;
                        ThemeManager.get().pausePlay();
                    }, 20);
                }
            }
        }
    }

    /**
     * Chains two downloads, the pitch file and then the lyric file, before initTheme runs on the
     * main thread. Each stage emits on success and on failure alike, so a failed download still
     * leads to initTheme. The only thing that stops the chain is the activity finishing before a
     * response arrives.
     */
    private void initThemeData() {
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                KShareUtil.runAsyncTask(mSong.pitchPath, new OnKHttpRequestListener() {

                    @Override
                    public void requestFinished(KHttpRequest request) {
                        super.requestFinished(request);
                        // Returning here emits nothing, so the chain stops and initTheme never
                        // runs for a closing activity.
                        if (isFinishing()) {
                            return;
                        }
                        byte[] pitchBytes = request.getResponseData();
                        if (mSong == null) {
                            return;
                        }
                        String pitchContent = "";
                        // Encoded songs go through ACDec; plain ones are read as UTF-8. If the
                        // charset is rejected, pitchContent stays the empty string.
                        if (mSong.isEncode()) {
                            pitchContent = ACDec.decodeLyric(pitchBytes);
                        } else {
                            try {
                                pitchContent = new String(pitchBytes, 0, pitchBytes.length, "UTF-8");
                            } catch (UnsupportedEncodingException e) {

                                e.printStackTrace();
                            }
                        }
                        mSong.pitchContent = pitchContent;

                        // The emitted value is ignored downstream; a Song on success and a bare
                        // Object on failure both move the chain on to the lyric download.
                        emitter.onNext(mSong);
                    }

                    @Override
                    public void requestFailed(KHttpRequest request) {
                        super.requestFailed(request);
                        emitter.onNext(new Object());
                    }
                }, CommonUtil.getSongLyricPath(), true);
            }
        }).flatMap(new Function<Object, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Object o) throws Exception {
                return Observable.create(new ObservableOnSubscribe<Object>() {
                    @Override
                    public void subscribe(ObservableEmitter<Object> emitter) throws Exception {
                        KShareUtil.runAsyncTask(mSong.lyric_path, new OnKHttpRequestListener() {

                            @Override
                            public void requestFinished(KHttpRequest request) {
                                super.requestFinished(request);
                                if (isFinishing())
                                    return;
                                String lyricContent = null;
                                byte[] lyricBytes = request.getResponseData();
                                if (mSong.isEncode()) {
                                    lyricContent = ACDec.decodeLyric(lyricBytes);
                                } else {
                                    try {
                                        lyricContent = new String(lyricBytes, 0, lyricBytes.length, "UTF-8");
                                    } catch (UnsupportedEncodingException e) {
                                        e.printStackTrace();
                                    }
                                }

                                // lyricContent stays null when UTF-8 decoding throws.
                                mSong.lyricContent = lyricContent;
                                emitter.onNext(mSong);
                            }


                            @Override
                            public void requestFailed(KHttpRequest request) {
                                super.requestFailed(request);
                                emitter.onNext(new Object());
                            }
                        }, CommonUtil.getSongLyricPath(), true);
                    }
                });
            }
        }).observeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                initTheme();
            }
        });
    }

    @Override
    protected void initDateFromIntent() {
        super.initDateFromIntent();
    }
    private String mVideoPath;
    protected RoundProgressDialog dialog;

    /**
     * The save-progress dialog cannot be cancelled and swallows the first Back press, so the user
     * cannot close it mid-recording. Only timeout_task or doFinishAfter dismiss it.
     */
    private void initDialog() {
        dialog = new RoundProgressDialog(this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming only the first Back event and passing repeats on still leaves the
                // dialog open, because it is not cancelable.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
                    return true;
                } else {
                    return false;
                }
            }
        });
        dialog.setCancelable(false);
    }

    /**
     * Four stretched columns with 8 dp padding, 16 dp row spacing and 13 dp column spacing. Used
     * for the theme grid and for every edit-group page.
     */
    private GridView newGridView() {
        GridView grid = new GridView(this);
        grid.setNumColumns(4);
        grid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int padding = DisplayUtils.dip2px(this, 8);
        grid.setPadding(padding, padding, padding, padding);
        grid.setVerticalSpacing(padding * 2);
        grid.setHorizontalSpacing(DisplayUtils.dip2px(this, 13));
        return grid;
    }

    private GridView v_moban;
    private View[] btm_page_views;

    /**
     * Outside edit mode the bottom pager has a single page, the theme grid.
     */
    private void initTheme() {
        GridView grid = newGridView();
        v_moban = grid;
        btm_page_views = new View[]{grid};

        btm_pager.setAdapter(btm_adapter);

        // The pager height is fixed at 320 dp and its page width follows a 720:1472 ratio. For
        // example, at density 3 the height is 960 px and the width is 960*720/1472 = 469 px. On a
        // 1080 px screen each side then gets (1080-469)/2 = 305 px of padding, which centres the
        // page and lets neighbours show.
        int height = DisplayUtils.dip2px(this, 320);
        int width = height * 720 / 1472;
        int padding = (DisplayUtils.getDisplayWidth(this) - width) / 2;

        themeFilterLayout.getLayoutParams().height = height;
        // Keeps two pages alive on each side of the current one, so near swipes do not rebuild
        // theme views.
        themeFilterLayout.setOffscreenPageLimit(2);
        themeFilterLayout.setPadding(padding, 0, padding, 0);
        themeFilterLayout.setPageMargin(DisplayUtils.dip2px(this, 24));

        themeFilterLayout.addOnPageChangeListener(pg_listener);

        // Hands the song and its pitch list to the theme downloader before any theme loads; the
        // pitch list is null when the local pitch file is missing.
        ThemeResDownload.get().saveSongData(mSong, getPichData());
        loadThemes();
    }

    @Override
    protected void initMediaplay() {
        mLocalMediaPlayer = new LocalMediaPlayer();
        mLocalMediaPlayer.setListener(this);
        Observable<String> stringObservable = Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> emitter) throws Exception {
                String audioTmpFilePath = BaseSongStudio.audioTmpFilePath;
                Mp4Merge mp4Merge = new Mp4Merge();
                mp4Merge.mp4audio(mSong.fileURL, audioTmpFilePath);
                mLocalMediaPlayer.setPath(audioTmpFilePath);
            }
        });
        stringObservable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<String>() {
            @Override
            public void accept(String videoPath) throws Exception {
            }
        });
    }

    /**
     * Reads the local pitch file one JSON object per line. Lines with a "pitch" key become
     * PitchData1 and lines with a "grade" key become PitchData2; other lines are skipped. Returns
     * null if the file is missing or cannot be opened. Any later exception ends reading and
     * returns the lines parsed so far.
     */
    private List<PitchDataBase> getPichData() {
        String pitchData = mSong.getPichName(false);
        ULog.d(TAG, " pitchData:" + pitchData);

        List<PitchDataBase> data = null;
        File file = new File(pitchData);
        if (!file.exists()) return data;
        try (BufferedReader br = new BufferedReader(new FileReader(file))) {

            String s;
            data = new ArrayList<PitchDataBase>();
            while ((s = br.readLine()) != null) {
                JSONObject jsonObject = JSON.parseObject(s);
                if (jsonObject.containsKey("pitch")) {
                    PitchData1 pitchData1 = new Gson().fromJson(s, PitchData1.class);
                    data.add(pitchData1);
                } else if (jsonObject.containsKey("grade")) {
                    PitchData2 pitchData2 = new Gson().fromJson(s, PitchData2.class);
                    data.add(pitchData2);

                }
            }
        } catch (Exception e) {
        }
        return data;
    }

    private void loadThemes() {
        // The pager stays hidden until a theme list or the default fallback arrives; the grid
        // adapter is attached now so it can render once the list fills.
        themeFilterLayout.setVisibility(View.GONE);
        v_moban.setAdapter(moban_adapter);
        new GetThemesObject() {
            @Override
            public void parseIn(APIKey key, List<KURL> urls, Object obj) {
                if (LocalThemeVideoShowActivity.this.mSong != null
                        && !TextUtils.isEmpty(LocalThemeVideoShowActivity.this.mSong.theme_template_ids)) {
                    urls.get(0).getParameter.put("theme_template_ids", LocalThemeVideoShowActivity.this.mSong.theme_template_ids);
                }
                KURL kurl = urls.get(0);
                Account account = Session.getCurrentAccount();
                if (account != null && !account.isAnonymous()) {
                    kurl.getParameter.put("sig", account.mToken);
                }
                kurl.getParameter.put("mediatype", "video");
            }

            @Override
            public void parseOut(APIKey key, Object obj) {
                if (LocalThemeVideoShowActivity.this.isFinishing()) {
                    return;
                }
                try {
                    ThemeResPackage.JSONResult result = ThemeResPackage.parseList(obj.toString());
                    if (result != null && result.themes != null && !result.themes.isEmpty()) {
                        LocalThemeVideoShowActivity.this.loadThemes(result);
                    } else {
                        LocalThemeVideoShowActivity.this.toDefault();
                    }
                } catch (Exception ex) {
                    LocalThemeVideoShowActivity.this.toDefault();
                }
            }

            @Override
            public void requestCanceled(KHttpRequest request) {
                super.requestCanceled(request);
                LocalThemeVideoShowActivity.this.toDefault();
            }

            @Override
            public void requestFailed(KHttpRequest request) {
                super.requestFailed(request);
                LocalThemeVideoShowActivity.this.toDefault();
            }
        }.doAPI(false);
    }

    /**
     * Chooses the starting page. The theme named in the intent wins; otherwise defaultIndex is
     * used. When falling back to the default and the first entry is the add-video slot, the next
     * theme is taken instead.
     */
    private void loadThemes(ThemeResPackage.JSONResult result) {
        try {
            // sel stays -1 when no theme id came with the intent or none matches, so the
            // defaultIndex branch below applies.
            int sel = -1;
            if (init_sel_theme_id != null) {
                for (int i = 0; i < result.themes.size(); ++i) {
                    if (result.themes.get(i).themeid.equals(init_sel_theme_id)) {
                        sel = i;
                        break;
                    }
                }
            }
            theme_vi = result.record_params;
            themeFilterLayout.setVisibility(View.VISIBLE);
            List<ThemeResPackage> themes = result.themes;
            theme_pkgs.clear();
            theme_pkgs.addAll(themes);
            themeFilterLayout.setAdapter(theme_adapter);
            if (sel < 0) {
                sel = result.defaultIndex;
            }
            // skip the leading "add video" entry when falling back to the default theme
            if (sel == result.defaultIndex && TextUtils.equals(themes.get(0).themeid, "ADD_VIDEO_THEME_ID")) {
                sel++;
            }
            // endless pager: start near the middle on a page that maps to the selected theme
            if (theme_adapter.getCount() == max_theme_cnt) {
                int page = 500;
                while (page % themes.size() != sel) {
                    page--;
                }
                sel = page;
            }
            themeFilterLayout.setCurrentItem(sel);
            // Posting an IDLE state after layout runs check_task, so the first page is announced
            // exactly like a page reached by swiping.
            themeFilterLayout.post(() -> pg_listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE));
        } catch (Exception ex) {
            ULog.e(TAG, "", ex);
        }
    }

    /**
     * Fallback order: first the theme id saved in preferences, if its directory exists; then the
     * built-in default theme, if its directory exists; otherwise the older screen. The chosen
     * theme becomes a one-entry list with editing disabled and defaultIndex 0. With a single
     * theme, theme_adapter reports one page and does not loop.
     */
    private void toDefault() {
        String themeid = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(), "__theme_powerpoint__");
        String theme_dir = TextUtils.isEmpty(themeid) ? null : ThemeResPackage.getThemeDir(themeid, false);
        File dir_file = null;
        if (theme_dir != null) {
            dir_file = new File(theme_dir);
        }
        if (dir_file == null || !dir_file.exists()) {
            themeid = "__default_theme__";
            String default_dir = ThemeResPackage.getThemeDir("__default_theme__", false);
            if (!new File(default_dir).exists()) {
                toOldSytle();
                return;
            }
        }
        ThemeResPackage.JSONResult result = new ThemeResPackage.JSONResult();
        result.themes = new LinkedList<>();
        ThemeResPackage resPackage = new ThemeResPackage();
        resPackage.themeid = themeid;
        ULog.d(TAG, "default theme: " + themeid);
        // Even after the directory checks, the package must report exist(); if not, the older
        // screen opens.
        if (!TextUtils.isEmpty(themeid) && resPackage.exist()) {
            resPackage.themename = "默认歌词";
            resPackage.disableThemeEditing = 1;
            resPackage.icon = "";
            resPackage.themeicon = "";
            resPackage.weight = 100;
            result.themes.add(resPackage);
            result.defaultIndex = 0;
            loadThemes(result);
            return;
        }
        toOldSytle();
    }

    /**
     * Reopens the parent screen through launch2 with the same song and closes this one.
     */
    private void toOldSytle() {
        EnjoyOwnWorksActivity.launch2(this, mSong);
        finish();
    }

    /**
     * Debounces scrolling. Every state change pauses audio, records the state and restarts
     * check_task. check_task polls every 50 ms until the pager is idle, then posts a type 15,
     * sub-type 5 event carrying the current theme.
     */
    private final ViewPager.OnPageChangeListener pg_listener = new ViewPager.OnPageChangeListener() {

        private final Runnable check_task = new Runnable() {
            @Override
            public void run() {
                // Removing itself first ensures at most one check is ever queued, even when it
                // reposts.
                mHandler.removeCallbacks(this);
                if (isFinishing())
                    return;
                if (page_st != ViewPager.SCROLL_STATE_IDLE) {
                    mHandler.postDelayed(this, CHECK_TASK_INTERVAL);
                    return;
                }

                // the pager has settled: announce the theme of the current page
                int page_index = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
                ThemeResPackage trp = theme_pkgs.get(page_index);
                UIEvent ev_01 = new UIEvent(15);
                ev_01.sub_type = 5;
                ev_01.obj = trp;
                EventBus.getDefault().post(ev_01);
            }
        };

        int page_st = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageScrollStateChanged(int state) {
            // Audio pauses on every state change, including the synthetic IDLE posted by
            // loadThemes.
            mediaPlayerPause();
            page_st = state;
            mHandler.removeCallbacks(check_task);
            mHandler.postDelayed(check_task, CHECK_TASK_INTERVAL);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int
                positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            moban_adapter.notifyDataSetChanged();
        }
    };

    /**
     * Thumbnail grid of every theme, where the grid position equals the index in theme_pkgs.
     */
    private final BaseAdapter moban_adapter = new BaseAdapter() {

        @Override
        public int getCount() {
            return theme_pkgs.size();
        }

        @Override
        public Object getItem(int position) {
            return theme_pkgs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.activity_post_production_audio_controller_gridview_item2, null);
                convertView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            long cntm = System.currentTimeMillis();
                            if (cntm - last_theme_click < 1000) {
                                return;
                            }
                            last_theme_click = cntm;

                            // The tag is the grid position set in getView. Tapping the theme
                            // already shown does nothing. Otherwise pages within half the list
                            // length of the current page are searched, so the pager moves the
                            // short way. Example: five themes, current page 496 (theme 1), tap
                            // theme 4. list_len is 2, the range is 494 to 498, and 494 % 5 == 4
                            // matches first: two pages back instead of three forward.
                            int sel_page = (int) v.getTag();
                            int cur_page = themeFilterLayout.getCurrentItem();
                            int pg_len = theme_pkgs.size();
                            if (sel_page == (cur_page % pg_len)) {
                                return;
                            }
                            int list_len = pg_len / 2;
                            for (int i = cur_page - list_len; i <= cur_page + list_len; ++i) {
                                if (i % pg_len == sel_page) {
                                    themeFilterLayout.setCurrentItem(i);
                                    return;
                                }
                            }
                        } catch (Exception ex) {
                        }
                    }
                });

                ImageView imageView = convertView.findViewById(R.id.iv_image);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                // Subtracts 55 dp from the screen width and divides by the four columns to get the
                // thumbnail height. At density 3 on a 1080 px screen that gives (1080-165)/4 = 228
                // px.
                int padding = DisplayUtils.dip2px(LocalThemeVideoShowActivity.this, 1) * 55;
                int width = DisplayUtils.getDisplayWidth(LocalThemeVideoShowActivity.this);
                if (width > 0) {
                    layoutParams.height = (width - padding) / 4;
                }
            }
            // The inflated item root must be a ThemeResRootView2, or this cast throws.
            ThemeResRootView2 theme = (ThemeResRootView2) convertView;
            ThemeResPackage resPackage = theme_pkgs.get(position);
            boolean isAddVideo = resPackage.isAddVideo();
            theme.setTheme(resPackage, new ThemeResRootView2.ICallBack() {
                @Override
                public ThemeResPackage getCurTheme() {
                    return LocalThemeVideoShowActivity.this.getCurTheme();
                }

                @Override
                public FragType getFrag_type() {
                    return FragType.normal;
                }
            });
            // Reset on every bind because views are recycled; the click handler reads this
            // position.
            convertView.setTag(position);
            ImageView download = (ImageView) convertView.findViewById(R.id.iv_download);
            // The download arrow is hidden for default or PPT themes and the add-video slot. For
            // other themes it shows until exist() is true. Its animation and tag are reset so a
            // recycled view does not carry over another theme's state.
            if (resPackage.isDefaultOrPPT() || isAddVideo) {
                download.setVisibility(View.GONE);
            } else {
                boolean exist = resPackage.exist();
                download.clearAnimation();
                download.setTag(false);
                download.setVisibility(exist ? View.GONE : View.VISIBLE);
            }

            ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_image);
            TextView textView = (TextView) convertView.findViewById(R.id.tv_title);
            View select = convertView.findViewById(R.id.select_area);
            TextView isSelect = (TextView) select.findViewById(R.id.tv_select);
            String icon_path = resPackage.getThemePlaceHolder();
            if (isAddVideo) {
                imageView.setImageResource(R.drawable.bg_theme_add_video);
            } else if (!TextUtils.isEmpty(icon_path)) {
                Glide.with(imageView).load(icon_path).into(imageView);
            }
            textView.setText(resPackage.themename);
            // Only the theme under the current pager page is marked; the add-video slot is never
            // marked.
            int cur_page = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
            boolean isSel = !isAddVideo && (cur_page == position);
            select.setVisibility(isSel ? View.VISIBLE : View.GONE);
            return convertView;
        }
    };
    /**
     * Large theme pager. With three or more themes it reports 1000 virtual pages; with one or two
     * it reports the real count, so short lists do not loop.
     */
    private final PagerAdapter theme_adapter = new PagerAdapter() {
        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return theme_pkgs.size() >= 3 ? max_theme_cnt : theme_pkgs.size();
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            position = position % theme_pkgs.size();
            ThemRootView theme_view = (ThemRootView) object;
            // Clearing the page's theme with nulls detaches it before the view leaves the
            // container.
            theme_view.setTheme(null, null, -1, null, LocalThemeVideoShowActivity.this);
            container.removeView(theme_view);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            int index = position % theme_pkgs.size();
            ThemRootView theme = (ThemRootView) View.inflate(container.getContext(), R.layout.activity_post_production_audio2_item, null);
            ThemeResPackage resPackage = theme_pkgs.get(index);
            // The page gets the virtual position, not the reduced index, so it can tell which of
            // several copies of the same theme it is.
            theme.setTheme(resPackage, mSong, position, null, LocalThemeVideoShowActivity.this);
            theme.setIsAudioPage(false);
            ImageView img = (ImageView) theme.findViewById(R.id.iv_image);

            boolean isAddVideo = resPackage.isAddVideo();
            if (resPackage != null && isAddVideo) {
                img.setImageResource(R.drawable.bg_theme_add_video);
            } else if (resPackage != null && !TextUtils.isEmpty(resPackage.icon)) {
                Glide.with(img).load(resPackage.icon).into(img);
            } else if (resPackage != null && resPackage.isDefaultOrPPT()) {
                img.setImageResource(R.drawable.theme_def_bg);
            }

            theme.findViewById(R.id.btn_01).setVisibility(View.GONE);

            // When the page being built is the current one, the grid is refreshed so its marker
            // appears without a swipe.
            boolean do_switch = themeFilterLayout.getCurrentItem() == position;
            if (do_switch) {
                pg_listener.onPageSelected(position);
            }
            container.addView(theme);
            // switchEdit matches this tag by identity to find every page of the theme being
            // edited.
            theme.setTag(resPackage);
            return theme;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_UNCHANGED;
        }
    };

    /**
     * Bottom pager. Outside edit mode it shows the prebuilt pages; in edit mode it builds one grid
     * per group of edit_obj, bound to the current theme. POSITION_NONE forces every page to be
     * rebuilt on notifyDataSetChanged, which switchEdit relies on to swap between the two page
     * sets.
     */
    private final PagerAdapter btm_adapter = new PagerAdapter() {

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view;
            if (!isEditMode()) {
                view = btm_page_views[position];
            } else {
                GridView grid = newGridView();
                int page_index = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
                EditAdapter adapter = new EditAdapter(theme_pkgs.get(page_index));
                grid.setAdapter(adapter);
                adapter.setItem(edit_obj.groups.get(position));
                view = grid;
            }
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getCount() {
            if (!isEditMode()) {
                return btm_page_views.length;
            } else {
                // A null group list reads as zero pages, so an edit object without groups shows an
                // empty pager.
                return edit_obj.groups == null ? 0 : edit_obj.groups.size();
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getItemPosition(Object object) {
            return PagerAdapter.POSITION_NONE;
        }
    };
    /**
     * Fires when a recording has not finished within the theme's play span. It closes the save
     * dialog, clears the recording flag, removes every JS bridge listener, stops theme playback
     * and shows a toast.
     */
    private final Runnable timeout_task = new Runnable() {
        @Override
        public void run() {
            if (dialog != null && dialog.isShowing()) {
                dialog.cancel();
            }
            is_recording = false;
            mHandler.removeCallbacks(timeout_task);

            JsbBridgeWrapper.getInstance().removeAllListeners();

            ThemeManager.get().stopPlaying();
            com.garretra.kshare.utils.ToastUtils.show(LocalThemeVideoShowActivity.this, "保持失败,请切换重试");
        }
    };
    /**
     * Plays play_theme_info only if the pager still shows the page the request was made for, so a
     * request for a page already swiped past is skipped. It copies the song's score into the
     * request. It also clears last_edit_obj, so the next edit session builds a fresh edit object.
     */
    private final Runnable play_theme_task = new Runnable() {
        @Override
        public void run() {
            KShareApplication.getInstance().getHandler().removeCallbacks(this);
            if (isFinishing())
                return;

            if (play_theme_info == null) {
                return;
            }
            ThemeManager.PlayThemeInfo info = play_theme_info;
            int cur_index = themeFilterLayout.getCurrentItem();
            if (cur_index != info.pos) {
                ULog.e(TAG, "skip play, not cur page: " + info.theme.themename);
                return;
            }
            info.score = mSong.score;
            ThemeManager.get().playTheme(LocalThemeVideoShowActivity.this, info, playCallBack);
            last_edit_obj = null;
        }
    };
    /**
     * Gives ThemeManager the local player's state, times and seeking. A missing player reads as
     * paused at time 0 with duration 0. Lyric recording and video are always reported, no song
     * studio is offered and lyric paths pass through unchanged.
     */
    private ThemeManager.IPlayCallBack playCallBack = new ThemeManager.IPlayCallBack() {
        @Override
        public void previewPlay() {
            if (isFinishing())
                return;
            mediaPlayerPlay();
        }

        @Override
        public boolean isPlaying() {
            if (mLocalMediaPlayer == null)
                return false;
            return mLocalMediaPlayer.isPlaying();
        }

        @Override
        public boolean isPause() {
            if (mLocalMediaPlayer == null)
                return true;
            return !mLocalMediaPlayer.isPlaying();
        }

        @Override
        public long getCurrentPlaybackTime() {
            if (mLocalMediaPlayer == null)
                return 0;
            return mLocalMediaPlayer.getCurrentPosition();
        }

        @Override
        public long getDuration() {
            if (mLocalMediaPlayer == null)
                return 0;
            return mLocalMediaPlayer.getDuration();
        }

        @Override
        public boolean isFinshed() {
            return isFinishing();
        }

        @Override
        public String getVideoPath() {
            return mVideoPath;
        }

        @Override
        public boolean isVideoOriginSong() {
            return mSong.getMediaType().isVideo();
        }

        @Override
        public void seekToMills(long mills) {
            // Milliseconds are narrowed to int before seeking.
            mediaPlayerSeek((int) mills);
        }

        @Override
        public boolean isRecordLyric(ThemeResPackage resPackage) {
            return true;
        }

        @Override
        public boolean hasVideo(ThemeResPackage resPackage) {
            return true;
        }

        @Override
        public BaseSongStudio getSongStudio() {
            return null;
        }

        @Override
        public String lyricPath(String lyricfile) {
            return lyricfile;
        }
    };

    /**
     * Shows the network-problem toast. Each sub-type 2 event restarts the 1000 ms delay, so a
     * burst of events produces one toast.
     */
    private final Runnable down_fail_tip = new Runnable() {
        @Override
        public void run() {
            mHandler.removeCallbacks(down_fail_tip);
            ToastUtil.showShort(getString(R.string.small_network_problem));
        }
    };

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent evt) {
        // Events are handled only while this activity is on top of the task and only for type 15.
        // Sub-types 1000 and 1002 are accepted but do nothing.
        if (!ActivityTaskManager.getInstance().isTopAct(this))
            return;
        if (evt == null || evt.type != 15)
            return;
        if (evt.sub_type == 2) {
            // show a network tip for a non-default theme
            try {
                if (mHandler == null || evt.obj == null || !(evt.obj instanceof ThemeResPackage)) {
                    return;
                }
                ThemeResPackage resPackage = (ThemeResPackage) evt.obj;
                // Default and PPT themes never trigger the network tip.
                if (resPackage.isDefaultOrPPT()) {
                    return;
                }
                mHandler.removeCallbacks(down_fail_tip);
                mHandler.postDelayed(down_fail_tip, 1000);
            } catch (Exception ex) {
            }
        } else if (evt.sub_type == 1002) {
        } else if (evt.sub_type == 7) {
            // theme config item clicked
            try {
                // A config click arrives as data naming the action. The fetch-urls request is
                // answered at once with a null list.
                if ("local-album".equals(evt.data)) {
                    localAlbumClick((EditThemeObject.GroupItemConfig) evt.obj);
                } else if ("net-album".equals(evt.data)) {
                    netAlbumClick((EditThemeObject.GroupItemConfig) evt.obj);
                } else if ("fetch-urls-net-album".equals(evt.data)) {
                    CommonUtils.ResultCallback<List<String>> task = (CommonUtils.ResultCallback<List<String>>) (((Pair) evt.obj).second);
                    task.onResult(null);
                }
            } catch (Throwable er) {
                ULog.e(TAG, "", er);
            }
        } else if (evt.sub_type == 6) {
            // play the theme of the current page
            if (is_recording)
                return;

            ThemeManager.PlayThemeInfo info = (ThemeManager.PlayThemeInfo) evt.obj;
            if (info == null)
                return;
            int cur_index = themeFilterLayout.getCurrentItem();
            // Example: settling twice on page 496 without leaving it plays only once, because the
            // second request matches last_page while the theme is created.
            boolean _dup = (cur_index == last_page && ThemeManager.get().isCreated());
            if (_dup) {
                ULog.d(TAG, "Skip for dup page");
                return;
            }

            last_page = cur_index;
            play_theme_info = info;

            mHandler.removeCallbacks(play_theme_task);
            // The play span runs from the song's cut start for the recorded duration. For example,
            // a start of 30000 and a duration of 60000 give 30000 to 90000. That difference is
            // later used in milliseconds as the recording timeout.
            long _duration = mSong.recordDuration;

            info.start_time = info.mSong.cut_start_time;
            info.end_time = _duration + info.start_time;

            // Resets the local-media statistic, since a newly played theme has no album choice
            // yet.
            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
            // Posting instead of calling directly lets play_theme_task run after this event and
            // check the current page again.
            mHandler.post(play_theme_task);
        } else if (evt.sub_type == 1003) {
            // recording starts
            dialog.setProgress(0);
            dialog.show();
        } else if (evt.sub_type == 1001) {
            // recording progress
            if (!is_recording)
                return;

            // Progress data takes three forms. The string form of Integer.MIN_VALUE ends the save
            // without applying the theme. "101" ends it with the theme applied. Any other number
            // is a percentage capped at 100, and text that is not a number is ignored.
            if (String.valueOf(Integer.MIN_VALUE).equals(evt.data)) {
                doFinish(false);
            } else if ("101".equals(evt.data)) {
                doFinish(true);
            } else {
                try {
                    int progress = Integer.parseInt(evt.data);
                    if (progress > 100) {
                        progress = 100;
                    }
                    setSaveProgress(progress);
                } catch (Exception ex) {
                }
            }
        } else if (evt.sub_type == 101) {
            try {
                // A finished download ("100") is applied only when its config belongs to the theme
                // on the current page, is selected and is valid; downloads for other themes or
                // unselected slots are ignored.
                if (evt.data != null && "100".equals(evt.data)) {
                    EditThemeObject.GroupItemConfig config = (EditThemeObject.GroupItemConfig) evt.obj;
                    int page_index = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
                    if (page_index >= 0 && page_index < theme_pkgs.size()) {
                        ThemeResPackage resPackage = theme_pkgs.get(page_index);
                        if (config.theme == resPackage && config.selected && config.isValid()) {
                            config.sendToTarget(null);
                        }
                    }
                }
            } catch (Exception ex) {
            }
        } else if (evt.sub_type == 1000) {

        }
    }

    /**
     * Progress only moves forward: after 40, a report of 35 leaves the bar at 40.
     */
    private void setSaveProgress(int progress) {
        if (dialog != null && dialog.getProgress() < progress) {
            dialog.setProgress(progress);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        super.onProgressChanged(seekBar, progress, fromUser);

    }

    /**
     * True only when ThemeManager has a playing theme that is neither default nor PPT.
     */
    protected boolean hasChangedVideo() {
        ThemeResPackage cur_theme = ThemeManager.get().getPlayingTheme();
        if (cur_theme == null)
            return false;
        return !cur_theme.isDefaultOrPPT();
    }
    /**
     * Runs the save on a worker thread. When moban is set and a non-default theme is playing, it
     * clones the song and merges the recorded theme video with the song's audio. The clone gets
     * the new file and metadata, covers are produced, and it is stored locally. If the recorded
     * theme file is missing, the original mSong is passed on; without moban, mSong is passed on
     * unchanged.
     */
    protected void doFinish(final boolean moban) {
        is_recording = false;
        mHandler.removeCallbacks(timeout_task);
        new Thread() {
            @Override
            public void run() {
                boolean apply_moban = moban;
                Song song = null;
                ThemeResPackage cur_theme = ThemeManager.get().getPlayingTheme();
                song = mSong;
                if (apply_moban && hasChangedVideo()) {
                    if (mSong != null) {
                        try {
                            // The clone receives all the new fields, leaving mSong as it was. If
                            // cloning is refused, mSong gets a fresh uuid and is changed in place.
                            song = (Song) mSong.clone();
                        } catch (CloneNotSupportedException ex1) {
                            mSong.uuid = UUID.randomUUID().toString();
                        }
                    }
                    String new_tmp_file_name = ThemeConstant.getRecordThemePath();

                    File tmp_save_file = new File(new_tmp_file_name);
                    ULog.d(TAG, " theme record video is exit ? "+tmp_save_file.exists());
                    if (!tmp_save_file.exists()) {
                        doFinishAfter(mSong);
                        return;
                    }
                    // extract the audio track
                    String tmp_audio_name = BaseSongStudio.audioTmpFilePath;
                    Mp4Merge _merge = new Mp4Merge();
                    // Extracts the song's audio track into the shared temporary audio path,
                    // overwriting what initMediaplay wrote there.
                    _merge.mp4audio(song.fileURL, tmp_audio_name);

                    // and merge to record file
                    String audio_mp4 = CommonUtil.getRecordSongDir() + song.uuid + ".mp4";
                    File file = new File(audio_mp4);
                    if (file.exists()) {
                        file.delete();
                    }
                    _merge.mp4merge(song.fileURL, new_tmp_file_name, audio_mp4);

                    ULog.d(TAG, "merge result : " + file.exists());
                    // check merge file is ok. --- ready to save and upload.
                    if (file.exists()) {
                        // Marks the song as a video with an added MV and records its size,
                        // template id and the picture/video choice made in the album flow.
                        song.fileURL = audio_mp4;
                        song.uid = song.uuid;
                        song.media = "v";
                        song.mvMode = "a";
                        song.isAddedVideo = true;
                        song.editByMVMode = 1;
                        song.size = String.valueOf(file.length());
                        song.mSaveSize = file.length();
                        song.theme_template_id = cur_theme.isDefaultOrPPT() ? "" : cur_theme.themeid;
                        song.local_theme = ThemeStatisticCenter.INSTANCE.localTheme.getValue();
                        // An animated WebP cover is added only when enabled and the merged file is
                        // non-empty; a null result leaves the previous value.
                        if (VideoUtils.isUseCoverAnimal() && file.length() > 0) {
                            String coverWebP = getWebP(audio_mp4);
                            if (coverWebP != null) {
                                song.uploadCoverWebP = coverWebP;
                            }
                        }

                        // The still cover is taken 6 seconds into the merged file. Deleting the
                        // old crop file first means any image at that path afterwards comes from
                        // this grab.
                        String uploadImg = CommonUtil.getRecordSongDir() + song.uuid + ".crop.jpg";
                          File cropFile = new File(uploadImg);
                          if (cropFile.exists()) {
                              cropFile.delete();
                          }

                        int atTime = 6 * 1000;
                        FFMpegUtils.GetPicAtTime(atTime, song.fileURL, uploadImg);
                        song.uploadCoverImg = uploadImg;

                        // Empty here, so subclasses can adjust the song before it is saved.
                        appendPrecess(song);
                        song.saveLocal();
                    }
                }
                doFinishAfter(song);
            }
        }.start();
    }

    protected void appendPrecess(Song song) {
    }

    /**
     * Returns to the main thread, closes the save dialog, publishes the song through the static
     * OnekeyShare.mSong, shares it to the platform picked earlier and closes the screen. In this
     * class recording starts only from the share sheet's platform click, which sets mOneKeyShare
     * and mPlatform first.
     */
    protected void doFinishAfter(final Song song) {
        mHandler.post(() -> {
            if (isFinishing()) {
                return;
            }

            dialog.dismiss();

            OnekeyShare.mSong = song;
            mOneKeyShare.share(mPlatform);
            finish();
        });
    }
    public boolean isEditMode() {
        return edit_obj != null;
    }

    /**
     * The add-video and clip buttons are toggled even when the mode does not change. Leaving edit
     * mode keeps the edit object in last_edit_obj. Entering edit mode reuses that object for the
     * same theme; otherwise it needs a theme with cocos_from_js and builds a new one. Then only
     * pages of the edited theme stay visible, the bottom pager switches to group pages starting at
     * the first, and the player and bottom bar hide.
     */
    public void switchEdit(boolean edit) {
        tv_addvideo.setVisibility(edit ? View.GONE : View.VISIBLE);
        btn_pianduan.setVisibility(edit ? View.GONE : View.VISIBLE);

        if (edit && isEditMode()) {
            return;
        }
        if (!edit && !isEditMode()) {
            return;
        }

        ThemeResPackage tp = null;
        if (!edit) {
            last_edit_obj = edit_obj;
            edit_obj = null;
            if (mSong != null) {
                mRecordSongName.setText(mSong.name);
            }
        } else {
            int pg = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
            if (pg < 0) {
                return;
            }
            tp = theme_pkgs.get(pg);
            if (last_edit_obj != null && last_edit_obj.theme == tp) {
                edit_obj = last_edit_obj;
            } else if (TextUtils.isEmpty(tp.cocos_from_js)) {
                return;
            } else {
                edit_obj = new EditThemeObject(tp, pg);
            }
            mRecordSongName.setText(R.string.edit_background);
        }

        for (int i = 0; i < themeFilterLayout.getChildCount(); ++i) {
            View itv = themeFilterLayout.getChildAt(i);

            ThemeResPackage tag = (ThemeResPackage) itv.getTag();
            if (!edit) {
                itv.setVisibility(View.VISIBLE);
            } else {
                itv.setVisibility(tag == tp ? View.VISIBLE : View.GONE);
            }

            // The edit button always shows for default or PPT themes. For other themes it hides in
            // edit mode or when the theme disables editing.
            View btn = itv.findViewById(R.id.btn_01);
            if (btn != null) {
                if (tag.isDefaultOrPPT()) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(edit ? View.GONE : tag.disableThemeEditing == 1 ? View.GONE : View.VISIBLE);
                }
            }
        }

        themeFilterLayout.setEnabled(!edit);
        btm_adapter.notifyDataSetChanged();
        btm_pager.setCurrentItem(0);
        ll_bottom.setVisibility(edit ? View.GONE : View.VISIBLE);
        record_player_layout.setVisibility(edit ? View.GONE : View.VISIBLE);
        if (iv_score != null) {
            iv_score.setVisibility(edit ? View.GONE : View.VISIBLE);
        }
        mRecordSongName.getLayoutParams().width = edit ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Grid of the configs in one group of the edit object, acting as its own click listener. Until
     * setItem is called, getCount reports zero, so getView is only reached once a group is set.
     */
    private class EditAdapter extends BaseAdapter implements View.OnClickListener {
        EditThemeObject.GroupItem grp_item;
        final ThemeResPackage theme;

        EditAdapter(ThemeResPackage theme) {
            this.theme = theme;
        }

        public void setItem(EditThemeObject.GroupItem item) {
            this.grp_item = item;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            if (grp_item == null || grp_item.configs == null) {
                return 0;
            }
            return grp_item.configs.size();
        }

        @Override
        public EditThemeObject.GroupItemConfig getItem(int position) {
            if (grp_item == null || grp_item.configs == null) {
                return null;
            }
            return grp_item.configs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(parent.getContext(), R.layout.activity_post_production_audio_controller_gridview_item, null);
                convertView.setOnClickListener(this);

                ImageView imageView = convertView.findViewById(R.id.iv_image);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                int padding = DisplayUtils.dip2px(LocalThemeVideoShowActivity.this, 4);
                int width = DisplayUtils.getDisplayWidth(LocalThemeVideoShowActivity.this);
                if (width > 0) {
                    // The thumbnail height leaves eight 4 dp gaps across four columns. At density
                    // 3 on a 1080 px screen that is (1080-96)/4 = 246 px.
                    layoutParams.height = (width - padding * 8) / 4;
                }
            }
            ThemeResRootView theme_view = (ThemeResRootView) convertView;
            EditThemeObject.GroupItemConfig config = grp_item.configs.get(position);
            theme_view.setTheme(config);
            convertView.setTag(config);

            ImageView img = (ImageView) convertView.findViewById(R.id.iv_download);
            img.setTag(false);
            img.clearAnimation();
            img.setImageResource(R.drawable.ic_arrow_down);
            // The download arrow shows until the config reports valid resources.
            img.setVisibility(config.isValid() ? View.GONE : View.VISIBLE);

            updateIcon(convertView, config);

            TextView text = (TextView) convertView.findViewById(R.id.tv_title);
            View select = convertView.findViewById(R.id.select_area);
            text.setText(config.name);

            boolean selected = config.selected;
            // A ui that turns off show_select hides the marker even for a selected config.
            if (config.ui != null && !config.ui.show_select) {
                selected = false;
            }
            select.setVisibility(selected ? View.VISIBLE : View.GONE);

            return convertView;
        }

        /**
         * A net-album config whose group item is in album edit mode uses the ui's select icon;
         * otherwise the config icon is used. HTTP icons load as URLs and absolute paths as files.
         * Other names resolve inside the theme directory: for example "bg/1.png" becomes
         * <themeDir>/bg/1.png.
         */
        void updateIcon(View convertView, EditThemeObject.GroupItemConfig config) {
            ImageView img = (ImageView) convertView.findViewById(R.id.iv_image);

            String select_icon = null;
            boolean inEditing = config.isNetAlbum() ? (config.item == null ? false : config.item.album_edit) : false;
            if (inEditing && config.ui != null) {
                select_icon = config.ui.select_icon;
            }
            if (select_icon == null) {
                select_icon = config.icon;
            }
            Uri icon_uri = null;
            if (CommonUtils.isHTTP(select_icon)) {
                icon_uri = Uri.parse(select_icon);
            } else if (select_icon.startsWith("/")) {
                icon_uri = Uri.fromFile(new File(select_icon));
            } else {
                icon_uri = Uri.fromFile(new File(theme.getThemeDir() + File.separator + select_icon));
            }
            Glide.with(img).load(icon_uri).into(img);
        }

        /**
         * Clicks within 1000 ms are ignored across all edit grids, and the tapped view is also
         * disabled for one second.
         */
        @Override
        public void onClick(View view) {
            long cntm = System.currentTimeMillis();
            if (cntm - theme_cfg_clicktime < 1000) {
                return;
            }
            theme_cfg_clicktime = cntm;

            Object tag = view.getTag();
            if (tag == null || !(tag instanceof EditThemeObject.GroupItemConfig)) {
                return;
            }
            EditThemeObject.GroupItemConfig config = (EditThemeObject.GroupItemConfig) tag;
            if (config.action == null) {
                ToastUtils.show(LocalThemeVideoShowActivity.this, getString(R.string.error));
                return;
            }
            if (config.theme != null) {
                config.theme.set_default_done = true;
            }

            view.setEnabled(false);
            view.postDelayed(() -> view.setEnabled(true), 1000);

            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;

            boolean do_subsel = true;
            boolean isNetAlbum = config.isNetAlbum();
            // Dispatches on the action intent. With no intent the config is sent as is. A net
            // album opens the album flow, and record-video opens the record dialog and closes this
            // screen. A local album opens the picker. A download sends the config when its
            // resources are valid and otherwise starts a download when there are resources to
            // fetch.
            if (config.action.intent == null) {
                config.sendToTarget(null);
            } else if (isNetAlbum) {
                do_subsel = netAlbumClick(config);
                if (do_subsel) {
                    // After the first successful open, album_edit turns on and the icon switches.
                    // The next click therefore opens the full picker instead of auto-picking the
                    // first images.
                    if (config.item != null && !config.item.album_edit) {
                        config.item.album_edit = true;
                        updateIcon(view, config);
                    }
                }
            } else if ("record-video".equals(config.action.intent)) {
                DialogUtil.showRecordDialog(mSong, LocalThemeVideoShowActivity.this,false,true);
                finish();
            } else if ("local-album".equals(config.action.intent)) {
                localAlbumClick(config);
            } else if ("download".equals(config.action.intent)
                    || "download-and-fetch-song-album-cover".equals(config.action.intent)) {
                boolean selected = config.isValid();
                if (selected) {
                    config.sendToTarget(null);
                } else if (config.hasRes()) {
                    ThemeResDownload.get().download(config);
                }
            }

            // Every non-net config turns its group's album edit mode off; this requires
            // config.item to be non-null.
            if (!isNetAlbum) {
                config.item.album_edit = false;
            }

            // The tapped config becomes the only selected one in this grid, unless its ui hides
            // selection or the net-album flow refused to start.
            boolean sel = (config.ui != null && !config.ui.show_select) ? false : true;
            if (do_subsel && sel) {
                int cnt = getCount();
                for (int i = 0; i < cnt; ++i) {
                    EditThemeObject.GroupItemConfig item = getItem(i);
                    item.selected = (item == config);
                }
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Remembers the config weakly for the picker result; play_theme_info must already be set.
     * Themes without a video background go straight to the picture picker, limited to the slot's
     * maximum. Otherwise a two-item dialog offers pictures (first item) or a single video (second
     * item). The choice is stored in ui.local_isSelectVideo, which onSelectFiles reads to pick its
     * processing path.
     */
    private void localAlbumClick(EditThemeObject.GroupItemConfig data) {
        pending_config = new WeakReference(data);

        // theme without video background: pictures only
        if (!play_theme_info.theme.videobg) {
            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
            if (data.ui != null) {
                data.ui.local_isSelectVideo = false;
            }
            CameraUtil.gotoSysPic(this, data.getUISelectMax(), false, selected_local_files);
            return;
        }
        // let the user choose pictures or a video
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("选择素材");
        String items[] = new String[]{"选择图片", "选择视频"};
        builder.setItems(items, (dialog, which) -> {
            if (which == 0) {
                ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
                if (data.ui != null) {
                    data.ui.local_isSelectVideo = false;
                }
                CameraUtil.gotoSysPic(this, data.getUISelectMax(), false, selected_local_files);
            } else if (which == 1) {
                ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.VIDEO;
                if (data.ui != null) {
                    data.ui.local_isSelectVideo = true;
                }
                CameraUtil.gotoSysVideo(this, 1, false,selected_local_files);
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    /**
     * Offline, it shows a toast and returns false, so the caller skips selection. album_edit is
     * read at click time. Outside edit mode the first images up to the slot maximum are used
     * directly: for example, 3 of 10 album images. In edit mode the album picker opens with
     * request code 101, preselecting selected_net_files.
     */
    private boolean netAlbumClick(EditThemeObject.GroupItemConfig data) {
        if (!NetWorkUtil.isNetworkState(KShareApplication.getInstance().getApplicationContext())) {
            Toaster.showShort(this, R.string.neterror);
            return false;
        }

        // data.item must be non-null here.
        boolean editing = data.item.album_edit;

        return gotoNetAlbum(data, new CommonUtils.ResultCallback<List<String>>() {
            @Override
            public void onProgress(int percent) {

            }

            @Override
            public void onResult(final List<String> item) {
                // An empty or missing album list only shows a toast; pending_config is left as it
                // was.
                if (item == null || item.isEmpty()) {
                    ToastUtils.show(LocalThemeVideoShowActivity.this, R.string.user_no_album);
                    return;
                }
                pending_config = new WeakReference(data);

                if (data.isNetAlbum() && !editing) {
                    List<String> list = new LinkedList<String>();
                    int max = data.getUISelectMax();
                    for (int i = 0; i < max && i < item.size(); ++i) {
                        list.add(item.get(i));
                    }
                    onSelectFiles(list);
                } else {
                    AlbumBuilder.createAlbum(LocalThemeVideoShowActivity.this, item, GlideEngine.getInstance())
                            .setCount(data.getUISelectMax())
                            .needPerm(false)
                            .setSelectedPhotoPaths(selected_net_files)
                            .start(101);
                }
            }
        });
    }

    /**
     * Weak, so a config that has been dropped makes onSelectFiles return without doing anything.
     */
    private WeakReference<EditThemeObject.GroupItemConfig> pending_config;

    /**
     * For anonymous users, the login screen opens and false is returned, except for fetch-url
     * requests, which get an empty list at once. Signed-in users' album images, up to 100, are
     * fetched once and cached in albums. If the first fetch finds no albums, the callback is not
     * called for that request; later calls pass the cached empty list, which netAlbumClick reports
     * as no album.
     */
    private boolean gotoNetAlbum(EditThemeObject.GroupItemConfig config, CommonUtils.ResultCallback<List<String>> task) {
        boolean test = config != null && config.action != null && config.action != null
                && "fetch-urls-net-album".equals(config.action.intent);

        if (Session.getCurrentAccount().isAnonymous()) {
            if (!test) {
                LoginByThirdActivity.launch(this);
                return false;
            }
            task.onResult(new LinkedList<String>());
            return true;
        }
        if (albums == null) {
            final Account account = new Account();
            account.uid = Session.getCurrentAccount().uid;
            account.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj resultObj) {
                    albums = new LinkedList<String>();
                    if (account.albums != null && !account.albums.isEmpty()) {
                        for (int i = 0; i < account.albums.size() && i < 100; ++i) {
                            albums.add(account.albums.get(i).image);
                        }
                        task.onResult(albums);
                    }
                }
            });
            account.getUserAlbums(0, 100);
        } else {
            task.onResult(albums);
        }
        return true;
    }

    /**
     * Null until the first album fetch completes, then reused for every later album request.
     */
    private List<String> albums = null;

    /**
     * Receives picker results and auto-picked album images. Local video goes through the
     * background processor into the cache directory. Local pictures are copied on a worker thread.
     * Any other intent sends the paths directly as net files. The group selection below runs right
     * away, before background processing finishes.
     */
    public void onSelectFiles(final List<String> files) {
        if (files == null) {
            return;
        }

        final EditThemeObject.GroupItemConfig config = pending_config == null ? null : pending_config.get();
        if (config == null || config.action == null || config.action.intent == null) {
            return;
        }

        if ("local-album".equals(config.action.intent)) {
            if (config.ui == null)
                return;

            boolean local_isSelectVideo = (config.ui == null ? false : config.ui.local_isSelectVideo) ? true : false;
            if (local_isSelectVideo) {
                ACLocalAlbumVideoProcessor.processFilesInBackground(
                        this, files, getCurrentThemeResourceDir(this, null), (list)->{
                            config.sendVideoToTarget(list);
                            selected_local_files.clear();;
                            selected_local_files.addAll(list);
                            selected_net_files.clear();
                        });
            } else {
                ProgressDialog pd = new ProgressDialog(this);
                pd.show();
                new Thread() {
                    @Override
                    public void run() {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        // Bounds-only decoding reads the image size without allocating pixels.
                        opts.inJustDecodeBounds = true;

                        List<String> local_paths = new LinkedList<String>();
                        for (String file : files) {
                            Bitmap bitmap = null;
                            try {
                                // Cached copies are keyed by the MD5 of the source path, so a path
                                // seen before reuses its copy without decoding.
                                String key = MD5.md5sum(file);
                                String dest_path = KShareApplication.getInstance().getExternalCacheDir().getAbsolutePath() + File.separator + key;
                                File dest_file = new File(dest_path);
                                if (dest_file.exists()) {
                                    local_paths.add(dest_path);
                                    continue;
                                }
                                // downscale wide pictures to 720px into the cache
                                opts.outHeight = 0;
                                BitmapFactory.decodeFile(file, opts);
                                if (opts.outWidth > 720 && opts.outHeight > 0) {
                                    int max = 720;
                                    // Only images wider than 720 px are scaled, keeping the aspect
                                    // ratio. For example, 1440x1080 becomes 720x540. The result is
                                    // stored as JPEG at quality 100.
                                    bitmap = ImageUtil.decodeFile(file, max, opts.outHeight * max / opts.outWidth, ImageUtil.ScalingLogic.FIT);
                                    FileOutputStream fos = new FileOutputStream(dest_path);
                                    try {
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                    } catch (RuntimeException e) {
                                        // A failed compress deletes the partial file and rethrows;
                                        // the outer catch then leaves this image out of the
                                        // result.
                                        dest_file.delete();
                                        throw e;
                                    } finally {
                                        fos.close();
                                    }
                                    local_paths.add(dest_path);
                                } else {
                                    local_paths.add(file);
                                }
                            } catch (Exception ex) {

                            } finally {
                                if (bitmap != null) {
                                    try {
                                        bitmap.recycle();
                                    } catch (Throwable tt) {
                                    }
                                }
                            }
                        }
                        // The result is delivered on the main thread. The progress dialog is
                        // closed even if the screen is finishing, but nothing is sent then.
                        mHandler.post(() -> {
                            if (pd != null && pd.isShowing()) {
                                pd.dismiss();
                            }
                            if (isFinishing()) {
                                return;
                            }
                            config.sendToTarget(local_paths);
                            selected_local_files.clear();;
                            selected_local_files.addAll(local_paths);
                            selected_net_files.clear();
                        });
                    }
                }.start();
            }
        } else {
            config.sendToTarget(files);
            selected_net_files.clear();
            selected_net_files.addAll(files);
            selected_local_files.clear();
        }

        if (config.item != null) {
            // When the slot's ui hides selection, every config in its group is cleared; otherwise
            // only this one is marked. The bottom pager is then rebuilt and audio playback
            // resumes.
            boolean sel = (config.ui == null ? false : !config.ui.show_select);
            for (EditThemeObject.GroupItemConfig _config : config.item.configs) {
                _config.selected = sel ? false : (_config == config);
            }
            btm_adapter.notifyDataSetChanged();

            mLocalMediaPlayer.play();
        }
    }

    /**
     * Both arguments are ignored; it returns the app's external cache directory, creating it when
     * missing.
     */
    public String getCurrentThemeResourceDir(Activity act, String dir) {
        File png_dir = new File(KShareApplication.getInstance().getExternalCacheDir(), "");
        if (!png_dir.exists()) {
            png_dir.mkdirs();
        }
        return png_dir.getAbsolutePath();
    }

    @Override
    public FragType getFrag_type() {
        return FragType.normal;
    }

    /**
     * Null before the pager exists or while no themes are loaded; otherwise the theme under the
     * current page.
     */
    @Override
    public ThemeResPackage getCurTheme() {
        if (themeFilterLayout == null || theme_pkgs.isEmpty()) {
            return null;
        }
        int cur = themeFilterLayout.getCurrentItem();
        if (cur < 0) {
            return null;
        }
        return theme_pkgs.get(cur % theme_pkgs.size());
    }

    @Override
    protected void onPause_and_playClicked() {
        if (mLocalMediaPlayer != null) {
            if (mLocalMediaPlayer.isPlaying()) {
                mLocalMediaPlayer.pause();
                ThemeManager.get().pausePlay();
            } else {
                mLocalMediaPlayer.play();
                ThemeManager.get().resumePlay();
            }
        }
    }

    @Override
    protected void onIv_Score_Click(View view) {
        ScoreDialog dialog = new ScoreDialog(this);
        dialog.setChildClickListener(new ScoreDialog.OnChildClickListener() {
            @Override
            public void onLineScoreClicked() {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicControllerContainer.getLayoutParams();
                layoutParams.addRule(RelativeLayout.BELOW, R.id.header_layout);
                musicControllerContainer.setLayoutParams(layoutParams);
                lsv.showScoreDetailView2();
            }
        });
        dialog.show(view, mSong);
    }

    @Override
    protected void mediaPlayerSeek(int mediaPlayerProgress) {
        if (mLocalMediaPlayer == null)
            return;

        long total_ms = mLocalMediaPlayer.getDuration();
        long cur_ms = mediaPlayerProgress;
        if (Math.abs(total_ms - cur_ms) <= 10) {
            cur_ms = 0;
        }
        ThemeManager.get().seekTo(cur_ms, total_ms);
        ThemeManager.get().resumePlay();

        super.mediaPlayerSeek((int) cur_ms);
    }

    @Override
    public boolean onTrackStart() {
        mPlayBtn.setTag(1);
        return super.onTrackStart();
    }

    @Override
    public void onTrackPause() {
        super.onTrackPause();
        mPlayBtn.setTag(0);
    }

    @Override
    protected void playComplete(int playId) {
        completeRun.run(playId);
    }

    private PlayCompleteRun completeRun = new PlayCompleteRun();

    /**
     * Does nothing; playback is started by mediaPlayerPlay from playCallBack and onSeekComplete.
     */
    @Override
    protected void play() {
    }

    /**
     * On completion, rewinds the player, seekbar and theme to zero and pauses them. isCompleteSeek
     * stays true for about 100 ms so the seek callback from this rewind does not restart playback.
     */
    private class PlayCompleteRun {
        private boolean isCompleteSeek;

        public void run(long playId) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCompleteSeek = false;
                }
            }, 100);
            isCompleteSeek = true;
            int totalsize = 0;
            if (mLocalMediaPlayer != null) {
                totalsize = mLocalMediaPlayer.getDuration();
                mLocalMediaPlayer.seekToPosition(0);
            }
            mSeekbar.setProgress(0);
            ThemeManager.get().seekTo(0, totalsize);
            ThemeManager.get().pausePlay();
            mediaPlayerPause();
        }

        public boolean isCompleteSeek() {
            return isCompleteSeek;
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ULog.d(TAG, "*************** mediaPlay seek end ******************");
        // Every other finished seek resumes playback.
        if (!completeRun.isCompleteSeek()) {
            // do not resume after the rewind that follows playback completion
            mediaPlayerPlay();
        }
    }

    @Override
    protected void onPreview_btn_upload(final Song song) {
        if (hasChangedVideo() && ThemeManager.get().isCreated()) {
            showSharePlaform(mSong);
        } else {
            super.onPreview_btn_upload(song);
        }
    }

    /**
     * On the main thread, it requires three things: the current page's theme must be downloaded,
     * it must be the theme ThemeManager is playing, and no save may be running. It then arms the
     * timeout for the play span and starts recording to the theme path that doFinish later reads.
     * Without play_theme_info, no timeout is armed.
     */
    protected void onRealPreview_btn_upload() {
        mHandler.post(() -> {
            int page_index = themeFilterLayout.getCurrentItem() % theme_pkgs.size();
            ThemeResPackage theme = theme_pkgs.get(page_index);
            if (theme == null || !theme.exist()) {
                com.garretra.kshare.utils.ToastUtils.show(this,"资源正在下载中");
                return;
            }
            ThemeResPackage cur_theme = ThemeManager.get().getPlayingTheme();
            boolean muust_re_record = (cur_theme == null || !TextUtils.equals(theme.themeid, cur_theme.themeid));
            if (muust_re_record) {
                com.garretra.kshare.utils.ToastUtils.show(this,"资源正在加载中");
                return;
            }
            if (is_recording) {
                com.garretra.kshare.utils.ToastUtils.show(this,"正在保存中,请稍等");
                return;
            }

            String file = ThemeConstant.getRecordThemePath();

            ThemeManager.PlayThemeInfo info = play_theme_info;
            if (info != null) {
                long duration = info.end_time - info.start_time;
                ULog.d(TAG, "start: " + info.start_time + ", end: " + info.end_time + ", duration: " + duration + ", timeout: " + duration);
                mHandler.removeCallbacks(timeout_task);
                mHandler.postDelayed(timeout_task, duration);
            }
            is_recording = true;
            ThemeManager.get().record(file, theme_vi, true);
        });
    }

    private void showSharePlaform(Song song) {
        if (song == null) {
            return;
        }
        ARecordBean recordBean = song.getARecordBean();
        // Songs whose record bean reports iSAmovie() and whose media type is Audio get the tip
        // dialog first; all others go straight to sharing.
        if (recordBean != null && recordBean.iSAmovie() && song.getMediaType() == WeiBo.MediaType.Audio) {
            showActivityTip2(song);
        } else {
            goShare2(song);
        }
    }

    protected void goShare2(Song song) {
        if (song == null) {
            return;
        }
        // For this media type the add-video flow starts instead of sharing.
        if(song.getMediaType()== WeiBo.MediaType.VideoHeMissVideo){
            tv_addvideo.performClick();
            return;
        }
        // Songs already uploaded get no share sheet. Otherwise picking a platform stores it and
        // starts the themed recording; the actual share happens in doFinishAfter once the save
        // ends.
        if (!Song.isUploaded(song.uid)) {
            mOneKeyShare = new OnekeyShare(song, this, null, true, false, null, new IPlamformListener() {
                @Override
                public boolean onClick(Platform platform) {
                    mPlatform = platform;
                    onRealPreview_btn_upload();
                    return true;
                }
            });
            mOneKeyShare.setShowTitle(false);
            try {
                mOneKeyShare.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示官方活动提示
     *
     * @param song
     */
    private void showActivityTip2(Song song) {
        // The dialog cannot be cancelled. The publish button continues to sharing, the join button
        // starts the add-video flow, and either click closes it.
        ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog.createBuilder(this,
                getSupportFragmentManager())
                .setLayoutId(R.layout.dialog_activity_record_mv_tip).hideDefaultButton(true)
                .show();
        dialog.setCancelable(false);
        dialog.setListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.public_tv:
                        goShare2(song);
                        break;
                    case R.id.join_activity_tv:
                        tv_addvideo.performClick();
                        break;
                }
                dialog.dismissAllowingStateLoss();
            }
        });
    }

    /**
     * Platform chosen in the share sheet, used by doFinishAfter.
     */
    protected Platform mPlatform;
    private OnekeyShare mOneKeyShare;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ULog.d(TAG,"onActivityResult。。。。。");
        // Results for request codes 101 and 102 are parsed by CameraUtil and passed to
        // onSelectFiles. A null result, as when the picker is cancelled, resets the local-media
        // statistic, and onSelectFiles then ignores it.
        if (requestCode == 101) {
           List<String> ret = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
           if(ret == null){
               ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
           }
            onSelectFiles(ret);
            return;
        }else if(requestCode == 102){
            List<String> ret = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
            if(ret == null){
                ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
            }
            onSelectFiles(ret);
           return;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the score detail view first, then leaves edit mode, and only then goes to
        // the default handling.
        if (lsv.isShowing()) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) musicControllerContainer.getLayoutParams();
            layoutParams.addRule(RelativeLayout.BELOW, R.id.moban_theme_rl);
            musicControllerContainer.setLayoutParams(layoutParams);
            lsv.hideScoreDetailView2();
        } else if (isEditMode()) {
            switchEdit(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_local_record_save_list;
    }

    @Override
    public void onDestroy() {
        // Stops the save state, removes every pending task on mHandler and clears the download
        // queue. Every pending message on the application-wide handler is dropped too, not only
        // this screen's. Theme playback is then stopped.
        super.onDestroy();
        is_recording = false;
        mHandler.removeCallbacks(play_theme_task);
        mHandler.removeCallbacks(timeout_task);
        mHandler.removeCallbacksAndMessages(null);
        KShareApplication.getInstance().getHandler().removeCallbacksAndMessages(null);
        ThemeResDownload.get().clear();
        ThemeManager.get().stopPlaying();
    }
}
