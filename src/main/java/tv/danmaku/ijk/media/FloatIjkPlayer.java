/*
 * Shows a floating mini player with a swipeable pager of songs from the shared play list and a
 * circular progress ring whose background shows the play or pause icon. Construction inflates the
 * layout, binds to MediaPlayerService and builds the pager. Once the service connects, a
 * main-looper handler redraws the progress and the icon every 500 ms. Broadcasts received while
 * the view is attached show, refresh, pause or hide the player, and a Timer counts listened
 * milliseconds that are uploaded when it stops. Detaching unregisters the receiver, stops the
 * timer and unbinds the service, then leaves handler and mContext null.
 */
package tv.danmaku.ijk.media;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.main.PlayListActivity;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.playlist.PlayListUtil;

import com.github.lzyzsd.circleprogress.DonutProgress;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * 悬浮迷你播放器
 */
public class FloatIjkPlayer extends LinearLayout implements View.OnClickListener {

    private String TAG = FloatIjkPlayer.class.getName();

    /**
     * Its maximum is 1000, so setProgress writes thousandths of the track. Its background drawable
     * is switched between the play and pause icons to mirror the playback state.
     */
    private DonutProgress circleProgressBar;
    private View view;
    /**
     * Tapping this area, or any pager item, refreshes the current weibo and then opens its full
     * player page.
     */
    private View ll_content;

    /**
     * Stays null when the host is a PlayerListFragmentActivity, because initVideoView returns
     * before creating it.
     */
    private SquareIjkPlayer mPlayer;
    private Context mContext;
    /**
     * The what code of the self-reposting progress message; removing it ends the 500 ms refresh
     * chain.
     */
    private static final int FLOATIJK_MESSAGE_SHOW_PROGRESS = 1;
    /**
     * Assigned from outside; when it is non-null and enabled, dispatchTouchEvent stops it from
     * intercepting touches during a gesture.
     */
    public ViewGroup parent;
    /**
     * Null until onServiceConnected runs; each use of this field is guarded by a null check.
     */
    private MediaPlayerService mediaPlayerService;

    private ViewPager vp_pager;
    LoopPagerAdapter loopPagerAdapter;
    LoopPagerAdapter.LoopAdapterCallBack<Song> songCallBack;

    /**
     * Song on the middle pager page. It is read from the play list at construction and cleared on
     * each set-song broadcast so that getCurr reloads it. It is replaced by onUpdateCurr or by an
     * image/text selection.
     */
    Song curr = PlayListContorller.getInstance().getCurrPlaySong();

    /**
     * While false, the pager's touch listener consumes every touch so the user cannot swipe. It is
     * set false when an audio song starts from a selection and true again when the next set-song
     * broadcast is handled.
     */
    boolean canScroll = true;

    /**
     * Collects p_mini open and close events; close paths post only when at least one event is
     * already queued.
     */
    private TimeEventList mTimeEventList = new TimeEventList();

    private BroadcastReceiver mBroadcastReceiver;

    public FloatIjkPlayer(Context context) {
        super(context);
        initVideoView(context);
    }

