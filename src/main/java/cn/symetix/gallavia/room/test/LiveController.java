/*
 * Switches a live-room screen between a play controller and a record controller inside the root
 * view, based on the controller type. It also manages a bottom strip for one event overlay
 * (ranking activity, PK, lottery game, save-mic or the ti/bao live game) and a top strip for PK
 * prop effects. Event setters keep their data in fields, so setControllerType can replay the
 * activity, game and ranking onto a newly built controller, and the remove methods clear that
 * data. The bottom strip's visibility also follows the play controller's user-info card through a
 * listener. After most changes, adjustUi resets the strip's bottom margin and moves the lyrics by
 * the height of the active overlay.
 */
package cn.symetix.gallavia.room.test;

import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.room.McGameView;
import cn.symetix.gallavia.room.McPkView;
import cn.symetix.gallavia.room.McRankingView;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.game.tibao.widget.TiBaoLayout;
import cn.symetix.gallavia.room.message.Banzou;
import cn.symetix.gallavia.room.message.Game;
import cn.symetix.gallavia.room.message.GameScore;
import cn.symetix.gallavia.room.message.McPkMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicView;
import cn.symetix.gallavia.room.widget.PKAnimView;
import cn.symetix.gallavia.room.widget.PKBaojiView;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.GiftEventScore;
import com.garretra.kshare.requestobjs.GiftListEvent;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.LiveSongStudio;
import com.garretra.songstudio.SongStudioInterface;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class LiveController {
	private static final String TAG = "LiveController";

	/**
	 * Picks which controller is shown: AudioPlay, VideoPlay and None build the play controller,
	 * while the two Record values build the record controller. Its name is converted to the
	 * same-package LiveControllerType for the play controller, so both enums must keep matching
	 * constant names or valueOf throws IllegalArgumentException.
	 */
	public enum LiveControllerType{
		AudioPlay,
		VideoPlay,
		AudioRecord,
		VideoRecord,
		None,
	}
	
	private FragmentActivity mContext = null;
	private ViewGroup mRootView = null;
	/**
	 * Most event setters empty the bottom strip before adding their view, so it normally shows a
	 * single overlay; the top strip holds only the PK prop view.
	 */
	private FrameLayout mRootBottomView, mRootTopView = null;
	private McRankingView mRankingView = null;
	private McGameView mGameView = null;
	private McPkView mcPkView = null;
	private SaveMicView saveMicView = null;
	private TiBaoLayout mTiBaoLayout = null;
	/**
	 * True from setLiveGameEvent until removeLiveGameEvent or resetLiveGameInit; while true,
	 * adjustUi uses the ti/bao offset ahead of every other overlay.
	 */
	private boolean isLiveGameInit = false;
	/**
	 * Raised by setHostMic and consumed by the next onShow callback, which then checks who holds
	 * the mic.
	 */
	private boolean isSettingHostMic = false;
	
	
	/**
	 * Null until the first setControllerType; while null, isPlayOrNoneController and
	 * isRecordController both return false.
	 */
	private LiveControllerType mType = null;
	private LivePlayController mPlayController = null;
	/**
	 * Only one controller's view is in mRootView at a time. The record controller is cleaned and
	 * dropped when switching to play, but the play controller is only paused when switching to
	 * record and is reused on return.
	 */
	private LiveRecordController mRecordController = null;
		
	/**
	 * Passed to LiveRecordController only when it is first constructed, so a later setMod does not
	 * reach an existing record controller.
	 */
	private LiveSongStudio.SongStudioMod mMod = LiveSongStudio.SongStudioMod.Normal;
	private GiftListEvent giftListEvent = null;
	/**
	 * True from setRoomPkEvent until removePkEvent. While true, setRoomActivityEvent stores its
	 * event without showing it, and removeActivityEvent leaves the strip visible.
	 */
	private boolean roomPking = false;
	LiveGame.DataBM saveMicData;
	private Room.RankInfo rankInfo;
	private PKBaojiView mPkBaojiView = null;
	
	private Game mGame = null;
	private User mGameUser = null;
	/**
	 * Only stores references; no controller exists until setControllerType receives a non-null
	 * type.
	 */
	public LiveController(FragmentActivity context,ViewGroup view, FrameLayout bottomView, FrameLayout topView) {
		mContext = context;
		mRootView = view;
		mRootBottomView = bottomView;
		mRootTopView = topView;
	}
	
	/**
	 * A null type or the current type is ignored. initView runs first, so the type propagation and
	 * the replay of activity, game, ranking and lyric space reach the new controller. For example,
	 * going from AudioPlay to VideoRecord pauses the play controller, builds the record controller
	 * and rebuilds the ranking strip from the stored gift event.
	 */
	public void setControllerType(LiveControllerType type) {
		ULog.d(TAG, "setControllerType type: " + type);
		// Writes the whole call stack to the debug log on every call.
		this.logStack();
		if (type != null && type != mType) {
			mType = type;
			initView();
			if (mPlayController != null) {
				mPlayController.setControllerType(cn.symetix.gallavia.room.test.LiveControllerType.valueOf(mType.name()));
			}
			if (mRecordController != null) {
				mRecordController.setControllerType(mType);
			}
			
			if (giftListEvent != null) {
				setRoomActivityEvent(giftListEvent);
			}
			
			if (mGame != null) {
				setRoomGameEvent(mGame, mGameUser);
			}
			// Replayed even when null, so the new controller also receives null if no ranking was
			// ever set.
			setRoomRanking(rankInfo);
			// Reserves lyric space only if some overlay data is still remembered.
			showOrHindControllerSpace(isBottomViewEnable());
		}
	}
	
	public void closeView() {
		if (mRecordController != null) {
			mRecordController.closeView();
		}
	}
	
	/**
	 * Like the methods below it, this forwards only while the type is play or None; in record mode
	 * the call is dropped.
	 */
	public void showRoomInfo(Room room) {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.ShowRoomInfo(room);
		}
	}
	
	public void showFansInfo() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.showFansInfo();
		}
	}
	
	public void showPlayInfo(User user, boolean timer) {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.ShowUserInfo(user, timer);
		}
	}
	
	public void showSecondaryPlayInfo(User user) {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.ShowTwoUserInfo(user);
		}
	}
	
	/**
	 * The flag is raised before forwarding, so the onShow callback that follows reads it and
	 * resets it.
	 */
	public void setHostMic(User user, boolean isHost) {
		isSettingHostMic = true;
		if (mPlayController != null) {
			mPlayController.setHostMic(user, isHost);
		}
	}
	
	/**
	 * The event is stored even when it is not shown (PK running or activity finishing), so
	 * removePkEvent or setControllerType can show it later. Each shown call builds a new ranking
	 * view that replaces the strip contents. The strip stays hidden while the play controller's
	 * user card is visible; onHind shows it again.
	 */
	public void setRoomActivityEvent(GiftListEvent event) {
		if (event == null) return;
		giftListEvent = event;
		if (!roomPking && mContext != null && !mContext.isFinishing()) {
			mRankingView = new McRankingView(mContext);
			mRootBottomView.removeAllViews();
			mRootBottomView.addView(mRankingView);
			// The score part is optional; without it only the user and rank data are set.
			if (event.mScore != null) {
				mRankingView.updateData(event.mScore.userRank, event.mScore.userScore, event.mScore.userScoreGap);
			}
			mRankingView.setData(event.mUser, event.rank_acurl);
			mRootBottomView.setVisibility(View.VISIBLE);
			ULog.out("RootViewSetVisible:1");
			if (isPlayOrNoneController()) {
				if (mPlayController.isUserInfoShow()) {
					mRootBottomView.setVisibility(View.GONE);
					ULog.out("RootViewSetVisible:2");
				} else {
					mRootBottomView.setVisibility(View.VISIBLE);
					ULog.out("RootViewSetVisible:3");
				}
			} else {
				mRootBottomView.setVisibility(View.VISIBLE);
				ULog.out("RootViewSetVisible:4");
			}
			adjustUi();
			showOrHindControllerSpace(true);
		}
	}
	
	/**
	 * Tells whichever controllers exist whether to reserve space under the lyrics for the bottom
	 * strip.
	 */
	private void showOrHindControllerSpace(boolean show) {
		if (mPlayController != null) {
			mPlayController.showOrHindLyricBottom(show);
		}
		if (mRecordController != null) {
			mRecordController.showOrHindLyricBottom(show);
		}
	}
	
	/**
	 * The PK flag is raised and the strip emptied before anything else. With join the PK view
	 * appears at once. Otherwise a square intro animation, one display width on each side and
	 * anchored to the bottom, plays first, and the PK view is built from its finish callback. If
	 * the activity is finishing, nothing is shown but roomPking stays true.
	 */
	public void setRoomPkEvent(final User user1, final User user2, final int duration, boolean join){ 
		roomPking = true;
		mRootBottomView.removeAllViews();
		if (join) {
			setActualRoomPkEvent(user1, user2, duration);
		} else {
			if (mContext != null && !mContext.isFinishing()) {
				final PKAnimView pkAnimView = new PKAnimView(mContext);
				pkAnimView.setPKUser(user1, user2);
				FrameLayout.LayoutParams animParams = new FrameLayout.LayoutParams(DisplayUtils.getDisplayWidth(mContext), DisplayUtils.getDisplayWidth(mContext));
				pkAnimView.setLayoutParams(animParams);
				// The params object is already attached to the view, so setting gravity afterwards
				// still applies when the view is laid out.
				animParams.gravity = Gravity.BOTTOM;
				mRootBottomView.addView(pkAnimView);
				mRootBottomView.setVisibility(View.VISIBLE);
				pkAnimView.setOnPKAnimFinishListener(new PKAnimView.OnPKAnimFinishListener(){
					@Override
					public void onPKAnimFinish() {
						setActualRoomPkEvent(user1, user2, duration);
					}
				});
				pkAnimView.startAnim();
			}
		}
	}
	
	/**
	 * Ignored unless PK is running. One PKBaojiView is reused across calls, and the top strip is
	 * emptied first so the view is never added while it still has a parent, which addView would
	 * reject with IllegalStateException.
	 */
	public void setRoomPkStatus(final McPkMessage.Prop prop) {
		if (!roomPking || mContext == null || mContext.isFinishing()) return;
		mRootTopView.removeAllViews();
		if (mPkBaojiView == null) {
			mPkBaojiView = new PKBaojiView(mContext);
		}
		mRootTopView.addView(mPkBaojiView);
		mRootTopView.setVisibility(View.VISIBLE);
		mRootTopView.setVisibility(View.VISIBLE);
		mPkBaojiView.setPropAndStart(prop);
	}
	
	/**
	 * Builds a new PK view each call, full width and bottom-aligned, with the duration given in
	 * seconds. It stays visible in record mode and is hidden while the play controller's user card
	 * shows.
	 */
	private void setActualRoomPkEvent(final User user1, final User user2, final int duration) {
		if (mContext != null && !mContext.isFinishing()) {
			mcPkView = new McPkView(mContext);
			FrameLayout.LayoutParams mcPkParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			mcPkParams.gravity = Gravity.BOTTOM;
			mcPkView.setLayoutParams(mcPkParams);
			mcPkView.setDurationSeconds(duration);
			mcPkView.setData(user1,  user2);
			mRootBottomView.addView(mcPkView);
			mRootBottomView.setVisibility(View.VISIBLE);
			ULog.out("RootViewSetVisible:5");
			if (isRecordController()) {
				mRootBottomView.setVisibility(View.VISIBLE);
				ULog.out("RootViewSetVisible:6");
			} else {
				if (mPlayController.isUserInfoShow()) {
					mRootBottomView.setVisibility(View.GONE);
					ULog.out("RootViewSetVisible:7");
				} else {
					mRootBottomView.setVisibility(View.VISIBLE);
					ULog.out("RootViewSetVisible:8");
				}
			}
			adjustUi();
			showOrHindControllerSpace(true);
		}
	}
	
	/**
	 * Game and user are stored for replay by setControllerType. A new game view replaces the strip
	 * contents, and the starting score falls back to 0 when the game has no status.
	 */
	public void setRoomGameEvent(Game game, User user) {
		if (game == null) return;
		mGame = game;
		mGameUser = user;
		mGameView = new McGameView(mContext);
		mRootBottomView.removeAllViews();
		mRootBottomView.addView(mGameView);
		if (mGame.mLottery != null && mGame.mLottery.mLevels != null) {
			ULog.d(TAG, "level: " + mGame.mLottery.mLevels + "; length: " + mGame.mLottery.mLevels.length);
		}
		// Thresholds are set only when the lottery has exactly three levels; otherwise the view
		// gets just the score, and user is not read.
		if (mGame.mLottery != null && mGame.mLottery.mLevels != null && mGame.mLottery.mLevels.length == 3){
			// Levels are passed in array order; for example, level scores 100, 200 and 300 become
			// the first, second and third thresholds next to the user's small face.
			mGameView.setData(user.getFace(User.FACE_SIZE.SIM), mGame.mLottery.mLevels[0].mScore, mGame.mLottery.mLevels[1].mScore, mGame.mLottery.mLevels[2].mScore);
		}
		if ( mGame.mStatus != null) {
			ULog.d(TAG, "game status: " + mGame.mStatus.mScore);
			mGameView.updateData(mGame.mStatus.mScore);
		} else {
			mGameView.updateData(0);
		}
		mRootBottomView.setVisibility(View.VISIBLE);
		ULog.out("RootViewSetVisible:9");
		if (isRecordController()) {
			mRootBottomView.setVisibility(View.VISIBLE);
			ULog.out("RootViewSetVisible:10");
		} else {
			if (mPlayController.isUserInfoShow()) {
				mRootBottomView.setVisibility(View.GONE);
				ULog.out("RootViewSetVisible:11");
			} else {
				mRootBottomView.setVisibility(View.VISIBLE);
				ULog.out("RootViewSetVisible:12");
			}
		}
		adjustUi();
		showOrHindControllerSpace(true);
	}
	
	/**
	 * Any previous save-mic view is stopped before it is replaced, and the new one is started
	 * before it is added. The active controller's lyrics move to 60dp. adjustUi then reads the new
	 * view's height, which is still 0 before layout, so the 60dp fallback applies again.
	 */
	public void setSaveMicEvent(LiveGame.DataBM data) {
		if (data == null) return;
		saveMicData = data;
		if (saveMicView != null) {
			saveMicView.stop();
		}
		saveMicView = new SaveMicView(mContext, data);
		saveMicView.start();
		mRootBottomView.removeAllViews();
		mRootBottomView.addView(saveMicView);
		if (isRecordController()) {
			mRootBottomView.setVisibility(View.VISIBLE);
			mRecordController.adjustLyricPosition(UIUtil.getInstance().dp2px(60));
		} else {
			if (mPlayController.isUserInfoShow()) {
				mRootBottomView.setVisibility(View.GONE);
			} else {
				mRootBottomView.setVisibility(View.VISIBLE);
			}
			mPlayController.adjustLyricPosition(UIUtil.getInstance().dp2px(60));
		}
		adjustUi();
		showOrHindControllerSpace(true);
	}
	
	/**
	 * True while any overlay data is remembered or PK runs; live-game state is not counted.
	 */
	private boolean isBottomViewEnable() {
		return	giftListEvent != null || mGame != null || saveMicData != null || roomPking;
	}
	
	/**
	 * Clears both gift and game data but keeps the built views in the strip. The strip is hidden
	 * unless PK is running, and save-mic data is left untouched.
	 */
	public void removeActivityEvent() {
		if (mRootBottomView != null && !roomPking) {
			mRootBottomView.setVisibility(View.GONE);
			ULog.out("RootViewSetVisible:12");
		}
		giftListEvent = null;
		mGame = null;
		ULog.out("RootViewSetVisible:mGame = null");
		showOrHindControllerSpace(false);
	}

	private void logStack() {
		// A Throwable is created only to read the current stack; it is never thrown.
		Throwable ex = new Throwable();
		StackTraceElement[] stackElements = ex.getStackTrace();
		int len = stackElements.length;
		for (int i = 0; i < len; i++) {
			StackTraceElement ele = stackElements[i];
			String s = ele.getClassName() + ",line=" + ele.getLineNumber();
			ULog.d("RootViewSetVisible.stack---", s);
		}
	}
	
	/**
	 * Stops and detaches the prop view, then clears the PK flag before replaying the gift event,
	 * because setRoomActivityEvent shows nothing while roomPking is true.
	 */
	public void removePkEvent(){
		if (mRootBottomView != null) {
			mRootBottomView.removeAllViews();
		}
		if (mPkBaojiView != null) {
			mPkBaojiView.stop();
			if (mRootTopView != null) {
				mRootTopView.removeView(mPkBaojiView);
			}
			mPkBaojiView = null;
		}
		roomPking = false;
		if (giftListEvent != null) {
			setRoomActivityEvent(giftListEvent);
		} else {
			adjustUi();
			showOrHindControllerSpace(false);
		}
	}
	
	/**
	 * Both controllers' lyrics return to a 40dp offset, and the save-mic data is cleared so
	 * isBottomViewEnable and adjustUi stop counting it.
	 */
	public void removeSaveMicEvent(){
		if (mRootBottomView != null){
			mRootBottomView.removeAllViews();
		}
		if (saveMicView != null) {
			saveMicView.stop();
		}
		if (mRecordController != null) {
			mRecordController.adjustLyricPosition(UIUtil.getInstance().dp2px(40));
		}
		if (mPlayController != null) {
			mPlayController.adjustLyricPosition(UIUtil.getInstance().dp2px(40));
		}
		saveMicData = null;
		showOrHindControllerSpace(false);
	}
	
	/** SimpleLiveRoomFragment's two-second tick while streaming: lays the controller out again. */
	public void updateBitrate() {
		adjustUi();
	}

	/**
	 * Bottom margin is 40dp for the TypeTwo and TypeThree smart-scale modes and 0 otherwise. The
	 * lyric offset is chosen by priority: live game, then PK, then gift activity, then save-mic,
	 * else the controller's default.
	 */
	public void adjustUi() {
		if(mRootBottomView != null) {
			int initBottom = 0;
			switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
			case TypeTwo:
			case TypeThree:
				initBottom = UIUtil.getInstance().dp2px(40);
				break;
			default:
				break;
			}

			// The cast requires the bottom strip's parent to be a RelativeLayout; any other parent
			// type throws ClassCastException here.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootBottomView.getLayoutParams();
			layoutParams.bottomMargin = initBottom;
			mRootBottomView.setLayoutParams(layoutParams);
			mRootBottomView.startLayoutAnimation();
			// 调整歌词
			if (isLiveGameInit) {
				// This branch applies to both controllers at a fixed 60dp, but only while the
				// ti/bao layout exists.
				int tibaoHeight = DisplayUtils.dip2px(mContext, 60);
				if (mRecordController != null && mTiBaoLayout != null) {
					mRecordController.adjustLyricPosition(tibaoHeight);
				}
				if (mPlayController != null && mTiBaoLayout != null) {
					mPlayController.adjustLyricPosition(tibaoHeight);
				}
			} else if (roomPking && mcPkView != null) {
				// A measured PK view height overrides the 70dp fallback; for example, a laid-out
				// view of 210px gives an offset of 210, while an unmeasured one (height 0) gives
				// 70dp. Only the record controller is moved.
				int i = DisplayUtils.dip2px(mContext, 70);
				if (mcPkView.getHeight() > 0) {
					i = mcPkView.getHeight();
				}
				if (mRecordController != null) {
					mRecordController.adjustLyricPosition(i);
				}
			} else if (giftListEvent != null && mRankingView != null) {
				// Same rule with a 45dp fallback for the ranking view.
				int i = DisplayUtils.dip2px(mContext, 45);
				if (mRankingView.getHeight() > 0) {
					i = mRankingView.getHeight();
				}
				if (mRecordController != null) {
					mRecordController.adjustLyricPosition(i);
				}
			} else if (saveMicData != null && saveMicView != null) {
				int i = DisplayUtils.dip2px(mContext, 60);
				if (saveMicView.getHeight() > 0) {
					i = saveMicView.getHeight();
				}
				
				if (mRecordController != null) {
					mRecordController.adjustLyricPosition(i);
				}
			} else {
				if (mRecordController != null) {
					// The no-argument overload restores the record controller's own default
					// position; the play controller is not moved in any branch except the
					// live-game one.
					mRecordController.adjustLyricPosition();
				}
			}
		}
	}
	

	
	/**
	 * This and the following score updates reach the last view built for that overlay, even if it
	 * is hidden; a null payload is ignored.
	 */
	public void updateActivityScore(GiftEventScore score) {
		if (mRankingView != null && score != null) {
			mRankingView.updateData(score.userRank, score.userScore,score.userScoreGap);
		}
	}
	
	public void updateGameScore(GameScore gameScore) {
		if (mGameView != null && gameScore != null) {
			mGameView.updateData(gameScore.mScore);
		}
	}
	
	public void updatePkScore(McPkMessage.PK.Score scoreLeft, McPkMessage.PK.Score scoreRight) {
		if (mcPkView != null) {
			mcPkView.updateData(scoreLeft, scoreRight);
		}
	}
	
	public void updateSaveMicData(LiveGame.DataBM data) {
		if (saveMicView != null && data != null) {
			saveMicView.updateData(data);
		}
	}
	
	/**
	 * Stored even when null. It is routed to the play controller for play or None types and to the
	 * record controller otherwise, including while the type is still null.
	 */
	public void setRoomRanking(Room.RankInfo rankInfo) {
		this.rankInfo = rankInfo;
		if (isPlayOrNoneController()) {
			if (mPlayController != null) {
				mPlayController.updateRankInfo(rankInfo);
			}
		} else {
			if (mRecordController != null) {
				mRecordController.updateRankInfo(rankInfo);
			}
		}
	}
	
	/**
	 * Edits the stored RankInfo object in place; this is a no-op until some rank info has been
	 * set.
	 */
	public void setRoomRanking(String newTxt) {
		if (rankInfo != null) {
			rankInfo.rank_text =newTxt;
			if (isPlayOrNoneController()) {
				if (mPlayController != null) {
					mPlayController.updateRankInfo(rankInfo);
				}
			} else {
				if (mRecordController != null) {
					mRecordController.updateRankInfo(rankInfo);
				}
			}
		}
	}

	
	public void stopTimer() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.stopTimer();
		}
	}
	
	/**
	 * The three values are passed through unchanged to the play controller's timer.
	 */
	public void beginTimer(long total, long has, long totalhas) {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.beginTimer(total, has, totalhas);
		}
	}
	

	public void Pause() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.Pause();
		}
	}
	
	
	public void Play() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.Play();
		}
	}
	
	public void ClosePlayLyric() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.CloseLyric();
		}
	}
	
	public void OpenPlayLyric() {
		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.OpenLyric();
		}
	}
	
	public void showRecordInfo() {
		
	}
	
	/**
	 * Connection state is forwarded only in record mode.
	 */
	public void roomConnect() {
		if (isRecordController() && mRecordController != null) {
			mRecordController.roomConnect();
		}
	}
	
	public void roomDisConnect() {
		if (isRecordController() && mRecordController != null) {
			mRecordController.roomDisConnect();
		}
	}
	
	/**
	 * Not gated by type, so a kept play controller receives it even in record mode.
	 */
	public void changeBanzou(Banzou banzou) {
		if (mPlayController != null) {
			mPlayController.ChangeBanzou(banzou);
		}
	}

	/**
	 * Both existing controllers get the song, then adjustUi re-places the lyrics for the current
	 * overlay.
	 */
	public void setSong(Song song) {
		if (mRecordController != null) {
			mRecordController.SetSong(song);
		}
		
		if (mPlayController != null) {
			mPlayController.SetSong(song);
		}
		adjustUi();
	}
	
	public void changeSong(Song song) {
		if (mRecordController != null) {
			mRecordController.ChangeSong(song);
		}
		
		if (mPlayController != null) {
			mPlayController.ChangeSong(song);
		}
		adjustUi();
	}
	
	
	public void updateEmptyLyric() {
		if (mRecordController != null) {
			mRecordController.cleanLyric();
		}
	}
	
	
	/**
	 * Forwarded to both controllers, whichever exist.
	 */
	public void showDelayDownMicTime(boolean show){
		if (mRecordController != null) {
			mRecordController.showDelayDownMicTime(show);
		}
		if (mPlayController != null) {
			mPlayController.showDelayDownMicTime(show);
		}
	}
	
	/**
	 * None counts as play because initView builds the play view for it.
	 */
	public boolean isPlayOrNoneController() {
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay || mType == LiveControllerType.None;
	}
	
	public boolean isPlayController() {
		return mType == LiveControllerType.AudioPlay || mType == LiveControllerType.VideoPlay;
	}
	
	public boolean isPlayVideo() {
		return mType == LiveControllerType.VideoPlay;
	}
	
	/**
	 * In play or None mode this asks the play controller, falling back to false when that
	 * controller is missing; in record mode it is true, and with no type it is false.
	 */
	public boolean isVideoOpen() {
		if (isPlayOrNoneController() && mPlayController != null) {
			return mPlayController.isVideoOpen();
		}
		return isRecordController();
	}
	
	public boolean isRecordController() {
		return mType == LiveControllerType.AudioRecord || mType == LiveControllerType.VideoRecord;
	}
	
	/**
	 * Only called with a non-null mType; a switch on null would throw NullPointerException.
	 */
	private void initView() {
		ULog.d(TAG, "initView type: " + mType);
		switch (mType) {
		case AudioPlay:
			initAudioPlayView();
			break;
		case AudioRecord:
			initAudioRecordView();
			break;
		case None:
			initNoneView();
			break;
		case VideoPlay:
			initVideoPlayView();
			break;
		case VideoRecord:
			initVideoRecordView();
			break;
		default:
			break;
		}	
	}
	
	/**
	 * The play controller is paused, not released, so initPlayView can resume it. The record
	 * controller is created once, reset, and added full-size to the emptied root.
	 */
	private void initRecordView(){
		
		if (mPlayController != null) {
			mPlayController.Pause();
		}
		if (mRootView != null) {
			mRootView.removeAllViews();
			if (mRecordController == null) {
				mRecordController = new LiveRecordController(mContext, mMod);
			}
			mRecordController.reset();
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mRootView.addView(mRecordController.getView(), params);
		}
	}
	
	/**
	 * The record controller is cleaned and dropped. The play controller and its listener are
	 * created only once; on later switches Play resumes it instead.
	 */
	private void initPlayView(){
		if (mRecordController != null) {
			mRecordController.clean();
			mRecordController = null;
		}
		if (mRootView != null) {
			mRootView.removeAllViews();
			if (mPlayController == null) {
				mPlayController = new LivePlayController(mContext) {};
				// onShow hides the bottom strip while the user card is visible, as long as some
				// overlay data exists; onHind reverses this, and PK prop effects in the top strip
				// follow the same rule.
				mPlayController.setUserInfoShowOrHindListener(new LivePlayController.UserInfoShowOrHindListener() {
					@Override
					public void onShow(User user) {
						ULog.out("UserInfoShowOrHindListener.onShow:"
								+ (user != null) + "," + isPlayOrNoneController()
								+ "(" + mType + ")" + "," + isBottomViewEnable()
								+ "," + (mRootBottomView != null));
						if (user != null && isPlayOrNoneController() &&
								isBottomViewEnable() &&  mRootBottomView != null) {
							mRootBottomView.setVisibility(View.GONE);
							ULog.out("RootViewSetVisible:13");
						}
						// After setHostMic, the live-game strip stays visible only if the current
						// account holds the mic. If there is no mic user or another user holds it,
						// the strip is hidden and canShowLiveGame is cleared so
						// updateLiveGameEvent will not reopen it.
						if (isSettingHostMic) {
							isSettingHostMic = false;
							if (LiveRoomShareObject.getInstance().getMicUser() == null) {
								if (isLiveGameInit()) {
									canShowLiveGame = false;
									mRootBottomView.setVisibility(View.GONE);
								}
							} else {
								if (!LiveRoomShareObject.getInstance().getMicUser().mUid
										.equals(Session.getCurrentAccount().uid)
										&& isLiveGameInit()) {
									canShowLiveGame = false;
									mRootBottomView.setVisibility(View.GONE);
								}
							}
						}else {
							// Any card shown outside a host-mic change hides a running live game.
							if (isLiveGameInit()) {
								canShowLiveGame = false;
								mRootBottomView.setVisibility(View.GONE);
							}
						}
						
						if (roomPking && mPkBaojiView != null && mRootTopView != null) {
							mRootTopView.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onHind(User user) {
						ULog.out("UserInfoShowOrHindListener.onHind:"
								+ (user != null) + "," + isPlayOrNoneController()
								+ "(" + mType + ")" + "," + isBottomViewEnable()
								+ "," + (mRootBottomView != null));
						if (user != null && isPlayOrNoneController() &&
								isBottomViewEnable() &&  mRootBottomView != null) {
							mRootBottomView.setVisibility(View.VISIBLE);
							ULog.out("RootViewSetVisible:14");
						}
						// Closing the card always re-enables and shows a running live game,
						// whatever the user argument.
						if (isLiveGameInit()) {
							canShowLiveGame = true;
							mRootBottomView.setVisibility(View.VISIBLE);
						}

						if (roomPking && mPkBaojiView != null && mRootTopView != null) {
							mRootTopView.setVisibility(View.VISIBLE);
						}
					}
				});
			} else {
				mPlayController.Play();
			}
			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			mRootView.addView(mPlayController.getView(), params);
		}
	}
	
	private void initVideoRecordView() {
		initRecordView();
	}
	
	private void initVideoPlayView() {
		initPlayView();
	}
	
	private void initNoneView(){
		initPlayView();
	}
	
	private void initAudioRecordView() {
		initRecordView();
	}
	
	private void initAudioPlayView(){
		initPlayView();
	}
	
	/**
	 * Stops the animated views and releases both controllers, then empties the root and bottom
	 * views. mRootBottomView keeps its reference but loses its children, while the context and
	 * root view are dropped.
	 */
	public void clean() {
		
		if (mRootTopView != null) {
			mRootTopView.removeAllViews();
			mRootTopView = null;
		}
		
		
		if (mPkBaojiView != null) {
			mPkBaojiView.stop();
			mPkBaojiView = null;
		}
		if (saveMicView != null) {
			saveMicView.stop();
			saveMicView = null;
		}
		if (mPlayController != null) {
			mPlayController.clean();
		}
		mPlayController = null;
		if (mRecordController != null) {
			mRecordController.clean();
			mRecordController = null;
		}
		if (mRootView != null) {
			mRootView.removeAllViews();
		}
		if (mRootBottomView != null) {
			mRootBottomView.removeAllViews();
		}
		mRankingView = null;
		mRootView = null;
		mContext = null;
	}

	public LiveSongStudio.SongStudioMod getMod() {
		return mMod;
	}

	public void setMod(LiveSongStudio.SongStudioMod mod) {
		this.mMod = mod;
	}
	
	/**
	 * In record mode the studio goes to the record controller, and the play controller's studio is
	 * set to null so only one controller holds it. In play or None mode it goes to the play
	 * controller, and with no type nothing happens.
	 */
	public void setSongStudio(SongStudioInterface songstudio) {
		if (isRecordController() && mRecordController != null) {
			mRecordController.SetSongStudio(songstudio);
			if (mPlayController != null) {
				mPlayController.setSongStudio(null);
			}
		}

		if (isPlayOrNoneController() && mPlayController != null) {
			mPlayController.setSongStudio(songstudio);
		}
	}

	/**
	 * The flag and layout are set before adjustUi so its live-game branch applies the 60dp lyric
	 * offset. The new layout replaces whatever overlay was in the strip and forces it visible.
	 * liveGame and its dataTb must be non-null.
	 */
	public void setLiveGameEvent(LiveGame liveGame,boolean isHostMic) {
		isLiveGameInit = true;
		mTiBaoLayout = new TiBaoLayout(mContext);
		mRootBottomView.removeAllViews();
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootBottomView.addView(mTiBaoLayout, params);
		mRootBottomView.setVisibility(View.VISIBLE);
		adjustUi();
		showOrHindControllerSpace(true);
		if (isHostMic) {
			hideLyricView();
		}
		tiBaoUI(liveGame,isHostMic);
		
		mTiBaoLayout.updateHost(liveGame.dataTb.mode);
		
		if (mPlayController != null) {
			mPlayController.dismissView();
		}
	}
	
	/**
	 * Acts on both controllers, whichever exist; showLyricView below reverses it.
	 */
	private void hideLyricView() {
		if (mPlayController != null) {
			mPlayController.showLyricView(false);
		}
		if (mRecordController != null) {
			mRecordController.showLyricView(false);
		}
	}
	
	private void showLyricView() {
		if (mPlayController != null) {
			mPlayController.showLyricView(true);
		}
		if (mRecordController != null) {
			mRecordController.showLyricView(true);
		}
	}
	
	public boolean isLiveGameInit() {
		return isLiveGameInit;
	}
	
	/**
	 * Clears only the flag; the ti/bao layout stays in the strip.
	 */
	public void resetLiveGameInit(){
		isLiveGameInit = false;
	}
	
	/**
	 * False until the user-card listener sets it; read only by updateLiveGameEvent to decide
	 * whether a hidden strip may reopen.
	 */
	private boolean canShowLiveGame;
	
	/**
	 * A hidden strip reopens only when canShowLiveGame allows it. If the first child is already
	 * the ti/bao layout, only its data is refreshed. Otherwise (empty strip or another overlay)
	 * setLiveGameEvent rebuilds it, replacing that overlay and showing the strip regardless of
	 * canShowLiveGame.
	 */
	public void updateLiveGameEvent(LiveGame liveGame,boolean isHostMic) {
		if (mRootBottomView.getVisibility() == View.GONE) {
			if (canShowLiveGame) {
				mRootBottomView.setVisibility(View.VISIBLE);
			}
		}
		if (mRootBottomView.getChildCount() != 0) {
			if (!(mRootBottomView.getChildAt(0) instanceof TiBaoLayout)) {
				setLiveGameEvent(liveGame,isHostMic);
			} else {
				if (isHostMic) {
					hideLyricView();
				}
				tiBaoUI(liveGame,isHostMic);
			}
		} else {
			setLiveGameEvent(liveGame,isHostMic);
		}
	
	}
	/**
	 * Progress is drawn only when both ti and bao exist, and a missing highest record is passed as
	 * 0. For example, ti 50, bao 80, ti highest 120 and no bao highest give progress (50, 80, 120,
	 * 0); with no records, only the inner progress is set. The event is posted on the default
	 * EventBus with the user tax and tax limit.
	 */
	private void tiBaoUI(LiveGame liveGame,boolean isHostMic) {
		
		mTiBaoLayout.updateTiBaoMode(liveGame.dataTb.mode);
		if (liveGame.dataTb.ti != null && liveGame.dataTb.bao != null) {
			if (liveGame.dataTb.ti_highest != null && liveGame.dataTb.bao_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(
						liveGame.dataTb.ti.score_total,
						liveGame.dataTb.bao.score_total,
						liveGame.dataTb.ti_highest.score_total,
						liveGame.dataTb.bao_highest.score_total);
			}else if (liveGame.dataTb.ti_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(
						liveGame.dataTb.ti.score_total,
						liveGame.dataTb.bao.score_total,
						liveGame.dataTb.ti_highest.score_total,
						0);
			}else if (liveGame.dataTb.bao_highest != null) {
				mTiBaoLayout.updateTiBaoProgress(
						liveGame.dataTb.ti.score_total,
						liveGame.dataTb.bao.score_total,
						0,
						liveGame.dataTb.bao_highest.score_total);
			}else  {
				mTiBaoLayout.updateTiBaoInnerProgress(
						liveGame.dataTb.ti.score_total,
						liveGame.dataTb.bao.score_total);
			}
			
			mTiBaoLayout.setTiTag(liveGame.dataTb.ti);
			mTiBaoLayout.setBaoTag(liveGame.dataTb.bao);

			EventBus.getDefault().post(
					new TiBaoEvent(
							13,
							liveGame.dataTb.user_tax,
							liveGame.dataTb.tax_limit));
		}
		// Host controls follow isHostMic on every refresh.
		mTiBaoLayout.setHostControlVisible(isHostMic);
		
		// When a highest record exists and ti is present, a current total that beats the record
		// moves the current users to the highest row and empties the current row. For
		// example, a current total of 120 against a highest of 100 moves the current users up.
		if (liveGame.dataTb.ti_highest == null) {
			// With no record yet, the current ti users fill the highest row and the current row is
			// left as it was.
			if (liveGame.dataTb.ti != null) {
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti.users);
			}
		}else if (liveGame.dataTb.ti != null) {
			// The comparison is strict, so a tie such as 100 against 100 keeps the record holders
			// in the highest row.
			if (liveGame.dataTb.ti.score_total > liveGame.dataTb.ti_highest.score_total) {
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti.users);
				List<User> userList = new ArrayList<User>();
				mTiBaoLayout.updateTiAvatar(userList);
			}else{
				mTiBaoLayout.updateTiHighestAvatar(liveGame.dataTb.ti_highest.users);
				mTiBaoLayout.updateTiAvatar(liveGame.dataTb.ti.users);
			}
		}

		// Same rules for the bao side.
		if (liveGame.dataTb.bao_highest == null) {
			if (liveGame.dataTb.bao != null) {
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao.users);
			}
		}else if (liveGame.dataTb.bao != null) {
			if (liveGame.dataTb.bao.score_total > liveGame.dataTb.bao_highest.score_total) {
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao.users);
				List<User> userList = new ArrayList<User>();
				mTiBaoLayout.updateBaoAvatar(userList);
			}else{
				mTiBaoLayout.updateBaoHighestAvatar(liveGame.dataTb.bao_highest.users);
				mTiBaoLayout.updateBaoAvatar(liveGame.dataTb.bao.users);
			}
		}
	}
	
	/**
	 * Acts only while a ti/bao layout exists, so a second call does nothing. For the host mic it
	 * restores the lyrics that setLiveGameEvent hid.
	 */
	public void removeLiveGameEvent(boolean isHostMic) {
		if (mTiBaoLayout != null) {
			isLiveGameInit = false;
			if (mRootBottomView != null) {
				mRootBottomView.setVisibility(View.GONE);
				mRootBottomView.removeAllViews();
			}
			mTiBaoLayout = null;
			showOrHindControllerSpace(false);
			if (isHostMic) {
				showLyricView();
				if (mPlayController != null) {
					mPlayController.dismissView();
				}
			}
		}
	}

	/**
	 * Requires a live-game layout from setLiveGameEvent that has not yet been removed.
	 */
	public void hideHostMicUI(){
		mTiBaoLayout.hideHostMicUI();
	}

	public void hideHostMicWhenRoundFinish() {
		if(mTiBaoLayout != null){
			mTiBaoLayout.hideHostMicWhenRoundFinish();
		}
	}

	public void showHostMicNextRoundUI() {
		if(mTiBaoLayout != null){
			mTiBaoLayout.showHostMicNextRoundUI();
		}
	}

	public void showOrHideOldHostMicControl(boolean showOrHide) {
		if(mTiBaoLayout != null){
			mTiBaoLayout.setHostControlVisible(showOrHide);
		}
	}

	/**
	 * Returns false when no live game layout exists.
	 */
	public boolean isOneRoundFinished(){
		if(mTiBaoLayout != null){
			return mTiBaoLayout.isOneRoundFinished();
		}else {
			return false;
		}
	}
}
