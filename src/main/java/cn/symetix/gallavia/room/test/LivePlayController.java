/*
 * Runs a room's play panel. It holds a content view with a head area, a song name and a one-line
 * lyric view, shows the current mic user, and shows the lyric of that user's Banzou. ShowUserInfo,
 * ChangeBanzou and on2ndUser choose the Banzou. OpenLyric leads through initLyricView and
 * binderLyricData either to the cached lyric or to a fetch in getLyricByApi, whose listener hands
 * the text to bindLyricRender. beginTimer records the Banzou's start in beginTime, which
 * getPlayLeftTime measures from, and posts mUpdateTimeTask on mHandler. Subclasses fill in
 * getViewRes, onUpdateTime, onReqSongPitchSucc and sendUiEvent. clean() ends use of the instance
 * and drops its views, its activity and every pending handler task.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACDec;
import cn.symetix.gallavia.interfaces.IBanzhouListener;
import cn.symetix.gallavia.interfaces.TimerListener;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.event.HeadPhoneEvent;
import cn.symetix.gallavia.room.fullshow.FullLiveController;
import cn.symetix.gallavia.room.fullshow.FullShowLiveRoomFragment;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.PendantView;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.http.LyricRequestListener;
import com.garretra.kshare.http.OnKHttpRequestListener;
import com.garretra.kshare.lyric.Lyric;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.lyric.LyricManager;
import com.garretra.kshare.lyric.OnLyricChangeListener;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import com.garretra.songstudio.SongStudioInterface;

import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Registered as click and long-click listener on views inside its own content view; onClick and
 * onLongClick tell them apart by view id.
 */
public abstract class LivePlayController implements View.OnClickListener, View.OnLongClickListener{
	public static final String TAG = "LivePlayController";
	public static final int TYPE_SHOW_DIALOG = 1;
	
	/**
	 * Subtracted from the wall-clock elapsed time in both getPlayLeftTime variants, so the
	 * remaining time reads 500 ms longer than the clock alone would give.
	 */
	public static final long Default_DelayTime = 500L;
	
	protected Activity mContext = null;
	protected Room mRoom = null;
	private User mUser = null;
	protected Banzou mBanzou = null;
	/**
	 * The last non-null Banzou handed in, with the time it started; on2ndUser restores the lyric
	 * from it once the second mic is empty, and beginTimer rewinds its begin_time.
	 */
	private PendingBanZhouInfo pending_banzhou = null;
	/**
	 * Kept free of duplicates by identity: addTimerListener and removeTimerListener compare with
	 * ==, and clean() empties it.
	 */
	protected List<TimerListener> t_listener = new LinkedList<TimerListener>();
	
	protected View mContentView = null;
	protected OneLineLyricView mLyricView = null;
	public TextView tv_song_name; // 音乐名

	View ll_title;

	private View room_notice;
	
	private View mHostMicLayout = null;
	protected User mHostMic;
	
	public enum Stat{
		Playing,
		Pause
	}
	
	public LiveControllerType mType = null;
	/**
	 * Set by OpenLyric and CloseLyric; Play passes it to initLyricView as the show flag, and
	 * dismissView shows the lyric again only while it is true.
	 */
	public boolean mShowLyric = true;
	
	/**
	 * Starts at Pause; ShowUserInfo, Resume and Play set Playing, and Pause sets it back.
	 */
	private Stat mStat = Stat.Pause;
	
	protected TextView mDelayDownMicText = null;
	
	/**
	 * With the one-argument constructor is_normal is true and fragment and live_controller are
	 * null, so every use of live_controller here must allow for null.
	 */
	public final boolean is_normal;
	public final FullShowLiveRoomFragment fragment;
	public final FullLiveController live_controller;

	/**
	 * Set only by showLyricView(boolean); while true, showLyricView() and dismissView leave the
	 * lyric view hidden.
	 */
	private boolean isForceHideLyric = false;

	private Dialog mHostMicDialog;
	public TextView room_song_time;
	
	public static final int TYPE_ADD_HOSTMIC = 9;
	public static final int TYPE_DEL_HOSTMIC = 10;
	public static final int TYPE_ADD_VIPMIC = 1000;
	public static final int TYPE_DEL_VIPMIC = 1001;
	
	public static final int TYPE_CANCEL = 20;
	
	public enum PLAY_STATUS
	{
		VIDEO_CLOSE,VIDEO_OPEN,AUDIO
	}
	
	public interface UserInfoShowOrHindListener {
		void onHind(User user);

		void onShow(User user);
	}
	
	/**
	 * bz and bz begin time
	 *
	 */
	private static class PendingBanZhouInfo {
		PendingBanZhouInfo(Banzou bz) {
			banzhou = bz;
		}
		public final Banzou banzhou;
		/**
		 * Mutable so that beginTimer can move it back by the elapsed time: a pastTime of 30000
		 * sets it 30 s before now.
		 */
		public long begin_time = System.currentTimeMillis();
	}
	/**
	 * A non-null Banzou is wrapped with a fresh timestamp, so each call restarts the recorded
	 * start at now, even for the same Banzou; null clears the record.
	 */
	private void setPending_banzhou(Banzou bz) {
		pending_banzhou = (bz == null ? null : new PendingBanZhouInfo(bz));
		if (bz != null) {
			ULog.d(TAG, "save bz: "+ bz.name+ " -> "+ bz.bzid);
		} else {
			ULog.d(TAG, "save bz null");
		}
	}
	
	/**
	 * Changed only through setPlayStatus; isVideoOpen reads it.
	 */
	private PLAY_STATUS mPlayStatus = PLAY_STATUS.VIDEO_OPEN;
	
	/**
	 * controller must be non-null, since its fragment is read at once. initView runs inside the
	 * constructor, before any subclass field initializers, so a subclass getViewRes override must
	 * not depend on its own fields.
	 */
	protected LivePlayController(Activity context,boolean isNormal, FullLiveController controller){
		this.is_normal = isNormal;
		this.fragment = controller.getFragment();
		this.live_controller = controller;
		this.mContext = context;
		initView();
	}
	/**
	 * A play controller of the older room screens (LiveController), with no FullLiveController:
	 * it shows the normal room's play layout.
	 */
	protected LivePlayController(Activity context){
		// Inflates the normal layout before initView, so getView there returns this view and
		// getViewRes is never consulted.
		this.is_normal = true;
		this.fragment = null;
		this.live_controller = null;
		this.mContext = context;
		this.mContentView = ViewGroup.inflate(context, R.layout.view_live_play_controller_normal, null);
		initView();
	}
	public OneLineLyricView getLyricView() {return mLyricView;}
	public void setiBanzhouListener(IBanzhouListener iBanzhouListener) { mBanzhouListener = iBanzhouListener;}
	/**
	 * current play state
	 */
	public Stat getStatus() {return mStat;}

