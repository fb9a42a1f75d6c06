/*
 * Shows an input panel for typing a chat message in a live room, optionally aimed at one user
 * publicly or secretly. The constructor supplies the router, target user, room and secret flag,
 * and onCreateView inflates the layout and routes its clicks to onClick. onResume focuses the
 * field, opens the keyboard and asks a SimpleLiveRoomActivity host to show its message area, and
 * onPause asks it to hide it. Sending builds a ChatMessage and passes it to the router, while
 * tapping the outer layout closes the panel.
 */
package cn.symetix.gallavia.room;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.InputFilter;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.ChatMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.SimpleLiveRoomActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

/**
 * The lint suppression covers the non-default constructors; the no-argument one leaves router,
 * user and room null, and sendMessage then does nothing.
 */
@SuppressLint("ValidFragment")
public class RoomSendMessageFragment extends BaseFragment implements View.OnClickListener {
	
	private final static String TAG="RoomSendMessageFragment";
	
	private SocketRouter mRouter = null;
	private User mUser = null;
	private Room mRoom = null;
	/**
	 * Chooses between a secret and a public chat message and picks the matching hint.
	 */
	private boolean mSecret = false;
	
	public RoomSendMessageFragment() {}
	public RoomSendMessageFragment(SocketRouter router, User user, Room room) {
		mRouter = router;
		mUser = user;
		mRoom = room;
	}
	
	public RoomSendMessageFragment(SocketRouter router, User user, Room room, boolean secret) {
		mRouter = router;
		mUser = user;
		mRoom = room;
		mSecret = secret;
	}
	
	@Override
	public void setArguments(Bundle args) {
		super.setArguments(args);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ULog.d(TAG, "onCreateView");
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frag_roomsendmessage_view, null);
		initView(view);
		initData();
		return view;
	}
	
	/**
	 * Makes the field focusable, focuses it, then asks KShareUtil to show the soft keyboard; run
	 * on every resume.
	 */
	private void showInput() {
		inputMessage.setFocusable(true);
		inputMessage.requestFocus();
		inputMessage.setFocusableInTouchMode(true);
		KShareUtil.showSoftInput(getActivity());
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		ULog.d(TAG, "onViewCreated");
		super.onViewCreated(view, savedInstanceState);
	}
	
	private View inputMessageLayout;
	private EditText inputMessage;
	private static String LAST_MESSAGE = "";
	private void initSendMessageLayout(ViewGroup view) {
		inputMessageLayout = view.findViewById(R.id.room_inputmessage_layout);
		inputMessage=(EditText) view.findViewById(R.id.room_message_input);
		// Caps the typed message at 300 characters.
		InputFilter[] filter = {new InputFilter.LengthFilter(300)};
		inputMessage.setFilters(filter);
		mIconOrInput = (ImageView)view.findViewById(R.id.room_message_gif);
		// The gif icon, the send button and the outer layout all route to this fragment's onClick.
		view.findViewById(R.id.room_message_gif).setOnClickListener(this);
		view.findViewById(R.id.room_message_send_btn).setOnClickListener(this);
		view.findViewById(R.id.room_sendmessage_layout).setOnClickListener(this);
		inputMessageLayout.setVisibility(View.VISIBLE);
		emotion_grid_layout = view.findViewById(R.id.emotion_grid_layout);
		emotion_grid_layout.setVisibility(View.GONE);
		
		// With a target user the hint names them in a secret or public form; without one the hint
		// is empty.
		if (mUser != null) {
			if (mSecret)
				inputMessage.setHint("（悄悄地）@" + mUser.getFullName());
			else
				inputMessage.setHint("@ " + mUser.getFullName() + ": ");
		} else 
			inputMessage.setHint("");
	}
	
	private ImageView mIconOrInput = null;
	private View emotion_grid_layout;
	
	private void initView(ViewGroup view) {
		initSendMessageLayout(view);
	}
	
	/**
	 * Clicks on the text field also reach onClick, which passes VISIBLE to the emoji toggle.
	 */
	private void initData() {
		inputMessage.setOnClickListener(this);
	}
	
	@Override
	public void onResume() {
		ULog.d(TAG, "onResume");
		super.onResume();
		showInput();
		FragmentActivity activity = getActivity();
		// Only a SimpleLiveRoomActivity host is told to show its message area; other hosts are
		// left alone.
		if (activity != null && activity instanceof SimpleLiveRoomActivity) {
			((SimpleLiveRoomActivity)activity).showOrHideMessage(true);
		}
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		FragmentActivity activity = getActivity();
		if (activity != null && activity instanceof SimpleLiveRoomActivity) {
			((SimpleLiveRoomActivity)activity).showOrHideMessage(false);
		}
	}
	
	@Override
	public boolean onBackPressed() {
		// Returning true consumes the back press after popping this fragment.
		KShareUtil.pop(this);
		return true;
	}
	
	private void sendMessage() {
		// Nothing happens, not even a toast, when the router is missing or inactive. Blank or
		// whitespace-only text shows the empty_sms toast, and other text is trimmed before
		// sending, e.g. "  hi " becomes "hi".
		if (inputMessage != null && mRouter != null && mRouter.isActive()) {
			if(!TextUtils.isEmpty(inputMessage.getText().toString()) && !TextUtils.isEmpty(inputMessage.getText().toString().trim())){
				String msg = inputMessage.getText().toString().trim();
				ULog.d("SocketRouter", "sendMessage: " + inputMessage.getText().toString());
				ChatMessage message ;
				if (mSecret)
					message = new ChatMessage(ChatMessage.ChatType.Chat_Secret, mRoom);
				else 
					message = new ChatMessage(ChatMessage.ChatType.Chat_Public, mRoom);
				// A target user's id is attached as the recipient; without one the message carries
				// no recipient id.
				if(mUser != null) {
					message.mToUid = mUser.mUid;
				}
				message.mMessage = msg;
				mRouter.sendMessage(message.getSocketMessage(), false);
				// The field is cleared only after the message is handed to the router.
				inputMessage.setText("");
			} else {
				KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
			}
		}
	}
	
	/**
	 * Hides the keyboard before popping, so it does not stay open over the room.
	 */
	public void closeFragment() {
		KShareUtil.hideSoftInputFromActivity(getActivity());
		KShareUtil.pop(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.room_sendmessage_layout:
			closeFragment();
			break;
		// The gif icon passes the emoji grid's current visibility to the toggle.
		case R.id.room_message_gif:
			showAndHideEmojiDialog(emotion_grid_layout.getVisibility());
			break;
		case R.id.room_message_input:
			showAndHideEmojiDialog(View.VISIBLE);
			break;
		case R.id.room_message_send_btn:
			sendMessage();
			break;
		default:
			break;
		}
	}

	private void showAndHideEmojiDialog(int visible) {
	}
}
