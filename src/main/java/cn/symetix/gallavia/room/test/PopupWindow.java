/*
 * Builds and handles the live-room "more" menu. show() picks rows of icon items based on three
 * things: the room class (long-mic or normal/match rooms versus Multi rooms), the current user's
 * role, and the PopupParams flags. It adds up the sheet height and passes the rows to
 * DialogManager.showGroupGridDialog, with this object as the click listener. Each item carries an
 * integer id, and onItemClick switches on that id to toggle preferences, open web pages or
 * screens, or post EventBus events to the live-room activity, many of them through
 * SendViewEventMessage. The context, room and club are held from construction until clean() clears
 * them, after which show() returns without a dialog.
 */
package cn.symetix.gallavia.room.test;

import android.app.Activity;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.TextView;

import cn.gallavia.blackbeauty.common.Constants;
import cn.gallavia.blackbeauty.common.ui.SimpleEditTextDialog;
import cn.gallavia.blackbeauty.main.api.FamilyApi;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.aichangkey.ACkey;
import cn.symetix.gallavia.dynamic.FamilyGroupChatActivity;
import cn.symetix.gallavia.event.RoomEffectOnOffEvent;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.LiveRoomAgoraFragment;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.card.event.CardEvent;
import cn.symetix.gallavia.room.edit.EditRoomActivity;
import cn.symetix.gallavia.room.event.WebViewEvent;
import cn.symetix.gallavia.room.farmily.FarmilyWebView;
import cn.symetix.gallavia.room.game.match.MatchEvent;
import cn.symetix.gallavia.room.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.giftchallenge.GiftChallengeEvent;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.utils.URLUtils;
import cn.symetix.gallavia.utils.VideoUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.QueryEnCode;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;

/**
 * Implements DialogManager.OnClickListener, so the grid dialog opened in show() reports taps
 * through onItemClick and dismissals through onCancel.
 */
public class PopupWindow implements DialogManager.OnClickListener {
	
	private static final String TAG = "PopupWindow";
	
	private FragmentActivity mContext;
	private Room mRoom;
	private Club mClub;
	/**
	 * Flags that decide which optional items appear. The short constructor leaves this null and
	 * getPopupParams fills it lazily, so all flags then read false.
	 */
	private PopupParams mPopupParams = null;
	/**
	 * Sheet height in pixels, reset to zero and summed again on every show() call.
	 */
	private int mHeight = 0;
	/**
	 * Count shown on the gift-history item. It is read while getMoreItemList builds the list, so
	 * setGiftNum must be called before show() to take effect.
	 */
	private int mGiftNum = 0;
	
	/**
	 * Without params, the menu has no record, video, PK, guess or box items, because
	 * getPopupParams later creates an all-false default.
	 */
	public PopupWindow(FragmentActivity context,
			Room room, Club club, SocketRouter router, int canRecord) {
		mContext = context;
		mRoom = room;
		mClub = club;
		mPopupParams = null;
	}
	public PopupWindow(FragmentActivity context,
			Room room, Club club, SocketRouter router, int canRecord, PopupParams params) {
		mContext = context;
		mRoom = room;
		mClub = club;
		mPopupParams = params;
	}
	
	private void loadClub() {
		mClub.getMyClub(false);
	}
	
	/**
	 * Lazily creates an all-false PopupParams so that the list builders can read flags without
	 * null checks.
	 */
	private PopupParams getPopupParams() {
		if(mPopupParams == null)mPopupParams = new PopupParams();
		return mPopupParams;
	}
	
	public void setGiftNum(int num) {
		mGiftNum = num;
	}
	
	public void show() {
		// Returns without a dialog if the context is gone or finishing, or if clean() has nulled
		// the room. Rooms that are neither long-mic, normal/match nor Multi class also fall
		// through both branches and get no dialog.
		if(mContext == null || mRoom == null || mContext.isFinishing()) return;
		if(mRoom.isLongMic() || mRoom.isNormalOrMatch()) {
			List<List<DialogManager.ItemInfo>> items = new ArrayList<List<DialogManager.ItemInfo>>();
			mHeight = 0;
			// Each row adds 86dp for its icons plus a 17dp margin, and the running total becomes
			// the dialog height. For example, a games row, a more row, a three-row grid, a share
			// row and an admin row give 4*(86+17) + (3*86+17) dp.
			final int mMargin = UIUtil.getInstance().dp2px(17);
			final int mItemRowHeight = UIUtil.getInstance().dp2px(86);
			List<DialogManager.ItemInfo> pks = getPKItemList();
			List<DialogManager.ItemInfo> games1 = getGameItemList();
			// Game items and PK items share one row, with games first and PK items appended. With
			// no games the PK items form the row alone; with neither, no row and no height are
			// added.
			if(!games1.isEmpty()) {
				games1.addAll(pks);
				items.add(games1);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			} else if(!pks.isEmpty()) {
				items.add(pks);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}
			
			List<DialogManager.ItemInfo> normals = getMoreItemList();
			items.add(normals);
			mHeight += mItemRowHeight;
			mHeight += mMargin;
			List<DialogManager.ItemInfo> mores;
			if(mRoom.isClubRoom())
				mores = getClubItemList();
			else
				mores = getNormalItemList();
			items.add(mores);
			// The second grid is counted at four items per row, so rows equals the size divided by
			// four, rounded up. For 10 items, 10/4 is 2 with a remainder of 2, giving 3 rows and
			// 3*86dp.
			int row = mores.size() / 4;
			if(mores.size() % 4 > 0)
				row ++;
			mHeight += (mItemRowHeight * row);
			mHeight += mMargin;
			
			List<DialogManager.ItemInfo> shares = new ArrayList<DialogManager.ItemInfo>();
			shares.addAll(getShareItemList());
			items.add(shares);
			mHeight += mItemRowHeight;
			mHeight += mMargin;
			// Admins get one extra row holding the clear-visitors item (id 43).
			if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)){
				List<DialogManager.ItemInfo> manageTourist = getClearTouristItemList();
				items.add(manageTourist);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}