	protected void initView(){
		// getView inflates getViewRes() only while mContentView is still null, which is the case
		// for the three-argument constructor.
		getView(); // force inflate

        if (mContentView == null) {
			mContentView = ViewGroup.inflate(mContext, getViewRes(), null);
        }

		mLyricView = (OneLineLyricView) mContentView.findViewById(R.id.playmusic_lyricsview_lyric);
		tv_song_name = (TextView) mContentView.findViewById(R.id.tv_song_name);
		ll_title = mContentView.findViewById(R.id.ll_title);

		// Each of these views is wired only if the current layout contains it; onClick and
		// onLongClick switch on the same ids.
		View tmpview = mContentView.findViewById(R.id.fans_list);
		if (tmpview != null) tmpview.setOnClickListener(this);
		tmpview = mContentView.findViewById(R.id.room_more_btn);
		if (tmpview != null) tmpview.setOnClickListener(this);			
		tmpview = mContentView.findViewById(R.id.head_title_lin);
		if (tmpview != null) tmpview.setOnLongClickListener(this);
		tmpview = mContentView.findViewById(R.id.play_controller_content);
		if (tmpview != null) tmpview.setOnClickListener(this);
		
		initUserNameMaxWidth();
		
		mHostMicLayout = mContentView.findViewById(R.id.hostmic_layout);
		if (mHostMicLayout != null) mHostMicLayout.setVisibility(View.GONE);
		
		// Looked up in the activity's window, not in mContentView, so it is found only when the
		// activity layout holds a room_notice.
		room_notice = mContext.findViewById(R.id.room_notice);
		
		mDelayDownMicText = (TextView)mContentView.findViewById(R.id.delay_down_mic_text);
		if(mDelayDownMicText != null) mDelayDownMicText.setVisibility(View.GONE);
		
		LinearLayout lyric_layout = (LinearLayout) mContentView.findViewById(R.id.ll_live_play_lyric_parent);
		RelativeLayout.LayoutParams liveparam = null;
		if(lyric_layout != null) liveparam = (RelativeLayout.LayoutParams)lyric_layout.getLayoutParams();
		// Worked example: with the first mic layout visible and scale type TypeTwo, the lyric
		// parent's bottom margin becomes dpTopx(34) + dp2px(44); with the layout hidden and
		// TypeOne it is 0. setMargins also resets the other three sides to 0.
		boolean isshow = isFirstMicLayoutShow(); //是否上麦
		int margin = 0;
		if(isshow){
			margin = UIUtil.getInstance().dp2px(44);
		}
		
		switch(UIUtil.getInstance().getmVideoSmartScaleType()){
		case TypeOne:
			if(liveparam != null) liveparam.setMargins(0, 0, 0, margin);
			break;
		case TypeTwo:
		case TypeThree:
			if(liveparam != null) liveparam.setMargins(0, 0, 0, (int) UIUtil.getInstance().dpTopx(34)+margin);
			break;
		default:
			break;
		}
		
		// Sent as an EventBus view event, which is posted only when the activity is an
		// ILiveRoomActivity.
		SendViewEventMessage(R.id.anchor_rank_vw,View.GONE);
	}

	/**
	 * Layout used when no view was inflated in the constructor; subclasses built through the
	 * three-argument constructor supply their own.
	 */
	protected int getViewRes() {return 0;}
	
	/**
	 * Removes every entry identical to the listener through the iterator, so the list can shrink
	 * during the walk without a ConcurrentModificationException.
	 */
	public void removeTimerListener(TimerListener listener){
		if(listener == null){
			return;
		}
		Iterator<TimerListener> iterTimerLsitener = t_listener.iterator();
		while(iterTimerLsitener.hasNext()){
			if(listener == iterTimerLsitener.next())
			{
				iterTimerLsitener.remove();
			}
		}
	}
	
	/**
	 * Null and already-present listeners are ignored, so each listener appears at most once.
	 */
	public void addTimerListener(TimerListener listener){
		if(listener == null){
			return;
		}
		for(TimerListener l : t_listener){
			if(l == listener)
			{
				return;
			}
		}
		t_listener.add(listener);
	}
	
	/**
	 * Pause runs first, while mLyricView still refers to the view, so LyricController drops the
	 * real render. removeCallbacksAndMessages(null) also discards dismissViewTask, mUpdateTimeTask
	 * and any adjustLyricPosition runnable. Methods that touch mContentView or mLyricView without
	 * a check must not be called afterwards.
	 */
	public void clean(){
		this.Pause();
		if(mLyricView != null){
			mLyricView.pause();
		}
		
		mLyricView = null;
		mContentView = null;
		mHostMicLayout = null;
		if(mHostMicDialog != null){
			if(mHostMicDialog.isShowing())
			{
				mHostMicDialog.cancel();
			}
			mHostMicDialog = null;
		}
		if(mDelayDownMicText != null) {
			mDelayDownMicText.setVisibility(View.GONE);
		}
		this.mHandler.removeCallbacksAndMessages(null);
		mContext = null;
		t_listener.clear();
		setPending_banzhou(null);
		LyricManager.getInstance().removeListener(lyricChangeListener);
	}

	/**
	 * mType is stored even without a view, but the play status changes only once mContentView
	 * exists: VideoPlay gives VIDEO_OPEN and every other type gives AUDIO.
	 */
	public void setControllerType(LiveControllerType type){
		mType = type;
		if(mContentView == null) return;
		boolean videoOpen = false;
		switch(mType){
		case VideoPlay:
			videoOpen = true;
			break;
		default:
			break;
		}
		ULog.d(TAG, "setControllerType: "+ type + "; showVideo: "+ videoOpen);
		if(videoOpen) {
			setPlayStatus(PLAY_STATUS.VIDEO_OPEN);
		} else {
			setPlayStatus(PLAY_STATUS.AUDIO);
		}
	}
	
	public boolean isVideoOpen(){
		return mPlayStatus == PLAY_STATUS.VIDEO_OPEN;
	}
	
	/**
	 * Always false for the one-argument constructor or when the controller has no first mic
	 * layout.
	 */
	private boolean isFirstMicLayoutShow(){
		if(live_controller == null || live_controller.firstMicLayout == null) return false;
		boolean isshow = false;
		if(live_controller.firstMicLayout.getVisibility() == View.VISIBLE) isshow=true;
		return isshow;
	}
	

	public void setPlayStatus(PLAY_STATUS status){
		this.mPlayStatus = status;
	}
	
	/**
	 * Lazily inflated once; later calls return the same view until clean() clears it.
	 */
	public View getView(){
		if (mContentView != null)
			return mContentView;
		mContentView = ViewGroup.inflate(mContext, getViewRes(), null);
		return mContentView;
	}
	
	public void setRoom(Room room){
		mRoom = room;
	}
	
