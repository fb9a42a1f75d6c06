/*
 * Carries a request to sing in a live room from the chosen song to the mic request, and also holds
 * related room checks. sendGetMicBroadcast is the entry point. It either hands the song to a
 * SongStudioActivity that is still running in the background, or walks a chain of dialogs that
 * ends in a "get_mic_notify_broadcast" intent: chorus or solo, chorus part, audio or video, camera
 * permission, then video preview. The chain stores its choices in the shared RoomHCInfo singleton
 * and reads room state from LiveRoomShareObject. The "is_allow_video" preference that
 * isCanEnterDiange writes decides whether the audio/video dialog appears. Other helpers check
 * device video support, user roles and entry to song picking, and keep a recent-rooms list on
 * disk.
 */
package cn.symetix.gallavia.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.accompany.GuangChangTurn3Activity;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.record.video.UpMicVideoPreviewDialogFragment;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.agora.event.AgoraEvent;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.event.RoomControlEvent;
import cn.symetix.gallavia.room.event.UpMicVideoPreviewSelectionEvent;
import cn.symetix.gallavia.room.getmic.DownloadDialog;
import cn.symetix.gallavia.room.getmic.SongStudioActivity;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.MicMessage.MicType;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.room.test.room_hechang.HCColorLyricView;
import cn.symetix.gallavia.room.test.room_hechang.HCLyricDialog;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo;
import cn.symetix.gallavia.room.test.room_hechang.RoomHCInfo.HCPart;
import cn.symetix.gallavia.umeng.LoginRecoder;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.log.SystemDevice;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.Room.RoomClass;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.RoomList.RoomListType;
import com.garretra.kshare.requestobjs.RoomUserList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;

import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.functions.Action1;

public class RoomUtil {

	public static final boolean USER_FRAGMENT = true;

	public static final String TAG = "RoomUtil";

	/**
	 * Preference key for whether the audio/video choice is offered. isCanEnterDiange writes the
	 * same key by its literal value, and sendGetMicBroadcast2 reads it.
	 */
	public static final String IS_ALLOW_VIDEO = "is_allow_video";

	/**
	 * Cap on the saved recent-rooms list. It is not final, so a change takes effect at the next
	 * save.
	 */
	public static int ROOM_RORD_LENGTH = 50;

	/**
	 * Preference key that getMicAndRecord reads to pick the download dialog over the record
	 * dialog.
	 */
	public static final String IS_PAIMAI = "is_paimai";

	/**
	 * 根据用户在当前房间中的身份返回类型名
	 * @param userId
	 * @return
	 */
	private static String getUserType(String userId){
		boolean isOwner = RoomUtils.isAdminUser(LiveRoomShareObject.getInstance().mRoom, userId);
		boolean isVice = RoomUtils.isViceUser(LiveRoomShareObject.getInstance().mRoom, userId);
		boolean isVip = RoomUtils.isVipUser(LiveRoomShareObject.getInstance().mRoom, userId);
		boolean isSuperAdmin = RoomUtils.isSuperAdmin(LiveRoomShareObject.getInstance().mRoom, userId);
		// When several roles hold, the first match wins in the order Owner, SuperAdmin, Vice, Vip.
		// A user who is both super admin and vip therefore gets "SuperAdmin". All checks run
		// against the shared room's current state.
		return isOwner ? "Owner" : isSuperAdmin ? "SuperAdmin" : isVice ? "Vice" : isVip ? "Vip" : "User";
	}

	/**
	 * Builds the enum name "<operatorRole>_<targetRole>" from getUserType. The five roles give 25
	 * names and each one is declared in OperationType, so valueOf finds a match. For example, a
	 * vice acting on a plain user gives Vice_User. operatorUserId must be non-null, since
	 * equalsIgnoreCase is called on it.
	 */
	public static OperationType getOperationType(String operatorUserId, String userId) {
		String operatorUserType = getUserType(operatorUserId);
		String userType = getUserType(userId);
		for (OperationType type : OperationType.values()) {
			ULog.d(TAG,"type: "+type.name());
		}
		// Acting on oneself returns Owner_Owner whatever the real role is.
		if (operatorUserId.equalsIgnoreCase(userId)) {
			return OperationType.Owner_Owner;
		}
		OperationType type = OperationType.valueOf(operatorUserType + "_" + userType);
		ULog.d(TAG,"type: "+type+"; operator: "+operatorUserType+"; user: "+userType );
		return type;
	}

