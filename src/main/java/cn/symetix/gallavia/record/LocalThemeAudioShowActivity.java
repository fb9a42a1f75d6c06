/*
 * Plays back a saved song with an animated theme in sync, and on sharing records the theme's
 * output, merges it into the song's media file and opens the share sheet for the chosen platform.
 * Startup downloads the pitch and lyric text one after the other, then builds the theme pager and
 * a 4-column theme grid, and fills both from a server list or from a single locally stored
 * fallback theme. When scrolling settles, the pager posts an EventBus UIEvent of type 15.
 * onUIEvent then reacts to theme sub-types: play readiness (6), save progress and completion
 * (1003, 1001), album picking (7) and finished downloads (101). theme_pkgs is indexed everywhere
 * by pager position modulo its size, and play_theme_info, is_recording, edit_obj and
 * pending_config carry state between these callbacks. Edit mode replaces the single theme-grid
 * page of the bottom pager with one EditAdapter grid per group of the current theme.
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
import cn.gallavia.ffmpeg.FFMpegRun;
import cn.gallavia.ffmpeg.FFMpegUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.interfaces.IPlamformListener;
import cn.symetix.gallavia.interfaces.ThemeSelectCallback;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.bean.PitchData1;
import cn.symetix.gallavia.record.realtime.bean.PitchData2;
import cn.symetix.gallavia.record.realtime.bean.PitchDataBase;
import cn.symetix.gallavia.record.realtime.theme.ACLocalAlbumVideoProcessor;
import cn.symetix.gallavia.record.realtime.theme.EditThemeObject;
import cn.symetix.gallavia.record.realtime.theme.EditThemeObject.GroupItem;
import cn.symetix.gallavia.record.realtime.theme.EditThemeObject.GroupItemConfig;
import cn.symetix.gallavia.record.realtime.theme.GetThemesObject;
import cn.symetix.gallavia.record.realtime.theme.ThemRootView;
import cn.symetix.gallavia.record.realtime.theme.ThemeConstant;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager.PlayThemeInfo;
import cn.symetix.gallavia.record.realtime.theme.ThemeResDownload;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage;
import cn.symetix.gallavia.record.realtime.theme.ThemeResPackage.ThemeSelectInfo;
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
import com.garretra.kshare.requestobjs.ServerLog;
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
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Takes most views, mSong and mLocalMediaPlayer from EnjoyOwnWorksActivity, and answers
 * ThemRootView.ICallBack through getFrag_type and getCurTheme so each theme page can ask which
 * mode is active and which theme is centred.
 */