	/**
	 * Name and number are written only when non-empty, so a previous room's values stay on screen
	 * if the new room lacks them; the online count is always written.
	 */
	public void ShowRoomInfo(Room room){
		if(room == null) return;
		if(mContentView == null) return;
		this.mRoom = room;
		
		if(!TextUtils.isEmpty(mRoom.name)){
			TextView room_name = (TextView) mContentView.findViewById(R.id.head_title);
			if(room_name != null) room_name.setText(mRoom.name);
		}
		
		if(!TextUtils.isEmpty(mRoom.rid)){
			TextView roomNo  = (TextView) mContentView.findViewById(R.id.head_title2);
			if(roomNo != null) roomNo.setText("房号 " + mRoom.getLiangNoOrRoomNo());
		}
		
		TextView onlineFans = (TextView) mContentView.findViewById(R.id.head_room_people_num);
		if(onlineFans != null) onlineFans.setText(mRoom.onlineusers+" 人");
	}
	
	private void initUserNameMaxWidth(){
		int mScreenWidth = UIUtil.getInstance().getmScreenWidth();
	}
	
	/**
	 * HC mode always allows it. Otherwise it is refused only when this user is not on the mic and
	 * a right-mic user exists: not on mic plus second user gives false, and on mic plus second
	 * user gives true.
	 */
	private boolean canShowBanZou() {
		if (RoomHCInfo.get().isHC()) return true;

		boolean iamUser = LiveRoomShareObject.getInstance().iamMic();
		boolean has2ndMic = (LiveRoomShareObject.getInstance().mMicRightUser != null);
		if (!iamUser && has2ndMic) {
			return false;
		}
		return true;
	}
	/**
	 * Posts dismissViewTask 10 s out without removing earlier posts, so an older post may hide the
	 * head sooner; dismissView clears all pending ones when it runs.
	 */
	public void ShowUserInfo(User user,boolean fresh_lyric){
		mUser = user;
		mStat = Stat.Playing;
		this.showView();
		ULog.d(TAG, "showUserInfo: "+ user);
		this.mHandler.postDelayed(this.dismissViewTask, this.postDelayedTime);
		if (user != null) {
			ShowOneUserInfo(user); 
		} else {
			this.ChangeBanzou(null);
		}
		
		View pv2 = mContentView.findViewById(R.id.pv2);
		if (pv2 != null) pv2.setVisibility(View.GONE);
		PendantView pv = (PendantView) mContentView.findViewById(R.id.pv);
		ImageView user_portrait = (ImageView) mContentView.findViewById(R.id.room_img_usericon);
		if (ll_title != null) {
			ll_title.setVisibility(View.VISIBLE);
		}
		// With no user the portrait, song time and title are reset, the lyric and timer stop, and
		// the method returns before any Banzou handling.
		if(user == null)
		{
			if(user_portrait != null) user_portrait.setBackgroundResource(R.drawable.default_ovaled);
			if(pv != null) pv.setVisibility(View.GONE);
			if(room_song_time != null) room_song_time.setText("");
			this.disableLyricView();
			stopTimer();
			if (ll_title != null) {
				ll_title.setVisibility(View.GONE);
			}
			return;
		}
		// The portrait loads only when the user has a face URL; its click opens the dialog for
		// whatever mUser holds at click time.
		if(pv != null && !TextUtils.isEmpty(user.getFace(null))){
			pv.setVisibility(View.VISIBLE);
			if(user_portrait != null) {
				user_portrait.setBackgroundDrawable(null);
				ImageLoaderUtil.getInstance().displayImage(user.getFace(null), user_portrait, ImageUtil.getOvaledCornerDefaultOption(1));	
				user_portrait.setOnClickListener(new View.OnClickListener() {					
					@Override
					public void onClick(View v) {
						LiveDialogUtil.showUserDialog(mContext, mUser, mRoom);
					}
				});
			}
		}
		// Saved before the visibility check, so on2ndUser can restore this Banzou later even if a
		// second mic hides it now.
		this.setPending_banzhou(user.mBanzou);
		
		if(user.mBanzou != null && canShowBanZou())
		{
			if(!TextUtils.isEmpty(user.mBanzou.name))
			{
				String sName = user.mBanzou.name;
				
				if(user.mBanzou.isLocalSong()){
					sName = sName+ "(本地伴奏)";	
				}
				if(tv_song_name != null) {
					tv_song_name.setText(sName);
				}
			}
			this.mBanzou = user.mBanzou;
			this.OpenLyric();
			// With fresh_lyric the timer restarts with pastTime 0, so beginTime becomes the
			// current time.
			if(fresh_lyric)
			{
				stopTimer();
				this.beginTimer(-1,0,0);
			}
		}
		else
		{
			ChangeBanzou(null);
		}
		// Long-mic rooms hide the song time; all other rooms show it.
		if(mRoom != null && mRoom.isLongMic()){
			if(room_song_time != null) {
				room_song_time.setVisibility(View.GONE);
			}
		}else{
			if(room_song_time != null) {
				room_song_time.setVisibility(View.VISIBLE);
			}
		}
		if (pv != null && ll_title != null) {
			TitleController.getInstance("房间麦上", mContentView.findViewById(R.id.ll_title))
				.lowKey(user.getExtension().lowkey, user.getExtension().peerage_lowkey, user.getExtension().roomvip_lowkey)
				.title(user.getFullName(), R.style.second_medium_medium_dp_text_view)
				.auth(user.authIcon)
				.pendant(mContentView.findViewById(R.id.pv), user.getExtension(), RoomUtils.isVipUser(mRoom, user.mUid), false);
		}
		ULog.d(TAG, "show userinfo end");
	}
	
	public void ShowOneUserInfo(User user){
		mUser = user;
	}

	/** The second mic's user: its lyric takes over while it is there. */
	public void ShowTwoUserInfo(User user){
		on2ndUser(user != null);
	}

	/** The host mic's user; its layout shows while the user holds the host mic. */
	public void setHostMic(User user, boolean isHost){
		mHostMic = user;
		if (mHostMicLayout != null) mHostMicLayout.setVisibility(isHost ? View.VISIBLE : View.GONE);
	}

	/** As the record controller's: the rank's text on tv_rank while the rank is current, else hidden. */
	public void updateRankInfo(final Room.RankInfo rankInfo) {
		TextView tv_rank = (TextView) mContentView.findViewById(R.id.tv_rank);
		if (tv_rank == null) return;
		if (rankInfo != null && CommonUtil.isTimeValid(rankInfo.btime, rankInfo.etime)) {
			// A current rank with empty text leaves tv_rank exactly as it was.
			if (!TextUtils.isEmpty(rankInfo.rank_text)) {
				tv_rank.setVisibility(View.VISIBLE);
				tv_rank.setText(rankInfo.rank_text);
			}
		} else {
			tv_rank.setVisibility(View.GONE);
		}
	}

	private UserInfoShowOrHindListener mUserInfoListener;

	/** Told when the user's head shows (onShow) and when it hides again (onHind). */
	public void setUserInfoShowOrHindListener(UserInfoShowOrHindListener listener){
		mUserInfoListener = listener;
	}
		