			// Passing this routes taps to onItemClick and cancellation to onCancel.
			DialogManager.showGroupGridDialog(mContext, items, this, mHeight);
		} else if(mRoom.getRoomClass() == Room.RoomClass.Multi) {
			List<List<DialogManager.ItemInfo>> items = new ArrayList<List<DialogManager.ItemInfo>>();
			mHeight = 0;
			final int mMargin = UIUtil.getInstance().dp2px(17);
			final int mItemRowHeight = UIUtil.getInstance().dp2px(86);
			
			List<DialogManager.ItemInfo> typeGames = new ArrayList<>();
			List<DialogManager.ItemInfo> cardGames;
			// Theater and game models get no card-game items. Otherwise getCardGameList decides,
			// and a non-empty result starts the mode row and adds its height here.
			if(mRoom.isTheaterOrGameModel())
				cardGames = new ArrayList<>();
			else
				cardGames = getCardGameList();
			if(!cardGames.isEmpty()) {
				typeGames.addAll(cardGames);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}
			
			List<DialogManager.ItemInfo> games1 = getGameItemList();
			List<DialogManager.ItemInfo> boxes = new ArrayList<>();
			// The treasure box joins the games row when there are games, or forms its own row when
			// there are none. This branch shows no PK, guess or wish items.
			if(getPopupParams().isBox()) {
				boxes.add(new DialogManager.ItemInfo(35, mContext
						.getString(R.string.treasure_box), getResourceId(R.attr.panel_icon_baoxiang, R.drawable.panel_icon_baoxiang)));
			}
			if(!games1.isEmpty()) {
				games1.addAll(boxes);
			} else if(!boxes.isEmpty()) {
				items.add(boxes);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}
			if(!games1.isEmpty()) {
				items.add(games1);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}
			
			// Only admins by the four-argument isAdminUser check, in multi rooms, see mode
			// switches. The theater toggle needs movie_mode_enabled in the live config; it reads
			// close while theater is on, and open only while no card game runs.
			if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, false, true) && mRoom.isMultiRoom()) {
				boolean addModeRow = false;
				if(LiveRoomShareObject.getInstance().getLiveConfig().movie_mode_enabled) {
					if(mRoom.isTheaterModel()) {
						typeGames.add(new DialogManager.ItemInfo(45, mContext.getString(R.string.theater_mode_close), getResourceId(R.attr.panel_icon_theater, R.drawable.icon_wb_theater)));
						addModeRow = true;
					} else if(!isCardGameStart()) {
						typeGames.add(new DialogManager.ItemInfo(45, mContext.getString(R.string.theater_mode_open), getResourceId(R.attr.panel_icon_theater, R.drawable.icon_wb_theater)));
						addModeRow = true;
					}
				}
				// Each configured room game becomes an id 48 item labelled with the close text if
				// its game_name equals the room's current game_mode, and with the other text if
				// not. All of them are skipped while a card game runs or when game mode is
				// disabled in the config.
				if(mRoom.room_game != null && LiveRoomShareObject.getInstance().getLiveConfig().game_mode_enabled && !isCardGameStart()) {
					for(Room.RoomGame game : mRoom.room_game.values()) {
						DialogManager.ItemInfo gameItem;
						if(TextUtils.equals(game.game_name, mRoom.game_mode)) {
							gameItem = new DialogManager.ItemInfo(48, mContext.getString(R.string.setting_auto_play_tip_close) + game.game_title, R.drawable.app_icon);
						} else {
							gameItem = new DialogManager.ItemInfo(48, mContext.getString(R.string.join_family_check) + game.game_title, R.drawable.app_icon);
						}
						// The remote icon URL and the RoomGame itself ride along on the item;
						// onItemClick reads data back to get the game name.
						gameItem.iconUrl = game.game_icon;
						gameItem.data = game;
						typeGames.add(gameItem);
					}
					addModeRow = true;
				}
				// Theater and game items share the typeGames row with any card items, so that row
				// is added once below, after all three sources are collected.
				if(addModeRow) {
					mHeight += mItemRowHeight;
					mHeight += mMargin;
				}
			}
			if(typeGames.size() > 0) {
				items.add(typeGames);
			}
			
			List<DialogManager.ItemInfo> normals = getMoreItemList();
			items.add(normals);
			mHeight += mItemRowHeight;
			mHeight += mMargin;
			List<DialogManager.ItemInfo> mores;
			if(mRoom.isClubRoom())
				mores = getClubItemList();
			else
				mores = getNormalItemList();
			items.add(mores);
			int row = mores.size() / 4;
			if(mores.size() % 4 > 0)
				row ++;
			mHeight += (mItemRowHeight * row);
			mHeight += mMargin;


			List<DialogManager.ItemInfo> shares = new ArrayList<DialogManager.ItemInfo>();
			shares.addAll(getShareItemList());
			// In theater model the clear-screen item (id 38) joins the share row, whereas
			// getNormalItemList adds it only for long-mic rooms.
			if(mRoom.isTheaterModel()) {
				shares.add(new DialogManager.ItemInfo(38, mContext.getString(R.string.clear_screen), getResourceId(R.attr.panel_icon_clear_screen, R.drawable.panel_icon_clear_screen)));
			}
			items.add(shares);
			mHeight += mItemRowHeight;
			mHeight += mMargin;
			
			if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)){
				List<DialogManager.ItemInfo> manageTourist = getClearTouristItemList();
				items.add(manageTourist);
				mHeight += mItemRowHeight;
				mHeight += mMargin;
			}
			
			DialogManager.showGroupGridDialog(mContext, items, this, mHeight);
		}
	}
	
	/**
	 * Looks up the drawable that the theme attribute key points to, passing defaultId as the
	 * fallback id.
	 */
	private int getResourceId(int key, int defaultId){
		return AttrsUtils.getValueOfResourceIdAttr(mContext, key, defaultId);
	}
	
	/**
	 * Builds the game toggles. The TB, BM and ranking items apply only to long-mic or normal/match
	 * rooms, while the gift-challenge items are checked for every room class.
	 */
	private List<DialogManager.ItemInfo> getGameItemList() {
		List<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>();
		if(mRoom.isLongMic() || mRoom.isNormalOrMatch()) {
			if(mRoom.isNormalOrMatch()){
				// Only the user currently on the host mic sees the TB toggle.
				if(mRoom.hostMicer != null && mRoom.hostMicer.mUid.equals(Session.getCurrentAccount().uid)){
					LiveGame game = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.TB);
					if(game != null && game.dataTb != null){
						// A missing status is written back as CLOSE on the shared game object, so
						// the start item (id 18) shows; any other status shows the stop item (id
						// 19).
						if(game.dataTb.status == null) game.dataTb.status = LiveGame.Data.STATUS.CLOSE;
						switch (game.dataTb.status) {
						case CLOSE:
							items.add(new DialogManager.ItemInfo(18, mContext
									.getString(R.string.start_ti_bao_mode), getResourceId(R.attr.panel_icon_tibao, R.drawable.icon_tibao)));
							break;
						default:
							items.add(new DialogManager.ItemInfo(19, mContext
									.getString(R.string.stop_ti_bao_mode), getResourceId(R.attr.panel_icon_tibao, R.drawable.icon_tibao)));
							break;
						}
					}
				}
				
				LiveGame bm = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.BM);
				// The owner or co-owner sees the BM item. CLOSE or OTHER status offers the setting
				// entry (id 20), and any other status offers the close entry (id 21); a null
				// status is first stored as CLOSE.
				if (bm != null && bm.dataBm != null && (mRoom.owner.mUid.equals(Session.getCurrentAccount().uid) || mRoom.cpowner.mUid.equals(Session.getCurrentAccount().uid))) {
					if(bm.dataBm.status == null) bm.dataBm.status = LiveGame.Data.STATUS.CLOSE;
					switch (bm.dataBm.status) {
					case CLOSE:
					case OTHER:
						items.add(new DialogManager.ItemInfo(20,mContext.getString(R.string.save_mic_setting), getResourceId(R.attr.panel_icon_savemic, R.drawable.wb_panel_icon_savemic)));
						break;
					default:
						items.add(new DialogManager.ItemInfo(21,mContext.getString(R.string.save_mic_close), getResourceId(R.attr.panel_icon_savemic, R.drawable.wb_panel_icon_savemic)));
						break;
					}
				}
			}
			String uid = Session.getCurrentAccount().uid;
			boolean isOwner = mRoom.owner != null && TextUtils.equals(mRoom.owner.mUid,uid);
			//移动端只有 主播能开启或关闭排位菜单
			LiveConfig config = LiveRoomShareObject.getInstance().getLiveConfig();
			// Needs the room owner, paiwei_enabled equal to 1 in the live config, and a
			// normal/match room. The label reads close when the room's paiwei is 1 and open
			// otherwise, and both post the same UIEvent through id 47.
			if(isOwner && config!=null && config.paiwei_enabled==1 && mRoom.isNormalOrMatch()){
				String msg = mContext.getString(mRoom.paiwei == 1 ? R.string.close_paiwei_sai : R.string.open_paiwei_sai);
				items.add(new DialogManager.ItemInfo(47,msg, getResourceId(R.attr.panel_icon_paiwei, R.drawable.panel_icon_paiwei)));
			}
		}

		// Only admins see gift-challenge items. When the challenge mode is missing or disabled,
		// one open item (id 49) appears. When enabled, a close item (id 50) appears plus a
		// settings item that reuses id 49, so open and settings post the same event.
		LiveGame gift = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.GiftChallenge);
		if(gift!=null && gift.dataGiftChallenge!=null && RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid,false,true)){
			LiveGame.DataGiftChallenge.ChallengeMode challenge_mode = gift.dataGiftChallenge.challenge_mode;
			boolean open = challenge_mode!=null && challenge_mode.enabled;
			if(!open){
				items.add(new DialogManager.ItemInfo(49,mContext.getString(R.string.gift_challenge_open), getResourceId(R.attr.panel_icon_challenge, R.drawable.wb_icon_gift_challenge)));
			}else{
				items.add(new DialogManager.ItemInfo(50,mContext.getString(R.string.gift_challenge_close), getResourceId(R.attr.panel_icon_challenge, R.drawable.wb_icon_gift_challenge)));
				items.add(new DialogManager.ItemInfo(49,mContext.getString(R.string.gift_challenge_setting), getResourceId(R.attr.panel_icon_settings,R.drawable.panel_icon_roomsettings)));
			}
		}

		return items;
	}
	
	/**
	 * Builds the second grid for non-club rooms; its size sets how many four-item rows show()
	 * reserves.
	 */
	private List<DialogManager.ItemInfo> getNormalItemList() {
		List<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>();

		items.add(new DialogManager.ItemInfo(44, mContext.getString(R.string.tip_shichang), getResourceId(R.attr.panel_icon_voice_shichang, R.drawable.bb_panel_icon_voice_shichang)));

		if(mRoom.isLongMic() || mRoom.isNormalOrMatch()) {
			// Record and video items follow the caller's PopupParams. For video, the new face
			// library gives separate beauty and face items, the old path gives a single filter
			// item, and flip is added either way.
			if(getPopupParams().isRecord()) {
				items.add(new DialogManager.ItemInfo(29, mContext
						.getString(R.string.tonging), getResourceId(R.attr.panel_icon_voice_setting, R.drawable.wb_panel_icon_voice_setting)));
			}
			if(getPopupParams().isVideoRecord()) {
				if(VideoUtils.isUseNewFaceU()) {
					items.add(new DialogManager.ItemInfo(30, mContext
							.getString(R.string.beauty), getResourceId(R.attr.panel_icon_mei_yan, R.drawable.wb_panel_icon_filter)));
					items.add(new DialogManager.ItemInfo(31, mContext
							.getString(R.string.face_setting), getResourceId(R.attr.panel_icon_mian_ju, R.drawable.wb_panel_icon_mianju)));
				} else {
					items.add(new DialogManager.ItemInfo(30, mContext
							.getString(R.string.filter_horizontal), getResourceId(R.attr.panel_icon_mei_yan, R.drawable.bb_panel_icon_filter)));
				}
				items.add(new DialogManager.ItemInfo(32, mContext
						.getString(R.string.flip), getResourceId(R.attr.panel_icon_video_flip, R.drawable.bb_panel_icon_flip)));
			}
		}
		boolean needReport = true;
		// The owner or co-owner gets edit (id 14) and, when allowVideo is 0, the video application
		// page (id 15). They also lose the report item that everyone else gets further down.
		if(mRoom.owner != null && (mRoom.owner.mUid.equals(Session.getCurrentAccount().uid) || mRoom.cpowner.mUid.equals(Session.getCurrentAccount().uid))) {
			if(mRoom.allowVideo == 0) {
				items.add(new DialogManager.ItemInfo(15, mContext
						.getString(R.string.room_video_apply_for), getResourceId(R.attr.panel_icon_settings, R.drawable.panel_icon_roomsettings)));
			}
			items.add(new DialogManager.ItemInfo(14, mContext
					.getString(R.string.room_edit), getResourceId(R.attr.panel_icon_settings, R.drawable.panel_icon_roomsettings)));
			needReport = false;
		}
		
		items.add(new DialogManager.ItemInfo(13, mContext
				.getString(R.string.room_info), getResourceId(R.attr.panel_icon_info, R.drawable.panel_icon_roominfo)));


		// Id 17 appears while room gift animation is on and id 16 while it is off; onItemClick
		// flips the isShowGift preference for either one.
		if(Constants.showRoomGift()) {
			items.add(new DialogManager.ItemInfo(17, mContext
					.getString(R.string.gift_animal), getResourceId(R.attr.panel_icon_gift_active,R.drawable.panel_icon_roomgift_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(16, mContext
					.getString(R.string.gift_animal), getResourceId(R.attr.panel_icon_gift_inactive, R.drawable.panel_icon_roomgift_inactivated)));
		}
		// The voice gift setting follows the same pattern with a default of on: id 12 when on and
		// id 11 when off, and each click inverts the stored value.
		if(PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true)) {
			items.add(new DialogManager.ItemInfo(12, mContext
					.getString(R.string.gift_voice), getResourceId(R.attr.panel_icon_sound_active,R.drawable.panel_icon_roomsound_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(11, mContext
					.getString(R.string.gift_voice), getResourceId(R.attr.panel_icon_sound_inactive, R.drawable.panel_icon_roomsound_inactivated)));
		}
		
		// Both branches use id 42 and differ only in icon, because the click handler reads the
		// current anim_zuojia state itself.
		if(LiveRoomShareObject.getInstance().anim_zuojia) {
			items.add(new DialogManager.ItemInfo(42, mContext
					.getString(R.string.zuojia_animal), getResourceId(R.attr.panel_icon_zuojia_active, R.drawable.panel_icon_zuojia_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(42, mContext
					.getString(R.string.zuojia_animal), getResourceId(R.attr.panel_icon_zuojia_inactive, R.drawable.panel_icon_zuojia_inactivated)));
		}
		
		// Slide toggle: id 39 in both states, with the icon showing whether the stored slide
		// preference (default on) is enabled.
		if(PreferencesUtils.loadPrefBoolean(mContext, "PRE_KEY_ENABLE_SLIDE", true)){
			items.add(new DialogManager.ItemInfo(39, mContext.getString(R.string.txt_room_slide), getResourceId(R.attr.panel_icon_room_slide_en, R.drawable.panel_icon_slide_en)));
		}else{
			items.add(new DialogManager.ItemInfo(39, mContext.getString(R.string.txt_room_slide), getResourceId(R.attr.panel_icon_room_slide_dis, R.drawable.panel_icon_slide_dis)));
		}

		if(mRoom.isLongMic()) {
			items.add(new DialogManager.ItemInfo(38, mContext.getString(R.string.clear_screen), getResourceId(R.attr.panel_icon_clear_screen, R.drawable.panel_icon_clear_screen)));
		}
		
		if(needReport) {
			items.add(new DialogManager.ItemInfo(0, mContext
					.getString(R.string.report), getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report)));
		}
		
		// In multi rooms, a user on a mic, or on the host or VIP mic per RoomUtils, also gets the
		// tuning item (id 29). isOnMic belongs to the live-room activity, hence the instanceof
		// check before the cast.
		if(mContext != null && mContext instanceof ILiveRoomActivity && mRoom.isMultiRoom()) {
			ILiveRoomActivity activity = (ILiveRoomActivity)mContext;
			String uid = Session.getCurrentAccount().uid;
			boolean onmic = activity.isOnMic(uid);
			if(!onmic) {
				onmic = RoomUtils.isHostOrVipMic(mRoom, uid);
			}
			if(onmic) {
				items.add(new DialogManager.ItemInfo(29, mContext
						.getString(R.string.tonging), getResourceId(R.attr.panel_icon_voice_setting, R.drawable.wb_panel_icon_voice_setting)));
			}
		}
		
		// Users who pass isAdminUser with both extra flags true get the background setting item
		// (id 46).
		if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid,true,true)) {
		    items.add(getRoomBgItemList());
		}
		
		return items;
	}
	
	/**
	 * Builds the second grid for club rooms. It mirrors getNormalItemList but adds the match
	 * toggle, club management or membership actions, and club info.
	 */
	private List<DialogManager.ItemInfo> getClubItemList() {
		List<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>();

		items.add(new DialogManager.ItemInfo(44,mContext.getString(R.string.tip_shichang), getResourceId(R.attr.panel_icon_voice_shichang, R.drawable.bb_panel_icon_voice_shichang)));

		if(mRoom.isLongMic() || mRoom.isNormalOrMatch()) {
			if(getPopupParams().isRecord()) {
				items.add(new DialogManager.ItemInfo(29, mContext
						.getString(R.string.tonging), getResourceId(R.attr.panel_icon_voice_setting, R.drawable.wb_panel_icon_voice_setting)));
			}
			if(getPopupParams().isVideoRecord()) {
				if(VideoUtils.isUseNewFaceU()) {
					items.add(new DialogManager.ItemInfo(30, mContext
							.getString(R.string.beauty), getResourceId(R.attr.panel_icon_mei_yan, R.drawable.wb_panel_icon_filter)));
					items.add(new DialogManager.ItemInfo(31, mContext
							.getString(R.string.face_setting), getResourceId(R.attr.panel_icon_mian_ju, R.drawable.wb_panel_icon_mianju)));
				} else {
					items.add(new DialogManager.ItemInfo(30, mContext
							.getString(R.string.filter_horizontal), getResourceId(R.attr.panel_icon_mei_yan, R.drawable.wb_panel_icon_filter)));
				}
				items.add(new DialogManager.ItemInfo(32, mContext
						.getString(R.string.flip), getResourceId(R.attr.panel_icon_video_flip, R.drawable.wb_panel_icon_flip)));
			}
		}
		
		LiveGame match = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.MATCH);
		// The owner or co-owner in a normal/match club room gets the match toggle. CLOSE, which a
		// null status is first set to, offers open (id 36); any other status offers close (id 37).
		if (mRoom.isNormalOrMatch() && match != null && match.dataMatch != null && (mRoom.owner.mUid.equals(Session.getCurrentAccount().uid) || mRoom.cpowner.mUid.equals(Session.getCurrentAccount().uid))) {
			if(match.dataMatch.status == null) match.dataMatch.status = LiveGame.Data.STATUS.CLOSE;
			switch (match.dataMatch.status) {
			case CLOSE:
				items.add(new DialogManager.ItemInfo(36,mContext.getString(R.string.save_rank_open), getResourceId(R.attr.panel_icon_match, R.drawable.ic_match_dark)));
				break;
			default:
				items.add(new DialogManager.ItemInfo(37,mContext.getString(R.string.save_rank_close), getResourceId(R.attr.panel_icon_match, R.drawable.ic_match_dark)));
				break;
			}
		}
		
		boolean needReport = true;
		// Admins get club management (id 1), which farmilyApplyOrQuit turns into room editing, and
		// get no report item.
		if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid)) {
			if(mRoom.allowVideo == 0) {
				items.add(new DialogManager.ItemInfo(15, mContext
						.getString(R.string.room_video_apply_for), getResourceId(R.attr.panel_icon_settings, R.drawable.panel_icon_roomsettings)));
			}
			items.add(new DialogManager.ItemInfo(1, mContext
					.getString(R.string.farmily_manager), getResourceId(R.attr.panel_icon_settings, R.drawable.panel_icon_roomsettings)));
			needReport = false;
		} else {
			// 根据关系设置用户操作
			if(mClub != null){
				switch(mClub.mRelation){
				case Normal:
				case NO_GET:
					items.add(0,new DialogManager.ItemInfo(3, mContext.getString(R.string.farmily_apply_for), getResourceId(R.attr.panel_icon_info, R.drawable.panel_icon_roominfo)));
					break;
				case Member:{
					items.add(0,new DialogManager.ItemInfo(4, mContext.getString(R.string.farmily_exit), getResourceId(R.attr.panel_icon_info, R.drawable.panel_icon_roominfo)));
					break;
				}

				case Apply:
					items.add(0,new DialogManager.ItemInfo(5, mContext.getString(R.string.farmily_apply_for_ing), getResourceId(R.attr.panel_icon_info, R.drawable.panel_icon_roominfo)));
					break;
				}
			}

			needReport = true;
		}

		// Club info (id 8) shares the handler of room info (id 13), which opens the family web
		// page when mClub is not null.
		items.add(new DialogManager.ItemInfo(8, mContext
					.getString(R.string.farmily_info), getResourceId(R.attr.panel_icon_message, R.drawable.panel_icon_roominfo)));
		
		if(Constants.showRoomGift()) {
			items.add(new DialogManager.ItemInfo(17, mContext
					.getString(R.string.gift_animal), getResourceId(R.attr.panel_icon_gift_active,R.drawable.panel_icon_roomgift_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(16, mContext
					.getString(R.string.gift_animal), getResourceId(R.attr.panel_icon_gift_inactive,R.drawable.panel_icon_roomgift_inactivated)));
		}
		if(PreferencesUtils.loadPrefBoolean(mContext, "isShowVoiceGift", true)) {
			items.add(new DialogManager.ItemInfo(12, mContext
					.getString(R.string.gift_voice), getResourceId(R.attr.panel_icon_sound_active,R.drawable.panel_icon_roomsound_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(11, mContext
					.getString(R.string.gift_voice), getResourceId(R.attr.panel_icon_sound_inactive, R.drawable.panel_icon_roomsound_inactivated)));
		}
		
		if(LiveRoomShareObject.getInstance().anim_zuojia) {
			items.add(new DialogManager.ItemInfo(42, mContext
					.getString(R.string.zuojia_animal), getResourceId(R.attr.panel_icon_zuojia_active,R.drawable.panel_icon_zuojia_activated)));
		} else {
			items.add(new DialogManager.ItemInfo(42, mContext
					.getString(R.string.zuojia_animal), getResourceId(R.attr.panel_icon_zuojia_inactive,R.drawable.panel_icon_zuojia_inactivated)));
		}
		if(PreferencesUtils.loadPrefBoolean(mContext, "PRE_KEY_ENABLE_SLIDE", true)){
			items.add(new DialogManager.ItemInfo(39, mContext.getString(R.string.txt_room_slide), getResourceId(R.attr.panel_icon_room_slide_en,R.drawable.panel_icon_slide_en)));
		}else{
			items.add(new DialogManager.ItemInfo(39, mContext.getString(R.string.txt_room_slide), getResourceId(R.attr.panel_icon_room_slide_dis,R.drawable.panel_icon_slide_dis)));
		}

		if(needReport) {
			items.add(new DialogManager.ItemInfo(0, mContext
					.getString(R.string.report), getResourceId(R.attr.panel_icon_report, R.drawable.panel_icon_abuse_report)));
		}

		if(RoomUtils.isAdminUser(mRoom, Session.getCurrentAccount().uid, true,true)) {
			items.add(getRoomBgItemList());
		}

		return items;
	}
	
	/**
	 * Returns the card-game items for the typeGames row, or an empty list in vibe mode and in
	 * non-Multi rooms.
	 */
	private List<DialogManager.ItemInfo> getCardGameList(){
		if (mRoom.isVibeMode()) { // 放松模式下不显示游戏图标
			return new ArrayList<>();
		}
		List<DialogManager.ItemInfo> typeGames = new ArrayList<>();
		if(mRoom.getRoomClass() == Room.RoomClass.Multi){
			// Only the host-mic user sees card items, and only when the CARD game is valid and the
			// Agora live fragment can be found. If the game has started, close (id 23) shows; if
			// not, open (id 22) shows unless the room is in theater model.
			if (LiveGameUtil.isHostMic(mContext)){
				boolean gameValid = LiveGameUtil.isGameValid(mRoom.liveGames,LiveGameMessage.GameType.CARD);
				LiveRoomAgoraFragment liveHouse = LiveGameUtil.getAgoraLiveFragment(mContext);
				if (liveHouse != null && gameValid) {
					if (liveHouse.isCardGameStart()){
						typeGames.add(new DialogManager.ItemInfo(23,mContext.getString(R.string.card_game_close),R.drawable.icon_poker));
					}else{
						if (!mRoom.isTheaterModel()){
							typeGames.add(new DialogManager.ItemInfo(22,mContext.getString(R.string.card_game_open),R.drawable.icon_poker));
						}
					}
				}
			}
		}
		return typeGames;
	}

	/**
	 * True only when a CARD game exists with data whose status is INIT or RUNNING. It is used to
	 * block theater and game-mode switches.
	 */
	public boolean isCardGameStart(){
		if (mRoom == null)
			return false;
		LiveGame card = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.CARD);
		if (card == null)
			return false;
		return card.dataCard != null && (card.dataCard.getStatus() == LiveGame.Data.STATUS.INIT || card.dataCard.getStatus() == LiveGame.Data.STATUS.RUNNING);
	}
	
	/**
	 * Builds box, guess and PK items from the PopupParams flags, plus the wish item for the
	 * anchor.
	 */
	private List<DialogManager.ItemInfo> getPKItemList() {
		List<DialogManager.ItemInfo> items = new ArrayList<DialogManager.ItemInfo>();

		if(getPopupParams().isBox()) {
			items.add(new DialogManager.ItemInfo(35, mContext
					.getString(R.string.treasure_box), getResourceId(R.attr.panel_icon_baoxiang, R.drawable.panel_icon_baoxiang)));
		}
		if(getPopupParams().isGuess()) {
			items.add(new DialogManager.ItemInfo(25, mContext
					.getString(R.string.jing_cai), getResourceId(R.attr.panel_icon_jingcai, R.drawable.nrm_btn_guess)));
		}
		if(getPopupParams().isPK()) {
			items.add(new DialogManager.ItemInfo(26, mContext
					.getString(R.string.pk), getResourceId(R.attr.panel_icon_pk, R.drawable.panel_icon_baoxiang)));
		}

		// The wish item checks the room held by LiveRoomShareObject rather than mRoom. It needs
		// the current user to own that room while the full-live-room anchor flag is set.
		Room room = LiveRoomShareObject.getInstance().getRoom();
		//是 主播 在 全民直播场
		boolean isAnchor = LiveRoomShareObject.getInstance().isZhuBoFullLiveRoom();
		if(room!=null && room.owner!=null && TextUtils.equals(room.owner.mUid, Session.getCurrentAccount().uid) && isAnchor){
			String msg = mContext.getString(R.string.gift_wish);
			items.add(new DialogManager.ItemInfo(41, msg, getResourceId(R.attr.panel_icon_wish, R.drawable.panel_icon_wish)));
		}


		return items;
	}
	
	/**
	 * Builds the first fixed row: gift history, club members and sing list for club rooms, rich
	 * list, and the optional game panel.
	 */
	private List<DialogManager.ItemInfo> getMoreItemList() {
		List<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>();

		// setNotifyNum puts mGiftNum on the gift history item as its count.
		list.add(new DialogManager.ItemInfo(27, mContext.getString(R.string.gift_history), getResourceId(R.attr.panel_icon_gift_record, R.drawable.panel_icon_baoxiang)).setNotifyNum(mGiftNum));
		if(mRoom.isClubRoom()) {
			list.add(new DialogManager.ItemInfo(7, mContext.getString(R.string.farmily_member), getResourceId(R.attr.panel_icon_family_member, R.drawable.nrm_family_member)));
			// In a normal/match club room the sing list appears only while the MATCH game status
			// is OPEN; other club rooms always show it.
			if(mRoom.isNormalOrMatch()) {
				LiveGame match = LiveGameUtil.find(mRoom.liveGames, LiveGameMessage.GameType.MATCH);
				if (match != null && match.dataMatch != null && match.dataMatch.status == LiveGame.Data.STATUS.OPEN) {
					list.add(new DialogManager.ItemInfo(34, mContext.getString(R.string.sing_list), getResourceId(R.attr.panel_icon_sing_top, R.drawable.panel_icon_baoxiang)));
				}
			} else {
				list.add(new DialogManager.ItemInfo(34, mContext.getString(R.string.sing_list), getResourceId(R.attr.panel_icon_sing_top, R.drawable.panel_icon_baoxiang)));
			}
		}
		list.add(new DialogManager.ItemInfo(28, mContext.getString(R.string.rich_list), getResourceId(R.attr.panel_icon_fuhao, R.drawable.panel_icon_baoxiang)));

		//没开启直播麦 不显示游戏入口
		if(!TextUtils.isEmpty(mRoom.game_icon_b) && (force_game || (getPopupParams().isRecord() && mRoom.isLongMic()))){
			list.add(new DialogManager.ItemInfo(40, mContext.getString(R.string.room_game),mRoom.game_icon_b, getResourceId(R.attr.panel_icon_game, R.drawable.wb_more_send_gift)));
		}

		return list;
	}
	
	private List<DialogManager.ItemInfo> getShareItemList() {
		List<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>();

		list.add(new DialogManager.ItemInfo(33, mContext
				.getString(R.string.share), getResourceId(R.attr.panel_icon_share, R.drawable.bb_panel_icon_share)));

		return list;
	}
	
	/**
	 * Returns a single item, which callers append to an existing list.
	 */
	private DialogManager.ItemInfo getRoomBgItemList(){
	    return new DialogManager.ItemInfo(46, mContext.getString(R.string.room_bg_set), getResourceId(R.attr.panel_icon_set_room_bg, R.drawable.bb_set_room_bg));
	}
	
	private List<DialogManager.ItemInfo> getClearTouristItemList(){
		List<DialogManager.ItemInfo> list = new ArrayList<DialogManager.ItemInfo>();
		list.add(new DialogManager.ItemInfo(43, mContext
				.getString(R.string.room_clear_tourist), getResourceId(R.attr.panel_icon_clear_touist, R.drawable.bb_panel_icon_clear_touist)));
		return list;
	}
	
	private String getString(int id) {
		return mContext.getString(id);
	}
	
	/**
	 * Opens a titled in-app web page for url and logs the url and title first.
	 */
	private void enteySimpleWebView(String url, String title) {
		ULog.d(TAG, "" + url + "; title : " + title);
		SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title(title).url(url).showTitle(true));
	}
	
	/**
	 * Runs the club action for ids 1, 3 and 4. Anonymous users get the login prompt, and admins go
	 * to room editing.
	 */
	private void farmilyApplyOrQuit(Room room, Club club, FragmentActivity context) {
		if(Session.getCurrentAccount().isAnonymous()) {
			KShareUtil.tipLoginDialog(context);
			return;
		}
		
		if(context != null && RoomUtils.isAdminUser(room, Session.getCurrentAccount().uid)) {
			EditRoomActivity.launch(context, room);
			return;
		}
		
		// A Normal relation sends an apply request at once. Member asks for confirmation before
		// quitting. Other relations do nothing. Both requests use the club id from room.mClub and
		// report back through listener.
		if(club != null){
			switch(club.mRelation){
			case Normal: {
				Club c = new Club(room.mClub.mId);
				c.setListener(listener);
				c.applyAdd(Session.getCurrentAccount().uid);
			}break;
			case Member: {
				MMAlert.showMyAlertDialog(context, getString(R.string.alert),
						getString(R.string.farmily_exit_tip), R.string.ok,
						R.string.cancel, new MMAlert.OnAlertSelectId() {
							
							@Override
							public void onClick(int whichButton) {
								if(whichButton == 102) {
									Club c = new Club(room.mClub.mId);
									c.setListener(listener);
									c.quitClub();
								}
							}
						});
			};
			break;
			}
		}
		
	}
	
	/**
	 * Without a club, room info opens through LiveRoomShareObject. With one, a family info page is
	 * built and opened in FarmilyWebView.
	 */
	private void enterRoomInfo(Room room, Club club, FragmentActivity context) {
		if(club == null) {
			LiveRoomShareObject.enterRoomInfo(room, context);
		} else {
			String url = UrlConfig.urlForApiKey(APIKey.APIKey_FAMILY_FAMILYINFO);
			Map<String, String> params = new HashMap<String, String>();
			// The club id and, for signed-in users, the session token run through
			// QueryEnCode.base64_encode_xor are added as query parameters before
			// URLUtils.URLEncode builds the url.
			params.put("", club.mId);
			if(!Session.getCurrentAccount().isAnonymous()){
				String t = Session.getCurrentAccount().mToken;
				params.put("", QueryEnCode.base64_encode_xor(t, ""));
			}
			url = URLUtils.URLEncode(url, params);
			// If ACkey.httpencode throws, the exception is swallowed and the already encoded url
			// is used.
			try {
				url = ACkey.httpencode(Uri.parse(url));
			} catch (Exception e) {}
			// The room is stored on the club before launch, so the family page receives both.
			club.mRoom = room;
			FarmilyWebView.launch(context, context.getString(R.string.farmily_info), url, club);
		}
	}
	
	/**
	 * Shared callback for the apply and quit club requests started in farmilyApplyOrQuit.
	 */
	private SimpleRequestListener listener = new SimpleRequestListener() {
		
		@Override
		public void onRequestFinished(RequestObj robj) {
			// Picks the success toast by API key; other keys show nothing.
			switch (robj.getAPIKey()) {
			case APIKey_Club_Apply_Add:
				Toaster.showLongToast(R.string.apply_for_success_family);
				break;
			case APIKey_Quit_Club:
				Toaster.showLongToast(R.string.farmily_exit_success);
				break;
			default:
				break;
			}
			// After any finished request, the live-room activity is asked to reload the user's
			// club relation.
			if(mContext instanceof ILiveRoomActivity) {
				((ILiveRoomActivity)mContext).getRelation();
			}
		}
		
		@Override
		public void onRequestFailed(RequestObj robj) {
			// Failures and cancellations both toast the error string built from the request's
			// errno and error object.
			Toaster.showLongToast(ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
		}
		
		@Override
		public void onRequestCancel(RequestObj robj) {
			Toaster.showLongToast(ContextError.getErrorString(robj.getErrno(), robj.getErrObj()));
		}
	};

	/**
	 * Writes the count into the room_notify_count badge view found in the activity; item id 2
	 * resets it to zero.
	 */
	public void updateMenuNotify(int notifyCount) {
		KShareUtil.setNumUpIcon(notifyCount, (TextView)mContext.findViewById(R.id.room_notify_count));
	}
	
	/**
	 * Drops the context, room and club references; show() returns early afterwards because
	 * mContext and mRoom are null.
	 */
	public void clean() {
		mContext = null;
		mRoom = null;
		mClub = null;
	}

	/**
	 * Dispatches on the id given to each ItemInfo. Many cases only post a view event, some toggle
	 * stored preferences, and a few open pages or confirm a mode change first.
	 */
	@Override
	public void onItemClick(int which, String what, DialogManager.ItemInfo info) {
		switch (which) {
		case 0:
			ReportUtil.goWebReport(mContext, mRoom.rid, null, null, Session.getCurrentAccount().uid, null);
			break;
		case 1:
			farmilyApplyOrQuit(mRoom, mClub, mContext);
			break;
		case 2:
			updateMenuNotify(0);
			break;
		case 3:
			farmilyApplyOrQuit(mRoom, mClub, mContext);
			break;
		case 4:
			farmilyApplyOrQuit(mRoom, mClub, mContext);
			break;
		case 7:
			SendViewEventMessage( R.id.room_farmily_btn);
			break;
		case 11:
			Toaster.showShortToast(getString(R.string.voice_gift_show_opened));
			// The preference is flipped by reading its current value (default true) and saving the
			// inverse. The toast is picked by which item was tapped, not by the new value.
			PreferencesUtils.savePrefBoolean(mContext, "isShowVoiceGift",
							!PreferencesUtils.loadPrefBoolean(mContext,"isShowVoiceGift", true));
			break;
		case 12:
			Toaster.showShortToast(getString(R.string.voice_gift_show_closed));
			PreferencesUtils.savePrefBoolean(mContext, "isShowVoiceGift",
							!PreferencesUtils.loadPrefBoolean(mContext,"isShowVoiceGift", true));
			break;
		case 14:
			EditRoomActivity.launch(mContext, mRoom);
			break;
		case 13:
		case 8:
			enterRoomInfo(mRoom, mClub, mContext);
			break;
		case 15: {
			Map<String, String> params = new LinkedHashMap<String, String>();
			// LinkedHashMap keeps the token entries ahead of the room id entry in the encoded
			// query.
			params.putAll(Session.getDefaultAPI().getToken());
			params.put("", mRoom.rid);
			enteySimpleWebView(URLUtils.URLEncode(UrlConfig.getConfigUrl("live_videoauth"), params), getString(R.string.room_video_apply_for));
		}
			break;
		case 16:
			Toaster.showShortToast(getString(R.string.gift_show_opened));
			PreferencesUtils.savePrefBoolean(mContext, "isShowGift",
					!PreferencesUtils.loadPrefBoolean(mContext,"isShowGift", true));
			break;
		case 17:
			Toaster.showShortToast(getString(R.string.gift_show_closed));
			PreferencesUtils.savePrefBoolean(mContext, "isShowGift",
					!PreferencesUtils.loadPrefBoolean(mContext,"isShowGift", true));
			break;
		case 18:
			org.greenrobot.eventbus.EventBus.getDefault().post(new TiBaoEvent(10));
			break;
		case 19:
			org.greenrobot.eventbus.EventBus.getDefault().post(new TiBaoEvent(11));
			break;
		case 20:
			org.greenrobot.eventbus.EventBus.getDefault().post(new SaveMicEvent(0));
			break;
		case 21:
			org.greenrobot.eventbus.EventBus.getDefault().post(new SaveMicEvent(1));
			break;
		case 22:
			org.greenrobot.eventbus.EventBus.getDefault().post(new CardEvent(CardEvent.Type.Setting));
			break;
		case 23:
			org.greenrobot.eventbus.EventBus.getDefault().post(new CardEvent(CardEvent.Type.Close));
			break;
		case 24: {
			GroupInfo info1 = new GroupInfo();
			info1.setId(mClub.group_id);
			info1.setChatName(mClub.mName);
			FamilyGroupChatActivity.launch(mContext, info1);
		}
			break;
		case 25:
			SendViewEventMessage( R.id.btn_guess);
			break;
		case 26:
			SendViewEventMessage( R.id.btn_pk);
			break;
		case 27:
			SendViewEventMessage( R.id.room_gift_record_btn);
			break;
		case 28: {
			// Builds the rich-list URL from the API key, appends the room id and, when known, the
			// uid, and posts it as WebViewEvent type 1. Id 34 does the same for the rank URL with
			// type 2.
			if(mRoom != null) {
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomGift);
				if(url.indexOf("?") > 0) {
					url += ("" + mRoom.rid);
				} else {
					url += ("" + mRoom.rid);
				}
				if(!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
					url += "&uid=" + Session.getCurrentAccount().uid;
				}
				EventBus.getDefault().post(new WebViewEvent(1, url));
			}
		}
			break;
		case 29:
			SendViewEventMessage( R.id.btn_record_setting);
			break;
		case 30:
			SendViewEventMessage( R.id.btn_filter);
			break;
		case 31:
			SendViewEventMessage( R.id.btn_changeface);
			break;
		case 32:
			SendViewEventMessage( R.id.btn_camera_switch);
			break;
		case 33:
			SendViewEventMessage( R.id.room_share_btn);
			break;
		case 34: {
			// Anonymous users get the login prompt instead of the rank page.
			if(Session.getCurrentAccount().isAnonymous()) {
				KShareUtil.tipLoginDialog(mContext);
				return;
			}
			if(mRoom != null) {
				String url = UrlConfig.urlForApiKey(APIKey.APIKey_Room_RoomRank);
				if(url.indexOf("?") > 0) {
					url += ("" + mRoom.rid);
				} else {
					url += ("" + mRoom.rid);
				}
				if(!TextUtils.isEmpty(Session.getCurrentAccount().uid)) {
					url += "&uid=" + Session.getCurrentAccount().uid;
				}
				EventBus.getDefault().post(new WebViewEvent(2, url));
			}
		}
			break;
		case 35: //宝箱
			SendViewEventMessage( R.id.btn_box);
			break;
		case 36: // 打开排位赛
			EventBus.getDefault().post(new MatchEvent(0));
			break;
		case 37: // 关闭排位赛
			EventBus.getDefault().post(new MatchEvent(1));
			break;
		case 38: // 清屏
			SendViewEventMessage( R.id.room_clear_screen_btn);
			break;
		case 39:
			LiveRoomShareObject.toogleEnableSlide();
			break;
		case 40: //游戏面板
			SendViewEventMessage(R.id.btn_web_action);
			break;
		case 41: { //心愿
			SendViewEventMessage(R.id.wish_container);
		}
			break;
		case 42:{
			// Ignored while the user is a game player. Otherwise the new state is the inverse of
			// anim_zuojia; it is stored in old_anim_zuojia, broadcast as a RoomEffectOnOffEvent,
			// and echoed in a toast.
			if(LiveRoomShareObject.getInstance().isGamePlayer) return;
			boolean show = LiveRoomShareObject.getInstance().anim_zuojia;
			LiveRoomShareObject.getInstance().old_anim_zuojia = !show;
			EventBus.getDefault().post(new RoomEffectOnOffEvent(RoomEffectOnOffEvent.Type.zuojia,!show));
			Toaster.showShortToast(getString(!show ? R.string.zuojia_show_opened : R.string.zuojia_show_closed));
		}
			break;
		case 43:{
			SendViewEventMessage(R.id.key_clear_tourist);
		}
			break;
		case 44:{
			EventBus.getDefault().post(new UIEvent(11));
			break;
		}
		case 45:{
			TYPE_THEATER_MODE();
			break;
		}
		case 46:{
			SendViewEventMessage(R.id.key_room_bg_set);
		}
		break;

		case 47:{ // 开启或者关闭排位赛
			EventBus.getDefault().post(new UIEvent(115));
		}
		break;
		case 48:{ // 游戏标签
			// Game items carry their RoomGame in data; without it the tap is ignored.
			if(info.data==null){
				break;
			}
			TYPE_GAME_MODE(((Room.RoomGame)info.data).game_name);
		}
		break;
		case 49:{ // 礼物挑战赛
			EventBus.getDefault().post(new GiftChallengeEvent(0));
		}
		break;
		case 50:{ // 礼物挑战赛
			EventBus.getDefault().post(new GiftChallengeEvent(1));
		}
		break;

		default:
			break;
		}
		
	}

	/**
	 * Toggles theater mode by posting the key_theater_mode view event, refusing while a card game
	 * runs.
	 */
	public void TYPE_THEATER_MODE() {
		if(isCardGameStart()){
			ToastUtils.show(mContext,"已经开启游戏");
			return;
		}
		// Leaving vibe mode or game mode needs the user to confirm in a dialog first; in any other
		// state the event is sent directly.
		if (mRoom.isVibeMode()) { // 放松模式
			MMAlert.showAlertDialog(mContext, "", KShareApplication.getInstance().getString(R.string.tip_close_vibe_mode), R.string.ok,R.string.cancel, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if(whichButton == 102) {
						SendViewEventMessage(R.id.key_theater_mode);
					}
				}
			}, true, true, true, Gravity.CENTER);
		}else if(mRoom.isGameMode()){ //游戏模式
			MMAlert.showAlertDialog(mContext, "", KShareApplication.getInstance().getString(R.string.change_mode_tip), R.string.ok,R.string.cancel, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if(whichButton == 102) {
						SendViewEventMessage(R.id.key_theater_mode);
					}
				}
			}, true, true, true, Gravity.CENTER);
		}else{
			SendViewEventMessage(R.id.key_theater_mode);
		}
	}

	/**
	 * Switches the room to the named game from room_game. Nothing happens if the room, the map or
	 * the entry is missing.
	 */
	public void TYPE_GAME_MODE(String gameName){
		if(mRoom==null || mRoom.room_game==null){
			return;
		}

		final Room.RoomGame data = mRoom.room_game.get(gameName);

		if(data==null){
			return;
		}

		if(isCardGameStart()){
			ToastUtils.show(mContext,"已经开启游戏");
		}

		// Vibe mode and theater model each ask for confirmation before the key_game_mode event
		// carries the RoomGame.
		if(mRoom.isVibeMode()){ // 放松模式
			MMAlert.showMyAlertDialog(mContext, "", KShareApplication.getInstance().getString(R.string.tip_close_vibe_mode), R.string.ok,R.string.cancel, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if(whichButton == 102) {
						SendViewEventMessage(R.id.key_game_mode,data);
					}
				}
			});
		}else if(mRoom.isTheaterModel()){
			MMAlert.showAlertDialog(mContext, "", KShareApplication.getInstance().getString(R.string.change_mode_tip), R.string.ok,R.string.cancel, new MMAlert.OnAlertSelectId() {
				@Override
				public void onClick(int whichButton) {
					if(whichButton == 102) {
						SendViewEventMessage(R.id.key_game_mode,data);
					}
				}
			}, true, true, true, Gravity.CENTER);
		}else{

			// With no current game mode, or when the current mode is the tapped game, the event is
			// sent at once; a different current game needs confirmation first.
			if(data!=null && data instanceof Room.RoomGame){
				if(!TextUtils.isEmpty(mRoom.game_mode) && !TextUtils.equals(mRoom.game_mode,data.game_name)){
					MMAlert.showAlertDialog(mContext, "", KShareApplication.getInstance().getString(R.string.change_mode_tip), R.string.ok,R.string.cancel, new MMAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							if(whichButton == 102) {
								SendViewEventMessage(R.id.key_game_mode,data);
							}
						}
					}, true, true, true, Gravity.CENTER);
				}else{
					SendViewEventMessage(R.id.key_game_mode,data);
				}
			}else{
				SendViewEventMessage(R.id.key_game_mode,data);
			}
		}
	}
	
	/**
	 * Sends a view event with no payload.
	 */
	private void SendViewEventMessage(int viewId) {
		SendViewEventMessage(viewId,null);
	}
	/**
	 * Wraps the view id in a ViewMessage EventMessage with an optional payload, and posts it only
	 * when the context is a live-room activity, so other hosts drop it.
	 */
	private void SendViewEventMessage(int viewId,Object object) {
		EventMessage msg = new EventMessage(EventMessage.EventMessageType.ViewMessage, viewId);
		msg.mObject = object;
		if(mContext instanceof ILiveRoomActivity) {
			EventBus.getDefault().post(msg);
		}
	}

	/**
	 * 家族群编辑，并进行发送！
	 */
	private void showClubGroupMsgEditor() {
		// Opens a 100-character editor whose right button sends the text through ClubEditOnClick,
		// then asks how many notices remain. The alert shows that allowance, and its callback
		// dismisses the editor when the allowance is 0.
		SimpleEditTextDialog dialog = SimpleEditTextDialog.newInstance(new SimpleEditTextDialog.Params()
				.title("")
				.initText("")
				.maxNum(100)
				.initRightText("")
				.initRightListener(new ClubEditOnClick(mContext, mRoom.rid)));
		dialog.show(mContext.getSupportFragmentManager(), SimpleEditTextDialog.TAG);

		API.get(mContext, FamilyApi.class)
				.getFamilyNoticeRemain()
				.success((result)-> {
					String msg = String.format(getString(R.string.farmily_group_msg_tip), result.allowance);
					MMAlert.showMyAlertDialog(mContext, getString(R.string.alert),msg, R.string.ok, 0, (callback)-> {
						if (result.allowance == 0) dialog.dismiss();
					});
				})
				.toastError();
	}

	/**
	 * Sends a family notice for the room id given at construction when the editor is saved.
	 */
	private static class ClubEditOnClick implements SimpleEditTextDialog.OnEditSavedListener {
		private transient Activity mContext;
		private String rid;

		public ClubEditOnClick(Activity context, String rid) {
			mContext = context;
			this.rid = rid;
		}

		/**
		 * OnEditSavedListener回调方法，进行网络请求发送！
		 */
		@Override
		public boolean onEditSaved(int id, String content) {
			// Empty text is refused with a toast and false is returned. Otherwise the request is
			// started and true is returned at once, before any response arrives.
			if(TextUtils.isEmpty(content)) {
				Toaster.showLongToast("");
				return false;
			}
			API.get(mContext, FamilyApi.class)
					.sendFamilyNotice(rid, content)
					.success((result)-> {
						Toaster.showLongToast("");
					})
					.toastError();
			return true;
		}
	}

	/**
	 * Forwards dialog cancellation to the registered listener, if any.
	 */
	@Override
	public void onCancel() {
		if(mEvent != null)
			mEvent.onDismiss();
	}
	
	/**
	 * Listener told when the menu dialog is cancelled; null means no one is notified.
	 */
	private OnPopupWindowEvent mEvent = null;
	
	public OnPopupWindowEvent getEvent() {
		return mEvent;
	}

	public void setEvent(OnPopupWindowEvent mEvent) {
		this.mEvent = mEvent;
	}

	/**
	 * Caller-supplied switches for the record, video, PK, guess and box items; all start false.
	 */
	public static class PopupParams {
		private boolean isRecord = false;
		private boolean isVideoRecord = false;
		private boolean isPK = false;
		private boolean isGuess = false;
		private boolean isBox = false;
		public boolean isRecord() {
			return isRecord;
		}
		public void setRecord(boolean isRecord) {
			this.isRecord = isRecord;
		}
		public boolean isVideoRecord() {
			return isVideoRecord;
		}
		public void setVideoRecord(boolean isVideoRecord) {
			this.isVideoRecord = isVideoRecord;
		}
		public boolean isPK() {
			return isPK;
		}
		public void setPK(boolean isPK) {
			this.isPK = isPK;
		}
		public boolean isGuess() {
			return isGuess;
		}
		public void setGuess(boolean isGuess) {
			this.isGuess = isGuess;
		}
		public boolean isBox() {
			return isBox;
		}
		public void setBox(boolean isBox) {
			this.isBox = isBox;
		}
	}
	
	/**
	 * Callback that onCancel invokes when the menu dialog is dismissed.
	 */
	public static interface OnPopupWindowEvent {
		public void onDismiss();
	}

	/**
	 * When true, getMoreItemList shows the game panel even without long-mic record mode, as long
	 * as the room has game_icon_b.
	 */
	public boolean force_game = false;
}