public class LocalThemeAudioShowActivity extends EnjoyOwnWorksActivity
	implements ThemRootView.ICallBack {
    private String					TAG							= LocalThemeAudioShowActivity.class.getSimpleName();
    /** 最大的无限滚动模版数量 */
    public final static int max_theme_cnt = 1000;
    /**
     * The only bottom-pager page outside edit mode; it shows every theme once through
     * moban_adapter and highlights the one the big pager is centred on.
     */
    private GridView				v_moban;
    /**
     * Central theme pager; initTheme gives it side padding so the neighbouring pages show at the
     * edges, and switchEdit disables it while a theme is being edited.
     */
    ThemeViewPager					themeFilterLayout;
    /**
     * Recording parameters that came with the server theme list; onRealPreview_btn_upload passes
     * them to ThemeManager.record unchanged.
     */
    private RecordBitrate.VideoInfo	theme_vi;
    /**
     * Save progress dialog: sub-type 1003 shows it at 0, sub-type 1001 raises its progress, and
     * finishIt or timeout_task closes it.
     */
    protected RoundProgressDialog	dialog;
    /**
     * Created in goShare2; finishIt calls share on it with the platform stored in mPlatform once
     * the merged video is ready.
     */
    private OnekeyShare				mOneKeyShare;
    private Handler					mHandler					= new Handler();
    /**
     * Pager item that last triggered a theme play; a repeated play event for the same item is
     * dropped while ThemeManager already has a created theme.
     */
    private int						last_page					= -1;
    /**
     * Time of the last tap on the theme grid, used to drop taps that come less than 1000 ms apart.
     */
    private long					last_theme_click			= 0;
    /**
     * Time of the last tap on an edit grid item, with the same 1000 ms debounce as
     * last_theme_click but tracked apart from it.
     */
    private long					theme_cfg_clicktime			= 0;
    /**
     * Themes in display order, with the add-video placeholder at index 0 when the server list was
     * used; both adapters and all position maths read this list, so it is cleared and refilled
     * only inside loadThemes(result).
     */
    private List<ThemeResPackage>	theme_pkgs					= new LinkedList<         ThemeResPackage>();
    /**
     * Filled only by loadSelectThemes, keyed by theme id, from the resources section of the
     * select-mode response.
     */
    private Map<String, ThemeSelectInfo> sel_info_map = new HashMap<String         , ThemeSelectInfo>();
    /**
     * 当前主题关联的本地相册选择的文件信息
     */
    public final List<String>		selected_local_files		= new LinkedList<         String>();
    public final List<String>		selected_net_files			= new LinkedList<         String>();
    /**
     * True from the moment ThemeManager.record starts until finishIt, timeout_task or onDestroy;
     * while set, play events are ignored and a second share tap only shows a wait message, and
     * progress events are accepted only while it is set.
     */
    private boolean					is_recording				= false;
    /**
     * Set to normal in initTheme; every select_theme branch in this class turns off editing, the
     * download arrows and playback from events.
     */
    private FragType				frag_type;
    /**
     * When not null, loadThemes(result) preselects the theme with this id in place of the server's
     * default index.
     */
    private String					init_sel_theme_id;
    private ThemeSelectCallback		theme_sel_cb				= null;
    /**
     * When true, isSaveAudio reports the plain audio path, so no theme video is merged on save.
     */
    protected boolean isAddVideoClick = false;

    /**
     * Copy of mSong that the save path changes and stores, so the loaded song keeps its values; if
     * cloning fails, it is mSong itself with a fresh uuid.
     */
    private Song mixedSong = null;

    /**
     * Posted 200 ms after onResume when ThemeManager has no created theme, and plays
     * play_theme_info again with the shared playCallBack.
     */
    private Runnable mResumeTask = new Runnable() {

        @Override
        public void run() {
            // The delay lets the activity finish in between, so it re-checks before touching
            // ThemeManager.
            if (isFinishing())
                return;
            ThemeManager.get().playTheme(LocalThemeAudioShowActivity.this,
                                         play_theme_info,
                                         playCallBack);
        }
    };

    /**
     * Views must be bound before lyricView is sized, and the dialog must exist before
     * initThemeData starts the async chain that ends in initTheme and in the events that show and
     * update it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        this.lyricView.setViewWidth(DisplayUtils.getDisplayWidth(this));

        initDialog();

        initThemeData();
    }

    /**
     * On return to the screen, a theme that is not yet created gets replayed after 200 ms. A
     * created but paused theme is resumed for 20 ms and paused again, but only when the save
     * dialog is not showing and the audio player is stopped. The theme therefore ends up paused,
     * in step with the stopped audio.
     */
    @Override
    public void onResume() {
        super.onResume();
        ULog.d(TAG, "onResume。。。。。。。" +
                        ThemeManager.get().isCreated());
        if (!ThemeManager.get().isCreated()) {
            mHandler.postDelayed(mResumeTask,
                                 200);
        } else {
            boolean paused = ThemeManager.get().isCreated() &&
                             ThemeManager.get().isPaused();
            // While the save dialog is up a recording is in progress, so the short resume and
            // pause must not touch the theme.
            if (paused &&
                (dialog != null &&
                 dialog.isShowing()))
                paused = false;
            if (paused &&
                mLocalMediaPlayer != null &&
                !mLocalMediaPlayer.isPlaying()) {
                ThemeManager.get().resumePlay();
                mHandler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (isFinishing())
                            return;
                        ThemeManager.get().pausePlay();
                    }
                },
                                     20);
            }
        }
    }

    /**
     * Downloads the pitch file and then the lyric file in sequence through
     * KShareUtil.runAsyncTask. Each text is decoded with ACDec when the song is encoded, or read
     * as UTF-8, and stored on mSong. A failure emits a plain Object so the chain still reaches
     * initTheme. The last observeOn hands the value to the main thread before initTheme runs.
     */
    private void initThemeData() {
        Observable.create((ObservableOnSubscribe<Object>) e -> {
            KShareUtil.runAsyncTask(LocalThemeAudioShowActivity.this.mSong.pitchPath,
                                    new OnKHttpRequestListener() {
                                        @Override
                                        public void requestFinished(KHttpRequest httpReq) {
                                            super.requestFinished(httpReq);
                                            // If the activity is finishing, the method returns
                                            // without emitting, so the chain and initTheme stop
                                            // here.
                                            if (isFinishing())
                                                return;
                                            byte[] data = httpReq.getResponseData();
                                            if (mSong == null)
                                                return;
                                            // Starts empty, so a failed UTF-8 conversion stores an
                                            // empty pitch text rather than null.
                                            String s = "";
                                            if (mSong.isEncode()) {
                                                s = ACDec.decodeLyric(data);
                                            } else {
                                                try {
                                                    s = new String(data,
                                                                   0,
                                                                   data.length,
                                                                   "UTF-8");
                                                } catch (UnsupportedEncodingException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                            mSong.pitchContent = s;
                                            e.onNext(mSong);
                                        }

                                        @Override
                                        public void requestFailed(KHttpRequest httpReq) {
                                            super.requestFailed(httpReq);
                                            // The placeholder keeps the chain going; the flatMap
                                            // below ignores its input, so the lyric download runs
                                            // after a failed pitch download too.
                                            e.onNext(new Object());
                                        }
                                    },
                                    CommonUtil.getSongLyricPath(),
                                    true);

        })
            .flatMap(new Function<Object, ObservableSource<?>>() {
                @Override
                public ObservableSource<?> apply(Object o) throws Exception {
                    // Runs only after the pitch step has emitted, so the two downloads never
                    // overlap and the lyric request goes second.
                    return Observable.create((ObservableOnSubscribe<Object>) e -> {
                        KShareUtil.runAsyncTask(LocalThemeAudioShowActivity.this.mSong.lyric_path,
                                                new OnKHttpRequestListener() {
                                                    @Override
                                                    public void requestFinished(KHttpRequest httpReq) {
                                                        super.requestFinished(httpReq);
                                                        if (isFinishing())
                                                            return;
                                                        // Unlike the pitch step, this starts as null, so a
                                                        // failed UTF-8 conversion leaves lyricContent null.
                                                        String s = null;
                                                        byte[] data = httpReq.getResponseData();
                                                        if (mSong.isEncode()) {
                                                            s = ACDec.decodeLyric(data);
                                                        } else {
                                                            try {
                                                                s = new String(data,
                                                                               0,
                                                                               data.length,
                                                                               "UTF-8");
                                                            } catch (UnsupportedEncodingException e1) {
                                                                e1.printStackTrace();
                                                            }
                                                        }
                                                        mSong.lyricContent = s;
                                                        e.onNext(mSong);
                                                    }

                                                    @Override
                                                    public void requestFailed(KHttpRequest httpReq) {
                                                        super.requestFailed(httpReq);
                                                        // The subscriber ignores the value it receives, so a
                                                        // failed lyric download still leads to initTheme.
                                                        e.onNext(new Object());
                                                    }
                                                },
                                                CommonUtil.getSongLyricPath(),
                                                true);
                    });
                }
            })
            .observeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Consumer<Object>() {
                @Override
                public void accept(Object o) throws Exception {
                    // The main-thread scheduler above makes this pager and view work run on the UI
                    // thread.
                    initTheme();
                }
            });
    }

    /**
     * Runs the base intent parsing first so mSong is set, then makes mixedSong; when clone throws,
     * the song gets a new random uuid and is shared rather than copied.
     */
    @Override
    protected void initDateFromIntent() {

        super.initDateFromIntent();
        if (mSong != null) {
            try {
                mixedSong = (Song) mSong.clone();
            } catch (CloneNotSupportedException e) {
                mSong.uuid = UUID.randomUUID().toString();
                mixedSong = mSong;
            }
        }
    }

    /**
     * The dialog is not cancelable, and its key listener consumes back-key events whose repeat
     * count is 0, so while saving only finishIt or timeout_task close it.
     */
    private void initDialog() {
        dialog = new RoundProgressDialog(this);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog,
                                 int keyCode,
                                 KeyEvent event) {
                if (keyCode ==
                    KeyEvent.KEYCODE_BACK &&
                    event.getRepeatCount() ==
                    0)
                    return true;
                return false;
            }
        });
        dialog.setCancelable(false);

    }

    /**
     * btm_page_views must exist before btm_adapter is attached because its getCount and
     * instantiateItem read that array. v_moban must exist before loadThemes gives it an adapter.
     * The song and pitch data go to ThemeResDownload before any theme is loaded.
     */
    private void initTheme() {
        frag_type = FragType.normal;

        btm_page_views = new View[] {
                                     v_moban = newGridView()
        };

        btm_pager.setAdapter(btm_adapter);

        int theme_height = (DisplayUtils.dip2px(this, 320));
        // Sets the width of a centred page with a 720:1472 aspect ratio and splits the rest of the
        // screen into side padding. On a 1080 px screen where 320 dp is 960 px, the page is
        // 960*720/1472 = 469 px wide and each side gets (1080-469)/2 = 305 px.
        int leftright_paddnig = (DisplayUtils.getDisplayWidth(this) -
                                                              theme_height *
                                                              720 /
                                                              1472) /
                                2;
        ViewGroup.LayoutParams lp = themeFilterLayout.getLayoutParams();
        lp.height = theme_height;
        // Two pages on each side stay built, so the neighbours shown in the padding are already
        // laid out.
        themeFilterLayout.setOffscreenPageLimit(2);
        themeFilterLayout.setPadding(leftright_paddnig,
                                     0,
                                     leftright_paddnig,
                                     0);
        themeFilterLayout.setPageMargin(DisplayUtils.dip2px(this,
                                                            24));
        themeFilterLayout.addOnPageChangeListener(pg_listener);

        ThemeResDownload.get().saveSongData(mSong,
                                            getPichData());

        loadThemes();
    }

    /**
     * Reads the pitch file named by getPichName(false), where each line is one JSON object. Lines
     * with a "pitch" key become PitchData1 and lines with a "grade" key become PitchData2; other
     * lines are skipped. A missing file gives null, an empty file an empty list, and a parse or
     * read error returns what was collected before it.
     */
    private List<PitchDataBase> getPichData() {
        String pitchData = mSong.getPichName(false);
        ULog.d(TAG,
                   " pitchData:" +
                                pitchData);
        File f = new File(pitchData);
        if (!f.exists())
            return null;
        List<PitchDataBase> result = null;
        try (BufferedReader reader = new BufferedReader(new FileReader(f))) {
            result = new ArrayList<         PitchDataBase>();
            String line = null;
            while ((line = reader.readLine()) !=
                           null) {
                // fastjson is used only to check the keys; Gson then builds the typed object from
                // the same line.
                JSONObject pitchJson = JSON.parseObject(line);
                if (pitchJson.containsKey("pitch")) {
                    PitchData1 pitchData1 = new Gson().fromJson(line,
                                                                PitchData1.class);
                    result.add(pitchData1);
                } else if (pitchJson.containsKey(("grade"))) {
                    PitchData2 pitchData2 = new Gson().fromJson(line,
                                                                PitchData2.class);
                    result.add(pitchData2);
                }
            }
            return result;
        } catch (Exception e) {
            // keep whatever was parsed before the failure
        }
        return result;
    }

    /**
     * Shared grid layout for the theme page and for each edit page: 4 stretched columns, 8 dp
     * padding, 16 dp row spacing and 13 dp column spacing.
     */
    private GridView newGridView() {
        GridView v = new GridView(this);
        v.setNumColumns(4);
        v.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        int padding = (DisplayUtils.dip2px(this,
                                           8));
        v.setPadding(padding,
                     padding,
                     padding,
                     padding);
        v.setVerticalSpacing(padding *
                             2);
        v.setHorizontalSpacing(DisplayUtils.dip2px(this,
                                                   13));
        return v;
    }

    /**
     * Hides the pager until a list has been applied. Select mode goes to loadSelectThemes;
     * otherwise the theme list is requested from the server. A non-empty reply gets an add-video
     * placeholder at its head. An empty reply, a parse error, a cancelled request or a failed
     * request all fall back to toDefault.
     */
    private void loadThemes() {
        themeFilterLayout.setVisibility(android.view.View.GONE);
        v_moban.setAdapter(moban_adapter);
        if (frag_type ==
            FragType.select_theme) {
            loadSelectThemes();
        } else {
            new GetThemesObject() {

                @Override
                public void parseIn(APIKey ak,
                                    List<KURL> urls,
                                    Object obj) {
                    // Limits the request to the song's own template ids when the song names any.
                    if (mSong !=
                        null &&
                        !TextUtils.isEmpty(mSong.theme_template_ids)) {
                        urls.get(0)
                            .getParameter
                            .put("theme_template_ids",
                                 mSong.theme_template_ids);
                    }

                    KURL url = urls.get(0);

                    Account account = Session.getCurrentAccount();
                    // Adds the session token as "sig" only for a real signed-in account; anonymous
                    // and absent accounts send no token.
                    if (
                      account !=
                      null &&
                      !account.isAnonymous()) {
                        url.getParameter
                           .put("sig",
                                account.mToken);
                    }
                }

                @Override
                public void parseOut(APIKey ak,
                                     Object response) {
                    if (isFinishing())
                        return;

                    try {
                        ThemeResPackage.JSONResult result = ThemeResPackage.parseList(response.toString());
                        if (result !=
                            null &&
                            result.themes !=
                            null &&
                            !result.themes.isEmpty()) {
                            // The placeholder is inserted at index 0, which shifts every server
                            // index up by one; loadThemes(result) corrects the default index for
                            // this by checking for this id.
                            ThemeResPackage themeResPackage = new ThemeResPackage();
                            themeResPackage.themeid = "ADD_VIDEO_THEME_ID";
                            themeResPackage.themename = "添加视频";
                            result.themes.add(0,
                                              themeResPackage);
                            loadThemes(result);
                        } else {
                            toDefault();
                        }

                    } catch (Exception e) {
                        toDefault();
                    }
                }

                @Override
                public void requestCanceled(KHttpRequest httpReq) {

                    super.requestCanceled(httpReq);
                    toDefault();
                }

                @Override
                public void requestFailed(KHttpRequest httpReq) {
                    super.requestFailed(httpReq);
                    toDefault();
                }

            }.doAPI(false);
        }
    }

    /**
     * Fills theme_pkgs before attaching theme_adapter, because the adapter's count depends on the
     * list size. It then picks the starting theme and moves the pager there. An exception anywhere
     * is only logged.
     */
    private void loadThemes(final ThemeResPackage.JSONResult result) {
        try {
            int find_sel_idx = -1;
            // Reselect flow: if the id is not in the list, find_sel_idx stays -1 and the server
            // default is used.
            if (init_sel_theme_id !=
                null) {// 重选主题找到要预选的theme
                for (int i = 0; i <
                               result.themes.size(); i++) {
                    ThemeResPackage theme = result.themes.get(i);
                    if (theme.themeid.equals(init_sel_theme_id)) {
                        find_sel_idx = i;
                        break;
                    }
                }
            }
            theme_vi = result.record_params;
            themeFilterLayout.setVisibility(View.VISIBLE);
            final List<ThemeResPackage> themes = result.themes;
            theme_pkgs.clear();
            theme_pkgs.addAll(themes);
            themeFilterLayout.setAdapter(theme_adapter);
            if (find_sel_idx <
                0) {
                find_sel_idx = result.defaultIndex;
            }
            // The server's default index counts from its own list, so when the add-video
            // placeholder sits at 0 it is moved one place on; for example, a server default of 2
            // becomes index 3.
            if (find_sel_idx ==
                result.defaultIndex &&
                TextUtils.equals(themes.get(0).themeid,
                                 "ADD_VIDEO_THEME_ID")) {
                find_sel_idx++;
            }
            // With the virtual count in use, the search walks down from 500 to the nearest
            // position showing the chosen theme. With 7 themes and index 2, 500 % 7 is 3, so 499
            // is taken (499 % 7 = 2). The search ends within themes.size() steps as long as the
            // index is inside the list.
            if (theme_adapter.getCount() ==
                max_theme_cnt) {// 计算相对中间位置
                for (int idx = max_theme_cnt /
                               2; ; idx--) {
                    if (idx %
                        themes.size() ==
                        find_sel_idx) {
                        find_sel_idx = idx;
                        break;
                    }
                }
            }
            themeFilterLayout.setCurrentItem(find_sel_idx);
            // setCurrentItem does not report an idle scroll state, so idle is sent by hand after
            // layout; this starts check_task, which posts the sub-type 5 event for the starting
            // theme.
            themeFilterLayout.post(new Runnable() {

                @Override
                public void run() {
                    pg_listener.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
                }
            });
        } catch (Exception e) {
            ULog.e(TAG,
                       "",
                       e);
        }
    }

    /**
     * Select-mode version of the list request: no token is sent, and the resources section is
     * indexed by theme id into sel_info_map before the same loadThemes(result) call. The result
     * type must be assignable to JSONResult for this to compile. A failed request shows an IO
     * error toast before falling back to toDefault.
     */
    private void loadSelectThemes() {
        new GetThemesObject() {

            @Override
            public void parseIn(APIKey ak,
                                List<KURL> urls,
                                Object obj) {
                if (mSong !=
                    null &&
                    !TextUtils.isEmpty(mSong.theme_template_ids)) {
                    urls.get(0)
                        .getParameter
                        .put("theme_template_ids",
                             mSong.theme_template_ids);
                }
            }

            @Override
            public void parseOut(APIKey ak,
                                 Object response) {
                if (isFinishing())
                    return;

                try {
                    ThemeResPackage.ThemeSelectResult result = ThemeResPackage.parseSelectList(response.toString());
                    if (result !=
                        null &&
                        result.themes !=
                        null &&
                        !result.themes.isEmpty()) {
                        // Filled only when the list is non-empty; the result goes to loadThemes
                        // either way.
                        for (ThemeSelectInfo info : result.resources) {
                            sel_info_map.put(info.themeid,
                                             info);
                        }
                    }
                    loadThemes(result);
                } catch (Exception e) {
                    ULog.e(TAG,
                               e);
                }
            }

            @Override
            public void requestCanceled(KHttpRequest httpReq) {

                super.requestCanceled(httpReq);
                toDefault();
            }

            @Override
            public void requestFailed(KHttpRequest httpReq) {
                super.requestFailed(httpReq);
                Toaster.showShort(LocalThemeAudioShowActivity.this,
                                  R.string.public_error_io);
                toDefault();
            }

        }.doAPI(true);
    }

    /**
     * Builds a one-theme list when no server list is usable. The theme id saved under
     * "__theme_powerpoint__" is used if its directory exists, then "__default_theme__". If neither
     * directory exists, or the theme reports it does not exist, control goes to toOldSytle and the
     * pager stays hidden.
     */
    private void toDefault() {
        String last_id = SharedPreferencesUtil.getSimpleString(KShareApplication.getInstance(),
                                                               "__theme_powerpoint__");
        String last_dir = TextUtils.isEmpty(last_id) ? null
                                                     : ThemeResPackage.getThemeDir(last_id,
                                                                                   false);
        File f = null;
        // f is assigned inside the condition; the empty then-branch keeps last_id when its
        // directory exists, and the else-branch switches to the default theme.
        if (last_dir != null &&
            (f =
                     new File(last_dir)).exists()) {} else {
            last_id = "__default_theme__";
            f =
              new File(ThemeResPackage.getThemeDir("__default_theme__",
                                                   false));
            if (!f.exists()) {
                toOldSytle();
                return;
            }
        }

        ThemeResPackage.JSONResult result = new ThemeResPackage.JSONResult();
        result.themes = new LinkedList<          ThemeResPackage>();
        ThemeResPackage theme = new ThemeResPackage();
        theme.themeid = last_id;
        ULog.d(TAG,
                   "default theme: " +
                                   last_id);
        if (TextUtils.isEmpty(last_id) ||
            !theme.exist()) {
            toOldSytle();
            return;
        }

        // The fallback theme cannot be edited, and its icon strings are empty so the page uses the
        // default background image.
        theme.themename = "相册幻灯片";
        theme.disableThemeEditing = 1;
        theme.icon = "";
        theme.themeicon = "";
        theme.weight = 100;

        result.themes.add(theme);
        // Index 0 matches the single entry; there is no placeholder here, so loadThemes does not
        // move it.
        result.defaultIndex = 0;

        loadThemes(result);
    }

    /**
     * Edit mode means an EditThemeObject is active, and select mode never counts as editing even
     * when one exists.
     */
    public boolean isEditMode() {
        if (frag_type ==
            FragType.select_theme)
            return false;
        return edit_obj !=
               null;
    }

    /**
     * The add-video and clip buttons are updated first, even when nothing else changes. A call
     * that asks for the mode already in effect then returns. Leaving edit mode keeps edit_obj in
     * last_edit_obj, so going back into the same theme reuses its state. Entering edit mode builds
     * a new EditThemeObject only when the theme has cocos_from_js content.
     */
    public void switchEdit(boolean edit) {
        tv_addvideo.setVisibility(!edit &&
                                  !isSetTvAddVideoInvisible() ? View.VISIBLE : View.GONE);
        btn_pianduan.setVisibility(!edit &&
                                   canShowPianduan() ? View.VISIBLE : View.GONE);
        if (frag_type ==
            FragType.select_theme)
            return;

        if (edit &&
            isEditMode())
            return;
        if (!edit &&
            !isEditMode())
            return;

        ThemeResPackage edit_obj_theme = null;
        if (!edit) {
            // Kept so that going back into the same theme reuses its choices; play_theme_task
            // clears it when a theme is played again.
            last_edit_obj = edit_obj;
            edit_obj = null;
            if (mSong !=
                null)
                mRecordSongName.setText(mSong.name);
        } else {
            // Reads the theme under the pager's current virtual item; for example, item 499 with 7
            // themes gives theme 2.
            int pos = themeFilterLayout.getCurrentItem() %
                      theme_pkgs.size();
            if (pos <
                0)
                return;
            edit_obj_theme = theme_pkgs.get(pos);

            // The theme must be the same object, not just the same id, for the earlier edit state
            // to be reused.
            if (last_edit_obj !=
                null &&
                last_edit_obj.theme ==
                edit_obj_theme) {
                edit_obj = last_edit_obj;
            } else if (TextUtils.isEmpty(edit_obj_theme.cocos_from_js))
                return;
            else
                edit_obj = new EditThemeObject(edit_obj_theme,
                                               pos);
            mRecordSongName.setText(R.string.edit_background);
        }

        // 隐藏左右两页
        for (int i = 0; i <
                        themeFilterLayout.getChildCount(); i++) {
            View child = themeFilterLayout.getChildAt(i);
            ThemeResPackage theme = (ThemeResPackage) child.getTag();
            if (!edit) {
                child.setVisibility(View.VISIBLE);
            } else {
                child.setVisibility(theme ==
                                    edit_obj_theme ? View.VISIBLE : View.GONE);
            }
            View btn = null;
            if ((btn =
                      child.findViewById(R.id.btn_01)) !=
                null) {
                // Default and slideshow themes keep their page button in both modes; other themes
                // show it only outside edit mode and only when editing is allowed.
                if (theme.isDefaultOrPPT()) {
                    btn.setVisibility(View.VISIBLE);
                } else {
                    btn.setVisibility(!edit &&
                                      theme.disableThemeEditing !=
                                      1 ? View.VISIBLE
                                              : View.GONE);
                }
            }

        }
        themeFilterLayout.setEnabled(!edit);

        // btm_adapter reports POSITION_NONE, so this rebuilds its pages from the edit groups, or
        // from the single grid page when leaving.
        btm_adapter.notifyDataSetChanged();
        btm_pager.setCurrentItem(0);

        ll_bottom.setVisibility(edit ? View.GONE : View.VISIBLE);
        record_player_layout.setVisibility(edit ? View.GONE : View.VISIBLE);
        if (iv_score != null)
            iv_score.setVisibility(edit ? View.GONE : View.VISIBLE);
        // In edit mode the title spans the full width so it can show the edit heading in place of
        // the song name.
        mRecordSongName.getLayoutParams().width = edit ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    /**
     * Handles theme events of type 15, but only while this activity is on top and not in select
     * mode. Sub-type 2 is a download failure, 1002 is a request to start playback, 7 is an album
     * action, 6 means a theme is ready to play, 1003 starts a save, 1001 is save progress and 101
     * is a finished resource download.
     */
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent e) {
        if (!ActivityTaskManager.getInstance().isTopAct(this))
            return;
        if (
          frag_type ==
          FragType.select_theme)
            return;

        if (
          e == null ||
          e.type !=
          15)
            return;
        if (e.sub_type ==
            2) {
            try {
                if (mHandler ==
                    null ||
                    e.obj ==
                    null ||
                    !(e.obj instanceof ThemeResPackage))
                    return;
                // Default and slideshow themes are local, so their download failures show no tip.
                if (((ThemeResPackage) e.obj).isDefaultOrPPT())
                    return;

                // Removing the pending tip first merges failures that come within 1 s into one
                // toast, shown 1 s after the last of them.
                mHandler.removeCallbacks(down_fail_tip);
                mHandler.postDelayed(down_fail_tip,
                                     1000);
            } catch (Exception e1) {}
        } else if (e.sub_type ==
                   1002) {
            if (
              mPlayBtn ==
              null ||
              mPlayBtn.getTag() ==
              null)
                return;
            try {
                // Tag 0 is set by onTrackPause and tag 1 by onTrackStart, so the click only starts
                // playback and never pauses it.
                if (((Integer) mPlayBtn.getTag()) ==
                    0)
                    mPlayBtn.performClick();
            } catch (Exception e1) {}
        } else if (e.sub_type ==
                   7) {
            try {
                // e.data names the intent of the config sending the event and e.obj carries the
                // config; the fetch case carries a pair of the config and the callback that
                // receives the album URLs.
                if (
                  "local-album".equals(e.data)) {
                    localAlbumClick((GroupItemConfig) e.obj);
                } else if (
                  "net-album".equals(e.data)) {
                    netAlbumClick((GroupItemConfig) e.obj);
                } else if (
                  "fetch-urls-net-album".equals(e.data)) {
                    Pair<GroupItemConfig, CommonUtils.ResultCallback<List<String>>> p = (Pair<            GroupItemConfig, CommonUtils.ResultCallback<List<String>>>) e.obj;
                    gotoNetAlbum(p.first,
                                 p.second);
                }
            } catch (Throwable e1) {
                ULog.e(TAG,
                           "",
                           e1);
            }
        } else if (e.sub_type ==
                   6) {
            if (is_recording)
                return;
            PlayThemeInfo vi = (PlayThemeInfo) e.obj;
            if (vi ==
                null)
                return;
            int idx = themeFilterLayout.getCurrentItem();
            // A theme already created for the same pager item is not rebuilt, so repeated
            // readiness events do not restart playback.
            if (idx ==
                last_page &&
                ThemeManager.get().isCreated()) {
                ULog.d(TAG,
                           "Skip for dup page");
                return;
            }
            last_page = idx;
            play_theme_info = vi;
            mHandler.removeCallbacks(play_theme_task);
            // The theme window starts at the song's cut start and is as long as the local audio;
            // with a cut start of 15000 and a duration of 200000 it runs from 15000 to 215000.
            long duration_theme = mLocalMediaPlayer.getDuration();

            vi.start_time = vi.mSong.cut_start_time;
            vi.end_time = vi.start_time +
                          duration_theme;

            // A new theme starts with no local material chosen, so the statistic type is reset
            // before playing.
            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;

            // play_theme_task re-checks that the pager is still on vi.pos when it runs, so a swipe
            // in the meantime cancels this play.
            mHandler.post(play_theme_task);
        } else if (e.sub_type ==
                   1000) {
            // nothing to do for this event
        } else if (
          e.sub_type ==
          1003) {
            dialog.setProgress(0);
            dialog.show();
        } else if (
          e.sub_type ==
          1001) {
            // Progress arriving when no save is in progress is ignored.
            if (!is_recording)
                return;
            // The text of Integer.MIN_VALUE reports a failed save, which closes the dialog without
            // merging; "101" reports success and leads to the merge.
            if (String.valueOf(Integer.MIN_VALUE)
                     .equals(e.data))
                finishIt(false);
            else if ("101".equals(e.data)) {
                finishIt(true);
            } else {
                try {
                    // Other values are percentages capped at 100, so "130" shows 100; text that is
                    // not a number is dropped.
                    int p = Integer.parseInt(e.data);
                    setSaveProgress(p >
                                    100 ? 100 : p);
                } catch (Exception e1) {}
            }
        } else if (e.sub_type ==
                   101) {
            try {
                // Only a data value of "100", meaning a completed download, goes on.
                if (e.data ==
                    null ||
                    !"100".equals(e.data))
                    return;

                GroupItemConfig cfg = (GroupItemConfig) e.obj;
                int pos = themeFilterLayout.getCurrentItem() %
                          theme_pkgs.size();
                if (pos <
                    0 ||
                    pos >=
                    theme_pkgs.size())
                    return;
                ThemeResPackage theme01 = theme_pkgs.get(pos);
                // The downloaded config is applied only if it belongs to the centred theme and the
                // user still has it selected, so a download that finishes after a swipe changes
                // nothing.
                if (cfg.theme ==
                    theme01 &&
                    cfg.selected &&
                    cfg.isValid()) {
                    cfg.sendToTarget(null);
                }
            } catch (Exception e1) {}
        }
    }

    /**
     * Progress only goes up: after 40, a late report of 35 leaves 40 on screen.
     */
    private void setSaveProgress(final int d) {
        if (dialog !=
            null &&
            dialog.getProgress() <
            d)
            dialog.setProgress(d);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar,
                                  int progress,
                                  boolean fromUser) {
        super.onProgressChanged(seekBar,
                                progress,
                                fromUser);
    }

    /**
     * True when the save should keep the plain audio: after the add-video button, with no theme
     * playing, or when the playing theme is the default or slideshow theme.
     */
    protected boolean isSaveAudio() {
        if (isAddVideoClick) {
            return true;
        }
        ThemeResPackage theme = ThemeManager.get().getPlayingTheme();
        if (theme ==
            null)
            return true;
        return theme.isDefaultOrPPT();
    }

    /**
     * Clears the recording flag and its timeout on the calling thread, then merges off the main
     * thread. When moban is true and a mergeable theme is playing, the recorded theme track is
     * merged into mixedSong's file. The song's metadata, PCM file and cover are then replaced. The
     * dialog is dismissed and the share sheet opened afterwards, even when the merge was skipped
     * or produced no file.
     */
    private void finishIt(final boolean moban) {
        is_recording = false;
        mHandler.removeCallbacks(timeout_task);

        Thread thread = new Thread() {

            @Override
            public void run() {
                boolean result = moban;
                ThemeResPackage play_theme = ThemeManager.get().getPlayingTheme();
                if (
                  result &&
                  (play_theme ==
                  null ||
                  isSaveAudio())) {
                    result = false;
                }
                if (result) {
                    String mTheme = ThemeConstant.getRecordThemePath();
                    String input1 = mixedSong.fileURL;
                    Mp4Merge testMp4Merge = new Mp4Merge();
                    // The merge writes to a side file named after the original plus "__.mp4"; it
                    // replaces the original only when that file exists after the merge.
                    String mergePath = mixedSong.fileURL +
                                       "__" +
                                       ".mp4";
                    File outFile = new File(mergePath);
                    // Deleting any earlier side file first means the exists() check below reflects
                    // only this merge.
                    outFile.delete();
                    testMp4Merge.mp4merge(input1,
                                          mTheme,
                                          mergePath);
                    if (outFile.exists()) {
                        File tmpFile = new File(mergePath);
                        File mergeFile = new File(input1);
                        mergeFile.delete();
                        tmpFile.renameTo(mergeFile);
                        // Marks the song as a video made from audio with an added theme, and
                        // records its new size and theme id so the saved copy describes the merged
                        // file.
                        mixedSong.uid = mixedSong.uuid;
                        mixedSong.media = "v";
                        mixedSong.mvMode = "a";
                        mixedSong.isAddedVideo = true;
                        mixedSong.editByMVMode = 1;
                        mixedSong.size = String.valueOf(mergeFile.length());
                        mixedSong.mSaveSize = mergeFile.length();
                        mixedSong.theme_template_id = play_theme.themeid;
                        String value = ThemeStatisticCenter.INSTANCE.localTheme.getValue();
                        mixedSong.local_theme = value;

                        // 视频生成之后 还需要将 本地保存的音频文件信息更新删除

                        String pcmSrc = CommonUtil.getSongsDir() +
                                        mixedSong.uuid +
                                        "_song" +
                                        ".pcm";
                        File pcmFile = new File(pcmSrc);
                        if (pcmFile.exists()) {
                            pcmFile.delete();

                        }

                        String sameMp3 = CommonUtil.getSongsDir() +
                                         mSong.uid;
                        File sameMp3Src = new File(sameMp3);

                        String pcmCmd = null;
                        if (sameMp3Src.exists()) {

                            // Rebuilds the PCM as 16-bit little-endian stereo at 48000 Hz from the
                            // file in the songs directory named after the song uid, when that file
                            // exists.
                            pcmCmd = "ffmpeg -i " +
                                     sameMp3Src.getAbsolutePath() +
                                     " -vn -acodec pcm_s16le -f s16le -ac 2 -ar 48000 " +
                                     pcmSrc;

                            FFMpegRun.JxRunFFmpeg(pcmCmd);
                        }

                        // 删除原来的 封面 pic 因为要换成 合成后的 视频
                        String old_crop_path = CommonUtil.getRecordSongDir() +
                                               mixedSong.uuid +
                                               ".crop.jpg";
                        File f = new File(old_crop_path);
                        if (f.exists()) {
                            f.delete();
                        }

                        // The old crop image is replaced by a frame taken at 6000 in the merged
                        // file, which is also set as the cover to upload.
                        FFMpegUtils.GetPicAtTime(6000,
                                                 mixedSong.fileURL,
                                                 old_crop_path);

                        mixedSong.uploadCoverImg = old_crop_path;

                        mixedSong.saveLocal();
                    }
                }

                // Dialog and share UI must run on the main thread; the finishing check keeps them
                // from touching a closing window.
                mHandler.post(new Runnable() {
                    public void run() {
                        if (isFinishing())
                            return;
                        dialog.dismiss();
                        mOneKeyShare.share(mPlatform);
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Toggles only the local audio; the theme follows through onTrackStart and onTrackPause.
     */
    @Override
    protected void onPause_and_playClicked() {
        if (this.mLocalMediaPlayer !=
            null)
            if (this.mLocalMediaPlayer.isPlaying()) {
                this.mLocalMediaPlayer.pause();
            } else {
                this.mLocalMediaPlayer.play();
            }
    }

    /**
     * The line-score choice moves the controller below the header before showing the detail view;
     * onBackPressed moves it back below the theme area.
     */
    @Override
    protected void onIv_Score_Click(final View view) {
        ScoreDialog dialog1 = new ScoreDialog(this);
        dialog1.setChildClickListener(new ScoreDialog.OnChildClickListener() {

            @Override
            public void onLineScoreClicked() {
                RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) musicControllerContainer.getLayoutParams();
                p.addRule(RelativeLayout.BELOW,
                          R.id.header_layout);
                musicControllerContainer.setLayoutParams(p);
                lsv.showScoreDetailView2();
            }

        });
        dialog1.show(view,
                     mSong);

    }

    @Override
    public boolean onTrackStart() {
        // Tag 1 marks playing, and sub-type 1002 reads it; the theme resumes with the audio.
        mPlayBtn.setTag(1);
        ThemeManager.get().resumePlay();
        return super.onTrackStart();
    }

    @Override
    public void onTrackPause() {
        super.onTrackPause();
        // Tag 0 lets a later 1002 event start playback again.
        mPlayBtn.setTag(0);
        ThemeManager.get().pausePlay();
    }

    /**
     * Stopping pauses the theme but leaves the play tag as it was.
     */
    @Override
    public void onTrackStop() {
        super.onTrackStop();
        ThemeManager.get().pausePlay();
    }

    /**
     * Nothing happens until a theme is playing. Audio-only saves, or a theme not yet created, use
     * the base upload; otherwise the share sheet opens with mixedSong, and choosing a platform
     * there starts the theme recording.
     */
    @Override
    protected void onPreview_btn_upload(Song song) {
        if (ThemeManager.get().getPlayingTheme() ==
            null)
            return;
        if (isSaveAudio() ||
            !ThemeManager.get().isCreated()) {
            super.onPreview_btn_upload(song);
        } else {
            showSharePlaform(mixedSong);
        }
    }

    /**
     * Runs when a share platform is chosen. It checks that the centred theme is downloaded, that
     * it is the theme being played and that no save is running. It then arms the timeout and
     * starts ThemeManager.record; the outcome arrives as 1001 events.
     */
    protected void onRealPreview_btn_upload() {
        int pos = themeFilterLayout.getCurrentItem() %
                  theme_pkgs.size();
        ThemeResPackage theme = theme_pkgs.get(pos);
        if (
          theme ==
          null ||
          !theme.exist()) {
            ToastUtils.show(this,
                            "资源正在下载中");
            return;
        }
        ThemeResPackage play_theme = ThemeManager.get().getPlayingTheme();
        if (
          play_theme ==
          null ||
          !TextUtils.equals(theme.themeid,
                            play_theme.themeid)) {
            ToastUtils.show(this,
                            "资源正在加载中");
            return;
        }
        if (is_recording) {
            ToastUtils.show(this,
                            "正在保存中,请稍等");
            return;
        }
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                String vi = ThemeConstant.getRecordThemePath();

                // The timeout equals the theme window; a window from 15000 to 215000 allows 200000
                // before timeout_task cancels the save. With no play info, no timeout is armed.
                if (play_theme_info !=
                    null) {
                    long duration = play_theme_info.end_time -
                                    play_theme_info.start_time;
                    ULog.d(TAG,
                               "start: " +
                                        play_theme_info.start_time +
                                        ", end: " +
                                        play_theme_info.end_time +
                                        ", duration: " +
                                        duration +
                                        ", timeout: " +
                                        duration);
                    mHandler.removeCallbacks(timeout_task);
                    mHandler.postDelayed(timeout_task,
                                         duration);
                }
                // Set before record is called, so the progress events that follow are accepted.
                is_recording = true;
                ThemeManager.get().record(vi,
                                          theme_vi,
                                          false);
            }

        });
    }

    /**
     * A movie-type activity record that is still plain audio gets the add-video tip first;
     * everything else goes straight to the share flow.
     */
    private void showSharePlaform(final Song song) {
        if (song ==
            null)
            return;
        ARecordBean aRecordBean = song.getARecordBean();
        if (
          aRecordBean !=
          null &&
          aRecordBean.iSAmovie() &&
          song.getMediaType() ==
          WeiBo.MediaType.Audio) {
            showActivityTip2(song);
        } else {
            goShare2(song);
        }
    }

    /**
     * Keeps the config weakly for onSelectFiles, then opens the image picker. Themes with a video
     * background first ask whether to pick images or a single video. The choice is stored in
     * ui.local_isSelectVideo, which onSelectFiles reads to choose image scaling or video
     * processing, and in the statistic type saved with the song.
     */
    private void localAlbumClick(final GroupItemConfig cfg) {
        pending_config = new WeakReference<      GroupItemConfig>(cfg);
        if (!play_theme_info.theme.videobg) {
            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
            if (cfg.ui !=
                null)
                cfg.ui.local_isSelectVideo = false;

            CameraUtil.gotoSysPic(LocalThemeAudioShowActivity.this,
                                  cfg.getUISelectMax(),
                                  false,
                                  LocalThemeAudioShowActivity.this.selected_local_files);
        } else {
            AlertDialog.Builder buiBuilder = new AlertDialog.Builder(LocalThemeAudioShowActivity.this);
            buiBuilder.setTitle("选择素材");
            String[] items = new String[] {
                                           "选择图片", "选择视频"
            };
            buiBuilder.setItems(items,
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        if (
                                          which ==
                                          0) {
                                            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.PIC;
                                            if (cfg.ui !=
                                                null)
                                                cfg.ui.local_isSelectVideo = false;

                                            CameraUtil.gotoSysPic(LocalThemeAudioShowActivity.this,
                                                                  cfg.getUISelectMax(),
                                                                  false,
                                                                  selected_local_files);
                                        } else if (which ==
                                                   1) {
                                            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.VIDEO;
                                            if (cfg.ui !=
                                                null)
                                                cfg.ui.local_isSelectVideo = true;

                                            CameraUtil.gotoSysVideo(LocalThemeAudioShowActivity.this,
                                                                    1,
                                                                    false,
                                                                    selected_local_files);
                                        }
                                    }
                                });
            buiBuilder.setNegativeButton("取消",
                                         null);
            buiBuilder.show();
        }
    }

    /**
     * Returns false without a network connection or when the user has to sign in, and true once
     * the album request was started or answered. On an empty result the user is told there is no
     * album.
     */
    private boolean netAlbumClick(final GroupItemConfig cfg) {
        boolean select = false;
        Context context = KShareApplication.getInstance()
                                           .getApplicationContext();
        if (!NetWorkUtil.isNetworkState(context)) {
            Toaster.showShort(LocalThemeAudioShowActivity.this,
                              R.string.neterror);
            return select;
        }
        // Read before the call because EditAdapter.onClick sets album_edit to true right after
        // this returns; the first pick therefore fills itself from the album, and later picks open
        // the picker.
        final boolean album_edit = cfg.item.album_edit;
        select =
          gotoNetAlbum(cfg,
                       new CommonUtils.ResultCallback<List<String>>() {

                           @Override
                           public void onResult(List<String> ss) {
                               if (ss ==
                                   null ||
                                   ss.isEmpty()) {
                                   ToastUtils.show(LocalThemeAudioShowActivity.this,
                                                   R.string.user_no_album);
                                   return;
                               }

                               pending_config = new WeakReference<               GroupItemConfig>(cfg);

                               // Auto-fill takes the first album images up to the config's
                               // maximum; with a maximum of 3 and 10 images, images 0 to 2 are
                               // used.
                               if (cfg.isNetAlbum() &&
                                   !album_edit) {
                                   List<String> aa = new LinkedList<                   String>();
                                   int max = cfg.getUISelectMax();
                                   for (int i = 0; i <
                                                   max &&
                                                   i <
                                                   ss.size(); i++) {
                                       aa.add(ss.get(i));
                                   }
                                   onSelectFiles(aa);
                               } else {
                                   // 创建相册入口类
                                   AlbumBuilder albumBuilderCreate = AlbumBuilder.createAlbum(LocalThemeAudioShowActivity.this,
                                                                                              ss,
                                                                                              GlideEngine.getInstance())
                                                                                 .setCount(cfg.getUISelectMax()) // 相册张数
                                                                                 .needPerm(false)
                                                                                 .setSelectedPhotoPaths(LocalThemeAudioShowActivity.this.selected_net_files); // 传入已选择的图片路径
                                   // Request code 101 brings the picked paths back through
                                   // onActivityResult to onSelectFiles.
                                   albumBuilderCreate.start(101);
                               }
                           }

                           @Override
                           public void onProgress(int data) {}
                       });
        return select;
    }

    /**
     * Delivers the user's album image URLs to cb. A fetch request from an anonymous user gets an
     * empty list and true. Other anonymous calls open sign-in and return false. The first
     * signed-in call loads up to MAX_ALBUM images and caches them in albums; later calls are
     * answered from that cache.
     */
    private boolean gotoNetAlbum(final GroupItemConfig cfg,
                                 CommonUtils.ResultCallback<List<String>> cb) {
        boolean select = false;
        final boolean fetch = cfg !=
                              null &&
                              cfg.action !=
                                         null &&
                              cfg.action !=
                                         null &&
                              "fetch-urls-net-album".equals(cfg.action.intent);
        if (Session.getCurrentAccount()
                   .isAnonymous()) {
            if (fetch) {
                List<String> empty = new LinkedList<            String>();
                cb.onResult(empty);
                return true;
            }

            LoginByThirdActivity.launch(LocalThemeAudioShowActivity.this);
            return select;
        }
        if (
          albums ==
          null) {
            final Account account = new Account();
            account.uid = Session.getCurrentAccount().uid;
            final CommonUtils.ResultCallback cb1 = cb;
            account.setListener(
              new SimpleRequestListener() {

                  @Override
                  public void onRequestFinished(RequestObj request) {
                      // get data from request
                      albums = new LinkedList<              String>();
                      if (account.albums ==
                          null ||
                          account.albums.isEmpty()) {
                          cb1.onResult(null);
                          return;
                      }
                      // cnt limits the copy to MAX_ALBUM entries even when the reply holds more.
                      for (int i = 0, cnt = 0; i <
                                               account.albums.size() &&
                                               cnt++ <
                                               MAX_ALBUM; i++) {
                          albums.add(account.albums.get(i).image);
                      }
                      cb1.onResult(albums);
                  }
              });
            account.getUserAlbums(0,
                                  MAX_ALBUM);
        } else {
            cb.onResult(albums);
        }
        select = true;
        return select;
    }

    /**
     * Empty here; theme_adapter calls it for every page in select mode, and the protected access
     * lets a subclass fill those pages.
     */
    protected void loadSeletcThemeView(ThemRootView item_page_view,
                                       ThemeResPackage theme,
                                       final int pos) {
    }

    @Override
    public FragType getFrag_type() {
        return frag_type;
    }

    /**
     * Maps the pager's virtual item back to a theme; null when there are no themes or no valid
     * item.
     */
    @Override
    public ThemeResPackage getCurTheme() {
        if (themeFilterLayout ==
            null ||
            theme_pkgs.isEmpty())
            return null;
        int pos = themeFilterLayout.getCurrentItem();
        if (pos <
            0)
            return null;
        return theme_pkgs.get(pos %
                              theme_pkgs.size());
    }

    /**
     * 请求分享按钮回调
     */
    protected void goShare2(Song song) {
        // A video song whose own video is missing goes to the add-video flow. A song not yet
        // uploaded gets a share sheet whose platform choice is stored and starts
        // onRealPreview_btn_upload; finishIt later shares to that platform. An uploaded song gets
        // no sheet.
        if (song ==
            null) {
            return;
        }

        if (song.getMediaType() ==
            WeiBo.MediaType.VideoHeMissVideo) {
            tv_addvideo.performClick();
            return;
        }

        if (
          !Song.isUploaded(song.uid)) {
            mOneKeyShare = new OnekeyShare(song,
                                           this,
                                           null,
                                           true,
                                           false,
                                           null,
                                           new IPlamformListener() {
                                               @Override
                                               public boolean onClick(Platform platform) {
                                                   LocalThemeAudioShowActivity.this.mPlatform = platform;
                                                   onRealPreview_btn_upload();
                                                   return true;
                                               }
                                           });
            mOneKeyShare.setShowTitle(false);
            try {
                mOneKeyShare.show();
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        }
    }

    /**
     * The dialog cannot be cancelled; either button closes it after running its action, which is
     * add video or the normal share flow.
     */
    private void showActivityTip2(final Song song) {
        ARecordAddMvTipDialog dialog = (ARecordAddMvTipDialog) ARecordAddMvTipDialog.createBuilder(this,
                                                                                                   getSupportFragmentManager())
                                                                                    .setLayoutId(R.layout.dialog_activity_record_mv_tip)
                                                                                    .hideDefaultButton(true)
                                                                                    .show();

        dialog.setCancelable(false);
        dialog.setListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int id = v.getId();
                if (id == R.id.join_activity_tv) {
                    tv_addvideo.performClick();
                } else if (id == R.id.public_tv) {
                    goShare2(song);
                }

                dialog.dismissAllowingStateLoss();
            }
        });
    }

    @Override
    protected void playComplete(int step) {
        completeRun.run(step);
    }

    /**
     * Rewinds the audio and the theme to 0 and pauses both when playback completes. The flag stays
     * true for about 100 ms so that onSeekComplete does not start playback again after this
     * rewind.
     */
    private class PlayCompleteRun {

        private boolean isCompleteSeek;

        public void run(long step)   {

            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isCompleteSeek = false;
                }
            },
                                 100);
            // Set after the reset is scheduled; both run on the main thread, so the reset cannot
            // run before this line.
            isCompleteSeek = true;
            int duration = 0;
            if (mLocalMediaPlayer !=
                null) {
                duration = mLocalMediaPlayer.getDuration();
                mLocalMediaPlayer.seekToPosition(0);
            }
            mSeekbar.setProgress(0);

            ThemeManager.get().seekTo(0,
                                      duration);
            ThemeManager.get().pausePlay();
            mediaPlayerPause();

        }

        public boolean isCompleteSeek() {
            return isCompleteSeek;
        }

    }

    /**
     * A seek that lands within 10 units of the end is moved to the start; with a duration of
     * 200000, a seek to 199995 becomes 0. The theme is moved before the audio so they stay
     * aligned.
     */
    @Override
    protected void mediaPlayerSeek(int step) {
        if (mLocalMediaPlayer == null) {
            return;
        }
        long duration = mLocalMediaPlayer.getDuration();
        if (Math.abs(duration - step) <=
            10) {
            step = 0;
        }
        ThemeManager.get().seekTo(step,
                                  duration);
        super.mediaPlayerSeek(step);
    }

    private PlayCompleteRun completeRun = new PlayCompleteRun();

    /**
     * Album image URLs cached after the first successful fetch for the lifetime of this activity.
     */
    private List<String> albums = null;
    /**
     * Platform chosen in the share sheet, used by finishIt when sharing the saved work.
     */
    private Platform mPlatform;
    /**
     * 用于请求网络获取图片后回调获取结果
     */
    private WeakReference<      GroupItemConfig> pending_config;

    @Override
    public void onActivityResult(int requestCode,
                                 int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode,
                               resultCode,
                               data);
        ULog.d(TAG,
                   "onActivityResult。。。。。");
        // Both request codes end in onSelectFiles; a cancelled pick returns null, which resets the
        // statistic type, and onSelectFiles then ignores it.
        if (
          requestCode ==
          101) {
            List<String> file = CameraUtil.onActivityResult(requestCode,
                                                            resultCode,
                                                            data,
                                                            LocalThemeAudioShowActivity.this);
            if (file ==
                null) {
                ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
            }

            onSelectFiles(file);
        } else if (
          requestCode ==
          102) {
            List<String> file = CameraUtil.onActivityResult(requestCode,
                                                            resultCode,
                                                            data,
                                                            LocalThemeAudioShowActivity.this);
            if (file ==
                null) {
                ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
            }
            onSelectFiles(file);
        }
    }

    /**
     * Playback restarts after a user seek, but not after the rewind done when playback completes.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        ULog.d(TAG,
                   "*************** mediaPlay seek end ******************");
        if (!completeRun.isCompleteSeek())
            mediaPlayerPlay();
    }

    /**
     * Back closes, in order, the score detail view, then edit mode, and only then the screen, also
     * stopping the theme.
     */
    @Override
    public void onBackPressed() {
        if (lsv.isShowing()) {
            RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) musicControllerContainer.getLayoutParams();
            int dial = R.id.moban_theme_rl;
            p.addRule(RelativeLayout.BELOW,
                      dial);
            musicControllerContainer.setLayoutParams(p);
            lsv.hideScoreDetailView2();
        } else if (isEditMode()) {
            switchEdit(false);
        } else {
            super.onBackPressed();
            ThemeManager.get().stopPlaying();
        }
    }

    /**
     * Removes this screen's posted tasks, and every message on the application-wide handler as
     * well, before clearing downloads and stopping the theme, so no delayed task runs after
     * destruction.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        is_recording = false;
        mHandler.removeCallbacks(play_theme_task);
        mHandler.removeCallbacks(timeout_task);
        mHandler.removeCallbacksAndMessages(null);
        KShareApplication.getInstance()
                         .getHandler()
                         .removeCallbacksAndMessages(null);
        ThemeResDownload.get().clear();
        ThemeManager.get().stopPlaying();

    }

    /**
     * Removing itself keeps one toast even if it was posted again while waiting.
     */
    private final Runnable down_fail_tip = new Runnable() {

        public void run() {
            mHandler.removeCallbacks(down_fail_tip);
            ToastUtil.showShort(getString(R.string.small_network_problem));
        }
    };

    private void toOldSytle() {
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_local_record_save_list;
    }

    /**
     * Fires when the theme window has passed without a completion event. It closes the dialog,
     * resets the recording flag, drops every script bridge listener, stops the theme and shows a
     * failure toast.
     */
    private final Runnable timeout_task = new Runnable() {

        @Override
        public void run() {
            if (dialog !=
                null &&
                dialog.isShowing())
                dialog.cancel();
            is_recording = false;
            mHandler.removeCallbacks(timeout_task);
            JsbBridgeWrapper.getInstance()
                            .removeAllListeners();
            ThemeManager.get().stopPlaying();
            ToastUtils.show(LocalThemeAudioShowActivity.this,
                            "保持失败,请切换重试");
        }
    };

    /**
     * Skipped in select mode, while finishing, with no play info, or when the pager has moved off
     * the page that requested the play. Otherwise it copies the song's score into the play info
     * and plays the theme. Clearing last_edit_obj means edits are not carried over after the theme
     * restarts.
     */
    private final Runnable play_theme_task = new Runnable() {

        @Override
        public void run() {
            KShareApplication.getInstance()
                             .getHandler()
                             .removeCallbacks(this);
            if (frag_type ==
                FragType.select_theme)
                return;
            if (isFinishing())
                return;
            if (play_theme_info ==
                null)
                return;
            PlayThemeInfo vi = play_theme_info;
            if (themeFilterLayout.getCurrentItem() !=
                vi.pos) {
                ULog.e(TAG,
                           "skip play, not cur page: " +
                                            vi.theme.themename);
                return;
            }

            vi.score = mixedSong.score;

            ThemeManager.get().playTheme(LocalThemeAudioShowActivity.this,
                                         vi,
                                         playCallBack);
            last_edit_obj =
                          null;
        }
    };

    /**
     * Lets ThemeManager follow the local audio player; when there is no player, the theme sees a
     * stopped track at time 0.
     */
    private ThemeManager.IPlayCallBack playCallBack = new ThemeManager.IPlayCallBack() {

        @Override
        public void previewPlay() {
            if (isFinishing())
                return;
            if (mLocalMediaPlayer ==
                null)
                return;
            // Starts the audio when the theme preview is ready, so playback begins with the theme
            // already drawn.
            mediaPlayerPlay();
        }

        @Override
        public String getVideoPath() {
            return null;
        }

        @Override
        public long getDuration() {
            if (mLocalMediaPlayer ==
                null) {
                return 0;
            } else {
                return mLocalMediaPlayer.getDuration();
            }

        }

        @Override
        public long getCurrentPlaybackTime() {
            if (mLocalMediaPlayer ==
                null)
                return 0;
            long time = mLocalMediaPlayer.getCurrentPosition();
            return time;
        }

        @Override
        public boolean isPlaying() {
            if (mLocalMediaPlayer ==
                null) {
                return false;
            }
            return mLocalMediaPlayer.isPlaying();
        }

        @Override
        public boolean isPause() {
            if (mLocalMediaPlayer ==
                null) {
                return true;
            }
            // Defined as the opposite of isPlaying, so a missing player counts as paused.
            return !mLocalMediaPlayer.isPlaying();
        }

        @Override
        public void seekToMills(long msec) {
            // Values are narrowed to int, which holds any millisecond position up to about 24
            // days.
            mediaPlayerSeek((int) msec);
        }

        @Override
        public BaseSongStudio getSongStudio() {
            return null;
        }

        @Override
        public boolean isFinshed() {
            return isFinishing();
        }

        // The theme is told there is no camera video and no video path, so it is driven by the
        // audio and lyrics.
        @Override
        public boolean hasVideo(ThemeResPackage theme) {
            return false;
        }

        @Override
        public boolean isRecordLyric(ThemeResPackage theme) {
            return true;
        }

        @Override
        public boolean isVideoOriginSong() {
            return mSong.getMediaType().isVideo();
        }

        @Override
        public String lyricPath(String lp) {
            return lp;
        }
    };

    /**
     * Grid adapter for one group of the edited theme; each cell is a GroupItemConfig. A tap runs
     * that config's action: applying it, picking album images, downloading resources or recording
     * a video.
     */
    private class EditAdapter extends BaseAdapter
	    implements
	    View.OnClickListener {
        final ThemeResPackage theme;

        EditAdapter(ThemeResPackage theme) {
            this.theme = theme;
        }

        GroupItem grp_item;

        public void setItem(GroupItem grp_item) {
            this.grp_item = grp_item;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return grp_item ==
                            null ||
                            grp_item.configs ==
                                             null ? 0
                                                  : grp_item.configs.size();
        }

        @Override
        public GroupItemConfig getItem(int position) {
            return grp_item ==
                            null ||
                            grp_item.configs ==
                                             null ? null
                                                  : grp_item.configs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position,
                            View reuse,
                            ViewGroup parent) {
            if (reuse ==
                null) {
                reuse = View.inflate(parent.getContext(),
                                     R.layout.activity_post_production_audio_controller_gridview_item,
                                     null);
                reuse.setOnClickListener(this);
                ViewGroup.LayoutParams lp = reuse.findViewById(R.id.iv_image)
                                                 .getLayoutParams();

                int icon_width = (DisplayUtils.dip2px(LocalThemeAudioShowActivity.this,
                                                      4));
                int displayW = DisplayUtils.getDisplayWidth(LocalThemeAudioShowActivity.this);
                // Cells are a quarter of the screen width less 8 times 4 dp; on a 1080 px screen
                // with 4 dp = 12 px, that is (1080-96)/4 = 246 px high.
                if (
                  displayW >
                  0)
                    lp.height = (displayW -
                                 icon_width *
                                 8) /
                                4;
            }
            ThemeResRootView resRootView = (ThemeResRootView) reuse;

            GroupItemConfig title = grp_item.configs.get(position);
            resRootView.setTheme(title);
            reuse.setTag(title);

            ImageView	iv_download =
              (ImageView) reuse.findViewById(R.id.iv_download);
            iv_download.setTag(false);
            iv_download.clearAnimation();
            iv_download.setImageResource(R.drawable.ic_arrow_down);
            // The download arrow shows while the config's resources are not valid and disappears
            // once they are.
            iv_download.setVisibility(title.isValid() ? View.GONE
                                              : View.VISIBLE);
            updateIcon(reuse,
                       title);

            TextView tv_title = (TextView) reuse.findViewById(R.id.tv_title);
            View select_area = reuse.findViewById(R.id.select_area);
            tv_title.setText(title.name);
            // The selected mark shows only for the selected config, and only when its UI allows it
            // or has no UI data.
            select_area.setVisibility(title.selected && (title.ui ==
                                                         null || title.ui.show_select) ? View.VISIBLE
                                                                         : View.GONE);

            return reuse;
        }

        void updateIcon(View v,
                        GroupItemConfig cfg) {
            ImageView i = (ImageView) v.findViewById(R.id.iv_image);
            String url = null;
            // A net-album config already edited from the album shows its picked icon; others use
            // their own icon.
            if (
              cfg.isNetAlbum() &&
              (cfg.item ==
               null ? false
                    : cfg.item.album_edit) && cfg.ui !=
                                            null) {
                url = cfg.ui.select_icon;
            }
            if (
              url ==
              null)
                url = cfg.icon;

            Uri uri = null;
            // Web URLs load as is, absolute paths as files, and other values as paths inside the
            // theme directory.
            if (CommonUtils.isHTTP(url))
                uri = Uri.parse(url);
            else {
                if (url.startsWith("/")) {
                    uri = Uri.fromFile(new File(url));
                } else {
                    uri = Uri.fromFile(new File(theme.getThemeDir() +
                                                File.separator +
                                                url));
                }
            }

            Glide.with(i)
                 .load(uri)
                 .into(i);
        }

        @SuppressWarnings("unused")
        @Override
        public void onClick(View v) {
            // Drops taps less than 1000 ms apart, and also disables the cell for 1000 ms.
            long tm = System.currentTimeMillis();
            if (tm -
                theme_cfg_clicktime <
                1000)
                return;
            theme_cfg_clicktime =
                                tm;
            Object _cfg;
            if ((_cfg =
                      v.getTag()) ==
                null ||
                !(_cfg instanceof GroupItemConfig))
                return;
            GroupItemConfig cfg = (GroupItemConfig) _cfg;
            if (cfg.action ==
                null) {
                ToastUtils.show(LocalThemeAudioShowActivity.this,
                                getString(R.string.error));
                return;
            }
            // Marks that the user has chosen something, so the theme's own default is treated as
            // done.
            if (cfg.theme !=
                null) {
                cfg.theme.set_default_done =
                                           true;
            }

            boolean next = false;
            v.setEnabled(false);
            v.postDelayed(new Runnable() {

                @Override
                public void run() {
                    v.setEnabled(true);
                }
            },
                          1000);

            ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
            boolean is_net_album = cfg.isNetAlbum();
            // A config with no intent is applied at once. Net albums go through netAlbumClick and
            // count as chosen only when it returns true. Recording a video opens the recording
            // dialog and closes this screen. Download configs are applied when valid, or start a
            // download whose completion returns as sub-type 101.
            if (
              cfg.action.intent ==
              null) {
                cfg.sendToTarget(null);
                next = true;
            } else if (is_net_album) {
                next = netAlbumClick(cfg);
                if (
                  next &&
                  cfg.item !=
                  null &&
                  !cfg.item.album_edit) {
                    cfg.item.album_edit =
                                        true;
                    updateIcon(v,
                               cfg);
                }
            } else {
                if (
                  "record-video".equals(cfg.action.intent)) {
                    // The record dialog gets the playing theme's id, so the new recording uses the
                    // same theme.
                    mixedSong.theme_template_id = ThemeManager.get().getPlayingTheme().themeid;
                    DialogUtil.showRecordDialog(mixedSong,
                                                LocalThemeAudioShowActivity.this,
                                                false,
                                                true);
                    finish();
                } else if (
                  "local-album".equals(cfg.action.intent)) {
                    localAlbumClick(cfg);
                } else if (
                  "download".equals(cfg.action.intent) ||
                  "download-and-fetch-song-album-cover".equals(cfg.action.intent)) {
                    if (cfg.isValid()) {
                        cfg.sendToTarget(null);
                    } else if (cfg.hasRes()) {
                        ThemeResDownload.get()
                                        .download(cfg);
                    }
                }
                next = true;
            }

            // Picking anything other than a net album clears album_edit on the config's item, so
            // the next net-album pick fills itself again.
            if (!is_net_album)
                cfg.item.album_edit =
                                    false;

            // A choice that did not go ahead, or a config whose UI hides selection, leaves the
            // marks as they were; otherwise only the tapped config is marked.
            if (
              !next ||
              cfg.ui !=
              null &&
              !cfg.ui.show_select)
                return;
            for (int i = 0; i <
                            getCount(); i++) {
                GroupItemConfig gr = getItem(i);
                gr.selected =
                            gr ==
                            cfg;
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Applies picked files to the config held in pending_config, which may already be gone. Local
     * images are scaled and cached on a worker thread and sent when done. Local videos go to
     * ACLocalAlbumVideoProcessor. Other intents send the files unchanged. The matching selection
     * list is replaced and the other one cleared. The marks are updated and audio playback
     * resumed.
     */
    public void onSelectFiles(List<String> files) {
        if (
          files ==
          null)
            return;
        final GroupItemConfig cfg = pending_config ==
                                                   null ? null
                                                        : pending_config.get();
        if (
          cfg ==
          null ||
          cfg.action ==
                     null ||
          cfg.action.intent ==
                            null)
            return;

        if ("local-album".equals(cfg.action.intent)) {
            if (
              cfg.ui ==
              null)
                return;
            boolean select_video = cfg.ui !=
                                           null &&
                                           cfg.ui.local_isSelectVideo;
            if (!select_video) {
                ProgressDialog pd = new ProgressDialog(this);
                pd.show();
                final GroupItemConfig cfg2 = cfg;
                new Thread() {
                    public void run() {
                        Bitmap src_img = null;
                        List<String> img_list = new LinkedList<          String>();
                        try {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds =
                                                    true;

                            for (String f0 : files) {
                                try {
                                    // The cache name is the MD5 of the source path, so picking the
                                    // same image again reuses its scaled copy.
                                    String cache_img_name = MD5.md5sum(f0);
                                    String cache_img_path = KShareApplication.getInstance()
                                                                             .getExternalCacheDir()
                                                                             .getAbsolutePath() +
                                                            File.separator +
                                                            cache_img_name;
                                    File ImgF = new File(cache_img_path);
                                    if (ImgF.exists()) {
                                        img_list.add(cache_img_path);
                                    } else {
                                        src_img = null;
                                        // Reset before each decode so a file that fails to decode
                                        // reads as height 0 instead of keeping the previous
                                        // image's value.
                                        opts.outHeight =
                                                       0;
                                        BitmapFactory.decodeFile(f0,
                                                                 opts);

                                        // Images 720 px wide or narrower, and unreadable ones, are
                                        // used as they are.
                                        if (opts.outWidth <=
                                            720 ||
                                            opts.outHeight <=
                                            0) {
                                            img_list.add(f0);
                                            continue;
                                        }

                                        // Larger images are scaled to 720 px wide keeping their
                                        // ratio; a 3000x4000 photo becomes 720x960.
                                        src_img = ImageUtil.decodeFile(f0,
                                                                       720,
                                                                       720 *
                                                                       opts.outHeight /
                                                                       opts.outWidth,
                                                                       ImageUtil.ScalingLogic.FIT);
                                        FileOutputStream out = new FileOutputStream(cache_img_path);
                                        boolean written = false;
                                        try {
                                            src_img.compress(Bitmap.CompressFormat.JPEG,
                                                             100,
                                                             out);

                                            out.close();
                                            written = true;
                                        } finally {
                                            // If compression fails, the stream is closed and the
                                            // partial cache file deleted so it is not reused; the
                                            // exception skips this file only.
                                            if (!written) {
                                                try {
                                                    out.close();
                                                } catch (Exception e4) {}
                                                ImgF.delete();
                                            }
                                        }

                                        img_list.add(cache_img_path);
                                    }
                                } catch (Exception e2) {}finally {
                                    // Each bitmap is recycled after its file is handled, whether
                                    // or not it succeeded.
                                    if (src_img !=
                                        null) {
                                        try {
                                            src_img.recycle();
                                        } catch (Throwable e3) {}
                                    }
                                }
                            }
                        } finally {
                            // In a finally block, so the progress dialog is closed and the results
                            // sent even if an error escapes the loop.
                            mHandler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if (pd !=
                                        null &&
                                        pd.isShowing())
                                        pd.dismiss();
                                    if (isFinishing())
                                        return;
                                    cfg2.sendToTarget(img_list);
                                    selected_local_files.clear();
                                    selected_local_files.addAll(img_list);
                                    selected_net_files.clear();
                                }

                            });
                        }
                    }
                }.start();
            } else {
                final GroupItemConfig cfg2 = cfg;
                ACLocalAlbumVideoProcessor.processFilesInBackground(this,
                                                                    files,
                                                                    getCurrentThemeResourceDir(this,
                                                                                               null),
                                                                    outs -> {
                                                                        cfg2.sendVideoToTarget(outs);

                                                                        selected_local_files.clear();
                                                                        selected_local_files.addAll(outs);
                                                                        selected_net_files.clear();
                                                                    });
            }
        } else {
            cfg.sendToTarget(files);
            selected_net_files.clear();
            selected_net_files.addAll(files);
            selected_local_files.clear();
        }
        if (cfg.item !=
            null) {
            // A config whose UI hides selection leaves every config in the group unselected;
            // otherwise only this config is marked.
            boolean first = cfg.ui !=
                                  null &&
                                  !cfg.ui.show_select;
            for (GroupItemConfig gr : cfg.item.configs) {
                gr.selected =
                            !first &&
                            gr ==
                            cfg;
            }
            btm_adapter.notifyDataSetChanged();
            mLocalMediaPlayer.play();
        }
    }

    private EditThemeObject edit_obj;
    private EditThemeObject last_edit_obj;
    private ThemeManager.PlayThemeInfo play_theme_info;

    /**
     * Both arguments are ignored; it always returns the app's external cache directory, creating
     * it if missing.
     */
    public String getCurrentThemeResourceDir(Activity att,
                                             String local_storage_path) {
        File f = new File(KShareApplication.getInstance()
                                           .getExternalCacheDir(),
                          "");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    private View[] btm_page_views;

    public ViewPager btm_pager;

    /**
     * Every scroll state change restarts check_task, which checks every 50 ms until the pager is
     * idle and then posts sub-type 5 with the centred theme. The event is therefore sent only
     * after scrolling stops.
     */
    private final ViewPager.OnPageChangeListener pg_listener = new ViewPager.OnPageChangeListener() {
        private final Runnable check_task = new Runnable() {

            @Override
            public void run() {
                mHandler.removeCallbacks(this);
                if (isFinishing())
                    return;

                if (page_st !=
                    0) {
                    mHandler.postDelayed(this,
                                         CHECK_TASK_INTERVAL);
                    return;
                }
                int pos = themeFilterLayout.getCurrentItem() %
                          theme_pkgs.size();
                final ThemeResPackage trp =
                                          theme_pkgs.get(pos);
                UIEvent e = new UIEvent(15);
                e.sub_type = 5;
                e.obj = trp;
                EventBus.getDefault()
                        .post(e);
            }
        };

        int page_st = ViewPager.SCROLL_STATE_IDLE;

        @Override
        public void onPageSelected(int position) {
            // Refreshes the theme grid so its highlight follows the pager.
            moban_adapter.notifyDataSetChanged();
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            page_st =
                    state;

            mHandler.removeCallbacks(check_task);
            mHandler.postDelayed(check_task,
                                 CHECK_TASK_INTERVAL);
        }

        @Override
        public void onPageScrolled(int position,
                                   float positionOffset,
                                   int positionOffsetPixels) {
        }
    };

    /**
     * Lists every theme once, unlike the pager. A tap moves the pager to the nearest virtual page
     * showing that theme. The centred theme gets the select mark unless it is the add-video entry.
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
        public View getView(int position,
                            View reuse,
                            ViewGroup parent) {
            String cfg_sel_id = null;

            if (reuse ==
                null) {
                reuse = View.inflate(parent.getContext(),
                                     R.layout.activity_post_production_audio_controller_gridview_item2,
                                     null);
                reuse.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            long tm = System.currentTimeMillis();
                            if (tm -
                                last_theme_click <
                                1000)
                                return;
                            last_theme_click =
                                             tm;

                            int pos = (Integer) v.getTag();

                            int cur = themeFilterLayout.getCurrentItem();

                            // Tags hold the list index, and tapping the theme already centred does
                            // nothing.
                            if (
                              pos ==
                              cur %
                              theme_pkgs.size())
                                return;

                            int cnt_theme = theme_pkgs.size();
                            boolean need_find = true;
                            // Looks within half a list on either side of the current page. With 7
                            // themes, page 499 and a tap on theme 5, the range is 496 to 502, and
                            // 502 % 7 = 5, so the pager moves three pages forward.
                            for (int i = cur -
                                       cnt_theme /
                                            2; i <=
                                               cur +
                                               cnt_theme /
                                                       2; i++) {
                                if (need_find &&
                                    i %
                                    cnt_theme ==
                                    pos) {
                                    themeFilterLayout.setCurrentItem(i);
                                    need_find =
                                              false;
                                    break;
                                }
                            }
                        } catch (Exception e) {}
                    }
                });

                ViewGroup.LayoutParams lp = reuse.findViewById(R.id.iv_image)
                                                 .getLayoutParams();

                int icon_width = (DisplayUtils.dip2px(LocalThemeAudioShowActivity.this,
                                                      1)) *
                                 55;
                int displayW = DisplayUtils.getDisplayWidth(LocalThemeAudioShowActivity.this);
                // Cells are a quarter of the screen width less 55 dp.
                if (
                  displayW >
                  0)
                    lp.height = (displayW -
                                 icon_width) /
                                4;
            }
            ThemeResRootView2 resRoot2 = ((ThemeResRootView2) reuse);
            final ThemeResPackage theme_data = theme_pkgs.get(position);

            boolean is_add_video = theme_data.isAddVideo();

            resRoot2.setTheme(theme_data,
                              new ThemeResRootView2.ICallBack() {

                                  @Override
                                  public FragType getFrag_type() {
                                      return LocalThemeAudioShowActivity.this.getFrag_type();
                                  }

                                  @Override
                                  public ThemeResPackage getCurTheme() {
                                      return LocalThemeAudioShowActivity.this.getCurTheme();
                                  }

                              });

            reuse.setTag(position);

            ImageView	iv_download =
              (ImageView) reuse.findViewById(R.id.iv_download);
            // The download arrow is hidden for select mode, default themes and the add-video
            // entry; for others it shows until the theme's files exist.
            if (
              frag_type ==
              FragType.select_theme ||
              theme_data.isDefaultOrPPT() ||
              is_add_video) {
                iv_download.setVisibility(View.GONE);
            } else {
                boolean b0 = theme_data.exist();
                iv_download.clearAnimation();
                iv_download.setTag(false);

                iv_download.setVisibility(b0 ? View.GONE
                                                     : View.VISIBLE);
            }

            ImageView iv_image = (ImageView) reuse.findViewById(R.id.iv_image);
            TextView tv_title = (TextView) reuse.findViewById(R.id.tv_title);
            View select_area = reuse.findViewById(R.id.select_area);
            TextView tv_select = (TextView) select_area.findViewById(R.id.tv_select);

            String ph = theme_data.getThemePlaceHolder();
            if (is_add_video) {
                iv_image.setImageResource(R.drawable.bg_theme_add_video);
            } else if (!TextUtils.isEmpty(ph)) {

                Glide.with(iv_image)
                     .load(ph)
                     .into(iv_image);

            }
            tv_title.setText(theme_data.themename);

            if (frag_type ==
                FragType.select_theme) {
                if (
                  RecordMusicFragment2.selected_theme_info !=
                  null)
                    cfg_sel_id = RecordMusicFragment2.selected_theme_info.themeid;
                // The && binds first: the mark shows on a default theme when nothing is
                // configured, or on the theme whose id matches the configured selection.
                if (theme_data.isDefaultOrPPT() &&
                    cfg_sel_id ==
                    null ||
                    TextUtils.equals(cfg_sel_id,
                                     theme_data.themeid)) {
                    tv_select.setVisibility(View.VISIBLE);
                } else {
                    tv_select.setVisibility(View.GONE);
                }
            }

            int cur_index = themeFilterLayout.getCurrentItem() %
                            theme_pkgs.size();
            int tag = cur_index ==
                      position &&
                      !is_add_video ? 1 : 0;

            select_area.setVisibility(tag ==
                                      0 ? View.GONE
                                              : View.VISIBLE);

            return reuse;
        }

    };

    private final PagerAdapter theme_adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            // One or two themes are shown as they are; three or more switch to the virtual count
            // so the pager wraps.
            return theme_pkgs.size() >=
                             3 ? max_theme_cnt
                                  : theme_pkgs.size();
        }

        @Override
        public boolean isViewFromObject(View view,
                                        Object object) {
            return view ==
                        object;
        }

        @Override
        public int getItemPosition(Object object) {
            // Reporting pages as unchanged keeps built pages when the adapter is notified; a new
            // list is applied by setting the adapter again in loadThemes.
            return POSITION_UNCHANGED;
        }

        // Builds a new page for each virtual position and binds the theme found by position modulo
        // list size. The page button becomes add-video, enter edit mode or hidden, depending on
        // the theme. The theme is stored as the page tag, which switchEdit reads.
        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            int pos = position %
                      theme_pkgs.size();

            ThemRootView	item_page_view =
              (ThemRootView) View.inflate(container.getContext(),
                                          R.layout.activity_post_production_audio2_item,
                                          null);
            ThemeResPackage theme =
                                  theme_pkgs.get(pos);
            item_page_view.setTheme(theme,
                                    mSong,
                                    position,
                                    null,
                                    LocalThemeAudioShowActivity.this);
            ImageView iv_image = (ImageView) item_page_view.findViewById(R.id.iv_image);
            boolean is_add_video = theme.isAddVideo();
            if (
              theme !=
              null &&
              is_add_video) {
                iv_image.setImageResource(R.drawable.bg_theme_add_video);
            } else if (
              theme !=
              null &&
              !TextUtils.isEmpty(theme.icon)) {

                Glide.with(iv_image)
                     .load(theme.icon)
                     .into(iv_image);

            } else if (
              theme !=
              null &&
              theme.isDefaultOrPPT()) {
                iv_image.setImageResource(R.drawable.theme_def_bg);
            }
            TextView btn = (TextView) item_page_view.findViewById(R.id.btn_01);
            if (frag_type ==
                FragType.select_theme) {
                btn.setVisibility(View.GONE);
                loadSeletcThemeView(item_page_view,
                                    theme,
                                    position);
            } else if (
              is_add_video) {
                btn.setVisibility(View.VISIBLE);
                btn.setText(R.string.addvideo);

                btn.setOnClickListener(v -> {
                    ServerLog.info("{\"type\":\"click_theme\",\"action\":\"addvideo\"}");
                    LocalThemeAudioShowActivity.this.onClick(tv_addvideo);
                });

            } else if (
              theme.isDefaultOrPPT()) {
                btn.setVisibility(View.GONE);
            } else if (
              theme.disableThemeEditing ==
              1) {
                btn.setVisibility(View.GONE);
            } else {
                btn.setVisibility(View.VISIBLE);
                btn.setOnClickListener(v -> switchEdit(true));
            }

            // A page built for the current item refreshes the grid highlight, because no page
            // change reports it.
            if (
              themeFilterLayout.getCurrentItem() ==
              position) {
                pg_listener.onPageSelected(position);
            }
            container.addView(item_page_view);
            item_page_view.setTag(theme);
            return item_page_view;
        }

        @Override
        public void destroyItem(ViewGroup container,
                                int position,
                                Object object) {
            int pos = position %
                      theme_pkgs.size();
            ThemRootView	item_page_view =
              (ThemRootView) object;
            // Unbinding the theme before removal releases what the page was showing.
            item_page_view.setTheme(null,
                                    null,
                                    -1,
                                    null,
                                    LocalThemeAudioShowActivity.this);

            container.removeView(item_page_view);
        }

    };

    /**
     * Outside edit mode, and always in select mode, there is one page, the theme grid. In edit
     * mode there is one page for each group of edit_obj. Returning POSITION_NONE makes
     * notifyDataSetChanged rebuild every page, which switchEdit relies on when the mode changes.
     */
    private final PagerAdapter btm_adapter = new PagerAdapter() {

        @Override
        public int getCount() {
            return frag_type ==
                             FragType.select_theme ? btm_page_views.length
                                                   : (isEditMode() ? edit_obj.groups ==
                                                                                     null ? 0
                                                                                          : edit_obj.groups.size()
                                                                   : btm_page_views.length);
        }

        @Override
        public boolean isViewFromObject(View view,
                                        Object object) {
            return view ==
                        object;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container,
                                      int position) {
            // Edit pages are built new each time with an EditAdapter for the centred theme and the
            // group at this position.
            View v = !isEditMode() ? btm_page_views[position]
                                   : newGridView();
            if (
              isEditMode()) {
                int pos = themeFilterLayout.getCurrentItem() %
                          theme_pkgs.size();
                EditAdapter adapter = new EditAdapter(theme_pkgs.get(pos));
                ((GridView) v).setAdapter(adapter);

                adapter.setItem(edit_obj.groups.get(position));
            }
            container.addView(v);
            return v;
        }

        @Override
        public void destroyItem(ViewGroup container,
                                int position,
                                Object object) {
            container.removeView((View) object);
        }

    };

    /**
     * Cap on album images fetched and kept by gotoNetAlbum.
     */
    private static final int	MAX_ALBUM					= 100;
    /**
     * Milliseconds between checks that the pager has stopped scrolling.
     */
    private static final long				CHECK_TASK_INTERVAL			= 50;

}