	/**
	 * With no user or an anonymous account the runnable runs at once with an unloaded
	 * UserRelationship. Otherwise it runs after the relationship request finishes or fails, and
	 * not at all once the activity is gone.
	 */
	private void runAfterFollowInfo(final Run runnable){
		if (runnable == null) return;
		final UserRelationship userRelation = new UserRelationship();
		if(mUser == null || Session.getCurrentAccount().isAnonymous())
		{
			runnable.run(userRelation);
		}
		else
		{
			userRelation.getRelationShipWithMe(mUser.mUid);
			userRelation.setListener(new SimpleRequestListener(){
				@Override
				public void onRequestFinished(RequestObj processedObject) {
					if(mContext == null || mContext.isFinishing())
					{
						return;
					}
					runnable.run(userRelation);
				}
				@Override
				public void onRequestFailed(RequestObj failedObject) {
					if(mContext == null || mContext.isFinishing())
					{
						return;
					}
					runnable.run(userRelation);
				}
			});
		}
	}
	
	public boolean backAffirm(){
		return true;
	}
	
	/**
	 * Goes through initLyricView, which skips rebinding when the same bzid already has a cached
	 * lyric.
	 */
	public void OpenLyric(){
		mShowLyric = true;
		this.initLyricView(mBanzou, true);
	}
	public void OpenLyric(Banzou bz){
		mShowLyric = true;
		this.initLyricView(bz,true);
	}
	public void CloseLyric(){
		mShowLyric = false;
		disableLyricView();
	}
	/**
	 * Removing the render stops LyricController drawing into the view; lyricContent stays cached,
	 * so Resume can continue without fetching again.
	 */
	public void Pause(){
		mStat = Stat.Pause;
		stopTimer();
		ULog.d(TAG, " removeRednder :" + (mLyricView==null));
		LyricController.getInstance().removeRender(mLyricView);
	}
	
	/**
	 * Without a cached lyric this is a full Play, which fetches. Otherwise it restarts the timer
	 * and re-adds the render only if it is absent, so the view is never added twice.
	 */
	public void Resume(){
		if (lyricContent == null) {
			this.Play();
		} else {
			if(!canShowBanZou()) return;
			mStat = Stat.Playing;
			beginTimer();
			if(mLyricView != null && !LyricController.getInstance().hasRender(mLyricView)){
				LyricController.getInstance().addRender(mLyricView);
			}
		}
	}
	
	/**
	 * Does nothing while a second mic hides the Banzou; otherwise rebinds the lyric under the
	 * current mShowLyric setting and starts the timer.
	 */
	public void Play(){
		if(!canShowBanZou()) return;
		mStat = Stat.Playing;
		this.initLyricView(mBanzou, mShowLyric);
		beginTimer();
		if(mLyricView != null && !LyricController.getInstance().hasRender(mLyricView)){
			LyricController.getInstance().addRender(mLyricView);
		}
	}
	
	/**
	 * When the second mic leaves and another user holds the mic, the pending Banzou is resumed at
	 * its original offset. Example: bztime 240000, started 60000 ms ago, gives pass 60000, so
	 * beginTimer resumes at 60 s. After 250000 ms it is counted as finished and dropped. HC mode
	 * ignores this completely.
	 */
	public void on2ndUser(boolean present) {
		if (RoomHCInfo.get().isHC()) return;

		if (!present) { // no second mic
			if (pending_banzhou != null) {
				User owner = LiveRoomShareObject.getInstance().getMicUser();
				if (owner != null && !User.isMe(owner)) {
					long now = System.currentTimeMillis();
					long pass = now - pending_banzhou.begin_time;
					if (pass > pending_banzhou.banzhou.bztime) {
						ULog.d(TAG, "bz done");
						setPending_banzhou(null);
					} else {
						beginTime = pending_banzhou.begin_time;
						mBanzou = pending_banzhou.banzhou;
						OpenLyric();
						stopTimer();
						beginTimer(mBanzou.bztime, pass, 0);
						ULog.debugStack(TAG, "restore bz "+ (mBanzou != null ? mBanzou.name : ""));
					}
				}

			} else {
				ULog.debugStack(TAG, "no pending bz");
			}
		} else {
			ULog.debugStack(TAG, "has 2dn mic");
			this.ChangeBanzou(null);
		}
	}
	/**
	 * A non-null Banzou while this user is not on the mic is saved as pending (outside HC) and
	 * shown from time 0 if allowed. A null Banzou, or any Banzou while this user is on the mic,
	 * clears everything, including the cached lyric and mBanzou, so the next OpenLyric fetches
	 * again.
	 */
	public void ChangeBanzou(Banzou bz){
		boolean hc = RoomHCInfo.get().isHC();
		boolean iamUser = LiveRoomShareObject.getInstance().iamMic();
		
		if(bz != null && !iamUser)
		{
			if (!hc) {
				setPending_banzhou(bz);
			} else {
				setPending_banzhou(null);
			}
			if (hc || canShowBanZou()) {
				String sName = bz.name;
				if(bz.isLocalSong()){
					sName = sName + "(本地伴奏)";
				}
				if(tv_song_name != null) {
					tv_song_name.setText(sName);
				}
				this.stopTimer();
				this.OpenLyric(bz);
				this.beginTimer(bz.bztime, 0L, 0L);
			}
		}
		else
		{
			this.stopTimer();
			this.CloseLyric();
			disableLyricView();
			if (mLyricView != null) {
				mLyricView.setEmptyLyric();
			}
			lyricContent = null;
			mBanzou = null;
		}
	}
	
	private void setSex(ImageView sex_image, int sex){
		if (sex_image == null) {
			return;
		}
		if (sex == 1) {
			sex_image.setImageResource(R.drawable.zone_image_boy);
		} else {
			sex_image.setImageResource(R.drawable.zone_image_girl);
		}
	}

	public void showFansInfo(){
	}
	
	/**
	 * Only GONE counts as hidden, so an INVISIBLE head is dismissed rather than shown.
	 */
	private void showOrHind(){
		if(mContentView == null) return;
		View liveHead = mContentView.findViewById(R.id.head_layout);
		if(liveHead == null) return;
		if(liveHead.getVisibility() == View.GONE){
			showView();
		}else{
			dismissView();
		}
	}
	
