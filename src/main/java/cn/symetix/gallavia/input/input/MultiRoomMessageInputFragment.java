/*
 * Builds the room chat input bar. It has a text box and a right-side button that switches between
 * the soft keyboard and a room-game phiz board. Each sent message goes to a RoomInputListener
 * together with a flag saying whether it is a game message. onCreate reads the arguments from
 * getInstance and sets the bar options. onViewCreated wires the send path, adds a RoomGameFilter,
 * reports a board height of zero after the first layout, and restores the static draft in a posted
 * runnable. setRoomGamePhizData must run before refreshRoomGamePhizData, because only it stores
 * the room-game phiz fragment that the later call and the game flag read.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.filter.RoomGameFilter;
import cn.symetix.gallavia.input.phiz.PhizFragment;
import cn.symetix.gallavia.input.phiz.game.PhizRoomGameFragment;
import cn.symetix.gallavia.widget.PublishEditText;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

/**
 * 房间消息输入框、gamePhiz多人游戏
 */
public class MultiRoomMessageInputFragment extends CommonInputFragment {
	/**
	 * Static, so every instance shares one value. It holds the trimmed text saved in onDestroyView
	 * and is put back into the edit box after the next view is created.
	 */
	public static String draft;
	public static final String EXTRA_ROOM = "room";
	public static final String EXTRA_UID = "uid";
	/**
	 * Set only by setRoomGamePhizData. While it is null, notifyRoomInputListener always reports
	 * isGamePhiz as false.
	 */
	private PhizFragment mRoomGamePhizFragment;
	private Room room;
	/**
	 * onViewCreated passes the value this field holds at that moment to the RoomGameFilter;
	 * setRoomGamePhizData replaces the field later.
	 */
	private RoomGameMsg roomMsg;
	private String uid;
	private ImageView iv_state_game;
	private RoomInputListener mRoomInputListener;

	public MultiRoomMessageInputFragment() {}

	public static MultiRoomMessageInputFragment getInstance(String uid) {
		return getInstance(uid, null);
	}