    public FloatIjkPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVideoView(context);
    }

    public FloatIjkPlayer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initVideoView(context);
    }

    /**
     * Inflates the layout into this view, wires the four click targets and sets the ring maximum
     * to 1000 to match setProgress's scale.
     */
    private void initVideoView(Context context) {

        mContext = context;

        view = LayoutInflater.from(mContext).inflate(R.layout.float_ijkplayer, this);
        ll_content = view.findViewById(R.id.ll_content);
        vp_pager = view.findViewById(R.id.vp_pager);

        view.findViewById(R.id.play_close).setOnClickListener(this);
        view.findViewById(R.id.play_menu).setOnClickListener(this);
        view.findViewById(R.id.play_button).setOnClickListener(this);
        view.findViewById(R.id.ll_content).setOnClickListener(this);

        circleProgressBar = (DonutProgress) view.findViewById(R.id.progressBar);
        circleProgressBar.setMax(1000);

        // Inside a PlayerListFragmentActivity setup stops here, so the service is never bound,
        // mPlayer stays null and the pager gets no adapter.
        if (getContext() instanceof PlayerListFragmentActivity) {
            return;
        }

        Intent intent = new Intent(mContext, MediaPlayerService.class);
        // Binding is asynchronous: mediaPlayerService stays null until
        // serviceConnection.onServiceConnected runs, and that callback also starts the progress
        // loop.
        mContext.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);

        mPlayer = new SquareIjkPlayer(getContext());
        initSong();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // A new receiver is registered on each attach and unregistered on detach, so broadcasts
        // only reach this view while it is attached.
        mBroadcastReceiver = new Receiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("floatijkplayer_set_song_message");
        intentFilter.addAction("float_player_close");
        intentFilter.addAction("ijk_videoview_pause");
        intentFilter.addAction("float_player_remove");
        intentFilter.addAction("ijk_videoview_error");

        if (mBroadcastReceiver != null && mContext != null) {
            mContext.registerReceiver(mBroadcastReceiver, intentFilter);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Releases what construction and attach acquired: the receiver, the player, the timer
        // (stopping it uploads listen time), the service binding and pending handler messages.
        // Afterwards handler and mContext are null.
        super.onDetachedFromWindow();
        if (mBroadcastReceiver != null && mContext != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        if (mPlayer != null) {
            mPlayer.onDestroy();
        }
        stopTimer();
        unbindService();
        mContext = null;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        handler = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play_close:
                // When registered, this view's own Receiver also gets float_player_close, which
                // clears the current song URL and releases the media. The rest of this branch
                // hides the view and stops the timer, uploading listen time.
                mContext.sendBroadcast(new Intent("float_player_close"));
                mContext.sendBroadcast(new Intent("com.symetix.finish"));

                handler.removeCallbacksAndMessages(null);
                view.setVisibility(view.GONE);
                if (mTimeEventList.size() > 0) {
                    // A close event is added only when events are queued, so an empty list is
                    // never posted.
                    mTimeEventList.addEvent(new TimeEvent("p_mini", "close", "onclick"));
                    mTimeEventList.postEvents();
                }
                MediaPlayerService.setSnapshot(null, null);
                stopTimer();
                break;

            case R.id.play_menu:
                PlayListActivity.launch(getContext());
                break;
            case R.id.play_button:
                doPauseResume();
                break;
            case R.id.ll_content: // 点击时打开当前作品的播放页
                WeiBo mWeiBo = PlayListContorller.getInstance().getCurrPlayWeibo();
                if (mWeiBo == null) {
                    return;
                }
                // The full player opens only after the refresh request finishes, and only if
                // mContext is still set, meaning the view has not been detached. A failed request
                // shows a toast built from the response status.
                mWeiBo.refresh();
                mWeiBo.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj mRequestObj) {
                        if (mWeiBo == null) {
                            return;
                        }
                        if (mContext == null) {
                            return;
                        }

                        PlayerListFragmentActivity.from_float_player = true;
                        PlayerFragmentActivity.launch(mContext, mWeiBo, true, true);
                    }

                    @Override
                    public void onRequestFailed(RequestObj mRequestObj) {
                        KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), mRequestObj);
                    }
                });
                break;

            default:
                break;
        }
    }

    /**
     * Shows the view only when the play list has a current weibo, queuing an open event with its
     * song name. Otherwise it posts a close event, but only if events are pending. It then builds
     * the loop pager, whose callback reads neighbouring songs from PlayListContorller and starts
     * playback when a page is selected.
     */
    private void initSong() {
        WeiBo mWeibo = PlayListContorller.getInstance().getCurrPlayWeibo();
        view.setVisibility(mWeibo == null ? View.GONE : View.VISIBLE);
        if (view.getVisibility() == view.VISIBLE) {
            mTimeEventList.addEvent(new TimeEvent("p_mini", "open", mWeibo.song_name));
        } else {
            if (mTimeEventList.size() > 0) {
                mTimeEventList.addEvent(new TimeEvent("p_mini", "close", "init song"));
                mTimeEventList.postEvents();
            }
        }

        loopPagerAdapter = new LoopPagerAdapter(mContext, vp_pager, songCallBack = new LoopPagerAdapter.LoopAdapterCallBack<Song>() {
            @Override
            public Song getPre() {
                // The neighbour is computed with the mode forced to REPEAT, whatever mode the user
                // chose. The original mode is restored before returning, so the user's setting is
                // unchanged; getNext does the same.
                PlayListContorller.PlayMode mode = PlayListContorller.getInstance().getPlayMode();
                PlayListContorller.getInstance().setPlayMode(PlayListContorller.PlayMode.REPEAT);
                Song previous = PlayListContorller.getInstance().previous(false);
                PlayListContorller.getInstance().setPlayMode(mode);
                return previous;
            }

            @Override
            public Song getCurr() {
                // Reloads lazily after the set-song broadcast has cleared curr.
                if (curr == null) {
                    curr = PlayListContorller.getInstance().getCurrPlaySong();
                }
                return curr;
            }

            @Override
            public Song getNext() {
                PlayListContorller.PlayMode mode = PlayListContorller.getInstance().getPlayMode();
                PlayListContorller.getInstance().setPlayMode(PlayListContorller.PlayMode.REPEAT);
                Song next = PlayListContorller.getInstance().next(false);
                PlayListContorller.getInstance().setPlayMode(mode);
                return next;
            }

            @Override
            public void onUpdateCurr(Song song) {
                if (song == null) {
                    return;
                }
                curr = song;
            }

            @Override
            public void onSelect(Song song) {
                if (song == null) {
                    return;
                }
                // Selecting the song that is already playing does nothing.
                if (song.baseURL.equals(PlayListContorller.getInstance().getCurrPlaySongUrl())) {
                    return; // 已经是当前播放的歌曲
                }
                // Image or text entries have no audio, so the player and the service's media are
                // released. The service's counter, keyed by the song's fcid, then drives progress
                // instead.
                if (song.isImgOrTxt()) {
                    if (null != mPlayer) {
                        mPlayer.stop();
                        mPlayer.onDestroy();
                    }
                    if (mediaPlayerService != null) {
                        mediaPlayerService.mediaRelease();
                    }

                    PlayListContorller.getInstance().setCurrPlaySongUrl(song.baseURL);
                    curr = song;
                    loopPagerAdapter.refresh();
                    MediaPlayerService.getInstance().startCounter(song.fcid);
                } else {
                    // 将记录放到历史记录
                    PlayListUtil.addToHistory(song.getWeiBo());
                    canScroll = false;
                    mPlayer.setUrl(song.baseURL);
                    mPlayer.play();
                }
            }

            @Override
            public View onCreateItem(int index) {
                View view = View.inflate(mContext, R.layout.float_ijkplayer_song_name, null);
                return view;
            }

            @Override
            public void onBindItem(View view, Song song) {
                if (song == null) {
                    return;
                }
                TextView song_name = view.findViewById(R.id.song_name);
                TextView singer_name = view.findViewById(R.id.singer_name);
                song_name.setText(song.name);
                singer_name.setText(song.user_nike_name);
                // Item taps are forwarded to ll_content, so they open the player page just like a
                // tap on the content area.
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ll_content.performClick();
                    }
                });
            }
        });

        vp_pager.setOverScrollMode(OVER_SCROLL_NEVER);
        vp_pager.setAdapter(loopPagerAdapter);
        // The pager starts on page 1. Returning !canScroll from the touch listener swallows
        // touches while scrolling is locked.
        vp_pager.setCurrentItem(1);
        vp_pager.addOnPageChangeListener(loopPagerAdapter);
        vp_pager.setOnTouchListener((v, event) -> {
            return !canScroll;
        });
    }

    /**
     * Handles the five actions registered in onAttachedToWindow. The set-song, error, close and
     * remove branches use handler, which is nulled only on detach, when this receiver is also
     * unregistered.
     */
    public class Receiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("ijk_videoview_pause".equals(intent.getAction())) {
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_play,
                        R.drawable.bb_player_play));
            } else if ("floatijkplayer_set_song_message".equals(intent.getAction())) {
                ULog.d(TAG, "悬浮播放器：显示");

                // The view is revealed only if it was hidden and the host is not in the isJX2
                // state. finalIsShow then decides whether an open event is logged and the listen
                // timer started.
                boolean isShow = false;
                if (view.getVisibility() == View.GONE) {
                    boolean isJx2ing = false;
                    Context viewContext = getContext();

                    if (viewContext != null && viewContext instanceof MainHostActivity) {
                        isJx2ing = ((MainHostActivity) viewContext).isJX2();
                    }

                    isShow = !isJx2ing;
                    if (!isJx2ing) {
                        view.setVisibility(View.VISIBLE);
                        // Starts the 500 ms progress chain for the newly shown player.
                        handler.sendEmptyMessage(FLOATIJK_MESSAGE_SHOW_PROGRESS);
                    }
                }

                final boolean finalIsShow = isShow;
                // Runs on an io thread. With no current weibo nothing is emitted, so the
                // main-thread consumer never runs. onNext is called right after refresh() returns,
                // independently of when its listener fires.
                Observable.create(new ObservableOnSubscribe<WeiBo>() {
                    @Override
                    public void subscribe(ObservableEmitter<WeiBo> e) throws Exception {
                        WeiBo mWeibo = PlayListContorller.getInstance().getCurrPlayWeibo();
                        if (mWeibo == null) {
                            return;
                        }
                        mWeibo.refresh();
                        mWeibo.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj mRequestObj) {
                                // Once the refresh finishes, and only while the host is still the
                                // top activity, a deleted song (fcid "-1") or a private song is
                                // announced with a toast and skipped through PlayListUtil.goNext.
                                if (!isForeground(FloatIjkPlayer.this.getContext())) {
                                    return;
                                }
                                if ("-1".equalsIgnoreCase(mWeibo.fcid)) {

                                    Toaster.showLong((Activity) mContext,
                                            R.string.song_have_delete);
                                    // 跳到下一首
                                    PlayListUtil.goNext(mContext);
                                    return;
                                }
                                if (mWeibo.isPrivate()) {

                                    Toaster.showLong((Activity) mContext,
                                            R.string.song_have_private);
                                    // 跳到下一首
                                    PlayListUtil.goNext(mContext);
                                    return;
                                }
                            }
                        });

                        e.onNext(mWeibo);
                    }
                })
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Consumer<WeiBo>() {
                            @Override
                            public void accept(WeiBo weiboSong) throws Exception {
                                // Clearing curr makes getCurr reload from the play list. refresh
                                // and bindItem redraw the pages, swiping is unlocked and the pager
                                // returns to the middle page. The ring is reset to 0 until the
                                // next handler tick redraws it.
                                curr = null;
                                if (loopPagerAdapter != null) {
                                    loopPagerAdapter.refresh();
                                }
                                canScroll = true;
                                if (loopPagerAdapter != null) {
                                    loopPagerAdapter.bindItem();
                                }
                                if (weiboSong != null) {
                                    if (finalIsShow) {
                                        mTimeEventList.addEvent(new TimeEvent("p_mini", "open", weiboSong.song_name));
                                        startTimer();
                                    }
                                    vp_pager.setCurrentItem(1);
                                }
                                circleProgressBar.setProgress(0);
                            }
                        });
            }

            if ("ijk_videoview_error".equals(intent.getAction())) {
                // Stops the progress chain only; visibility and the current song are left as they
                // are.
                handler.removeMessages(FLOATIJK_MESSAGE_SHOW_PROGRESS);
            }

            if ("float_player_close".equals(intent.getAction())) {
                // Clears the current song and its climax segment cache, releases media, cancels
                // all handler messages and hides the view.
                PlayListContorller.getInstance().setCurrPlaySongUrl(null);
                ClimaxHelper.clearClimaxSegmentCache();
                if (mediaPlayerService != null) {
                    mediaPlayerService.mediaRelease();
                }
                handler.removeCallbacksAndMessages(null);
                view.setVisibility(View.GONE);
                if (mTimeEventList.size() > 0) {
                    mTimeEventList.addEvent(new TimeEvent("p_mini", "close", "brocast"));
                    mTimeEventList.postEvents();
                }
            }
            // Only hides the view and stops the refresh chain; unlike close, it leaves the current
            // song, the media and the timer untouched.
            if ("float_player_remove".equals(intent.getAction())) {
                view.setVisibility(View.GONE);
                handler.removeCallbacksAndMessages(null);
            }
        }
    }

    /**
     * Returns true only for an Activity whose class name equals the top activity of the first task
     * returned by getRunningTasks(1). A null context or a non-Activity context yields false.
     */
    public static boolean isForeground(Context context) {
        if (context == null) {
            return false;
        }
        if (!(context instanceof Activity)) {
            return false;
        }
        String className = ((Activity) context).getClass().getName();
        if (TextUtils.isEmpty(className)) {
            return false;
        }

        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasksInfo = activityManager.getRunningTasks(1);
        if (tasksInfo != null && tasksInfo.size() > 0) {
            if (className.equals(tasksInfo.get(0).topActivity.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each SHOW_PROGRESS message redraws the ring and the icon, then reposts itself after 500 ms,
     * so the chain runs until removeMessages or removeCallbacksAndMessages cancels it. Each
     * sendEmptyMessage call starts its own chain.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == FLOATIJK_MESSAGE_SHOW_PROGRESS) {
                setProgress();
                Message msg1 = obtainMessage(FLOATIJK_MESSAGE_SHOW_PROGRESS);
                sendMessageDelayed(msg1, 500);
                updatePausePlay();
            }
        }
    };

    /**
     * With no media player in the service, as for image/text entries, it toggles the service
     * counter. Otherwise it pauses or starts playback, uploading listen time before a pause. The
     * ring then shows the icon for the action now available: play when stopped, pause when
     * running.
     */
    private void doPauseResume() {
        if (mediaPlayerService == null) {
            return;
        }
        boolean isCounter = mediaPlayerService.getMediaPlayer() != null ? true : false;
        if (!isCounter) {  // 没有媒体播放器时使用计时器
            if (mediaPlayerService.isCounting()) {
                mediaPlayerService.stopCounter();
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_play,
                        R.drawable.bb_player_play));
            } else {
                mediaPlayerService.startCounter(null);
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_pause,
                        R.drawable.bb_player_pause));
            }
        } else {
            if (mediaPlayerService.getMediaPlayer().isPlaying()) {
                uploadListenTime();
                mediaPlayerService.pause();
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_play,
                        R.drawable.bb_player_play));
            } else {
                mediaPlayerService.start();
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_pause,
                        R.drawable.bb_player_pause));
            }
        }
    }

    /**
     * Only reflects the current state in the icon and never changes playback; the handler calls it
     * every 500 ms. In player mode it asks mediaPlayerService.isPlaying(), while doPauseResume
     * asks the media player itself.
     */
    private void updatePausePlay() {
        if (mediaPlayerService == null) {
            return;
        }
        boolean isCounter = mediaPlayerService.getMediaPlayer() != null ? true : false;
        if (!isCounter) {  // 没有媒体播放器时使用计时器
            if (mediaPlayerService.isCounting()) {
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_pause,
                        R.drawable.bb_player_pause));
            } else {
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_play,
                        R.drawable.bb_player_play));
            }
        } else {
            if (mediaPlayerService.isPlaying()) {
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_pause,
                        R.drawable.bb_player_pause));
            } else {
                circleProgressBar.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_mini_player_play,
                        R.drawable.bb_player_play));
            }
        }
    }

    /**
     * Maps position to 0..1000 by multiplying before dividing to keep integer precision: 45,000 ms
     * of 180,000 ms gives 45,000*1000/180,000 = 250. A duration of zero or less leaves the ring
     * unchanged.
     */
    private void setProgress() {
        if (circleProgressBar == null || mediaPlayerService == null) {
            return;
        }
        IMediaPlayer mediaPlayer = mediaPlayerService.getMediaPlayer();
        if (mediaPlayer != null) {
            long pos = mediaPlayer.getCurrentPosition();
            long duration = mediaPlayer.getDuration();
            if (duration > 0) {
                long curr = pos * 1000L / duration;
                circleProgressBar.setProgress((int) curr);
            }
        } else {
            // In counter mode a negative value is skipped; a counter of 25 becomes 25*10 = 250.
            int progress = mediaPlayerService.getCounterProgress();
            if (progress >= 0) {
                circleProgressBar.setProgress(progress * 10); // 计数进度放大到进度条的 0~1000 范围
            }
        }
    }

    /**
     * On connect, the service is stored and its previous/next requests go through
     * songCallBack.onSelect, so they behave like a pager selection. songCallBack is set by
     * initSong right after bindService, before the connection callback is delivered on the main
     * thread.
     */
    ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.d(TAG, "onServiceDisconnected:");
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.d(TAG, "onServiceConnected:");
            MediaPlayerService.MediaBinder binder = (MediaPlayerService.MediaBinder) service;
            mediaPlayerService = binder.getService();
            // The service's previous and next broadcasts select the neighbouring song of the play list.
            mediaPlayerService.setSongListener(new MediaPlayerService.SongControllerListener() {
                @Override
                public void previousSong() {
                    songCallBack.onSelect(PlayListContorller.getInstance().previous(false));
                }

                @Override
                public void nextSong(boolean errorSkip) {
                    songCallBack.onSelect(PlayListContorller.getInstance().next(false));
                }
            });
            // The progress chain starts only if a weibo is current; otherwise a later set-song
            // broadcast starts it.
            WeiBo mCurrSong = PlayListContorller.getInstance().getCurrPlayWeibo();
            if (mCurrSong != null) {
                handler.sendEmptyMessage(FLOATIJK_MESSAGE_SHOW_PROGRESS);
            }
        }
    };

    /**
     * Swallows the exception unbindService throws for an unbound connection, which also covers a
     * PlayerListFragmentActivity host, where binding was skipped.
     */
    public void unbindService() {
        try {
            getContext().unbindService(serviceConnection);
        } catch (Exception e) {
            // 服务可能未绑定或已解绑，忽略
        }
    }

    /**
     * While a finger is down, the parent may not intercept, so a scrolling parent cannot steal the
     * pager swipe. Up or cancel allows interception again. With no parent, or a disabled one,
     * dispatch is unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (parent != null && parent.isEnabled()) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    parent.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    parent.requestDisallowInterceptTouchEvent(false);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }

    private Timer timer;
    /**
     * Tick interval in ms. Each tick during playback adds exactly one period, so totals are
     * multiples of 1000 ms.
     */
    private long period = 1000;
    private volatile long mTotalListen = 0; // 累计播放时长（毫秒）
    /**
     * Cleared when an upload request finishes or fails.
     */
    private boolean uploadingTimeing = false;

    // 开始计时
    private void startTimer() {
        stopTimer();

        // Locks on this view, like the tick's increment on the Timer thread, so the reset and the
        // increment do not interleave.
        synchronized (this) {
            mTotalListen = 0;
        }

        if (timer == null) {
            timer = new Timer();

            // 初始化计时器
            timer.schedule(new TimerTask() {
                               @Override
                               public void run() {

                                   if (mediaPlayerService == null) {
                                       return;
                                   }

                                   IMediaPlayer mMediaPlayer = mediaPlayerService.getMediaPlayer();
                                   if (mMediaPlayer != null) {
                                       if (mMediaPlayer.isPlaying()) {
                                           synchronized (FloatIjkPlayer.this) {
                                               mTotalListen += period;
                                           }
                                       }
                                   }
                               }
                           }
                    , 0, period);
        }
    }

    // 停止计时并上传收听时长
    private void stopTimer() {
        // Uploads only when a timer was running, so repeated calls upload once.
        if (timer != null) {
            timer.cancel();
            timer = null;
            uploadListenTime();
        }
    }

    /**
     * Sends the total as whole seconds for the current weibo's fcid through a fresh WeiBo object,
     * leaving the listener on the shared current weibo alone; 95,000 ms uploads 95. Nothing is
     * sent without a current weibo. The total is not reset here, so each pause uploads the running
     * total since startTimer.
     */
    public void uploadListenTime() {
        WeiBo mCurrentPlatWb = PlayListContorller.getInstance().getCurrPlayWeibo();
        if (!uploadingTimeing && mCurrentPlatWb != null) {
            WeiBo mWeiBo = new WeiBo();
            mWeiBo.fcid = mCurrentPlatWb.fcid;
            mWeiBo.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj mRequestObj) {
                    super.onRequestFinished(mRequestObj);
                    uploadingTimeing = false;
                }

                @Override
                public void onRequestFailed(RequestObj mRequestObj) {
                    super.onRequestFailed(mRequestObj);
                    uploadingTimeing = false;
                }
            });

            mWeiBo.uploadListenTime(mTotalListen / 1000);
        }
    }
}