	/**
	 * mLyricView must be non-null here; the cached lyric is kept, so Resume can re-add the render
	 * later.
	 */
	protected void disableLyricView(){
		ULog.d(TAG, "closelyric3");
		mBanzhouListener.hasLyric(false);
		mLyricView.setVisibility(View.GONE);
		LyricController.getInstance().removeRender(mLyricView);
	}
	/**
	 * The lyric and the head area exclude each other: a visible head hides the lyric, and a forced
	 * hide always wins.
	 */
	protected void showLyricView(){
		View liveHead = mContentView.findViewById(R.id.head_layout);
		if(liveHead == null) return;
		
		if(liveHead.getVisibility() == View.VISIBLE){
			mLyricView.setVisibility(View.GONE);
			ULog.d(TAG, "closelyric4");
		}else{
			mLyricView.setVisibility(View.VISIBLE);
			ULog.d(TAG, "closelyric5");
		}
		
		if(isForceHideLyric){
			mLyricView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 根据条件隐藏歌词
	 * @param isShow 是否显示歌词
	 */
	public void showLyricView(boolean isShow){
		// Only records the force flag and sets visibility now; later calls to showLyricView() and
		// dismissView obey the flag.
		if(isShow){
			isForceHideLyric = false;
			mLyricView.setVisibility(View.VISIBLE);
		}else{
			isForceHideLyric = true;
			mLyricView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The fans and more buttons are only forwarded as view events; a tap on the content area
	 * toggles the head.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.fans_list:
			SendViewEventMessage(v.getId());
			break;
		case R.id.room_more_btn:
			SendViewEventMessage(v.getId());
			break;
		case R.id.play_controller_content:
			showOrHind();
			break;
		}
	}
	
	/**
	 * Copies rid, not the number ShowRoomInfo shows through getLiangNoOrRoomNo. Returning false
	 * leaves the long click unconsumed.
	 */
	@Override
	public boolean onLongClick(View v) {
		switch(v.getId()){
		case R.id.head_title_lin:   //长按复制房间号
			if(mRoom != null){
				KShareUtil.OnlyCopy2ClipboardManager(mContext, mRoom.rid);
				Toaster.showShortToastOnTop(R.string.copy_room_toast);
			}
			break;
		}
		return false;
	}
	
	/**
	 * How long the head area stays up before dismissViewTask hides it.
	 */
	private int postDelayedTime = 10 * 1000;
	/**
	 * Does nothing if the head is already visible, so the dismiss timer is not rescheduled.
	 * Otherwise it shows the head, tells the listener, schedules the hide, and hides the lyric,
	 * rank and gift views.
	 */
	private void showView(){
		if (mContext == null || mContentView == null) return;
		
		View liveHead = mContentView.findViewById(R.id.head_layout);
		if(liveHead == null) return;
		
		if(liveHead.getVisibility() != View.VISIBLE){
			liveHead.setVisibility(View.VISIBLE);
			if (mUserInfoListener != null) mUserInfoListener.onShow(mUser);

			this.mHandler.postDelayed(dismissViewTask, postDelayedTime);
		}else{
			return;
		}
		mLyricView.setVisibility(View.GONE);
		
		// Set INVISIBLE rather than GONE, because dismissView restores only INVISIBLE notices; one
		// hidden with GONE elsewhere stays hidden.
		if(room_notice != null && room_notice.getVisibility()==View.VISIBLE){
			room_notice.setVisibility(View.INVISIBLE);
		}
		SendViewEventMessage(R.id.anchor_rank_vw,View.GONE);
		SendViewEventMessage(R.id.gift_slot_anim_vw,View.GONE);
	}
	
	public boolean isUserInfoShow(){
		View liveHead = mContentView.findViewById(R.id.head_layout);
		if(liveHead != null && liveHead.getVisibility() == View.VISIBLE){
			return true;
		}
		return false;
	}
	
	private Runnable dismissViewTask = new Runnable(){
		@Override
		public void run() {
			dismissView();
		}
	};
	
	/**
	 * Removes any pending dismissViewTask first, so a task scheduled earlier cannot fire again
	 * after this manual dismiss.
	 */
	public void dismissView(){	
		if(mContext == null || mContentView == null) return;
		
		this.mHandler.removeCallbacks(dismissViewTask);
		View liveHead = mContentView.findViewById(R.id.head_layout);
		if(liveHead != null){
			liveHead.setVisibility(View.GONE);
		}
		if (mUserInfoListener != null) mUserInfoListener.onHind(mUser);
		// With no user the lyric is hidden. With a user it is shown only if mShowLyric is set and
		// it is not force-hidden; otherwise it is left as it was.
		if(mUser == null){
			mLyricView.setVisibility(View.GONE);	
			ULog.d(TAG, "closelyric7");
		}else {
			if(mShowLyric && !isForceHideLyric){
				mLyricView.setVisibility(View.VISIBLE);
			}
			ULog.d(TAG, "closelyric8.mShowLyric="+mShowLyric);
		}
		
		// The notice is adjusted only inside an ILiveRoomActivity with a live-room fragment. On
		// the mic it is INVISIBLE unless it is GONE; off the mic an INVISIBLE notice becomes
		// VISIBLE.
		if(room_notice != null){
			if(mContext instanceof ILiveRoomActivity && ((ILiveRoomActivity)mContext).getSimpleLiveRoomFragment() != null){
				if(((ILiveRoomActivity)mContext).getSimpleLiveRoomFragment().isOnMic()){
					if(room_notice.getVisibility() != View.GONE){
						room_notice.setVisibility(View.INVISIBLE);
					}
				}else{
					if(room_notice.getVisibility() == View.INVISIBLE){
						room_notice.setVisibility(View.VISIBLE);
					}
				}
			}
		}

		SendViewEventMessage(R.id.anchor_rank_vw,View.VISIBLE);
		SendViewEventMessage(R.id.gift_slot_anim_vw,View.VISIBLE);
	}

	/**
	 * Outside an ILiveRoomActivity the event is silently dropped.
	 */
	private void SendViewEventMessage(int id) {
		EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, id);
		if(mContext instanceof ILiveRoomActivity){
			EventBus.getDefault().post(msg);
		}
	}
	
	/**
	 * Same as above, with a payload such as a View visibility constant.
	 */
	private void SendViewEventMessage(int id,Object m_msg) {
		EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, id,m_msg);
		if(mContext instanceof ILiveRoomActivity){
			EventBus.getDefault().post(msg);
		}
	}

	/**
	 * Null when there is no Banzou, no bzid, or a bzid of "0".
	 */
	public String getBanzouName(){
		String mName = null;
		if(mBanzou != null && mBanzou.bzid != null && !"0".equals(mBanzou.bzid)){
			mName = mBanzou.name;
		}
		return mName;
	}
	
	public void SetSong(Song song){
		mSong = song;
	}
	
	public void ChangeSong(Song song){
		ULog.d(TAG, "change song: "+ (song==null? "null": song.name));
		mSong = song;
	}
	
	/**
	 * A null studio hides the head area; any other value shows it.
	 */
	public void setSongStudio(SongStudioInterface ssi){
		if(ssi == null){
			dismissView();
		}else{
			showView();
		}
	}
	
