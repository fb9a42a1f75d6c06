package cn.symetix.gallavia.room.test;
import android.text.TextUtils;
import android.view.View;
import cn.gallavia.blackbeauty.room.game.fans.views.RoomFloatGameViewContainer;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.RoomInputFragment;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.event.RoomChangeEvent;
import cn.symetix.gallavia.room.game.box.BoxFragment;
import cn.symetix.gallavia.room.game.guess.GuessBetFragment;
import cn.symetix.gallavia.room.game.guess.GuessController;
import cn.symetix.gallavia.room.game.guess.event.GuessEvent;
import cn.symetix.gallavia.room.game.tibao.TiBao;
import cn.symetix.gallavia.room.game.tibao.TiBaoAnimFragment;
import cn.symetix.gallavia.room.game.tibao.TiBaoEvent;
import cn.symetix.gallavia.room.gift.SendGiftBottomDialog;
import cn.symetix.gallavia.room.message.LiveGameMessage;
import cn.symetix.gallavia.room.message.LiveGameMessage.GameType;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.savemic.SaveMicData;
import cn.symetix.gallavia.room.savemic.SaveMicSelectFragment;
import cn.symetix.gallavia.room.savemic.SaveMicSettingActivity;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog.INFO;
import cn.symetix.gallavia.room.savemic.SaveMicStateDialog.STATE;
import cn.symetix.gallavia.room.savemic.event.SaveMicEvent;
import cn.symetix.gallavia.room.test.LiveObjectController.LiveObjectIndex;
import cn.symetix.gallavia.room.utils.LiveGameUtil;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.utils.sp.GiftSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.BoxView;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.requestobjs.LiveGame.Data.STATUS;
import com.garretra.kshare.requestobjs.LiveGame.DataBM;
import com.garretra.kshare.requestobjs.LiveGame.DataBM.RoundState;
import com.garretra.kshare.requestobjs.LiveGame.DataBox;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Room.RoomClass;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import javax.inject.Inject;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SimpleLiveRoomFragment extends BaseRoomFragment implements View.OnClickListener, ISimpleDialogListener {

	@Inject
	GuessController guessController;

	public LiveController mController = null;
	private View mView = null;

	private LiveObjectController mLiveObjectController = null;
	private RoomFloatGameViewContainer floatGameViewContainer = null;
	private LiveGiftView mGiftView = null;
	private SendGiftBottomDialog mSendGiftBottomDialog = null;
	private RoomInputFragment inputFragment;
	private ProgressLoadingDialog dialog;

	private BoxFragment boxFragment;
	private SaveMicSelectFragment selectFragment;

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onGuessEvent(final GuessEvent event) {
		// Event types are numeric codes. Types without a branch are ignored.
		if (event.type == 2) {
			if (guessController != null)
				guessController.updateOpenStatus();
		} else if (event.type == 3) {
			SimpleWebView.launch(getActivity(),
					new SimpleWebView.SimpleWebViewParams().title(getResources().getString(R.string.award_list)).url(event.dataGuess.resulturl).showTitle(true));
		} else if (event.type == 4) {
			GuessBetFragment guessBetFragment = GuessBetFragment.newInstance(event.dataGuess, event.option);
			KShareUtil.pushLeftNested(getChildFragmentManager(), guessBetFragment, R.id.container);

		} else if (event.type == 5) {
			if (guessController != null)
				guessController.addEscaped();
		} else if (event.type == 8) {
			// Type 8 is re-posted as type 9 only when someone is on the primary mic; otherwise the
			// user is asked to take the mic.
			LiveObject tLiveObject = findLiveObj(LiveObjectIndex.Primary);
			if (tLiveObject != null && tLiveObject.getUser() != null) {
				EventBus.getDefault().post(new GuessEvent(9));
			} else {
				Toaster.showShortToast(R.string.please_up_mic);
			}
		} else if (event.type == 10) {
			// Input is restored only if the guess controller allows it, and the message area is
			// shown first.
			if (guessController != null && guessController.canRecoverySoftInput() && inputFragment != null) {
				showOrHideMessage(true);
				inputFragment.show();
			}
		}

	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onTiBaoEvent(TiBaoEvent event) {
		if (event.type == 0) {
			TiBao tiBao = new TiBao();
			tiBao.type = 1;
			tiBao.rid = getRoom().rid;
			tiBao.mode = event.mode;
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {
					Toaster.showShortToast(R.string.start_next_round);
				}
			});
			// The toast appears when the request finishes. The listener does not inspect the
			// result.
			tiBao.doAPI();
		} else if (event.type == 1) {// 送踢
			sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "ti");
		} else if (event.type == 2) {// 送宝
			sendGiftToHostMic(LiveGameUtil.isTaxOutOfLimit(getRoom()), "bao");
		} else if (event.type == 3) {// 踢
			// Kick and treasure choices are shown only to the account currently on the host mic.
			if (isHostMic(Session.getCurrentAccount().uid))
				showPopItemClickForUser(event.user, true, event.score);
		} else if (event.type == 4) {// 宝
			if (isHostMic(Session.getCurrentAccount().uid))
				showPopItemClickForUser(event.user, false, event.score);
		} else if (event.type == 5) {
			showTiActions(event.action, event.targetUser.mUid, event.remainTime);
		} else if (event.type == 6) {
			findViewById(R.id.tiBaoLayout).setVisibility(View.VISIBLE);
			TiBaoAnimFragment tiBaoAnimFragment = TiBaoAnimFragment.newInstance(1, event.targetUser);
			KShareUtil.pushNested(getChildFragmentManager(), tiBaoAnimFragment, R.id.tiBaoLayout);
		} else if (event.type == 7) {
			// Only the host mic clears the current round before the next-round UI is shown.
			if (isHostMic()) {
				tiBaoDispose();
				if (mController != null) {
					mController.showHostMicNextRoundUI();
				}
			}
		} else if (event.type == 8) {
			TiBao tiBao = new TiBao();
			tiBao.type = 0;
			tiBao.rid = getRoom().rid;
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {

				}
			});
			tiBao.doAPI();
		} else if (event.type == 10) {
			// Types 10 and 11 act only in Normal rooms. Local state is cleared before the request,
			// which is type 0 for 10 and type 2 for 11.
			if (getRoom().getRoomClass() == RoomClass.Normal) {
				tiBaoDispose();
				TiBao tiBao = new TiBao();
				tiBao.type = 0;
				tiBao.rid = getRoom().rid;
				tiBao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {

					}
				});
				tiBao.doAPI();
			} else {
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 11) {
			if (getRoom().getRoomClass() == RoomClass.Normal) {
				tiBaoDispose();
				TiBao tiBao = new TiBao();
				tiBao.type = 2;
				tiBao.rid = getRoom().rid;
				tiBao.setListener(new SimpleRequestListener() {
					@Override
					public void onRequestFinished(RequestObj rObj) {

					}
				});
				tiBao.doAPI();
			} else {
				Toaster.showShortToast(R.string.not_support_ti_bao);
			}
		} else if (event.type == 12) {
			findViewById(R.id.tiBaoLayout).setVisibility(View.GONE);
		} else if (event.type == 13) {
			// Tax values are applied only when the event concerns the current account. An open
			// gift dialog is then refreshed: for a host-mic recipient the limit is re-evaluated,
			// otherwise it falls back to NORMAL. getToUser() is assumed non-null while the dialog
			// is showing.
			if (event.userTax != null && Session.getCurrentAccount().uid.equals(event.userTax.uid)) {
				LiveGameUtil.updateTax(getRoom(), event.userTax.tax);
				LiveGameUtil.updateTaxLimit(getRoom(), event.taxLimit);
			}
			if (mSendGiftBottomDialog != null && mSendGiftBottomDialog.isShowing()) {
				User toUser = mSendGiftBottomDialog.getToUser();
				boolean isHostMic = RoomUtils.isHostMic(getRoom(), toUser.mUid);
				if (isHostMic) {
					mSendGiftBottomDialog.setTaxOutOfLimit(LiveGameUtil.isTaxOutOfLimit(getRoom()));
				} else {
					mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
				}
			}
		}
	}

	/**
	 * Requires a user on the mic, who becomes the target, while the given user is the winner. The
	 * score is sent as its decimal string, for example 120 becomes "120".
	 */
	private void tiBaoFinish(User user, boolean isTi, int score) {
		if (LiveRoomShareObject.getInstance().mMicUser != null) {
			TiBao tiBao = new TiBao();
			tiBao.rid = getRoom().rid;
			tiBao.type = 3;
			tiBao.winner = user.mUid;
			tiBao.target = LiveRoomShareObject.getInstance().mMicUser.mUid;
			if (isTi) {
				tiBao.factor = "ti";
			} else {
				tiBao.factor = "bao";
			}
			tiBao.winnerscore = String.valueOf(score);
			tiBao.setListener(new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj rObj) {

				}
			});
			tiBao.doAPI();
		} else {
			Toaster.showShortToast(R.string.room_no_user_onmic);
		}
	}

	public void closeInputFragment() {
		if (null != inputFragment) {
			inputFragment.closeInput();
		}
	}

	private boolean inputInit = false;
	private String changeRoomRid;// 切换房间id

	/**
	 * Order matters here: the target rid is stored and input re-initialisation is reset first,
	 * then media, message adapters, dialogs, PK events, the gift dialog, gift animations and the
	 * controller are torn down. Only after that is a RoomChangeEvent posted, carrying a Room with
	 * nothing but rid set. mController and mGiftView are not null-checked, so they must exist
	 * before this is called.
	 */
	public void changeRoom(String rid) {
		this.changeRoomRid = rid;
		inputInit = false;

        closeMediaPlayer(-2);

		destoryMessageAdapters();
		LiveDialogUtil.dismissUserDialog();

		mController.removePkEvent();

		if (mSendGiftBottomDialog != null)
			mSendGiftBottomDialog.destroy();

		mGiftView.cleanGifts();
		mGiftView.cleanAimaGifts();

		mController.clean();
		Room room = new Room();
		room.rid = this.changeRoomRid;
		EventBus.getDefault().post(new RoomChangeEvent(room));

	}

	@Override
	public View getView() {
		return mView;
	}

	private DataBox dataBox;

	/**
	 * The new box is stored before any open panel is popped. A null box removes the floating box
	 * view and clears the box id and entry gift from the gift dialog. A non-null box gets the
	 * current rid, has its entry gift saved, and is shown.
	 */
	private void setLiveGameBoxEvent(DataBox box) {
		dataBox = box;
		if (boxFragment != null)
			KShareUtil.pop(boxFragment, getChildFragmentManager());
		if (box == null) {
			floatGameViewContainer.delete(LiveGameMessage.GameType.BOX);
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.setBoxGameId(null);
				mSendGiftBottomDialog.setBoxGameGiftId(null, null);
			}
		} else {
			dataBox.rid = getRoom().rid;
			ISp.BaseSp.getSp(getActivity(), GiftSp.class).saveBoxEntryGift(dataBox.gameid, dataBox.entrygift, dataBox.anchor);

			floatGameViewContainer.show();
			floatGameViewContainer.add(LiveGameMessage.GameType.BOX);// 添加百宝箱游戏View
			// 更新游戏View进度
			BoxView boxView = floatGameViewContainer.getBoxView();
			if (boxView != null) {
				boxView.updateProgress(this.dataBox);

				boxView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);// 得到上主麦的成员对象
						// The anchor is checked against the box captured when this listener was
						// set. An occupied primary mic whose user is null passes the check. Only a
						// missing mic object or a different user is rejected.
						if (liveObject == null || (liveObject.getUser() != null && !liveObject.getUser().mUid.equals(box.anchor))) {
							Toaster.showShortToast(getString(R.string.box_game_author_downmic));
							return;
						}
						// 点击百宝箱，则弹出游戏面板
						if (SimpleLiveRoomFragment.this.dataBox != null) {
							// The panel opens with the field's value at click time, which later
							// box updates may have replaced.
							boxFragment = BoxFragment.getInstance(SimpleLiveRoomFragment.this.dataBox);
							ULog.out("setLiveGameBoxEvent.this.dataBox=" + SimpleLiveRoomFragment.this.dataBox);
							KShareUtil.pushBottomNested(getChildFragmentManager(), boxFragment, R.id.container);
						}
					}
				});
			}
			// 更新礼物对话框中百宝箱游戏的信息
			if (mSendGiftBottomDialog != null) {
				mSendGiftBottomDialog.setBoxGameId(dataBox.gameid);
				mSendGiftBottomDialog.setBoxGameGiftId(dataBox.entrygift, dataBox.entrygiftcicon);
			}
		}
	}

	private void showGuessGameIfNeed() {
		if (guessController != null) {
			LiveObject object = findLiveObj(LiveObjectIndex.Primary);
			guessController.showGuessGameIfNeed(object);
		}
	}

	private void notifyGuessGame() {
		if (guessController != null) {
			LiveObject object = findLiveObj(LiveObjectIndex.Primary);
			// Skipped when the room is null or its rid is empty.
			if (getRoom() != null && !TextUtils.isEmpty(getRoom().rid))
				guessController.notifyGuessGame(object, getRoom().rid);
		}
	}

	/**
	 * 通过直播游戏列表来判断是否要显示百宝箱游戏
	 */
	private void showBoxGameIfNeed() {
		if (canShowOriginalBox()) {
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BOX);
			if (liveGame != null) {
				setLiveGameBoxEvent(liveGame.dataBox);
			}
		}
	}

	/**
	 * Does nothing when no box is shown. The local box state is first written back into the room's
	 * game list, so later checks see its latest status. A null user closes the box
	 * unconditionally; otherwise it closes only if that user is the box anchor.
	 */
	private void closeBoxGame(User user) {
		if (dataBox != null) {
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BOX);
			if (liveGame != null)
				liveGame.dataBox = dataBox;
			if (user == null) {
				setLiveGameBoxEvent(null);
			} else if (user.mUid.equals(dataBox.anchor)) {
				setLiveGameBoxEvent(null);
			}
		}
	}

	/**
	 * 百宝箱游戏未关闭且主麦用户是百宝箱主播时才能显示
	 */
	private boolean canShowOriginalBox() {
		boolean isGameClosed = false;
		LiveGame liveGame = LiveGameUtil.find(this.getRoom().liveGames, GameType.BOX);
		if (liveGame == null || liveGame.dataBox == null) {
			ULog.out("canShowBox.false");
			return false;
		}
		isGameClosed = liveGame.dataBox.status == STATUS.CLOSE;
		ULog.out("canShowBox.isGameClosed=" + isGameClosed);
		if (!isGameClosed) {
			LiveObject liveObject = findLiveObj(LiveObjectIndex.Primary);// 得到上主麦的成员对象
			ULog.out("canShowBox.liveObj=" + liveObject);
			if (liveObject != null && liveObject.getUser() != null) {
				// Besides the game being open and the primary mic user being the anchor, the room
				// class must also report isShow(). An occupied mic with no user yields false.
				if (getRoom().getRoomClass().isShow() && liveObject.getUser().mUid.equals(liveGame.dataBox.anchor)) {
					ULog.out("canShowBox.liveObj.user=" + liveObject.getUser());
					ULog.out("canShowBox.true");
					return true;
				}
			}
		}

		ULog.out("canShowBox.false");
		return false;
	}

	/**
	 * 是否显示BM
	 */
	private void showBMIfNeed(boolean isOnSocket) {
		if (canShowBM()) {
			// canShowBM() has just found this game, so liveGame is non-null here.
			LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
			DataBM dataBm = liveGame.dataBm;
			if (dataBm != null) {
				setSaveMicEvent(dataBm);
				// A START state dialog is shown only when this call comes from a socket message,
				// not on a plain refresh.
				if (isOnSocket) {
					STATE state = STATE.START;
					INFO info = new SaveMicStateDialog.INFO(state);
					info.micUser = mLiveObjectController.getUser(LiveObjectIndex.Primary);
					info.duration = dataBm.duration_text;
					final SaveMicStateDialog dialog = new SaveMicStateDialog(getContext(), info);
					dialog.show();
				}
			}
		}
	}

	private void removeBM() {
		// The gift dialog is reset to NORMAL sending before it is dismissed, so reopening it does
		// not keep the save-mic mode.
		mController.removeSaveMicEvent();
		if (selectFragment != null)
			KShareUtil.pop(selectFragment, getChildFragmentManager());
		if (mSendGiftBottomDialog != null) {
			mSendGiftBottomDialog.setSendGiftType(SendGiftBottomDialog.SendGiftType.NORMAL);
			if (mSendGiftBottomDialog.isShowing())
				mSendGiftBottomDialog.dismiss();
		}
	}

	/**
	 * Returns true only when the game status is INIT or RUNNING and the round state is BEGIN or
	 * RUNNING. A null room, a missing game or missing data all give false.
	 */
	private boolean canShowBM() {
		if (getRoom() == null)
			return false;
		LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
		if (liveGame != null && liveGame.dataBm != null) {
			boolean isGameRunning = false;
			boolean isRoundRunning = false;
			isGameRunning = liveGame.dataBm.status == STATUS.INIT || liveGame.dataBm.status == STATUS.RUNNING;
			isRoundRunning = liveGame.dataBm.round_state == RoundState.BEGIN || liveGame.dataBm.round_state == RoundState.RUNNING;
			ULog.out("canShowBM.isGameRunning=" + isGameRunning + ",isRoundRunning=" + isRoundRunning);
			if (isGameRunning && isRoundRunning) {
				return true;
			}
		}
		ULog.out("canShowBM.false");
		return false;
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onSaveMicEvent(final SaveMicEvent event) {
		switch (event.type) {
			case 0: {// 存麦设置
				LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
				if (liveGame != null && liveGame.dataBm != null) {
					SaveMicSettingActivity.launch(this.getActivity(), getRoom().rid, liveGame.dataBm);
				}
			}
				break;
			case 1: {
				final SaveMicData saveMicData = new SaveMicData();
				saveMicData.rid = getRoom().rid;

				MyDialogFragment myDialogFragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getFragmentManager())
						.setTitle(KShareApplication.getInstance().getString(R.string.tip))
						.setMessage(KShareApplication.getInstance().getString(R.string.close_game))
						.setNegativeButtonText(R.string.cancel)
						.setPositiveButtonText(R.string.ok).show();
				// The listener is attached after show(). Cancel does nothing.
				myDialogFragment.setISimpleDialogListener(new ISimpleDialogListener() {

					@Override
					public void onPositiveButtonClicked(int requestCode) {
						saveMicData.stop();
					}

					@Override
					public void onNegativeButtonClicked(int requestCode) {

					}
				});
			}
				break;
			case 2: {
				LiveGame liveGame = LiveGameUtil.find(getRoom().liveGames, GameType.BM);
				if (liveGame != null && liveGame.dataBm != null) {
					liveGame.dataBm.duration_text = event.duration_text;
				}
			}
				break;
			default:
				break;
		}
	}
}