	/**
	 * Each constant names an operator role, then a target role. The spellings must match
	 * getUserType's strings exactly, because getOperationType looks them up with valueOf.
	 */
	public static enum OperationType {
		Owner_Owner,
		Owner_SuperAdmin,
		Owner_Vice,
		Owner_Vip,
		Owner_User,

		SuperAdmin_Owner,
		SuperAdmin_SuperAdmin,
		SuperAdmin_Vice,
		SuperAdmin_Vip,
		SuperAdmin_User,

		Vice_Owner,
		Vice_SuperAdmin,
		Vice_Vice,
		Vice_Vip,
		Vice_User,

		User_Owner,
		User_SuperAdmin,
		User_Vice,
		User_Vip,
		User_User,

		Vip_Owner,
		Vip_SuperAdmin,
		Vip_Vice,
		Vip_Vip,
		Vip_User,
		;
	};

	/**
	 * Shows the chorus-or-solo dialog and returns true when it did; the caller then stops and the
	 * click listener carries the flow on. It returns false, showing nothing, when the activity is
	 * gone, the user is the host mic, there is no room, or the room class is neither Normal nor
	 * Match.
	 */
	private static boolean selectHeChang(final Activity mContext, final Song song) {

		boolean isHost = LiveRoomShareObject.getInstance().iamHostMic();
		if (mContext != null && !mContext.isFinishing() && !isHost && LiveRoomShareObject.getInstance().mRoom != null
				&& (LiveRoomShareObject.getInstance().mRoom.getRoomClass() == RoomClass.Normal
                    || LiveRoomShareObject.getInstance().mRoom.getRoomClass() == RoomClass.Match)) {
			final Dialog dialog = new Dialog(mContext) {};

			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			}

			final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_sel_hechang, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.setCanceledOnTouchOutside(false);

			View.OnClickListener listener = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Every click clears the chorus flag first, so only a successful press of the
					// audio button leaves it set for selectLyricMode.
					RoomHCInfo.get().selected_hc = false;
					switch (v.getId()) {
					// This button continues as a solo: the dialog closes and selectLyricMode runs
					// with the flag cleared.
					case R.id.btn_video_on_mic:
						dialog.cancel();
						break;
					case R.id.btn_audio_on_mic:
						// 如果不支持TRTC录制，则不允许选合唱
						if (!VideoUtils.isTRCTRoom()) {
							Toaster.showShort(KShareApplication.getInstance(),
									KShareApplication.getInstance().getString(
											R.string.phone_config_low));
							// Returning here keeps the dialog open, so the user can still choose
							// solo or close.
							return;
						} else if (LiveRoomShareObject.getRoomRef().getRoom() == null) {
							// With no room reference left, the dialog closes and the activity
							// finishes without requesting the mic.
							dialog.cancel();
							mContext.finish();
							return;
						}
						dialog.cancel();
						RoomHCInfo.get().selected_hc = true;
						break;
					// Closing, or a click on any other view, ends the flow without calling
					// selectLyricMode.
					case R.id.btn_record_close:
						dialog.cancel();
						return;

					default:
						dialog.cancel();
						return;
					}

					selectLyricMode(mContext, song);
				}
			};

			view.findViewById(R.id.btn_video_on_mic).setOnClickListener(listener);
			view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(listener);
			view.findViewById(R.id.btn_record_close).setOnClickListener(listener);
			dialog.show();
			return true;
		}
		return false;
	}

	public static void sendGetMicBroadcast(Activity mContext, Song song) {
		// 先看是否后台有任务，有的话直接录制
		SongStudioActivity old = SongStudioActivity.get();
		// When a SongStudioActivity is still alive in trial-sing mode, the song goes to it as
		// UIEvent 11. The UI then returns to the live room, or to the main host if no room
		// activity exists, and no dialog runs.
		if (old != null && !old.isFinishing() && old.is_shichang) {
			UIEvent event = new UIEvent(11);
			event.obj = song;
			EventBus.getDefault().post(event);

			LiveRoomActivity room = LiveRoomActivity.get();
			if (room != null) {
				KShareUtil.backToFragmentActivityUI(room, 1000);
			} else {
				MainHostActivity main = MainHostActivity.get();
				if (main != null) {
					KShareUtil.backToFragmentActivityUI(main, 1000);
				}
			}


			return;
		}

		// Goes straight to sendGetMicBroadcast2 when there is no context or room, or when
		// selectHeChang shows no chorus dialog.
		if (mContext != null && LiveRoomShareObject.getInstance().mRoom != null && selectHeChang(mContext, song)) {
			return;
		} else {
			sendGetMicBroadcast2(mContext, song);
		}

	}

	/**
	 * Shows the chorus song's lyrics and lets the user pick part A or B. The choice is stored in
	 * RoomHCInfo before the mic request goes on. Clicks on other views go to HCLyricDialog's own
	 * handling.
	 */
	private static void showLyricDialog(final Activity mContext, final Song song) {
		HCLyricDialog dialog = new HCLyricDialog(mContext) {
			@Override
			public void onClick(View v) {
				// 用户选择合唱的 A / B 段
				switch (v.getId()) {
					case R.id.btn_01 :
					case R.id.btn_02 :
						cancel();
						RoomHCInfo.get().selected_part = (v.getId() == R.id.btn_01 ? HCPart.A : HCPart.B);
						sendGetMicBroadcast2(mContext, song);
						break;
					default :
						super.onClick(v);
				}
			}
		};

		HCColorLyricView lyricView = dialog.lyric_view;
		dialog.setSong(song);
		dialog.show();
	}

	/**
	 * Decides whether a chorus part must be chosen. The lookup runs only when chorus was selected
	 * and song is non-null; every other case continues straight to sendGetMicBroadcast2.
	 */
	private static void selectLyricMode(final Activity mContext, final Song song) {
		if (RoomHCInfo.get().selected_hc && song != null) {
			final boolean is_local = song.isLocal;
			// The part dialog appears only for a remote song whose refreshed hashc is nonzero. A
			// local song, hashc 0, or a failed refresh all go on with the original song.
			SimpleRequestListener listener = new SimpleRequestListener() {
				@Override
				public void onRequestFinished(RequestObj obj) {
					Song s = (Song)obj;
					// 非本地歌曲且可以合唱时，显示选段对话框

					if (is_local || s.hashc == 0) {
						sendGetMicBroadcast2(mContext, song);
					} else showLyricDialog(mContext, s);
				}
				@Override
				public void onRequestFailed(RequestObj obj) {
					sendGetMicBroadcast2(mContext, song);
				}
			};
			song.setListener(listener);
			
			// A local song skips the network and feeds itself straight to the listener, so the
			// cast to Song holds. A remote song is refreshed and the listener fires when the
			// refresh ends.
			if (is_local) {
				listener.onRequestFinished(song);
			} else {
				song.refresh();
			}
			
		} else {
			sendGetMicBroadcast2(mContext, song);
		}
	}

	/**
	 * Last step before the mic request. Multi-class rooms skip every choice: the song goes out as
	 * AgoraEvent 3 and the activity finishes. Otherwise the audio/video dialog appears only when
	 * the "is_allow_video" preference is set and isCanVideo(true) passes. If either fails, an
	 * audio request is broadcast at once.
	 */
	private static void sendGetMicBroadcast2(final Activity mContext, final Song song) {
		if (LiveRoomShareObject.getInstance().mRoom != null && LiveRoomShareObject.getInstance().mRoom.getRoomClass() == RoomClass.Multi) {
			EventBus.getDefault().post(new AgoraEvent(3, song));
			mContext.finish();
			return;
		}

		ULog.d("allowVideo", "allowVideo="+PreferencesUtils.loadPrefBooleanWriteable(mContext, "is_allow_video", false));
		boolean allowVideo = PreferencesUtils.loadPrefBooleanWriteable(mContext, IS_ALLOW_VIDEO, false);

		if (allowVideo && isCanVideo(true)) {
			KShareUtil.hideSoftInputFromActivity(mContext);
			// 显示视频和音频的选择框
			final Dialog dialog = new Dialog(mContext) {
				@Override
				public void onBackPressed() {
					super.onBackPressed();
					// once close dialog, reset the info
					RoomHCInfo.get().reset();
				}
			};
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			if (dialog.getWindow() != null) {
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
			}

			final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_record_type, null);
			dialog.setContentView(view);
			dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			dialog.setCanceledOnTouchOutside(false);

			// Finishing a GuangChangTurn3Activity on dismiss covers every way the dialog closes,
			// including after a button click.
			dialog.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					if (mContext instanceof GuangChangTurn3Activity) {
						if (!mContext.isFinishing()) {
							mContext.finish();
						}
					}
				}
			});
			if (dialog.isShowing()) {
				dialog.cancel();
			} else {
				View.OnClickListener listener = new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The dialog is cancelled before acting. Video goes through camera
						// permission and preview, while audio records the media choice and sends
						// the request at once.
						dialog.cancel();
						switch (v.getId()) {
						case R.id.btn_video_on_mic:
                            showVideoPreviewBeforeGetMic(mContext, song);
							break;
						case R.id.btn_audio_on_mic:
							RoomHCInfo.get().media = "audio";
							sendNormalGetMicBroadcast(mContext, song, "audio");
							break;
						case R.id.btn_record_close:
							// once close dialog, reset the info
							RoomHCInfo.get().reset();
							break;
						default:
							// once close dialog, reset the info
							RoomHCInfo.get().reset();
							break;
						}
					}
				};

				((TextView) view.findViewById(R.id.btn_video_on_mic)).setText("视频演唱");
				((TextView) view.findViewById(R.id.btn_audio_on_mic)).setText("音频演唱");
				view.findViewById(R.id.btn_video_on_mic).setOnClickListener(listener);
				view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(listener);
				view.findViewById(R.id.btn_record_close).setOnClickListener(listener);

				// The dialog is not shown if the activity finished in the meantime.
				if (!mContext.isFinishing()) {
					dialog.show();
				}
			}
		} else {
			// Sends the same pair of broadcasts as sendNormalGetMicBroadcast, with media fixed to
			// "audio", but this path posts no RoomControlEvent. The song is cast to Serializable
			// for the extra. Any activity other than the live room closes after sending.
			Intent intent = new Intent("get_mic_notify_broadcast");
			intent.putExtra("song", (Serializable) song);
			intent.putExtra("media", "audio");
			ULog.d("LiveRoomActivity", "intent.getAction: " + song.toString());
			mContext.sendBroadcast(intent);
			mContext.sendBroadcast(new Intent("finish_activity_broadcast"));
			if (!(mContext instanceof ILiveRoomActivity)) {
				mContext.finish();
			}
		}

	}

	/**
	 * Marks the choice as video, then skips the preview when the caller already holds the mic with
	 * a recorder; any exception during that check counts as not on the mic. Otherwise the preview
	 * appears only after the camera permission is granted, and only in a living FragmentActivity.
	 * The request is sent only on confirm; a dismiss sends nothing.
	 */
	private static void showVideoPreviewBeforeGetMic(final Activity mContext,final Song song) {
        RoomHCInfo.get().media = "video";

        // 当前正在上麦的主播不需要弹窗直接上麦
        boolean isSongUserInMic = false;
        try {
            isSongUserInMic = LiveRoomShareObject.getInstance().hasRecorder() &&
                    User.isMe(LiveRoomShareObject.getInstance().getMicUser());
        } catch (Exception e) {

        }
        if (isSongUserInMic) {
            sendNormalGetMicBroadcast(mContext,song,"V");
            return;
        }
        requestCameraPermissionThen(mContext, new Runnable() {
            @Override
            public void run() {
                if (mContext instanceof FragmentActivity) {
                    if (!mContext.isFinishing()) {
                        FragmentActivity activity = (FragmentActivity) mContext;
                        UpMicVideoPreviewDialogFragment dialogFragment = UpMicVideoPreviewDialogFragment.newInstance();
                        dialogFragment.setPreviewActionListener(new UpMicVideoPreviewDialogFragment.PreviewActionListener() {
                            @Override
                            public void onConfirm(UpMicVideoPreviewDialogFragment.PreviewSelectionState state) {
                                // The preview selection is posted before the mic request is
                                // broadcast.
                                EventBus.getDefault().post(new UpMicVideoPreviewSelectionEvent(state));
                                sendNormalGetMicBroadcast(mContext,song,"V");
                            }

                            @Override
                            public void onDismiss() {

                            }
                        });
                        dialogFragment.show(activity.getSupportFragmentManager(), "UpMicVideoPreviewDialogFragment");
                    }
                }
            }
        });
    }

    /**
     * Runs action only after the camera permission is granted. A denial shows a toast and a failed
     * request is only logged; in both cases the action does not run. Nothing happens for a null or
     * finishing activity.
     */
    private static void requestCameraPermissionThen(Activity activity,final Runnable action) {
	    if (activity != null && !activity.isFinishing()) {
            AcTedRxPermission.with(activity)
                    .setRationaleTitle(R.string.permission_title)
                    .setRationaleMessage(R.string.permission_camera_for_pic_message)
                    .setRationaleConfirmText(R.string.permission_confirm)
                    .setDeniedMessage("无访问相机权限，请在【设置】中开启")
                    .setGotoSettingButtonText("设置")
                    .setDeniedCloseButtonText("关闭")
                    .setPermissions(Manifest.permission.CAMERA)
                    .request()
                    .subscribe(new Action1<TedPermissionResult>() {
                                   @Override
                                   public void call(TedPermissionResult result) {
                                       if (result.isGranted()) {
                                           if (action != null) {
                                               action.run();
                                           }
                                       } else {
                                           ToastUtil.showShort("权限获取失败");
                                       }
                                   }
                               }, new Action1<Throwable>() {
                                   @Override
                                   public void call(Throwable throwable) {
                                       ULog.d(TAG,"request camera permission error",throwable);
                                   }
                               }
                    );

        }
    }

    /**
     * Broadcasts the mic request with the song and media ("V" or "audio"). It then asks listeners
     * to close through "finish_activity_broadcast", posts RoomControlEvent 1, and finishes the
     * caller unless the caller is the live room.
     */
    private static void sendNormalGetMicBroadcast(Activity mContext,Song song,String media) {
        Intent intent = new Intent("get_mic_notify_broadcast");
        intent.putExtra("song", (Serializable) song);
        intent.putExtra("media", media);
        ULog.d("LiveRoomActivity", "intent.getAction: " + song.toString());
        mContext.sendBroadcast(intent);
        mContext.sendBroadcast(new Intent("finish_activity_broadcast"));
        EventBus.getDefault().post(new RoomControlEvent(1));
        if (!(mContext instanceof ILiveRoomActivity)) {
            mContext.finish();
        }
    }

	/**
	 * Device check for video singing: more than one core, total memory above 350 * 1024 = 358400
	 * in SystemDevice's units, and API level 9 or higher. With compareNetwork set, the server-side
	 * video flag must also be on.
	 */
	public static boolean isCanVideo(boolean compareNetwork) {
		boolean canFlag = false;
		if (SystemDevice.getNumCores() > 1 && SystemDevice.getTotalMemory() > 350 * 1024 && Build.VERSION.SDK_INT >= 9) {
			canFlag = true;
		}
		if (compareNetwork) {
			canFlag = canFlag && SharedPreferencesUtil.getServiceVideoSupport(KShareApplication.getInstance());
		}
		return canFlag;
	}

	/**
	 * Same check as isCanVideo, except that it needs API level 14 or higher.
	 */
	public static boolean isCanLocalVideo(boolean compareNetwork) {
		boolean canFlag = false;
		if (SystemDevice.getNumCores() > 1 && SystemDevice.getTotalMemory() > 350 * 1024 && Build.VERSION.SDK_INT >= 14) {
			canFlag = true;
		}
		if (compareNetwork) {
			canFlag = canFlag && SharedPreferencesUtil.getServiceVideoSupport(KShareApplication.getInstance());
		}
		return canFlag;
	}

	/**
	 * 保存进入房间记录
	 * @param room
	 * @param mHandler
	 */
	public static void saveRoomVisitRord(final Room room, final Handler mHandler) {
		// Skips a null room, an empty rid, and the room the account is already in (rids compared
		// ignoring case). The file work runs on mHandler's thread, so mHandler must be non-null.
		if (room != null && !TextUtils.isEmpty(room.rid)
				&& (Session.getCurrentAccount().mRoom == null || !Session.getCurrentAccount().mRoom.rid.equalsIgnoreCase(room.rid))) {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					RoomList list = (RoomList) SharedPreferencesUtil.getObjectFromFile(KShareApplication.getInstance(), "room_list");
					if (list == null) {
						list = new RoomList(RoomListType.LIST);
					}
					// Breaking right after removing the first entry with the same rid stops the
					// loop from iterating a list it has just modified. The room is then reinserted
					// at the front.
					for (Room old : list.getList()) {
						if (room.rid.equalsIgnoreCase(old.rid)) {
							list.getList().remove(old);
							break;
						}
					}
					list.getList().add(0, room);
					// One removal is enough because each call adds one room. A 50-entry list grows
					// to 51 and drops its oldest entry back to 50.
					if (list.length() > ROOM_RORD_LENGTH) {
						list.getList().remove(list.length() - 1);
					}
					SharedPreferencesUtil.saveObjectToFile(KShareApplication.getInstance(), list, "room_list");
				}
			});
		}
	}

	/**
	 * 判断用户是否是管理员用户: 这里包含了 创始人
	 * @param room
	 * @param uid
	 * @return
	 */
	public static boolean isAdminUser(Room room, String uid) {
		// Creator, owner and co-owner uids are all compared ignoring case. The creator check runs
		// before the owner null check, so a creator counts even when no owner is set; with no
		// owner, the co-owner is not checked.
		if (room != null && uid != null) {
			// 创始人也视为管理员
			if (!TextUtils.isEmpty(room.creator) && room.creator.equalsIgnoreCase(uid)) {
				return true;
			}

			if (room.owner == null) {
				return false;
			}

			if (!TextUtils.isEmpty(room.owner.mUid) && room.owner.mUid.equalsIgnoreCase(uid)) {
				return true;
			}

			// 副管理员
			if (!TextUtils.isEmpty(room.cpowner.mUid) && room.cpowner.mUid.equalsIgnoreCase(uid)) {
				return true;
			}

		}
		return false;

	}

	/**
	 * Sends a ReqMic message carrying media for room. A null socket makes the call do nothing.
	 */
	public static void sendMessage(String media, Room room, SocketRouter mSocket) {
		if (mSocket == null) {
			return;
		}
		MicMessage mMic = new MicMessage(MicType.ReqMic, room);
		mMic.mMedia = media;
		mSocket.sendMessage(mMic.getSocketMessage(), false);

	}

	/**
	 * Sends the show-mic request with media ("V" or "audio"), then finishes the caller unless it
	 * is the live room.
	 */
	public static void sendShowMicBroadcast(Activity mContext, String v) {
		Intent intent = new Intent("get_show_mic_notify_broadcast");
		intent.putExtra("media", v);
		mContext.sendBroadcast(intent);
		if (!(mContext instanceof ILiveRoomActivity)) {
			mContext.finish();
		}
	}

	/**
	 * Returns true whenever isShowPaimai is set. With isShowSell, though, the actual request waits
	 * on the dialog click, and closing the dialog sends nothing. Without isShowSell, an audio
	 * request goes out at once. When not allowed, replyMessage is shown, or the default
	 * not-allowed text if replyMessage is empty.
	 */
	public static boolean iscanPaimai(final Activity mContext, boolean isShowPaimai, boolean isShowSell, String replyMessage) {
		if (isShowPaimai) {
			if (!isShowSell) {
				sendShowMicBroadcast(mContext, "audio");
			} else {
				KShareUtil.hideSoftInputFromActivity(mContext);
				// 显示视频和音频的选择框
				final Dialog dialog = new Dialog(mContext);
				dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
				final View view = LayoutInflater.from(mContext).inflate(R.layout.layout_record_type, null);
				dialog.setContentView(view);
				dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				dialog.setCanceledOnTouchOutside(false);
				dialog.setOnDismissListener(new OnDismissListener() {

					@Override
					public void onDismiss(DialogInterface dialog) {
						if (mContext instanceof GuangChangTurn3Activity) {
							if (!mContext.isFinishing()) {
								mContext.finish();
							}
						}
					}
				});

				if (dialog.isShowing()) {
					dialog.cancel();
				} else {
					View.OnClickListener listener = new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dialog.cancel();
							switch (v.getId()) {
							case R.id.btn_video_on_mic:
								RoomUtil.sendShowMicBroadcast(mContext, "V");
								break;
							case R.id.btn_audio_on_mic:
								RoomUtil.sendShowMicBroadcast(mContext, "audio");
								break;
							case R.id.btn_record_close:

								break;
							default:
								break;
							}
						}
					};

					view.findViewById(R.id.btn_video_on_mic).setOnClickListener(listener);
					view.findViewById(R.id.btn_audio_on_mic).setOnClickListener(listener);
					view.findViewById(R.id.btn_record_close).setOnClickListener(listener);

					dialog.show();

				}

			}
			return true;

		} else {
			if (TextUtils.isEmpty(replyMessage)) {
				Toaster.showLongAtCenter(mContext, mContext.getString(R.string.notallowmic));
			} else {
				Toaster.showLongAtCenter(mContext, replyMessage);
			}

			return false;
		}
	}

	/**
	 * 是否显示点击麦序直接弹出点歌列表
	 * @param mContext
	 * @param mRoom
	 * @param user
	 * @return
	 */
	public static boolean isNeedPaimaiToast(FragmentActivity mContext, Room mRoom, User user) {
		// True only for a long-mic room where the caller has no recorder. Every other case,
		// including a null room, gives false.
		boolean isNeedPaimai = (mRoom != null && mRoom.isLongMic());
		if (isNeedPaimai) {
			// 是否有录播权限
			if (LiveRoomShareObject.getInstance().hasRecorder()) {
				return false;
			} else {
				return true;
			}
		} else {
			return false;
		}
	}

	/**
	 * Returns true only when it launches SongStudioActivity. Anonymous users are logged and
	 * stopped. In a long-mic room, a user with a recorder enters at once with video off. Otherwise
	 * entry needs list.isAllowMic, so list must be non-null here. The "is_allow_video" preference
	 * is then set off for long-mic rooms, set from allowVideo == 1 for other rooms, and left
	 * unchanged when mRoom is null. A refusal shows forbidreason, or the default text when it is
	 * empty.
	 */
	public static boolean isCanEnterDiange(FragmentActivity mContext, Room mRoom, RoomUserList list, User user) {
		if (KShareUtil.processAnonymous(mContext)) {
			LoginRecoder.on_room_sing_song(mContext, false);
		} else {
			LoginRecoder.on_room_sing_song(mContext, true);
			if (mRoom != null && mRoom.isLongMic() && LiveRoomShareObject.getInstance().hasRecorder()) {
				PreferencesUtils.savePrefBooleanWriteable(mContext, "is_allow_video", false);
				SongStudioActivity.launch(mContext, mRoom, list, user);
				return true;
			}
			if (list.isAllowMic) {
				if (mRoom != null && mRoom.isLongMic()) {
					PreferencesUtils.savePrefBooleanWriteable(mContext, "is_allow_video", false);
				} else if (mRoom != null) {
					PreferencesUtils.savePrefBooleanWriteable(mContext, "is_allow_video", mRoom.allowVideo == 1 ? true : false);
				}

				SongStudioActivity.launch(mContext, mRoom, list, user);
				return true;
			} else {

				if (TextUtils.isEmpty(list.forbidreason)) {
					Toaster.showLongAtCenter(mContext, mContext.getString(R.string.notallowmic));
				} else {
					Toaster.showLongAtCenter(mContext, list.forbidreason);
				}
			}

		}
		return false;

	}


	/**
	 * Asks for external storage first. Once it is granted, the IS_PAIMAI preference opens the
	 * download dialog when true and the record dialog otherwise. A denial shows a toast.
	 */
	public static void getMicAndRecord(final Activity mContext, final Song song) {
		Session.getSharedSession().checkAndRequireExternalStorage(mContext, new CheckExternalListener() {
			@Override
			public void onPermissionGranted(boolean granted) {
				if (PreferencesUtils.loadPrefBooleanWriteable(mContext, IS_PAIMAI, false)) {
					new DownloadDialog(mContext, song).showDialog();
				} else {
					DialogUtil.showRecordDialog(song, mContext);
				}

			}

			@Override
			public void onPermissionDenied(List<String> accessFailedPermissionList) {
				Toast.makeText(mContext, "\u6ca1\u6709\u78c1\u76d8\u6743\u9650\u65e0\u6cd5\u4f7f\u7528", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * Works like getMicAndRecord, but always opens the record dialog once storage is granted.
	 */
	public static void goTodRecord(final Activity mContext, final Song song) {
		Session.getSharedSession().checkAndRequireExternalStorage(mContext, new CheckExternalListener() {
			@Override
			public void onPermissionGranted(boolean granted) {
				DialogUtil.showRecordDialog(song, mContext);
			}

			@Override
			public void onPermissionDenied(List<String> accessFailedPermissionList) {
				Toast.makeText(mContext, "\u6ca1\u6709\u78c1\u76d8\u6743\u9650\u65e0\u6cd5\u4f7f\u7528", Toast.LENGTH_SHORT).show();
			}
		});
	}

}