	/**
	 * Refuses with a toast when the target user is currently on a mic. One UserRelationship with
	 * one listener is created lazily and reused for every later request. The action toggles: an
	 * existing host mic is deleted, any other user is added, and nothing is sent without support
	 * or a user.
	 */
	private void addOrDelHostMic(){
		if(mHostMic != null && mContext instanceof ILiveRoomActivity){
			if(((ILiveRoomActivity)mContext).isInMic(mHostMic.mUid)){
				Toaster.showLongToast(R.string.set_hostmic_error_inmic);
				return;
			}
		}
		if(mHostMicRelation == null){
			mHostMicRelation = new UserRelationship();
			mHostMicRelation.setListener(new SimpleRequestListener(){
				@Override
				public void onRequestFinished(RequestObj processedObject) {
					super.onRequestFinished(processedObject);
					switch(processedObject.getAPIKey()){
					case APIKey_Add_HostMic:
						Toaster.showLongAtCenter(mContext, "添加操作成功");
						break;
					case APIKey_Del_HostMic:
						Toaster.showLongAtCenter(mContext, "删除操作成功");
						break;
					}
				}
				@Override
				public void onRequestFailed(RequestObj failedObject) {
					super.onRequestFailed(failedObject);
					Toaster.showLongAtCenter(mContext, ContextError.getErrorString(failedObject.getErrno(), failedObject.getErrObj()));
				}
			});
		}
		if(RoomUtils.isSupportHostMic(mRoom)){
			if(mHostMic != null){
				if(RoomUtils.isHostMic(mRoom, mHostMic.mUid)){
					mHostMicRelation.delHostMic(mHostMic.mUid, mRoom.rid);
				}else{
					mHostMicRelation.addHostMic(mHostMic.mUid, mRoom.rid);
				}
			}
		}
	}

	private UserRelationship mHostMicRelation = null;
	/**
	 * Handler() binds to the looper of the constructing thread, so every posted view update runs
	 * there; build the controller on the main thread.
	 */
	protected Handler mHandler = new Handler();
	/**
	 * Posted once, 100 ms after beginTimer; onUpdateTime is an empty hook, so any repeating update
	 * has to be posted again by the subclass.
	 */
	protected Runnable mUpdateTimeTask = new Runnable(){
		public void run() {
			onUpdateTime();
		}
	};
	
	/**
	 * Wall-clock start of the current Banzou, set by beginTimer and on2ndUser; getPlayLeftTime
	 * counts from it.
	 */
	protected long beginTime = System.currentTimeMillis();
	protected Song mSong = null;
	
	/**
	 * Set when the delay text first becomes visible and reset to 0 when it is hidden.
	 */
	protected long beginDelayDownTime = 0;

	protected void onUpdateTime(){
		
	}

	public void beginTimer(long totalTime,long pastTime,long endTime){
		beginTimer(totalTime,pastTime,true,endTime);
	}
	
	/**
	 * Without a user nothing is rewound or started. The pending begin_time is rewound even when a
	 * second mic hides the Banzou, so on2ndUser later resumes at the right offset. Example:
	 * pastTime 15000 gives beginTime = now - 15000.
	 */
	private void beginTimer(long totalTime,long pastTime,boolean notifi,long endTime){
		if (mUser == null) {
			return;
		}
		if (pending_banzhou != null) {
			pending_banzhou.begin_time = System.currentTimeMillis() - pastTime;
		}
		if(!canShowBanZou()) return;
		beginTime = System.currentTimeMillis()-pastTime;
		if(notifi){
			beginTimer();
		}
	}
	
	/**
	 * Removing before posting keeps at most one update task pending.
	 */
	private void beginTimer() {
		mHandler.removeCallbacks(mUpdateTimeTask);
		mHandler.postDelayed(mUpdateTimeTask, 100);
	}
	
	public void stopTimer(){
		mHandler.removeCallbacks(mUpdateTimeTask);
	}
	
	/**
	 * False after the lyric fetch fails, when no usable bzid exists, or when the lyric is
	 * rejected; while true, LyricChangeListener ignores null lyrics.
	 */
	private boolean hasLyricCanShow = true;
	/**
	 * The current Banzou's lyric text; null means not fetched yet. Resume, initLyricView's
	 * duplicate check and resumeAudio depend on it.
	 */
	private String lyricContent = null;
	/**
	 * Lyric fetch failures since the last initLyricView; the third failure stops retrying and
	 * shows the error.
	 */
	protected int error_num = 0;
	
	/**
	 * The same bzid with a cached lyric returns at once and keeps the render state. Any other call
	 * drops the cache, resets the failure count and adopts bz, which may be null.
	 */
	protected void initLyricView(Banzou bz, boolean notifi) {
		if (bz != null && mBanzou != null) {
			if (TextUtils.equals(mBanzou.bzid, bz.bzid)
					&& !TextUtils.isEmpty(lyricContent)) {
			ULog.d(TAG, "skip dup lyric");
				return;
			}
		}
		lyricContent = null;
		error_num = 0;
		mBanzou = bz;
		LyricController.getInstance().removeRender(mLyricView);
		if(mLyricView == null) return;
		mLyricView.setEmptyLyric();
		ULog.d(TAG, "initLyricView "+ (mBanzou == null? "" : mBanzou.name) + ", show: "+ notifi );
		// In HC mode with no Banzou or a local one, the lyric is neither shown nor fetched
		// whatever notifi says; otherwise notifi decides.
		if ((RoomHCInfo.get().isHC() && (bz == null || bz.isLocal())) ? false : notifi) {
			this.showLyricView();
			if( mLyricView.getVisibility() != View.VISIBLE){
				mLyricView.setVisibility(View.VISIBLE);
			}
			binderLyricData();
		}
	}

	/**
	 * The default does nothing, so calls need no null check; setiBanzhouListener replaces it.
	 */
	private IBanzhouListener mBanzhouListener = new IBanzhouListener() {
		
		@Override
		public void hasLyric(boolean hasLyric) {
			
		}
	};

	/**
	 * Registers the change listener on every call. A cached lyric is pushed to LyricManager unless
	 * the room is paused, then bound. Without a cache a fetch starts unless HC mode is waiting,
	 * and a fetch that cannot start pauses the controller.
	 */
	private void binderLyricData() {
		if (!canShowBanZou()) return;
		ILiveRoomActivity room = LiveRoomShareObject.getRoomRef();
		if (mLyricView == null) return;

		LyricManager.getInstance().addListener(lyricChangeListener);
		mLyricView.setEmptyLyric();
		if (lyricContent != null) {
			this.setError("");
			boolean isPause = (room != null && room.isPaused());
			if (! isPause) {
				LyricManager.getInstance().setCurrentLyric(lyricContent, null);
			}
			bindLyricRender();
            mBanzhouListener.hasLyric(true);
		} else {
			RoomHCInfo hc = RoomHCInfo.get();
			if ((!hc.isHC() || ! hc.isWatting())) {
				if (! this.getLyricByApi()) {
					this.Pause();
				}
			}
		}
	}
	
	/**
	 * Remembers the last bzid it handled, so pitch loading runs once per Banzou; onChangeMic
	 * resets it when a user leaves a mic.
	 */
	private LyricChangeListener lyricChangeListener = new LyricChangeListener();