	/**
	 * room may be null, which is what the one-argument overload passes. In that case the emoji
	 * level check in the phiz filter is skipped. Room goes in through putSerializable, so it must
	 * be Serializable.
	 */
	public static MultiRoomMessageInputFragment getInstance(String uid, Room room) {
		MultiRoomMessageInputFragment multiRoomMessageInputFragment = new MultiRoomMessageInputFragment();
		Bundle bundle = new Bundle();
		bundle.putString(EXTRA_UID, uid);
		bundle.putSerializable(EXTRA_ROOM, room);
		multiRoomMessageInputFragment.setArguments(bundle);
		return multiRoomMessageInputFragment;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {
			uid = getArguments().getString(EXTRA_UID);
			room = (Room) getArguments().getSerializable(EXTRA_ROOM);
		}
		// These settings are applied in onCreate, so they are in place before onCreateView builds
		// the bar: a 300-character cap, no closing, blank entry enabled and the room phiz shown.
		setInputMaxLength(300);
		setCloseMode(InputFragment.CLOSEMODE.CAN_NOT_CLOSE);
		setBlankEnable(true);
		setShowRoomPhiz(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Routes the base class's send through notifyRoomInputListener, so the keyboard send and
		// the game board's send button follow the same path.
		super.setInputListener(input -> notifyRoomInputListener(input));

		initListener();
		addTextFilter(new RoomGameFilter(roomMsg));
		show(false);
		if (getOnCancelListener() != null) {
			getOnCancelListener().onCancel(false);
		}
		callOnce();
		// Posted to run after the current pass. setText(null) on a TextView gives empty text, so a
		// missing draft just leaves the box empty.
		getHander().post(() -> {
			setExtraViewVisible(true);
			setFirstShow(false);

			EditText editText = getEditText();
			if (editText != null) {
				editText.setText(draft);
			}
		});
	}

	/**
	 * Registers a layout listener that removes itself on its first call, so onBoardHeightChange(0)
	 * fires once per call of this method. If getView() returns null, nothing is registered.
	 */
	private void callOnce() {
		if (getView() != null) {
			getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
				@Override
				public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
					if (getView() != null) {
						getView().removeOnLayoutChangeListener(this);
					}
					if (getBoardListener() != null) {
						getBoardListener().onBoardHeightChange(0);
					}
				}
			});
		}
	}

	private void initListener() {
		// Blocks a phiz whose text starts with '[' and ends with ']' when the room's emoji_level
		// is above the account's level. For example, emoji_level 5 with account level 3 shows a
		// toast and returns false. With no room, or any other text, the phiz is allowed.
		setPhizFilter(input -> {
			if (input.startsWith("[") && input.endsWith("]")) {
				if (room != null) {
					if (room.emoji_level > Session.getCurrentAccount().mLevel) {
						Toaster.showLong(getActivity(), getResources().getString(R.string.can_not_send_dynamic_emoji, room.emoji_level));
						return false;
					}
				}
			}
			return true;
		});
		// Makes the edit box recognize PacketPhiz packets in its text.
		et_msg.setFinder(PublishEditText.PacketFinder.getInstance().addPacketClass(PublishEditText.PacketPhiz.class));
	}

	@Override
	public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
		// Only ROOM_GAME gets this board: picks are inserted at the cursor, delete simulates a key
		// press, and send uses the current box text. Every other type is handled by the base
		// class.
		if (type == PhizFragment.TYPE.ROOM_GAME) {
			return new PhizFragment().showRoomGamePhiz().setInputListener(new PhizFragment.PhizListener() {

				@Override
				public void onInput(CharSequence input) {
					if (et_msg != null) {
						et_msg.getText().insert(et_msg.getSelectionStart(), input);
					}
				}

				@Override
				public void onDeleteClick() {
					simulateDelEvent();
				}

				@Override
				public void onSendClick() {
					notifyRoomInputListener(et_msg.getText().toString());
				}
			});
		} else {
			return super.onCreatePhizFragment(type);
		}
	}

	@Override
	protected int onGetPhizBoardHeight() {
		// dp2px(0) is 0, so this bar asks for no fixed phiz board height.
		return UIUtil.getInstance().dp2px(0);
	}

	@Override
	protected View onCreateExtraLeft() {
		return null;
	}

	/**
	 * Returns whatever onGetEditText gives, including null.
	 */
	public EditText getEditText() {
		EditText editText = onGetEditText();
		if (editText != null) {
			return editText;
		}

		return null;
	}

	/**
	 * 获取编辑框文本信息
	 */
	private String getMsg() {
		EditText editText = getEditText();
		if (editText != null) {
			return editText.getText().toString().trim();
		}

		return null;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// restoreDraft and saveDraft do nothing and the draft key is null, so this static field is
		// the only way text survives from one view to the next. It stays null when no edit box
		// exists.
		draft = getMsg();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public String onGetDraftKey() {
		return null;
	}
	
	@Override
	public void restoreDraft() {

	}
	
	@Override
	public void saveDraft() {

	}

	@Override
	protected void onEditTextTouchUp() {
		// Touching the edit box hides the fast input row.
		setShowFastInput(false);
	}

	@Override
	protected View onCreateExtraRight() {
		// The right-side button is 40dp wide and fills the bar's height.
		View extra = View.inflate(getContext(), R.layout.layout_room_input_extra_right, null);
		iv_state_game = extra.findViewById(R.id.iv_state_game);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				UIUtil.getInstance().dp2px(40), LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(0, 0, 0, 0);
		extra.setLayoutParams(lp);

		// From NONE or KEYBOARD a tap pushes and shows the room-game board. From PHIZBOARD it goes
		// back to the keyboard if the game board is already up, or swaps to the game board
		// otherwise. Repeated taps therefore toggle between the keyboard and the game board.
		extra.setOnClickListener(v -> {
			// 当前状态
			switch (getBoradStatus()) {
				case NONE:
				case KEYBOARD:
					pushPhizFrag(PhizFragment.TYPE.ROOM_GAME);
					showPhizBoard();
					break;
				case PHIZBOARD:
					// 是否已经显示游戏
					if (isShowGamePhiz()) {
						showKeyBoard();
					} else {
						changePhizBoard(()->pushPhizFrag(PhizFragment.TYPE.ROOM_GAME));
					}
					break;
				default:
					break;
			}
		});
		return extra;
	}
	@Override
	public void onIvStateClick() {
		super.onIvStateClick();
	}

	/**
	 * Resolved from theme attributes on the first board change, with the given drawables as
	 * fallback. The value 0 means not yet resolved.
	 */
	private int iconGame = 0;
	private int iconKeyboard = 0;
	@Override
	protected void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus boardStatus) {
		super.onBoardStatusChanged(boardStatus);
		if (iconGame == 0) {
			iconGame = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_game, R.drawable.icon_input_game);
			iconKeyboard = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_keyboard, R.drawable.room_message_icon_input);
		}

		// The icon shows where the next tap leads: the keyboard icon while the game board is up,
		// the game icon otherwise. KEYBOARD leaves the current icon unchanged.
		switch (boardStatus) {
			case NONE:
				iv_state_game.setImageResource(iconGame);
				iv_state_game.setImageResource(iconGame);
				break;
			case KEYBOARD:
				break;
			case PHIZBOARD:
				if (isShowGamePhiz()) {
					iv_state_game.setImageResource(iconKeyboard);
				} else {
					iv_state_game.setImageResource(iconGame);
				}
				break;
			default:
				break;
		}
	}
	/**
	 * The flag is true only when the room-game board and its game fragment both exist and
	 * isGameMsg accepts the input. The box is cleared after every call, whether or not a listener
	 * is set.
	 */
	private void notifyRoomInputListener(String input) {
		boolean isGame = false;
		if (mRoomGamePhizFragment != null) {
			PhizRoomGameFragment phizGameFragment = mRoomGamePhizFragment.getPhizGameFragment();
            if (mRoomInputListener != null) {
				isGame = phizGameFragment != null && phizGameFragment.isGameMsg(input);
				mRoomInputListener.onSend(input, isGame);
			}
		} else {
			if (mRoomInputListener != null) {
				mRoomInputListener.onSend(input, isGame);
			}
		}
		et_msg.setText("");
	}

	/**
	 * Enables or disables the right-side game button.
	 */
	public void setGamePhizEnabled(boolean enabled) {
		setExtraRightEnable(enabled);
	}

	/**
	 * 设置房间频道游戏数据
	 */
	public void setRoomGamePhizData(RoomGameMsg roomMsg) {
		this.roomMsg = roomMsg;
		// getPhizGameFragment is called on the result with no null check, so a ROOM_GAME board
		// must already exist when this runs. Its game fragment, if present, receives the data.
		mRoomGamePhizFragment = getPhizFragmentByType(PhizFragment.TYPE.ROOM_GAME);
		PhizRoomGameFragment phizGameFragment = mRoomGamePhizFragment.getPhizGameFragment();
		if (phizGameFragment != null) {
			phizGameFragment.setData(roomMsg);
		}
	}

	public void setRoomInputListener(RoomInputListener inputListener) {
		mRoomInputListener = inputListener;
	}

	/**
	 * 刷新频道游戏数据
	 */
	public void refreshRoomGamePhizData() {
		// Reads the board stored by setRoomGamePhizData, so that call has to come first.
		PhizRoomGameFragment phizGameFragment = mRoomGamePhizFragment.getPhizGameFragment();
		if (phizGameFragment != null) {
			phizGameFragment.refreshData();
		}
	}

	/**
	 * isGamePhiz tells the receiver whether the text was recognized as a room-game message.
	 */
	public interface RoomInputListener {
		void onSend(String input, boolean isGamePhiz);
	}
}
