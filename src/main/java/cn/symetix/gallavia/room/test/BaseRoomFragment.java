/*
 * Base fragment for live-room screens. On attach it records whether the screen is no taller than
 * 16:9. It reads and writes the current Room through the LiveRoomShareObject singleton, so every
 * room fragment sees the same room. It posts UI work only while the host activity is alive. It
 * also offers a copy/report dialog for long-pressed messages and turns chat send acknowledgements
 * into EventBus events.
 */
package cn.symetix.gallavia.room.test;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;
import cn.symetix.gallavia.room.event.AckMessageEvent;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ReportUtil;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class BaseRoomFragment extends BaseFragment {
	private boolean isSmallScreen = false;
	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		int w = DisplayUtils.getScreenWidthPix(context);
		int h = DisplayUtils.getScreenHeightPix(context);
		// Integer math, multiply first: a 1080x1920 screen gives 1920 >= 1920, so small; a
		// 1080x2340 screen gives 1920 < 2340, so not small.
		isSmallScreen = (w * 16 / 9) >= h;
	}

	public boolean isSmallScreen() {
		return isSmallScreen;
	}

	/** Binds the room page's views; the room fragments fill it in. */
	protected void initView() {
	}

	/**
	 * The room lives in the shared singleton, not in this fragment, so setRoom from one fragment
	 * changes getRoom for all of them.
	 */
	public Room getRoom() {
		return LiveRoomShareObject.getInstance().getRoom();
	}

	public void setRoom(Room room) {
		LiveRoomShareObject.getInstance().setRoom(room);
	}

	public final void runOnUiThread(Runnable runnable) {
		// The runnable is dropped silently when the fragment is detached or the activity is
		// finishing, so callers get no signal that it never ran.
		if (getActivity()==null||getActivity().isFinishing()) {
			return;
		}
		getActivity().runOnUiThread(runnable);
	}

	/**
	 * While still attached, shows the version-too-low message, then closes the host activity.
	 */
	public void onRoomVersionTooLow(){
		if (getActivity()!=null){
			Toaster.showLong(getActivity(), getResources().getString(R.string.room_version_low));
			getActivity().finish();
		}
	}

	protected void popLongClickDialog(final LiveMessage liveMessage, final CharSequence msg){
		// The report entry is added only for a ChatMessage with a known sender, because reporting
		// needs the sender's uid.
		final ArrayList<DialogManager.ItemInfo> infos = new ArrayList<DialogManager.ItemInfo>(){
			{
				add(new DialogManager.ItemInfo(0, getResources().getString(R.string.copy), 0));
				if (liveMessage instanceof ChatMessage && ((ChatMessage) liveMessage).mFrom!=null) {
					add(new DialogManager.ItemInfo(1, getResources().getString(R.string.report), 0));
				}
				add(null);
				add(new DialogManager.ItemInfo(2, getResources().getString(R.string.cancel), 0));
			}
		};
		DialogManager.showSelectGroupDialog(getContext(), infos, 1, new DialogManager.OnClickListener() {
			@Override
			public void onItemClick(int position, String text, DialogManager.ItemInfo a) {
				switch (position) {
					case 0:
						if (getActivity()!=null){
							// Copying needs an attached activity and a clipboard service; the tip
							// toast appears only after the clip is actually set.
							ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
							ClipData clipData = ClipData.newPlainText("room_message", msg);
							if (cmb!=null){
								cmb.setPrimaryClip(clipData);
								Toaster.showShort(getActivity(), getResources().getString(R.string.copy_tip));
							}
						}

						break;
					case 1:
						if (liveMessage instanceof ChatMessage){
							ChatMessage chatMessage = (ChatMessage) liveMessage;
							if (chatMessage.mFrom!=null){
								// The report needs the current room id, the signed-in account uid
								// and the sender uid.
								ReportUtil.goWebReport(getActivity(), getRoom().rid, null, null,
										Session.getCurrentAccount().uid, chatMessage.mFrom.mUid);
							}

						}

						break;
					case 2:

						break;
				}
			}

			@Override
			public void onCancel() {

			}
		});
	}

	public void commonProcessChatAckMessage(String message, String code) {
		boolean sendErr = false;
		// A null message is ignored before the waiting-message check.
		if (message == null) {
			return;
		}
		if (LiveRoomShareObject.getInstance().hasWaitingMessage()) {
			AckMessageEvent event = new AckMessageEvent();
			event.setMessage(message);
			// Only the code "0" counts as success; any other value, null included, gives sendErr
			// 1.
			if (!"0".equals(code)) {
				sendErr = true;
			}
			event.setSendErr(sendErr ? 1:0);
			// The event is posted only while the shared object reports a waiting message.
			EventBus.getDefault().post(event);
		}
	}

}