	public class LyricChangeListener implements
			OnLyricChangeListener {
		
		private String bzid;

		public void setBzid(String bzid) {
			this.bzid = bzid;
		}

		/**
		 * A null lyric is ignored only while hasLyricCanShow is true. Local Banzous go straight to
		 * onReqSongPitchSucc. Others request song info and download the pitch file when hasPitch
		 * is set; failure or cancel fall back to mBanzou.convertSong().
		 */
		@Override
		public void onLyricChangge(Lyric lyric) {
			ULog.d(TAG,
					"***********************************打分逻辑开始**********************************");
			ULog.d(TAG, "==lyric==" + (lyric == null ? "null" : lyric)
					+ "  hasLyricCanShow=" + hasLyricCanShow);
			if (lyric == null && hasLyricCanShow) {
				return;
			}
			if (mBanzou == null) {
				return;
			}
			
			if (TextUtils.equals(bzid, mBanzou.bzid)) {
				ULog.d(TAG, "return 相同的bzid==" + bzid);
				return;
			}
			
			// Recorded before the request, so another change for the same Banzou during the
			// request returns early.
			bzid = mBanzou.bzid;
			
			if (mBanzou.isLocal()) {
				onReqSongPitchSucc(null, mBanzou.convertSong());
				return;
			}
			final Song tmpSong = new Song();
			tmpSong.bzid = bzid;
			tmpSong.refresh();
			tmpSong.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj processedObject) {
					super.onRequestFinished(processedObject);
					if (tmpSong.hasPitch) {
						KShareUtil.runAsyncTask(tmpSong.pitchPath,
								new PitchListener(tmpSong), CommonUtil.getSongLyricPath(), true);
					} else {
						onReqSongPitchSucc(null, tmpSong);
					}
				}
				@Override
				public void onRequestFailed(RequestObj failedObject) {
					super.onRequestFailed(failedObject);
					if (mBanzou != null) {
						onReqSongPitchSucc(null, mBanzou.convertSong());
					}
				}
				@Override
				public void onRequestCancel(RequestObj processedObject) {
					super.onRequestCancel(processedObject);
					if (mBanzou != null) {
						onReqSongPitchSucc(null, mBanzou.convertSong());
					}
				}
			});
		}
	}
	/**
	 * Passes the downloaded pitch bytes to onReqSongPitchSucc, or null on failure; a finished
	 * download is dropped once the activity is gone.
	 */
	public class PitchListener extends OnKHttpRequestListener{

		private Song song = null;

		public PitchListener(Song song) {
			super();
			this.song = song;
		}
		public void requestFinished(KHttpRequest request) {
			if (mContext == null || mContext.isFinishing()) {
				return;
			}
			byte[] content = request.getResponseData();
			onReqSongPitchSucc(content, song);
		}
		@Override
		public void requestFailed(KHttpRequest reqeust) {
			onReqSongPitchSucc(null, song);
		}
	}
	/**
	 * Hook for subclasses; content is null when there is no pitch data.
	 */
	protected void onReqSongPitchSucc(byte[] content, Song songInfo) {
		
	}
	protected void onNoteState(boolean onlyupdate) {
		
	}
	
	/**
	 * Returns false after clearing the lyric when there is no Banzou, no bzid, or a local song.
	 * Otherwise it refreshes the song info and then downloads lyric_path through mLyricListener.
	 */
	protected boolean getLyricByApi() {
		
		if (mBanzou == null || TextUtils.isEmpty(mBanzou.bzid) || mBanzou.isLocalSong()) {
			ULog.d(TAG, "歌词url为空 bzid: " + (mBanzou == null ? "NULL" : mBanzou.bzid));
			mLyricView.setEmptyLyric();
			hasLyricCanShow = false;
			mBanzhouListener.hasLyric(false);
			LyricManager.getInstance().setCurrentLyric("", "");
			return false;
		}
		Song song = new Song();
		song.bzid = mBanzou.bzid;
		song.setListener(new SimpleRequestListener() {
			@Override
			public void onRequestFailed(RequestObj failedObject) {
				super.onRequestFailed(failedObject);
			}
			@Override
			public void onRequestFinished(RequestObj processedObject) {
				Song song = (Song) processedObject;
				// mLyricListener is shared, so each fetch overwrites its song; decoding uses the
				// song stored most recently.
				mLyricListener.song = song;
				KShareUtil.runAsyncTask(song.lyric_path, mLyricListener, CommonUtil.getSongLyricPath());
			}
		});
		song.refresh();
		return true;
	}
	
	private LyricRequestListener mLyricListener = new LyricRequestListener(){
		
		// Encoded songs go through ACDec.decodeLyric, all others are read as UTF-8. While the room
		// is paused the text is accepted without being set in LyricManager, for binderLyricData or
		// resumeAudio to set later; otherwise setCurrentLyric's result decides success.
		@Override
		public void requestFinished(KHttpRequest request) {
			
			if (mContext == null || mContext.isFinishing()){
				return;
			}
			byte[] content = request.getResponseData();
			try {
				lyricContent = song.isEncode() ? ACDec
						.decodeLyric(content) : new String(content,
								0, content.length, "UTF-8");
				ILiveRoomActivity room = LiveRoomShareObject.getRoomRef();
				boolean dontShow = (room != null && room.isPaused());
				if (dontShow || LyricManager.getInstance().setCurrentLyric(lyricContent, null)) {
					setError("");
					mBanzhouListener.hasLyric(true);
					hasLyricCanShow = true;
					bindLyricRender();
				} else {
					//拿不到歌词
					mBanzhouListener.hasLyric(false);
					hasLyricCanShow = false;
					mLyricView.setEmptyLyric();
					LyricManager.getInstance().setCurrentLyric("", "");
				}
				
			} catch (UnsupportedEncodingException e) {

			}
		}

		// First and second failures retry through binderLyricData, which fetches again because
		// lyricContent is still null. The third shows an error, left blank for a 404.
		@Override
		public void requestFailed(KHttpRequest request) {
			hasLyricCanShow = false;
			mBanzhouListener.hasLyric(false);
			if (mContext == null || mContext.isFinishing()){
				return;
			}
            error_num++;
            if (error_num < 3){
				binderLyricData();
			} else {
				if (request.getErrno() == 404) {
					setError("");
				} else {
					setError("歌词获取失败...");
				}
			}
		}};
		/**
		 * 绑定歌词渲染器
		 */
		private void bindLyricRender() {
			// Clears the error and shrinks the bottom spacer to 0 when the first mic layout is
			// gone. It then hands LyricController the current lyric, adds the render, redraws and
			// positions at time 0.
			if (mLyricView == null) {
				return;
			}
			setError("");
            if (live_controller != null && live_controller.firstMicLayout.getVisibility()==View.GONE){
                adjustLyricPosition(UIUtil.getInstance().dp2px(0));
            }
			LyricController.getInstance().onLyricChangge(LyricManager.getInstance().getCurrentLyric());
			LyricController.getInstance().addRender(mLyricView);
			mLyricView.postInvalidate();
			LyricController.getInstance().updateByTime(0, false);
		}
	
	/**
	 * An empty message clears the shown error; without a lyric view the call is ignored.
	 */
	private void setError(String msg) {
		if(mLyricView != null){
			ULog.d(TAG, msg);
			mLyricView.setError(msg);
			mLyricView.postInvalidate();
		}
	}
	
	/**
	 * Re-sets the cached lyric in LyricManager, for example after a paused room skipped
	 * setCurrentLyric.
	 */
	public void resumeAudio(){
		if(mLyricView != null && !TextUtils.isEmpty(lyricContent)){
			LyricManager.getInstance().setCurrentLyric(lyricContent, null);
		}
	}
	
	/**
	 * Remaining = bztime - elapsed, where elapsed is sei_time when positive, else now - beginTime
	 * - 500. Example: bztime 180000 and a start 60500 ms ago give 120000. An overrun fires UI
	 * event 1004, disables the lyric, calls onPlayBanZhouFinish and shows 0, on every call while
	 * overdue. While HC mode waits it shows the HC Banzou's full length.
	 */
	public String getPlayLeftTime(Banzou bz) {
		long now = System.currentTimeMillis();
		long total = (bz == null) ? 0 : bz.bztime;
		long pass = 0;
		if(RoomHCInfo.get().isHC() && RoomHCInfo.get().isWatting()){
			pass = RoomHCInfo.get().banzou.bztime;
		}else {
			pass = (RoomHCInfo.get().sei_time > 0 ? RoomHCInfo.get().sei_time: now - beginTime-Default_DelayTime);
			pass = total - pass;
			if (pass < 0) {
				//歌曲播完需要切换的主界面
				final long fTotal = total;
				final long fNow = now;
				ULog.d("room_hc", String.format("total: %d, sei %d,  pass: %d", fTotal, RoomHCInfo.get().sei_time, fNow-beginTime-Default_DelayTime));
				sendUiEvent(1004,new Object());
				disableLyricView();
				onPlayBanZhouFinish();
				pass = 0;
			}
		}
		return UIUtil.getInstance().toTime(pass);
	}
	
	public void onPlayBanZhouFinish(){
		
	}
	
	/**
	 * Same computation as getPlayLeftTime, returned in milliseconds without the finish side
	 * effects.
	 */
	public long getPlayLeftTime2(Banzou bz) {
		long now = System.currentTimeMillis();
		long total = (bz == null) ? 0 : bz.bztime;
		long pass = 0;
		if(RoomHCInfo.get().isHC() && RoomHCInfo.get().isWatting()){
			pass = RoomHCInfo.get().banzou.bztime;
		}else {
			pass = (RoomHCInfo.get().sei_time > 0 ? RoomHCInfo.get().sei_time: now - beginTime-Default_DelayTime);
			pass = total - pass;
			if (pass < 0) {
				final long fTotal = total;
				final long fNow = now;
				ULog.d("room_hc", String.format("total: %d, sei %d,  pass: %d", fTotal, RoomHCInfo.get().sei_time, fNow-beginTime-Default_DelayTime));
				pass = 0;
			}
		}
		return pass;
	}
	
	public long getSongTotalTime() {
		return mBanzou == null ? 0 : mBanzou.bztime;
	}
	
	public void onStart(){}

	public void onStop(){}
	
	public void sendUiEvent(int EventID, Object param) {
		
	}
	
	public void showOrDismissAudioProcess(){
		return;
	}
	
	public void showOrHindLyricBottom(boolean isShow){
		if(mContentView == null) return;
		View lyric_bottom = mContentView.findViewById(R.id.lyric_bottom);
		if(lyric_bottom == null) return;
		if(isShow)
			lyric_bottom.setVisibility(View.VISIBLE);
		else
			lyric_bottom.setVisibility(View.GONE);
	}
	
	/**
	 * Runs synchronously and casts the spacer's params to LinearLayout.LayoutParams, so the spacer
	 * must sit in a LinearLayout.
	 */
	public void initDefaultLyricBottom(final int bottomHeight){
		ULog.out(TAG, "height:"+bottomHeight);
		if(mContentView == null) return;
		
		View lyric_bottom = mContentView.findViewById(R.id.lyric_bottom);
		if(lyric_bottom == null) return;
		lyric_bottom.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lyric_bottom.getLayoutParams();
		params.height = bottomHeight;
		lyric_bottom.setLayoutParams(params);
	}
	
	/**
	 * Posted to mHandler, so the view is checked when the task runs; any exception, such as a
	 * failed params cast, is swallowed.
	 */
	public void adjustLyricPosition(final int bottomHeight){
		ULog.out(TAG, "height:"+bottomHeight);
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(mContentView == null) return;
					View lyric_bottom = mContentView.findViewById(R.id.lyric_bottom);
					if(lyric_bottom == null) return;
					
					lyric_bottom.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lyric_bottom.getLayoutParams();
					params.height = bottomHeight;
					lyric_bottom.setLayoutParams(params);
				}catch(Exception e){
				}
			}
		});
	}
	
	public void adjustHCBottom() {
	}
	
	/**
	 * Same as the posted variant above with height 0.
	 */
	public void adjustLyricPosition(){
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				try{
					if(mContentView == null) return;
					View lyric_bottom = mContentView.findViewById(R.id.lyric_bottom);
					if(lyric_bottom == null) return;
					
					lyric_bottom.setVisibility(View.VISIBLE);
					LinearLayout.LayoutParams params = (android.widget.LinearLayout.LayoutParams) lyric_bottom.getLayoutParams();
					params.height = 0;
					lyric_bottom.setLayoutParams(params);
				}catch(Exception e){
				}
			}
		});
	}
	
	/**
	 * The start time is recorded only when the text changes to visible, so repeated show calls
	 * keep the first timestamp.
	 */
	public void showDelayDownMicTime(boolean isShow){
		if(mDelayDownMicText == null) {
			return;
		}
		if(isShow){
			if(mDelayDownMicText.getVisibility() != View.VISIBLE){
				beginDelayDownTime = System.currentTimeMillis();
				mDelayDownMicText.setVisibility(View.VISIBLE);
			}
		}else{
			beginDelayDownTime = 0;
			mDelayDownMicText.setVisibility(View.GONE);
		}
	}
	
	/**
	 * fullShow 改变麦位
	 */
	public void onChangeMic(MicMessage mic){
		// mic must be non-null; when a user leaves a mic, the cleared bzid makes the next lyric
		// change load pitch again.
		if(mic.mDownUser != null && lyricChangeListener != null) {
			lyricChangeListener.setBzid("");
		}
	}
	
	public void onReceiveHeadPhoneEvent(HeadPhoneEvent headPhoneEvent) {
	}

	/**
	 * Callback for runAfterFollowInfo; it gets the relationship object whether or not its request
	 * succeeded.
	 */
	interface Run{
		void run(UserRelationship relatuionShip);
	}
}
