/*
 * Runs the recording screen. Static launch helpers pause any playing video with a broadcast, check
 * external storage permission and the live-room mic state, pack a Song and the launch flags into
 * an Intent, and start this activity. onCreate reads the song, the original post and the mode
 * flags. The first onResume then picks one of several recording fragments, based on SDK level,
 * mode and audio capability, and attaches it once per instance. Some static state is shared across
 * instances and cleared in onDestroy, such as the info for returning to a live room and the
 * give-up dialog. Back and home keys go to the attached fragment, and leaving goes through a
 * confirm dialog that broadcasts show, cancel and ok actions and logs close statistics.
 */
package cn.symetix.gallavia.record;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ARecordBean;
import cn.symetix.gallavia.climax.util.ClimaxHelper;
import cn.symetix.gallavia.enmu.FragType;
import cn.symetix.gallavia.event.LocalVideoEvent;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.interfaces.IUseZipRes;
import cn.symetix.gallavia.record.hepai.HePaiFragment;
import cn.symetix.gallavia.record.mixvideo.MixVideoFilter;
import cn.symetix.gallavia.record.realtime.RecordMusicFragment2;
import cn.symetix.gallavia.record.realtime.RecordVideoMakeThemeBaseFragment;
import cn.symetix.gallavia.record.realtime.ReplaceSegDialog;
import cn.symetix.gallavia.record.realtime.theme.RecordMakeFragment2;
import cn.symetix.gallavia.record.realtime.theme.ThemeManager;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.roomlist.LiveRoomListActivity;
import cn.symetix.gallavia.room.utils.ThemeStatisticCenter;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.umeng.RecordRecoder;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.RecordSongStatisticUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.huajiao.Accelerometer;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.object.ClimaxSegment;
import com.garretra.kshare.object.ReplaceSeg;
import com.garretra.kshare.requestobjs.ChangeFaceList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.umeng.analytics.MobclickAgent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.FileCallBack;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class RecordFragmentActivity extends BaseFragmentActivity
{
	public static final int TOP_HEIGHT = 110;
	public static final int MINI_TOP_HEIGHT = 70;
	public static final int MINI_BOTTOM_HEIGHT = 110;
	public static final int LOTTIE_WIDTH = 375;
	public static final int LOTTIE_HEIGHT = 240;
	
	public static final String TAG = "RecordFragmentActivity";
	/**
	 * Acquired in onResume only while null, and released and nulled in onPause, so it is held only
	 * while this screen is in the foreground.
	 */
	private PowerManager.WakeLock mWakeLock = null;
	
	/**
	 * Filled asynchronously by initClimaxInfo. It stays null until the helper delivers a non-null
	 * segment while the activity is not finishing.
	 */
	private ClimaxSegment mClimaxSegment;
	/**
	 * The current zip check or download started by initARecordRes. It is disposed before a new one
	 * starts and again in onDestroy.
	 */
	private Disposable mDisposable;

	/**
	 * Static and shared by every instance. It is reset to -1 at the start of each onCreate.
	 */
	public static int progress = -1;
	
	/**
	 * FINISH_RECORD and FINISH_RECORD_FORCE are handled by FinishReceiver. The GIVE_UP_* actions
	 * are sent by the give-up dialog flow so that other components can follow its state.
	 */
	public static final String FINISH_RECORD = "record_finished";
	public static final String FINISH_RECORD_FORCE = "record_finished_force";
	public static final String GIVE_UP_CANNEL = "record_give_up_cannel";
	public static final String GIVE_UP_SHOW = "record_give_up_show";
	public static final String GIVE_UP_OK = "record_give_up_ok";
	
	public static String LAST_MIXVIDEO_ID = null;
	public static String LAST_MIXVIDEO_PATH = null;
	public static String LAST_FACE_PATH = null;
	public static MixVideoFilter LAST_MIXVIDEO_FILTER = null;
	public static boolean MIXVIDEO_SWAP = false;
	
	/**
	 * Request codes passed by checkVideoPermission and checkAudioPermission. onActivityResult
	 * matches them to choose which permission set to re-check.
	 */
	public static final int REQUEST_PERMISSION_CODE = 100;
	public static final int REQUEST_AUDIO_PERMISSION_CODE = 101;
	/**
	 * Each permission array is index-aligned with the must flags below it, so both arrays in a
	 * pair need the same length.
	 */
	public static final String[] mPermissions = { Manifest.permission.RECORD_AUDIO, Manifest.permission.CAMERA };
	public static final boolean[] mPermissionsMusts = new boolean[]{true, true};
	public static final String[] mAudioPermissions = { Manifest.permission.RECORD_AUDIO };
	public static final boolean[] mAudioPermissionsMusts = new boolean[]{true};

	/**
	 * Set by startActivity in listen-along mode before this screen opens. onDestroy uses it to
	 * reopen the live room, then sets it back to null.
	 */
	public static ShiChangRestoreInfo shichang_restore = null;
	private Song mSong;
	/**
	 * Read from the intent on each pass through initDateFromIntent, and handed to the recording
	 * fragment.
	 */
	private boolean isAddVideo;
	/**
	 * Started in onCreate and on every onResume, and stopped in onPause.
	 */
	public Accelerometer acc;
	
	public WeiBo orig_weibo;
	
	/**
	 * Collects timing events through addTimeEvent. onDestroy posts the whole list once.
	 */
	private TimeEventList mTimeEventList = new TimeEventList();
	private FinishReceiver mRecordFinishReceiver = null;
	/**
	 * Ensures the recording fragment is created only once. It is saved in onSaveInstanceState and
	 * restored in onCreate, so a recreated activity keeps the restored fragment instead of
	 * replacing it.
	 */
	boolean hasInitFragment = false;
	
	/**
	 * The face-effect resource in use. useZipRes may set it from the record bean's effect id, and
	 * initARecordRes downloads it when no matching cached file exists.
	 */
	public ChangeFaceList.Content.Result.Face.Zip zip;
	public boolean is_shichang = false;
	/**
	 * Read from the intent in onCreate. is_hepai is forced to false whenever is_shichang is true.
	 */
	public boolean is_hepai = false;
	
	/**
	 * The live-room list to reopen after recording, with pos as the index of the room to show
	 * within rooms.
	 */
	public static class ShiChangRestoreInfo
	{
		public final List<Room> rooms;
		public final int pos;
		
		public ShiChangRestoreInfo(List<Room> rooms, int pos)
		{
			this.rooms = rooms;
			this.pos = pos;
		}
	}
	
	/**
	 * Carries launch options from the public launch helpers into startActivity. The two mode flags
	 * are set after construction by the helpers that need them.
	 */
	private static class LaunchInfo
	{
		boolean is_shichang = false;
		boolean is_hepai = false;
		boolean isAddVideo;
		ClimaxSegment climaxSegment;
		WeiBo orig_weibo;
		
		private LaunchInfo(boolean isAddVideo, ClimaxSegment climaxSegment, WeiBo orig_weibo)
		{
			this.isAddVideo = isAddVideo;
			this.climaxSegment = climaxSegment;
			this.orig_weibo = orig_weibo;
		}
	}

	/**
	 * Same as the fuller overload with no climax segment and no original post.
	 */
	public static void launch(Activity activity, Song song, boolean pauseVideo, boolean isAddVideo)
	{
		launch(activity, song, pauseVideo, isAddVideo, null);
	}
	
	/**
	 * Same as the six-argument overload with no original post.
	 */
	public static void launch(Activity activity, Song song, boolean pauseVideo, boolean isAddVideo, ClimaxSegment climaxSegment)
	{
		launch(activity, song, pauseVideo, isAddVideo, climaxSegment, null);
	}
	
	/**
	 * Always pauses playing video. It starts in listen-along mode with no added video, no climax
	 * segment and no original post.
	 */
	public static void launchShichang(Activity activity, Song song)
	{
		activity.sendBroadcast(new Intent("ijk_videoview_pause"));
		LaunchInfo info = new LaunchInfo(false, null, null);
		info.is_shichang = true;
		startActivity(activity, song, info);
	}
	
	/**
	 * The pause broadcast is sent only when pauseVideo is true. The climax segment and the post
	 * travel to startActivity inside LaunchInfo.
	 */
	public static void launch(Activity activity, Song song, boolean pauseVideo, boolean isAddVideo, ClimaxSegment climaxSegment, WeiBo orig_weibo)
	{
		if (pauseVideo)
			activity.sendBroadcast(new Intent("ijk_videoview_pause"));
		LaunchInfo info = new LaunchInfo(isAddVideo, climaxSegment, orig_weibo);
		startActivity(activity, song, info);
	}
	
	/**
	 * Returns null until the async lookup in initClimaxInfo has delivered a segment.
	 */
	public ClimaxSegment getClimaxSegment()
	{
		return mClimaxSegment;
	}

	/**
	 * Copies the post's ids and its co-shoot file path onto the song. bzid is assigned twice, so
	 * its final value equals uid, which is picked by whether the post is an image.
	 */
	private static void initHePaiSong(Song song, WeiBo weiBo)
	{
		boolean is_image = weiBo.isImage();
		song.hepai_id = weiBo.fcid;
		song.fcid = weiBo.fcid;
		song.bzid = weiBo.bzid;
		song.fileURL = weiBo.getHePaiPath();
		String uid = is_image ? "11161759" : "-1";
        song.bzid = uid;
		song.uid = uid;
	}
	
	/**
	 * A null post or activity makes this a silent no-op. Otherwise the song is built from the post
	 * and goes through the same permission path as every other launch.
	 */
	public static void launchHePai(Activity activity, WeiBo weiBo)
	{
		if(weiBo == null || activity == null) return;
		
		activity.sendBroadcast(new Intent("ijk_videoview_pause"));
		LaunchInfo info = new LaunchInfo(false, null, weiBo);
		info.is_hepai = true;
		Song song = weiBo.getSongDataWrap(true);
		initHePaiSong(song, weiBo);
		startActivity(activity, song, info);
	}

	/**
	 * Fetches the post by tid first, and the listener runs when refresh completes. A post with
	 * is_hepai equal to 0 or an fcid of "-1" shows a toast and never launches. A failed request
	 * shows the no-network tip.
	 */
	public static void launchHePai(Activity activity, String tid)
	{
		if(TextUtils.isEmpty(tid) || activity == null) return;
		
		activity.sendBroadcast(new Intent("ijk_videoview_pause"));
		WeiBo mWeiBo = new WeiBo();
		mWeiBo.tid = tid;
		mWeiBo.setListener(new SimpleRequestListener() {
			
			@Override
			public void onRequestFinished(RequestObj obj)
			{
				super.onRequestFinished(obj);
				WeiBo mWeiBo = (WeiBo) obj;
				if (mWeiBo.is_hepai == 0) {
					ToastUtils.show(activity, "原作品不允许合拍");
					return;
				}
				if ("-1".equals(mWeiBo.fcid)) {
					Toaster.showShortToast(activity.getString(R.string.song_have_delete));
					return;
				}
				LaunchInfo info = new LaunchInfo(false, null, mWeiBo);
				info.is_hepai = true;
				Song song = mWeiBo.getSongDataWrap(true);
				initHePaiSong(song, mWeiBo);
				startActivity(activity, song, info);
			}
			
			@Override
			public void onRequestFailed(RequestObj obj)
			{
				super.onRequestFailed(obj);
				ToastUtils.show(activity, activity.getString(R.string.no_net_tip_text));
			}
		});
		mWeiBo.refresh();
	}
	/**
	 * Two gates run before the Intent is sent: the storage permission callback, then
	 * LiveRoomShareObject.checkDownMic, which runs the Runnable. A null song or info returns
	 * without doing anything. The flags are copied into final locals so the anonymous classes can
	 * capture them.
	 */
	private static void startActivity(Activity activity, Song song, LaunchInfo info)
	{
		if (song == null || info == null)
			return;

		boolean isAddVideo = info.isAddVideo;
		ClimaxSegment climaxSegment = info.climaxSegment;
		WeiBo orig_weibo = info.orig_weibo;
		Session.getSharedSession().checkAndRequireExternalStorage(activity, new CheckExternalListener()
		{
			@Override
			public void onPermissionGranted(boolean result)
			{
				LiveRoomShareObject.checkDownMic(activity, new Runnable()
				{
					@Override
					public void run()
					{
						// In listen-along mode, this records where to return after recording, and
						// only when a live room is current. With no room, shichang_restore is
						// cleared so onDestroy reopens nothing.
						if(info.is_shichang) {
							Room room = LiveRoomShareObject.getInstance().getRoom();
							if (room != null) {
								// Inside this block, activity is the list screen and not the
								// caller. The delayed finish further down targets that local, so
								// it does nothing when no list screen exists.
								LiveRoomListActivity activity = LiveRoomListActivity.get();
								if(activity == null) {
									LiveRoomActivity liveRoomActivity = LiveRoomActivity.get();
									// No list screen is open, so the single live-room screen is
									// finished after 200 ms and the restore info holds just that
									// one room at index 0.
									KShareApplication.getInstance().getHandler().postDelayed(() -> {
										if(liveRoomActivity != null && !liveRoomActivity.isFinishing()) {
											liveRoomActivity.useFinish();
										}
									}, 200);
									List<Room> rooms = new LinkedList<Room>();
									rooms.add(room);
									shichang_restore = new ShiChangRestoreInfo(rooms, 0);
								} else {
									// Finds the current room in the list screen's rooms by rid.
									// Example: rooms [A, B, C] with the current rid matching B
									// stores pos 1.
									List<Room> rooms = LiveRoomListActivity.rooms == null ? null : LiveRoomListActivity.rooms.get();
									if(rooms != null) {
										for(int i = 0; i < rooms.size(); i++) {
											if(TextUtils.equals(rooms.get(i).rid, room.rid)) {
												shichang_restore = new ShiChangRestoreInfo(rooms, i);
												break;
											}
										}
										// No rid matched, so the restore info falls back to the
										// first room.
										if(shichang_restore == null) {
											shichang_restore = new ShiChangRestoreInfo(rooms, 0);
										}
									} else {
										List<Room> rooms0 = new LinkedList<Room>();
										rooms0.add(room);
										shichang_restore = new ShiChangRestoreInfo(rooms0, 0);
									}
								}
								
								KShareApplication.getInstance().getHandler().postDelayed(() -> {
									if(activity != null && !activity.isFinishing()) {
										activity.finish();
									}
								}, 200);
							} else {
								shichang_restore = null;
							}
						}

						// activity here is again the calling Activity, because the list-screen
						// local is out of scope.
						Intent i = new Intent(activity, RecordFragmentActivity.class);
						i.putExtra("isAddVideo", isAddVideo);
						i.putExtra("song", (Serializable) song);

						if (orig_weibo != null) {
							i.putExtra("orig_weibo", orig_weibo);
						}
						// A ReplaceSeg goes under "replace_seg", which giveUprecord reads later.
						// Any other segment goes under "climax", which onCreate copies onto the
						// song.
						if (climaxSegment != null) {
							if (climaxSegment instanceof ReplaceSeg) {
								i.putExtra("replace_seg", climaxSegment);
							} else {
								i.putExtra("climax", climaxSegment);
							}
						}
						i.putExtra("is_shichang", info.is_shichang);
						i.putExtra("is_hepai", info.is_hepai);
						// Co-shoot mode starts this screen only after HePaiFragment.downloadHePai
						// calls back. Video is paused once more right before the start, in case
						// something began playing during the download.
						if(info.is_hepai) {
							Activity lambdaActivity = activity;
							HePaiFragment.downloadHePai(lambdaActivity, orig_weibo, song, () -> {
								lambdaActivity.sendBroadcast(new Intent("ijk_videoview_pause"));
								lambdaActivity.startActivity(i);
							});
						} else {
							activity.startActivity(i);
						}
					}
				});
			}

			@Override
			public void onPermissionDenied(List<String> permission)
			{
				// Denying storage access only shows a toast, and the recording screen is not
				// opened.
				ToastUtil.showShort("拒绝管理磁盘");
			}
		});
	}
	
	/**
	 * Does nothing unless the given activity is a RecordFragmentActivity.
	 */
	public static void addTimeEvent(Activity activity, TimeEvent event)
	{
		if(activity == null) return;
		if(activity instanceof RecordFragmentActivity) {
			((RecordFragmentActivity)activity).addTimeEvent(event);
		}
	}

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the once-only fragment guard across recreation, so initDateFromIntent does not
        // replace the restored fragment.
        outState.putBoolean("hasInitFragment", hasInitFragment);
    }
    @Override
    protected void initImmersionBar() {
        // Transparent status bar drawn over content. Dark icons follow isLightTheme, which always
        // returns false here.
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarColor(R.color.transparent);
        mImmersionBar.fitsSystemWindows(false);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The shared record objects are told about this screen here, and
		// RecordShareObjects.getInstance().onDestroy() is called in onDestroy.
		RecordShareObjects.getInstance().increaseDeep();
		// The theme, the no-title feature and the fullscreen flags are set before super.onCreate
		// and setContentView, because window features have to be requested before content is
		// added.
		setTheme(ThemeUtils.getBlackThemeId());
		progress = -1;
		RecordRecoder.on_record_open(this);
		MobclickAgent.onEvent(this, "UIrecord");

		if (savedInstanceState != null) {
			hasInitFragment = savedInstanceState.getBoolean("hasInitFragment",false);
		}
		KShareApplication.getInstance().isInitData = true;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		initStateBar(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_hot);

		EventBus.getDefault().register(this);
		// startActivity never launches without a song, so mSong is used without a null check.
		// mClimaxInfo is overwritten each time and becomes null when the launch carried no
		// "climax" extra.
		mSong = (Song) getIntent().getSerializableExtra("song");
		mSong.mClimaxInfo = (ClimaxSegment) getIntent().getSerializableExtra("climax");
		ULog.d(TAG, "onCreate: song info:" + mSong);
		orig_weibo = (WeiBo) getIntent().getSerializableExtra("orig_weibo");
		System.gc();
		registerPhoneStatReceiver();
		acc = new Accelerometer(getApplicationContext());
		acc.start();
		registerFinishReceiver();

		is_shichang = getIntent().getBooleanExtra("is_shichang", false);
		// Listen-along takes priority: when both flags arrive, the screen acts only as
		// listen-along.
		is_hepai = is_shichang ? false : getIntent().getBooleanExtra("is_hepai", false);
		// Outside listen-along mode, any live room is exited and its activity is finished before
		// recording starts.
		if(!is_shichang) {
			LiveRoomManager.get().exitRoom();
			ILiveRoomActivity room = LiveRoomShareObject.getRoomRef();
			if(room != null && room instanceof Activity) {
				((Activity) room).finish();
			}
		}
		initClimaxInfo();
	}

	private void registerFinishReceiver()
	{
		// Registering is idempotent: a second call while a receiver exists does nothing.
		if (mRecordFinishReceiver == null)
		{
			mRecordFinishReceiver = new FinishReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(FINISH_RECORD);
			intentFilter.addAction(FINISH_RECORD_FORCE);
			registerReceiver(mRecordFinishReceiver, intentFilter);
		}
	}

	private void unregisterFinishReceiver()
	{
		if (mRecordFinishReceiver != null)
		{
			unregisterReceiver(mRecordFinishReceiver);
			mRecordFinishReceiver = null;
		}
	}

	/**
	 * Runs on every onResume. isAddVideo is refreshed each time, but the fragment is built only on
	 * the first pass because hasInitFragment is set before any branch can return.
	 */
	private void initDateFromIntent()
	{
		isAddVideo = getIntent().getBooleanExtra("isAddVideo", false);
		if(hasInitFragment) {
			return;
		}
		hasInitFragment = true;
		boolean sampleRateBuf = getSampleRateBuf();
		Fragment fragment = null;
		TimeEvent event = new TimeEvent("si_init", "init", "");
		addTimeEvent(event);
		VideoUtils.isSupportNewFaceU();
		// The newer recorder is used on API 17 and above when co-shoot, child mode or listen-along
		// is active, or when the new recorder is enabled, audio properties were read and the new
		// FaceU is in use. The casts below rely on HePaiFragment being a RecordMusicFragment2.
		if (Build.VERSION.SDK_INT >= 17 && (is_hepai ||
				PreferencesUtils.isChildMode() ||
				is_shichang ||
				(!RecordParams.getInstance().isOldRecorder() && sampleRateBuf && VideoUtils.isUseNewFaceU()))) {
			if(is_hepai) {
				fragment = new HePaiFragment(mSong);
			} else {
				fragment = new RecordMusicFragment2(mSong);
			}
			((RecordMusicFragment2)fragment).isAddVideo = isAddVideo;
			((RecordMusicFragment2)fragment).orig_weibo = orig_weibo;
		} else if (is_hepai) {
			ToastUtils.show(this,getString(R.string.phone_config_low));
			return;
		} else if (VideoUtils.isUseNewFaceU()) {
			fragment = new cn.symetix.gallavia.record.realtime.RecordMusicFragment(mSong);
			((cn.symetix.gallavia.record.realtime.RecordMusicFragment) fragment).isAddVideo = isAddVideo;
			((cn.symetix.gallavia.record.realtime.RecordMusicFragment) fragment).orig_weibo = orig_weibo;
		} else {
			fragment = new RecordMusicFragment(mSong);
			((RecordMusicFragment) fragment).isAddVideo = isAddVideo;
		}
		FragmentManager fm = getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.replace(R.id.hot_frag, fragment);
		// The commit allows state loss, and the pending transaction is then run at once, so the
		// fragment is attached before onResume returns.
		ft.commitAllowingStateLoss();
		fragment.getFragmentManager().executePendingTransactions();
	}

	/**
	 * Skips the lookup when there is no song or the song has no bzid. The callback ignores null
	 * segments and results that arrive after the activity has started finishing.
	 */
	private void initClimaxInfo() {
		if (mSong == null || TextUtils.isEmpty(mSong.bzid)){
			return;
		}
		ClimaxHelper climaxHelper = new ClimaxHelper(mSong.bzid);
		climaxHelper.setCallBack(
				(segment) -> {
					if (segment == null){
						return;
					}
					if (isFinishing()){
						return;
					}
					mClimaxSegment = segment;
				}
		);
		climaxHelper.getClimaxInfo();
	}

	/**
	 * Filled by getSampleRateBuf. When the platform cannot be queried, the values fall back to
	 * "44100" and "1024".
	 */
	String nativeSampleRate = "";
	String nativeSampleBufSize = "";

	/**
	 * Set to true once any permission result has been processed in onActivityResult.
	 */
	boolean hasCheck = false;
	/**
	 * Stored by checkAudioPermission or checkVideoPermission. onActivityResult calls it with the
	 * outcome.
	 */
	public RequestPermissionUtils.PermissionListener mPermissionListener = null;

	/**
	 * Returns true when an effect zip is being applied or loaded. If zip is already set, a cached
	 * "<id>.zip" with a matching md5 in the star folder is applied straight away by searching the
	 * faces for the same id. Otherwise a download starts, and the result is reported for face
	 * index 1. If zip is not set, the record bean's effect id is looked up among the faces
	 * instead. A null result returns false on the first path.
	 */
	public boolean useZipRes(ChangeFaceList.Content.Result result, IUseZipRes iUseZipRes) {
		if (zip != null) {
			if (result == null) {
				return false;
			}
			boolean ishas = false;
			ArrayList<File> fileArrayList = new ArrayList<File>();
			FileUtils.getFiles(new File(CommonUtil.getChangeFaceDouYinDir() + "star/"), fileArrayList);
			ishas = false;
			Out:
			for (File file : fileArrayList) {
				if (!TextUtils.isEmpty(file.getName()) && file.getName().equals(zip.id + ".zip")) {
					String streamMd5 = FileUtils.getFileMD5(file.toString());
					if (streamMd5 != null && streamMd5.equals(zip.md5)) {
						ishas = true;
						break Out;
					}
				}
			}

			if (ishas) {
				// Stops at the first face that holds the zip. The zip is marked selected and
				// reported with that face's index. If no face matches, nothing is reported and the
				// method still returns true.
				Out:
				for (int i = 0; i < result.faces.size(); i++) {
					ChangeFaceList.Content.Result.Face face1 = result.faces.get(i);
					ChangeFaceList.Content.Result.Face.Zip zip1 = null;
					for (int j = 0; j < face1.zips.size(); j++) {
						ChangeFaceList.Content.Result.Face.Zip zip2 = face1.zips.get(j);
						if (!TextUtils.isEmpty(zip2.id) && TextUtils.equals(zip2.id, zip.id)) {
							zip1 = zip2;
							zip1.isSelect = true;
							iUseZipRes.onUseZipRes(zip1, i);
							break;
						}
					}
					if (zip1 != null) break Out;
				}
			} else {
				initARecordRes(iUseZipRes, 1);
			}
			return true;
		} else {
			if (isARecord()) {
				ARecordBean aRecordBean = getARecordBean();
				if (aRecordBean != null && aRecordBean.isIsvideo()) {
					// Defaults to face 1 and is replaced by the index of the first face whose zip
					// id equals the effect id.
					int index = 1;
					String effectid = aRecordBean.getEffect();
					ULog.d(TAG,"effectid:" + effectid);
					if (TextUtils.isEmpty(effectid) || result == null || result.faces == null) {

					} else {
						int len = result.faces.size();
						Out:
						for (int i = 0; i < len; i++) {

							ChangeFaceList.Content.Result.Face f1 = result.faces.get(i);
							int len1 = f1.zips.size();
							for (int j = 0; j < len1; j++) {
								ChangeFaceList.Content.Result.Face.Zip z = f1.zips.get(j);
								// Example: effect id "e7" found in the zips of faces[2] sets zip
								// to that entry and index to 2, and both loops stop.
								if (TextUtils.equals(effectid, z.id)) {
									z.isSelect = true;
									zip = z;
									index = i;
									break Out;
								}
							}
						}
					}
					// zip is still null when the effect id is empty, the result or its faces are
					// missing, or no zip matched. The caller then gets false and nothing is
					// loaded.
					if(zip == null){
						ULog.d(TAG," no zip.id:" + effectid);
						return false;
					} else {
						ULog.d(TAG," yes zip.id:" + zip.id);
					}
					// 展示人脸
					initARecordRes(iUseZipRes, index);
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * zip.loading guards against starting a second download for the same zip; it is reset once a
	 * download finishes or fails. The callback fires on the main thread both for a cached
	 * file (emits false) and for a fresh download (emits true).
	 */
	private void initARecordRes(IUseZipRes iUseZipRes, int index) {
		// Does nothing while zip is null or already loading.
		if(zip != null && zip.loading == false) {
			zip.loading = true;
			if (mDisposable != null && !mDisposable.isDisposed()) {
				mDisposable.dispose();
			}
			mDisposable = Observable.create(new ObservableOnSubscribe<Boolean>() {
				@Override
				public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
					// Runs on an io thread. It first looks for a cached copy so that an existing
					// file skips the network.
					ArrayList<File> fileArrayList = new ArrayList<File>();
					FileUtils.getFiles(new File(CommonUtil.getChangeFaceDouYinDir() + "star/"), fileArrayList);
					for (File file : fileArrayList) {
						if (!TextUtils.isEmpty(file.getName()) && file.getName().equals(zip.id + ".zip")) {
							String streamMd5 = FileUtils.getFileMD5(file.toString());
							if (streamMd5 != null && streamMd5.equals(zip.md5)) {
								emitter.onNext(false);
								return;
							}
						}
					}
					// The star folder is created if needed, so FileCallBack can write "<id>.zip"
					// into it.
					String path = CommonUtil.getChangeFaceDouYinDir();
					File file = new File(path, "star");
					if (!file.exists()) {
						file.mkdirs();
					}
					// The download completes in a later callback, so the emitter is driven from
					// there rather than from subscribe itself.
					OkHttpUtils.get().url(zip.res).build()
							.execute(new FileCallBack(file.toString(), zip.id + ".zip") {
								@Override
								public void onBefore(Request request, int id) {
									super.onBefore(request, id);
								}

								@Override
								public void onError(Call call, Exception e, int id) {
									emitter.onError(e);
								}

								@Override
								public void onResponse(File response, int id) {
									// A downloaded file whose md5 does not match completes the
									// stream without emitting, so onUseZipRes is never called for
									// it.
									if (response.getName().equals(zip.id + ".zip")) {
										{
											String streamMd5 = FileUtils.getFileMD5(response.toString());
											if (streamMd5 != null && streamMd5.equals(zip.md5)) {
												emitter.onNext(true);
												zip.loading = false;
											} else {
												zip.loading = false;
												emitter.onComplete();
											}
										}
									}
								}
							});
				}
			}).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribe(new Consumer<Boolean>() {
				@Override
				public void accept(Boolean aBoolean) throws Exception {
					// Either value, cached or freshly downloaded, leads to the same callback with
					// the zip and the face index given by the caller.
					iUseZipRes.onUseZipRes(zip, index);
				}
			}, new Consumer<Throwable>() {
				@Override
				public void accept(Throwable throwable) throws Exception {
					// A failed download clears the loading flag, so a later call can try again.
					zip.loading = false;
				}
			});
		}
	}

	/**
	 * Runs the task only when the record bean is a video with a non-empty effect id.
	 */
	public void initWearFace(Runnable runnable) {
		ARecordBean aRecordBean = getARecordBean();
		if(aRecordBean != null && aRecordBean.isIsvideo() && !TextUtils.isEmpty(aRecordBean.getEffect())) {
			runnable.run();
		}
	}

    /**
     * Reads the device's output sample rate and frames per buffer above API 17. success is true
     * when those calls did not throw. At API 17 or below, or on an exception, the fixed fallbacks
     * are used and success stays false. If the recorder supports only OpenSL, the result is true
     * regardless of success.
     */
    private boolean getSampleRateBuf() {
        AudioManager audioManager = null;
        boolean success = false;
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT>17) {
            try {
                nativeSampleRate = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_SAMPLE_RATE);
                nativeSampleBufSize = audioManager.getProperty(AudioManager.PROPERTY_OUTPUT_FRAMES_PER_BUFFER);
                success = true;
            } catch (Exception e) {
                nativeSampleRate = "44100";
                nativeSampleBufSize = "1024";
            }
        } else {
            nativeSampleRate = "44100";
            nativeSampleBufSize = "1024";
        }
        boolean onlySupported =  RecordParams.getInstance().isOnlySupportOpenSL();
        return onlySupported ? true : success;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        ULog.d(TAG,"onKeyDown: "+keyCode);
        Fragment f2 = getSupportFragmentManager().findFragmentById(R.id.fragment_content);
        if (f2 != null && keyCode == KeyEvent.KEYCODE_BACK) {
            if (f2 instanceof RecordMakeFragment2) {
                if (((RecordMakeFragment2) f2).frag_type == FragType.select_theme) {
                    ((RecordMakeFragment2) f2).backClick();
                    return false;
                }
            }
            KShareUtil.pop(f2);
            return false;
        }
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hot_frag);
        // This is the RecordMusicFragment from this package, not the realtime one. Back first
        // closes a visible star panel, and only then asks to give up.
        if (fragment instanceof RecordMusicFragment) {
            ULog.d(TAG,"onKeyDown: "+keyCode+"; old");
            RecordMusicFragment recordMusicFragment = (RecordMusicFragment) fragment;
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(recordMusicFragment != null && recordMusicFragment.isVisibleStarContent()) {
                    recordMusicFragment.hideFragments(getSupportFragmentManager().beginTransaction());
                } else {
                    String alertMsg = recordMusicFragment.isAddVideo ? "您确定放弃录制视频并退出吗？" : null;
                    Runnable click = null;
                    // The quit-to-works-list flag is used once: it is removed as soon as it is
                    // read. The works list opens only when this is not an add-video session.
                    if(ISp.BaseSp.getSp(this, TempSp.class).isQuitTurnToWorkList()) {
                        ISp.BaseSp.getSp(this, TempSp.class).removeQuitTurnToWorkList();
                        click = new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (!isAddVideo) {
                                    WorksFragmentActivity.launch(RecordFragmentActivity.this);
                                }
                            }
                        };
                    }
                    giveUprecord(this, fragment, alertMsg, click);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (recordMusicFragment != null) {
                    if (recordMusicFragment.mSongStudio != null) {
                        if (recordMusicFragment.mSongStudio.getCurrentPlaybackTime() < 1000) {
                            finish();
                        }
                    }
                }
                return true;
            }
        }
        if (fragment instanceof BaseRecordFragment) {
            BaseRecordFragment recordMusicFragment = (BaseRecordFragment) fragment;
            ULog.d(TAG,"onKeyDown: "+keyCode+"; new");
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if(recordMusicFragment != null && recordMusicFragment.isVisibleStarContent()) {
                    recordMusicFragment.hideFragments(getSupportFragmentManager().beginTransaction());
                } else {
                    String alertMsg = null;
                    boolean hesheng = false;
                    Runnable click = null;
                    if(recordMusicFragment.isAddVideo) {
                        alertMsg = "您确定放弃录制视频并退出吗？";
                    }
                    Song song = recordMusicFragment.getSong();
                    // A harmony recording replaces the add-video message. It also stops the exit
                    // from opening the works list, which is why the flag is copied into the final
                    // m_hesheng for the Runnable.
                    if (song != null && song.isHeSheng) {
                        alertMsg = "您确定放弃录制和声并退出吗？";
                        hesheng = true;
                    }
                    if(ISp.BaseSp.getSp(this, TempSp.class).isQuitTurnToWorkList()) {
                        ISp.BaseSp.getSp(this, TempSp.class).removeQuitTurnToWorkList();
                        boolean m_hesheng = hesheng;
                        click = new Runnable() {
                            @Override
                            public void run() {
                                if (!isAddVideo && !m_hesheng) {
                                    WorksFragmentActivity.launch(RecordFragmentActivity.this);
                                }
                            }
                        };
                    }
                    giveUprecord(this, fragment, alertMsg, click);
                }
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_HOME) {
                if (recordMusicFragment != null) {
                    if (recordMusicFragment.mSongStudio != null) {
                        if (recordMusicFragment.mSongStudio.getCurrentPlaybackTime() < 1000) {
                            // Recording is stopped before finishing, unlike the older fragment
                            // branch.
                            recordMusicFragment.stopRecord();
                            finish();
                        }
                    }
                }
                return true;
            }
        }
        ULog.out("fragment:"+(fragment == null ? null : fragment.getClass().getName()));
        // Last fallback for the make and preview fragments. Back first dismisses the line score,
        // then the seek tips, then asks to leave listen-along, then delegates to
        // RecordMakeFragment2. Only when none of these applies does it open the default give-up
        // dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMakeFragment) {
                cn.symetix.gallavia.record.realtime.RecordMakeFragment recordMusicFragment = (cn.symetix.gallavia.record.realtime.RecordMakeFragment) fragment;
                if (recordMusicFragment.isLineScoreShowing()) {
                    recordMusicFragment.hideLineScore();
                    return true;
                }
                if (recordMusicFragment.disAudioSeekTips()) {
                	return true;
				}
				if (is_shichang) {
                	doFinishShiChang();
					return true;
				}
                if (fragment instanceof RecordMakeFragment2) {
                    ((RecordMakeFragment2) fragment).backClick();
                    return true;
                }
            }
            if (fragment instanceof RecordMakeFragment) {
                RecordMakeFragment recordMusicFragment = (RecordMakeFragment) fragment;
                if (recordMusicFragment.isLineScoreShowing()) {
                    recordMusicFragment.hideLineScore();
                    return true;
                }
            }
            if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment) {
                cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment recordMusicFragment = (cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment) fragment;
                if (recordMusicFragment.isLineScoreShowing()) {
                    recordMusicFragment.hideLineScore();
                    return true;
                }
            }
            if (fragment instanceof RecordVideoMakeFragment) {
                RecordVideoMakeFragment recordMusicFragment = (RecordVideoMakeFragment) fragment;
                if (recordMusicFragment.isLineScoreShowing()) {
                    recordMusicFragment.hideLineScore();
                    return true;
                }
            }
            giveUprecord(this, fragment);
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_HOME) {

            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

	@Override
	public void finish() {
		super.finish();
		
		ThemeManager.get().stopPlaying();

		removePreSaveSong();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);

		removePreSaveSong();
	}

	/**
	 * Only the realtime RecordMakeFragment and RecordVideoMakeThemeBaseFragment hold a pre-saved
	 * song. Other fragments are left alone.
	 */
	private void removePreSaveSong() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hot_frag);

		if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMakeFragment) {
			((cn.symetix.gallavia.record.realtime.RecordMakeFragment) fragment).removePreSave();
		} else if (fragment instanceof RecordVideoMakeThemeBaseFragment) {
			((RecordVideoMakeThemeBaseFragment) fragment).removePreSave();
		}

	}

	/**
	 * Only the button id 102 finishes the screen. Any other choice leaves the dialog closed and
	 * recording untouched.
	 */
	public void doFinishShiChang() {
		MMAlert.showMyAlertDialog(this, "", getString(R.string.txt_tip_quit_shichang), R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId()
		{

			@Override
			public void onClick(int whichButton)
			{
				if (whichButton == 102)
				{
					finish();
				}
			}
		});
	}

    /**
     * Uses the default exit message and no follow-up task.
     */
    public static void giveUprecord(final Activity activity, final Fragment fragment)
    {
        giveUprecord(activity, fragment, activity.getString(R.string.record_exit_alert_info), null);
    }

    /**
     * Order matters here. GIVE_UP_OK is broadcast, the optional task runs, for example opening the
     * works list, then the activity finishes, and last the close statistics for the fragment type
     * are logged with the give-up flag set to true.
     */
    private static void giveUpRecord(Activity activity, Fragment fragment, Runnable runnable)
    {
        sendBroadcast(activity, GIVE_UP_OK);
        if(runnable != null) {
        	runnable.run();
		}
        activity.finish();
        if (fragment != null) {
        	if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMusicFragment) {
				cn.symetix.gallavia.record.realtime.RecordMusicFragment frag = (cn.symetix.gallavia.record.realtime.RecordMusicFragment) fragment;
				if (!frag.isStarted()) {
					RecordRecoder.on_record_close(activity, true);
				} else {
					RecordRecoder.on_recording_close(activity, frag.isVideo(), true);
				}
			}
			if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment) {
				RecordRecoder.on_studio_close(activity, true, true);
			}
			if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMakeFragment) {
				RecordRecoder.on_studio_close(activity, false, true);
			}
        }
    }

	/**
	 * Used when the "has_record" preference is not yet set. It currently takes the same path as
	 * giveUpRecord.
	 */
	public static void firstRecordGiveUp(Activity activity, Fragment fragment, Runnable runnable) {

		giveUpRecord(activity,fragment,runnable);
	}

    /**
     * Static, so only the most recently shown give-up dialog is tracked. onDestroy dismisses it
     * and drops the reference.
     */
    private static Dialog giveUpDialog;
	/**
	 * Dismisses the dialog only if it is still showing. The reference itself is cleared by
	 * onDestroy.
	 */
	public void closeGiveUpDialog() {
		if (giveUpDialog != null) {
			if (giveUpDialog.isShowing()) {
				giveUpDialog.dismiss();
			}
		}
	}

	/**
	 * An empty or null notice falls back to the default exit text. Any button id other than 102
	 * counts as cancel: it broadcasts GIVE_UP_CANNEL and logs close statistics with the give-up
	 * flag set to false. 102 continues with giving up.
	 */
	public static void giveUprecord(final Activity activity, final Fragment fragment, String notice, final Runnable success) {
    	if (TextUtils.isEmpty(notice)) {
    		notice = activity.getString(R.string.record_exit_alert_info);
		}

        giveUpDialog = MMAlert.showMyAlertDialog(activity, activity.getString(R.string.exit), notice, R.string.exit, R.string.cancel, new MMAlert.OnAlertSelectId()
        {
            @Override
            public void onClick(int whichButton)
            {
                if (whichButton != 102)
                {
                    sendBroadcast(activity, GIVE_UP_CANNEL);
                    if (fragment != null) {
						if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMusicFragment) {
							cn.symetix.gallavia.record.realtime.RecordMusicFragment frag = (cn.symetix.gallavia.record.realtime.RecordMusicFragment) fragment;
							if (!frag.isStarted()) {
								RecordRecoder.on_record_close(activity, false);
							} else {
								RecordRecoder.on_recording_close(activity, frag.isVideo(), false);
							}
						}
						if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordVideoMakeFragment) {
							RecordRecoder.on_studio_close(activity, true, false);
						}
						if (fragment instanceof cn.symetix.gallavia.record.realtime.RecordMakeFragment) {
							RecordRecoder.on_studio_close(activity, false, false);
						}
					}
                }
                else
                {
                    // A replace-segment session restores the song instead of quitting, unless the
                    // launch's ReplaceSeg asked to keep the temporary song. It finishes through
                    // doFinish2 only when the restore succeeds, and returns either way without
                    // finishing the activity.
                    if (fragment instanceof RecordMusicFragment2) {
						RecordMusicFragment2 frag = (RecordMusicFragment2) fragment;
						boolean isKeepSong = false;
						if (activity instanceof RecordFragmentActivity) {
							if (activity.getIntent() != null) {
								if (activity.getIntent().hasExtra("replace_seg")) {
									ReplaceSeg replaceSeg = (ReplaceSeg)activity.getIntent().getSerializableExtra("replace_seg");
									isKeepSong = replaceSeg.istmpSaveSong;
								}
							}
						}
						if (frag.replace_seg != null && !isKeepSong) {
							if (ReplaceSegDialog.restore(frag.mSong, frag)) {
								frag.doFinish2(frag.replace_seg.new_song, false);
							}
							return;
						}
					}
					// The first give-up on the device takes the firstRecordGiveUp path. onDestroy
					// sets "has_record", so every later give-up takes giveUpRecord.
					if (SharedPreferencesUtil.getSimpleBoolean(activity, "has_record")) {
						RecordFragmentActivity.giveUpRecord(activity,fragment, success);
					}else{
						RecordFragmentActivity.firstRecordGiveUp(activity,fragment, success);
					}

                }
            }
        });
        // Dismissing with back or a tap outside also counts as cancel.
        giveUpDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				sendBroadcast(activity, GIVE_UP_CANNEL);
			}
		});
        // Sent after the dialog has been created and stored, so listeners can react while it is on
        // screen.
        sendBroadcast(activity, GIVE_UP_SHOW);
    }

    public static void sendBroadcast(Activity activity, String action)
    {
        activity.sendBroadcast(new Intent(action));
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		ULog.d(TAG, "onActivityResult： " + requestCode);
		// Album picks go to the RecordMakeFragment2 found by its class-name tag. A null list
		// resets the local-theme statistic to NONE and is still passed to onSelectFiles.
		if (requestCode == CameraUtil.ALBUM_PIC && getSupportFragmentManager().findFragmentByTag(RecordMakeFragment2.class.getSimpleName()) instanceof RecordMakeFragment2) {
			//相册选择
			Fragment fm = getSupportFragmentManager().findFragmentByTag(RecordMakeFragment2.class.getSimpleName());
			if (fm != null && fm instanceof RecordMakeFragment2) {
				RecordMakeFragment2 frag = (RecordMakeFragment2) fm;
				List<String> videos;
				videos = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
				if(videos == null) {
					ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
				}
				frag.onSelectFiles(videos);
			}
		} else if (requestCode == REQUEST_PERMISSION_CODE || requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
			String[] phonePermissionsLocal=mPermissions;
			boolean[] phoneMustPermissions=mPermissionsMusts;
			if (requestCode == REQUEST_AUDIO_PERMISSION_CODE) {
				phonePermissionsLocal = mAudioPermissions;
				phoneMustPermissions = mAudioPermissionsMusts;
			}
			hasCheck=true;
			boolean prohibited = RequestPermissionUtils.checkPermission(this, phonePermissionsLocal, phoneMustPermissions);
			if (prohibited) {
				Toaster.showLongToast(R.string.record_permission_denied);
				finish();
				if(mPermissionListener!=null){
					mPermissionListener.onPermissionDenied();
				}
			} else {
				//开启
				if (mPermissionListener != null) {
					mPermissionListener.onPermissionGranted();
				}
			}
		} else if (requestCode == 102) {
			Fragment fm = getSupportFragmentManager().findFragmentByTag(RecordMakeFragment2.class.getSimpleName());
			if (fm != null && fm instanceof RecordMakeFragment2) {
				RecordMakeFragment2 frag = (RecordMakeFragment2) fm;
				List<String> videos;
				videos = CameraUtil.onActivityResult(requestCode, resultCode, data, this);
				if(videos == null) {
					ThemeStatisticCenter.INSTANCE.localTheme = ThemeStatisticCenter.LocalThemeType.NONE;
				}
				frag.onSelectFiles(videos);
			}
		} else {
			// Any other request code is forwarded to the sharing service.
			SnsService.onActivityResult(requestCode, resultCode, data, this);
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onLocalVideoSelectBack(LocalVideoEvent event){
		//相册选择
		Fragment fm = getSupportFragmentManager().findFragmentByTag(RecordMakeFragment2.class.getSimpleName());
		if (fm != null && fm instanceof RecordMakeFragment2) {
			RecordMakeFragment2 frag = (RecordMakeFragment2) fm;
			frag.onSelectFiles(event.getSelectVideos());
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		ULog.d(TAG, "onResume");
		MobclickAgent.onResume(this);

		if (mWakeLock == null)
		{
			// A bright-screen wake lock that also keeps the screen lit briefly after release, so
			// the display stays on while recording.
			mWakeLock = ((PowerManager) KShareApplication.getInstance().getSystemService(POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "RecordFragmentActivity");
			mWakeLock.acquire();
		}
		if (acc != null) {
			acc.start();
		}
		// The fragment is built here rather than in onCreate, and only on the first resume because
		// of hasInitFragment.
		initDateFromIntent();
		ULog.d(TAG, "onResume");
	}

	/**
	 * Returns true when a permission request had to be shown. That outcome is handled later in
	 * onActivityResult under REQUEST_AUDIO_PERMISSION_CODE. The listener is replaced on every
	 * call.
	 */
	public boolean checkAudioPermission(RequestPermissionUtils.PermissionListener listener) {
		this.mPermissionListener=listener;
		boolean ok = RequestPermissionUtils.RequestPermission(RecordFragmentActivity.this,
				mAudioPermissions, mAudioPermissionsMusts, REQUEST_AUDIO_PERMISSION_CODE);
		if (ok) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Same as checkAudioPermission, but asks for both the microphone and the camera under
	 * REQUEST_PERMISSION_CODE.
	 */
	public boolean checkVideoPermission(RequestPermissionUtils.PermissionListener listener){
		this.mPermissionListener=listener;
		boolean ok=RequestPermissionUtils.RequestPermission(RecordFragmentActivity.this,
				mPermissions, mPermissionsMusts,REQUEST_PERMISSION_CODE);
		if(ok){
			return false;
		}else{
			return true;
		}
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPause(this);
		ULog.d(TAG, "onPause");
		// Releasing and nulling the lock lets the next onResume acquire a fresh one.
		if (mWakeLock != null) {
			mWakeLock.release();
			mWakeLock = null;
		}
		if (acc != null)
			acc.stop();
	}

	@Override
	public void onStop()
	{
		super.onStop();
		ULog.d(TAG, "onStop");
	}

	@Override
	public void onDestroy()
	{
		// Receivers and the shared dialog are released first. Then the events are posted, and
		// "has_record" is set so later exits skip the first-give-up path.
		super.onDestroy();
		unregisterFinishReceiver();
		if(giveUpDialog != null) {
			closeGiveUpDialog();
			giveUpDialog = null;
		}
		unregisterPhoneStatReceiver();
		ULog.d(TAG, "onDestroy");
		ULog.d(TAG, "killProcess");
		mTimeEventList.postEvents();
		SharedPreferencesUtil.setSimpleBoolean(this, "has_record", true);
		System.gc();

		// Reopens the live room after a listen-along session. A single room uses the plain launch,
		// and a list reopens at the stored pos. The static is then cleared so no later instance
		// reuses it.
		if (is_shichang && shichang_restore != null)
		{
			if (shichang_restore.rooms.size() == 1)
				LiveRoomShareObject.launch(this, shichang_restore.rooms.get(0));
			else
				LiveRoomShareObject.launch(this, shichang_restore.rooms, shichang_restore.pos);
			shichang_restore = null;
		}
		if(mDisposable != null && !mDisposable.isDisposed()) {
			mDisposable.dispose();
		}
		// Clears shared recording state and the static theme choice, which outlive this instance
		// otherwise.
		RecordShareObjects.getInstance().onDestroy();
        RecordSongStatisticUtil.getInstance().onDestory();
		RecordMusicFragment2.selected_theme_info = null;
        EventBus.getDefault().unregister(this);
	}

	private PhoneStatReceiver mPhoneStatReceiver;

	/**
	 * FINISH_RECORD goes through the give-up path without showing a dialog, so statistics and
	 * GIVE_UP_OK are still sent. FINISH_RECORD_FORCE only finishes the activity.
	 */
	private class FinishReceiver extends BroadcastReceiver
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			String action = intent.getAction();
			if (FINISH_RECORD.equals(action))
			{
				Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.hot_frag);
				giveUpRecord(RecordFragmentActivity.this, fragment, null);
			}
			if (FINISH_RECORD_FORCE.equals(action))
			{
				RecordFragmentActivity.this.finish();
			}
		}

	}

	public class PhoneStatReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			tm.getCallState();
		}
	}

	/**
	 * Registered in onCreate and unregistered in onDestroy. The filter priority is set to
	 * Integer.MAX_VALUE.
	 */
	public void registerPhoneStatReceiver()
	{
		mPhoneStatReceiver = new PhoneStatReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.setPriority(Integer.MAX_VALUE);
		registerReceiver(mPhoneStatReceiver, filter);
	}

	public void unregisterPhoneStatReceiver()
	{
		if (mPhoneStatReceiver != null)
		{
			unregisterReceiver(mPhoneStatReceiver);
			mPhoneStatReceiver = null;
		}
	}

	/**
	 * Events are held until onDestroy posts the whole list.
	 */
	public void addTimeEvent(TimeEvent event)
	{
		mTimeEventList.addEvent(event);
	}

	/**
	 * Pads the view's top by the larger of the measured status bar height and the dimension
	 * resource. Example: 72 px measured against 63 px from the resource gives 72 px of padding.
	 */
	public static void initStateBar(View view) {
		if (useImmersion()) {
			int heightStatusBar = UIUtil.getInstance().getStatusBarHeight();
			int heightStatusBar2 =  (int) view.getContext().getResources().getDimension(R.dimen.status_bar_height);
			heightStatusBar = heightStatusBar > heightStatusBar2 ? heightStatusBar : heightStatusBar2;

			view.setPadding(0,heightStatusBar,0,0);
		}
	}

	/**
	 * Same height choice as initStateBar(View), but applied as a top margin on the view's current
	 * layout params instead of padding.
	 */
	public static void initStateBar2(View view) {
		if (useImmersion()) {
			int heightStatusBar = UIUtil.getInstance().getStatusBarHeight();
			int heightStatusBar2 =  (int) view.getContext().getResources().getDimension(R.dimen.status_bar_height);
			heightStatusBar = heightStatusBar>heightStatusBar2?heightStatusBar:heightStatusBar2;
			ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
			layoutParams.topMargin = heightStatusBar;

		}
	}
	/**
	 * Shows the status-bar spacer view only when immersion is in use, and removes it from layout
	 * otherwise.
	 */
	public static void initStateBarStudioAudio(View view) {
		if (useImmersion()) {
			view.setVisibility(View.VISIBLE);
		} else {
			view.setVisibility(View.GONE);
		}
	}
	/**
	 * Both views must sit in a RelativeLayout. view2 is pushed down by the status bar plus 50 dp.
	 * Example: a 63 px status bar and 50 dp at density 3, which is 150 px, give a 213 px margin.
	 */
	public static void initStateBarStudioVideo(View view, View view2) {
		if (useImmersion()) {
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
			int heightStatusBar =  (int) view.getContext().getResources().getDimension(R.dimen.status_bar_height);
			layoutParams.setMargins(0, heightStatusBar, 0, 0);
			view.setLayoutParams(layoutParams);

			RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) view2.getLayoutParams();
			int p = UIUtil.getInstance().dp2px(50);
			p = heightStatusBar + p;
			layoutParams2.setMargins(0, p, 0, 0);
			view2.setLayoutParams(layoutParams2);
		}
	}

	/**
	 * Without immersion, the window goes fullscreen and hides the status bar, so none of the
	 * offsets above apply.
	 */
	public static void initStateBar(Activity activity) {
		if (!useImmersion()) {
			activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
	}

	/**
	 * Returns 0 when immersion is off, because the status bar is hidden then.
	 */
	public static int getStateBarHeight(Context context) {
		if (useImmersion()) {
			return DisplayUtils.getStatusHeight(context);
		}
		return 0;
	}

	/**
	 * Immersion needs KitKat or later and either a screen taller than 16:9 or a device brand of
	 * oppo. Example: 2340x1080 gives about 2.17, which is above 1.78, so it is true. 1920x1080 is
	 * exactly 16:9, which is not above it, so it is false unless the brand is oppo.
	 */
	public static boolean useImmersion() {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			return false;
		}
		boolean highScreen = false;
		float hbili = UIUtil.getInstance().getmScreenHeight() * 1f / UIUtil.getInstance().getmScreenWidth();
		highScreen = hbili > 16f / 9f;
		boolean useOppo = SystemDevice.getInstance().BRAND.equalsIgnoreCase("oppo");
		ULog.out("useImmersion.highScreen=" + highScreen + ",isOppo=" + useOppo);
		boolean useimm = false;
		if (useOppo || highScreen) {
			useimm = true;
		}
		return useimm;
	}

	/**
	 * Returns null without a song. Otherwise it returns the bean held by the shared record
	 * objects.
	 */
	public ARecordBean getARecordBean() {
		if(mSong==null)
		return null;
		return RecordShareObjects.getInstance().getRecordBean();
	}
	/**
	 * True only when a song is set and the shared record requirement is non-empty.
	 */
	public boolean isARecord() {
		if(mSong==null)
		return false;
		return !TextUtils.isEmpty(RecordShareObjects.getInstance().getRecordRequire());
	}

	public boolean isAddVideo() {
		return isAddVideo;
	}
	/**
	 * Returns an empty string without a song. Otherwise it returns the shared requirement, which
	 * may itself be empty.
	 */
	public String getaRecordRequire() {
		if(mSong==null)
			return "";
		return RecordShareObjects.getInstance().getRecordRequire();
	}

	@Override
	public boolean isLightTheme() {
		return false;
	}

	@Override
	public boolean supportThemeChange() {
		return false;
	}
}
