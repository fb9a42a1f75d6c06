/*
 * Answers questions about a room's mic queue, a list of RoomUserStatus entries, by finding a
 * user's index by uid or identity and reading fields of the matching entry. Absent users give -1,
 * null or false. It also works out the current user's card-game role from the session account,
 * estimates a volume from raw PCM bytes, and turns a failed socket reply into toasts. Finally, it
 * closes a fragment's child back stack and posts a close event on the EventBus. Every method is
 * static and keeps no state, so each call depends only on its arguments and the session it reads.
 */
package cn.symetix.gallavia.room.agora;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.bean.RoomUserStatus;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.agora.utils.IntegerUtils;
import cn.symetix.gallavia.room.message.BaseMessage;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.MessageKey;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SocketMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.message.game.CardGameMessage;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.Toaster;

import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 这里主要封装相关操作------拿到麦序进行什么操作 
 * 拿到K歌消息类型进行什么样的操作
 * 注意这里所有的对象都是某个房间特有的
 */
public class LiveRoomBusinessHandler {

	/**
	 * 根据uid查找用户的位置,uid是int类型,未merge的
	 * 
	 * @return 无此用户返回-1
	 */
	static int findPositionByUid(List<RoomUserStatus> users, String uid) {
		// The string is converted by IntegerUtils.parseUnsignedInt before the int search, so
		// string and int callers compare against the same uid field.
		return findPositionByUid(users, IntegerUtils.parseUnsignedInt(uid));
	}

	static int findPositionByUid(List<RoomUserStatus> users, int uid) {
		// A uid of -1 is treated as no user and answered without scanning.
		if (uid == -1)
			return -1;

		if (users != null) {
			// Linear scan returning the first match, so if a uid appears twice only the lower
			// index is ever found; a null list counts as empty.
			for (int i = 0; i < users.size(); i++) {
				if (uid == users.get(i).uid) {
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * 根据身份查找用户位置
	 * 
	 * @return 未找到返回-1
	 */
	static int findPositionByIdentity(List<RoomUserStatus> users, RoomUserStatus.IDENTITY identity) {
		if (users == null)
			return -1;
		for (int i = 0; i < users.size(); i++) {
			// Identity is compared with ==, so this finds the first entry holding exactly that
			// identity value.
			if (users.get(i).identity == identity) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The checks run in order. An anonymous account is Guest even if it is the master or on the
	 * mic; next a master uid match wins over mic presence; only then is mic presence tested.
	 */
	static CardGameMessage.Role getRole(List<RoomUserStatus> users, User master) {
		if (Session.getCurrentAccount().isAnonymous())
			return CardGameMessage.Role.Guest;

		// master may be null; the master check is then skipped and the role depends only on being
		// on the mic.
		if (master != null && Session.getCurrentAccount().uid.equals(master.mUid)) {
			return CardGameMessage.Role.Master;
		}

		if (isOnMic(users, Session.getCurrentAccount().uid)) {
			return CardGameMessage.Role.Player;
		} else {
			return CardGameMessage.Role.Guest;
		}
	}

	/**
	 * 是否在麦序里
	 */
	public static boolean isOnMic(List<RoomUserStatus> users, int uid) {
		int pos = findPositionByUid(users, uid);
		// Any index of 0 or above means on the mic; -1 covers both a missing user and a null list.
		return (pos >= 0) ? true : false;
	}

	/**
	 * 是否在麦序里
	 */
	public static boolean isOnMic(List<RoomUserStatus> users, String uid) {
		// Any exception thrown while converting or searching becomes false, so this overload
		// returns a boolean in every case.
		try {
			int pos = findPositionByUid(users, IntegerUtils.parseUnsignedInt(uid));
			return (pos >= 0) ? true : false;
		} catch (Exception e) {
			return false;
		}
	}

	static boolean isVideoMic(MicMessage mic) {
		return isVideoMic(mic.mMedia);
	}

	static boolean isVideoMic(String media) {
		return "video".equals(media);
	}

	static boolean isOnVideoMic(List<RoomUserStatus> users, int uid) {
		int pos = findPositionByUid(users, uid);
		if (pos >= 0) {
			// pos >= 0 implies users was non-null and has that index, so this get is in range.
			return users.get(pos).isVideoMic();
		} else {
			return false;
		}
	}

	public static boolean isSinging(List<RoomUserStatus> users, User user) {
		return isSinging(users, user.mUid);
	}

	public static boolean isSinging(List<RoomUserStatus> users, String uin) {
		int pos = findPositionByUid(users, uin);
		if (pos >= 0) {
			// Reached only for a found entry; a user not in the list yields false.
			return (users.get(pos).isSinging);
		}
		return false;
	}

	/**
	 * 根据uid判断这个人是否在唱
	 */
	public static boolean isSinging(List<RoomUserStatus> users, int uid) {
		int pos = findPositionByUid(users, uid);
		if (pos >= 0) {
			return (users.get(pos).isSinging);
		}
		return false;
	}

	/**
	 * 获取用户的禁言状态
	 * 
	 * @return 无此用户返回-1
	 */
	static int getUserSilent(List<RoomUserStatus> users, String uid) {
		int pos = findPositionByUid(users, uid);
		// -1 means no such user; a found user's silent value is returned as stored.
		if (pos >= 0)
			return users.get(pos).getUser().silent;
		else
			return -1;
	}

	/**
	 * 判断当前麦上用户中是否有人正在唱歌
	 */
	static boolean isExistSinging(List<RoomUserStatus> users) {
		if (users != null) {
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).isSinging) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 获取用户的麦序媒体类型
	 */
	static String getMedia(List<RoomUserStatus> users, String uid) {
		int pos = findPositionByUid(users, uid);
		if (pos >= 0)
			return users.get(pos).getUser().mMedia;
		else
			return null;
	}

	/**
	 * 通过uid获取用户的麦序信息
	 */
	static String getMicId(List<RoomUserStatus> users, String uid) {
		int pos = findPositionByUid(users, uid);
		if (pos >= 0)
			return users.get(pos).getUser().mMicId;
		else
			return null;
	}

	/**
	 * 读取间隔的 16 位小端采样估算音量,audioFormat 未使用
	 */
	static int getVolumeFromAudioData(byte[] audioData, int audioFormat) {
		// Samples are read as byte pairs, low byte first, at a step of 258 bytes. For bytes 0x34
		// 0x12 the sample is 0x1234 = 4660. Values of 0x8000 and above are folded to 0xffff minus
		// the value, so 0xFFFE becomes 1.
		int sampNum = audioData.length;
		double sum = 0;
		int temp;

		int step = 258;
		for (int i = 0; i < sampNum; i += step) {
			temp = (audioData[i] & 0xFF) + ((audioData[i + 1] & 0xFF) << 8);
			if (temp >= 0x8000)
				temp = 0xffff - temp;
			sum += Math.abs(temp);
		}

		// The sum is capped at 32767 before dividing by 128, so the result ranges from 0 to 255; a
		// sum of 4660 gives 36.
		if (sum > Short.MAX_VALUE) {
			sum = Short.MAX_VALUE;
		}
		int normalsum = (int) (sum / 128.0);

		return normalsum;
	}

	/**
	 * Returns without any toast when the reply carries no parse result. The error-object branch
	 * and the final chat check are independent, so one reply can show two toasts.
	 */
	public static void processErrorSocketMessage(Activity context, SocketMessage socketMessage) {
		if (socketMessage.mResult == null)
			return;

		if (socketMessage.mResult.mParseResult == null) {
			return;
		}
		BaseMessage message = socketMessage.mResult.mParseResult;
		if (socketMessage.mError != null) {
			// Code 529 shows the server's errstr if present, else the default not-repeat string.
			if ("529".equals(message.error)) {
				if (!TextUtils.isEmpty(message.errstr)) {
					Toaster.showShortToast(message.errstr);
				} else {
					Toaster.showShortToast(context.getResources().getString(R.string.not_request_repeat));
				}
			} else {
				// A cancel-song mic message failing with 517 shows nothing and also skips the chat
				// check below.
				boolean noShowFirst = message instanceof MicMessage && ((MicMessage) message).mKey == MessageKey.Message_X_Cancel_Song && "517".equals(message.error);
				if (noShowFirst) {
					return;
				}
				// Error 509 is never shown. Error 519 shows the up-mic prompt centered and returns
				// before the chat check.
				if (showMessage(socketMessage.mError.getError())) {
					if (519 == socketMessage.mError.getError()) {
						Toaster.showLongAtCenter(context, context.getResources().getString(R.string.up_mic_first));
						return;
					}
					if (!TextUtils.isEmpty(message.errstr))
						Toaster.showShortToast(message.errstr);
					else
						Toaster.showLongAtCenter(context, socketMessage.mError.getErrorString());
				}
			}
		}
		// message.error is compared as text, so any value other than "0", including null, counts
		// as a failure here.
		if (!"0".equals(message.error) && context != null) {
			if (message instanceof ChatMessage) {
				Toaster.showLongAtCenter(context, context.getResources().getString(R.string.message_fail_user_offline));
			}
		}
	}

	private static boolean showMessage(int error) {
		return error != 509;
	}

	/**
	 * Does nothing while the activity is gone or finishing. Otherwise it pops back to the first
	 * child entry inclusive, emptying the whole child back stack, then posts the close event even
	 * when the stack was already empty.
	 */
	public static void closeFragment(Fragment fragment) {
		if(fragment.getActivity() ==null || fragment.getActivity().isFinishing()){
			return;
		}
		FragmentManager fragmentManager = fragment.getChildFragmentManager();
		if (fragmentManager.getBackStackEntryCount() > 0) {
			// Called just before the pop to reset the support FragmentManager's saved-state flag,
			// so the pop is not refused as coming after state was saved. If the lookup or call
			// fails, the exception is printed and the pop still runs.
			noteStateNotSaved(fragmentManager);
			fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		EventBus.getDefault().post(new UIEvent(UIEvent.TYPE_CLOSE_USER_IFNO_DIALOG));
	}

	/**
	 * 通过反射调用 FragmentManager 的 noteStateNotSaved
	 */
	private static void noteStateNotSaved(FragmentManager manager) {
		try {
			// getMethod finds only public methods of the manager's runtime class, including
			// inherited ones.
			Method noteStateNotSaved = manager.getClass().getMethod("noteStateNotSaved");
			noteStateNotSaved.setAccessible(true);
			noteStateNotSaved.invoke(manager);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
