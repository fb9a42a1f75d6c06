/*
 * Arguments from either getInstance overload are read back in onCreate. onViewCreated wraps the
 * EditText in one watcher that forwards to the outside TextWatcher, reports typing and prunes
 * mentions, then applies the mute state. The voice button, the "+" button and handleAtUserLogic
 * share mentionList, allMuted and the recording flag with it. The handlers and interfaces are read
 * from their fields at each use, so their setters may run before or after the view is made.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.symetix.gallavia.input.phiz.MoreFuncFragment;
import cn.symetix.gallavia.input.phiz.PhizFragment;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.classicui.component.AudioPlayer;
import com.tencent.qcloud.tuikit.tuichat.classicui.widget.input.InputView;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Input of a private or group chat: text with emoji, and a "+" board of more functions (pictures, red bag in
 * groups). In groups, users picked after typing '@' are put in the text as "@name " and kept as mentions
 * (text → user id) while that text stays. When a group is all muted, nothing can be typed.
 */
public class MessageInputFragment extends CommonInputFragment {
    private static final String KEY_UID = "uid";
    private static final String KEY_CHAT_INFO = "chatInfo";
    private static final String KEY_GROUP = "isGroup";

    private String uid;
    private ChatInfo chatInfo;
    private boolean isGroup;
    private MoreFuncFragment.MoreFuncInterface funcInterface;
    private InputView.ChatInputHandler chatInputHandler;
    private InputView.MessageHandler messageHandler;
    private TextWatcher textWatcher;
    private final Map<String, String> mentionList = new LinkedHashMap<>();
    private boolean allMuted;

    /** Private chat with a user by uid. */
    public static MessageInputFragment getInstance(String uid) {
        Bundle b = new Bundle();
        b.putString(KEY_UID, uid);
        // The uid goes in the arguments Bundle, so a fragment recreated by the system reads it
        // back in onCreate.
        return (MessageInputFragment) Fragment.instantiate(KShareApplication.getInstance(), MessageInputFragment.class.getName(), b);
    }

    /** Chat of an IM conversation (a group when isGroup). */
    public static MessageInputFragment getInstance(ChatInfo chatInfo, boolean isGroup) {
        Bundle b = new Bundle();
        b.putSerializable(KEY_CHAT_INFO, chatInfo);
        b.putBoolean(KEY_GROUP, isGroup);
        // With a ChatInfo the uid is its id, so the draft key of onGetDraftKey is kept per
        // conversation.
        if (chatInfo != null) b.putString(KEY_UID, chatInfo.getId());
        return (MessageInputFragment) Fragment.instantiate(KShareApplication.getInstance(), MessageInputFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        if (b != null) {
            uid = b.getString(KEY_UID);
            chatInfo = (ChatInfo) b.getSerializable(KEY_CHAT_INFO);
            isGroup = b.getBoolean(KEY_GROUP);
        }
        // Only an instance made with a ChatInfo enables the right extra view.
        setExtraRightEnable(chatInfo != null);
        // the input stays with its chat: a keyboard hidden (as when '@' opens the member picker) closes only the board
        setCloseMode(CLOSEMODE.CAN_NOT_CLOSE);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EditText et = onGetEditText();
        if (et == null) return;
        // The wrapper reads textWatcher and chatInputHandler at each event, so a watcher set later
        // through setTextWatcher still receives every change.
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                if (textWatcher != null) textWatcher.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (textWatcher != null) textWatcher.onTextChanged(s, start, before, count);
                // onUserTyping gets true while any text remains and false once the text is
                // emptied.
                if (chatInputHandler != null) chatInputHandler.onUserTyping(s.length() > 0, System.currentTimeMillis());
            }

            @Override
            public void afterTextChanged(Editable s) {
                // a mention whose "@name " left the text is no longer one
                String text = s.toString();
                // Example: "hi @Ann " holds the key "@Ann "; deleting the trailing space leaves
                // "hi @Ann", which no longer contains the key, so that mention is removed.
                mentionList.keySet().removeIf(key -> !text.contains(key));
                if (textWatcher != null) textWatcher.afterTextChanged(s);
            }
        });
        // Applied after the watcher is added: the text cleared when muted also runs the watcher,
        // which empties mentionList.
        applyMuted();
        // a chat's input stays open under the list, its strip shown (as the room chat's MultiRoomMessageInputFragment)
        show(false);
        if (getOnCancelListener() != null) getOnCancelListener().onCancel(false);
        // Posted rather than called here, so it runs after onViewCreated has returned.
        getHander().post(() -> setExtraViewVisible(true));
    }

    /** Hold to record a voice message: release sends it (1 s at least), a cancelled touch drops it. */
    @Override
    protected View onCreateExtraLeft() {
        ImageView voice = new ImageView(getContext());
        voice.setImageResource(android.R.drawable.ic_btn_speak_now);
        voice.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        voice.setLayoutParams(new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT));
        voice.setOnTouchListener((v, e) -> {
            switch (e.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning false on the down event means the button gets no later events of
                    // that touch, so nothing is recorded while muted or when checkLogic fails.
                    if (!checkLogic() || allMuted) return false;
                    recordCancelled = false;
                    AudioPlayer.getInstance().startRecord(success -> {
                        int duration = AudioPlayer.getInstance().getDuration();
                        // A touch cancelled before the callback comes drops the recording without
                        // a status or message.
                        if (recordCancelled) return;
                        if (!success) {
                            recordStatus(5);
                        } else if (duration < 1000) {
                            recordStatus(4);
                        } else {
                            recordStatus(2);
                            if (messageHandler != null)
                                messageHandler.sendMessage(ChatMessageBuilder.buildAudioMessage(AudioPlayer.getInstance().getRecordAudioPath(), duration));
                        }
                    });
                    recordStatus(1);
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    recordCancelled = true;
                    recordStatus(3);
                    AudioPlayer.getInstance().stopRecord();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Up only stops the recorder; whether anything is sent is decided in the
                    // callback given to startRecord.
                    AudioPlayer.getInstance().stopRecord();
                    return true;
                default:
                    return true;
            }
        });
        return voice;
    }

    /**
     * Shared by the touch listener and the startRecord callback; reset on every down so an earlier
     * cancel doesn't drop a new recording.
     */
    private boolean recordCancelled;

    private void recordStatus(int status) {
        if (chatInputHandler != null) chatInputHandler.onRecordStatusChanged(status);
    }

    @Override
    protected View onCreateExtraRight() {
        ImageView more = new ImageView(getContext());
        more.setImageResource(android.R.drawable.ic_input_add);
        more.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        more.setLayoutParams(new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(48), ViewGroup.LayoutParams.MATCH_PARENT));
        more.setOnClickListener(v -> {
            if (!checkLogic() || allMuted) return;
            // With the board on the more-functions page, a tap switches to the keyboard; on
            // another board page it swaps to that page; otherwise it pushes the page before
            // showing the board.
            switch (getBoradStatus()) {
                case PHIZBOARD:
                    if (isShowMoreFunPhiz()) {
                        showKeyBoard();
                    } else {
                        changePhizBoard(() -> pushPhizFrag(PhizFragment.TYPE.MORE_FUNC));
                    }
                    break;
                default:
                    pushPhizFrag(PhizFragment.TYPE.MORE_FUNC);
                    showPhizBoard();
                    break;
            }
        });
        return more;
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        if (type == PhizFragment.TYPE.MORE_FUNC) {
            // funcInterface is passed when the page is made, so a later setFuncInterface doesn't
            // reach a page already made.
            return new PhizFragment().showMoreFunction(funcInterface, chatInfo, isGroup);
        }
        return super.onCreatePhizFragment(type);
    }

    @Override
    protected void onEditTextTouchUp() {
        if (chatInputHandler != null) chatInputHandler.onInputAreaClick();
    }

    @Override
    public String onGetDraftKey() {
        // Example: uid "123" gives the key "message_input_draft_123".
        return "message_input_draft_" + uid;
    }

    public void setFuncInterface(MoreFuncFragment.MoreFuncInterface funcInterface) {
        this.funcInterface = funcInterface;
    }

    public void setChatInputHandler(InputView.ChatInputHandler chatInputHandler) {
        this.chatInputHandler = chatInputHandler;
    }

    public void setMessageHandler(InputView.MessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public void setTextWatcher(TextWatcher textWatcher) {
        this.textWatcher = textWatcher;
    }

    /** Mentions in the text: "@name " → user id. */
    public Map<String, String> getMentionList() {
        // The live map, in the order users were picked; later edits of the text change what the
        // caller sees.
        return mentionList;
    }

    /**
     * Puts the picked users in the text as "@name " (replacing the '@' just typed) and keeps them as mentions.
     */
    public void handleAtUserLogic(List<String> ids, List<String> names) {
        EditText et = onGetEditText();
        if (et == null || ids == null || names == null) return;
        Editable text = et.getText();
        // getSelectionStart() is -1 with no selection, which is clamped to the text start.
        int cursor = Math.max(0, et.getSelectionStart());
        // Both the ASCII '@' and the full-width '＠' just before the cursor are taken as the typed
        // trigger.
        if (cursor > 0 && (text.charAt(cursor - 1) == '@' || text.charAt(cursor - 1) == '＠')) {
            text.delete(cursor - 1, cursor);
            cursor--;
        }
        StringBuilder insert = new StringBuilder();
        // Only pairs up to the shorter list are used. Example: "hi @" with cursor 4, ids [7, 9],
        // names [Ann, Bo]: the '@' goes, cursor 3, "@Ann @Bo " is inserted and the cursor moves to
        // 12.
        for (int i = 0; i < ids.size() && i < names.size(); i++) {
            String key = "@" + names.get(i) + " ";
            // Two picks with the same name share one key, so the later id replaces the earlier.
            mentionList.put(key, ids.get(i));
            insert.append(key);
        }
        text.insert(cursor, insert);
        et.setSelection(cursor + insert.length());
    }

    /** All members muted: the input can't be used until it is lifted. */
    public void isAllMuted(boolean isAllMuted) {
        // May be called before the view exists: applyMuted then does nothing and onViewCreated
        // applies the stored state.
        allMuted = isAllMuted;
        applyMuted();
    }

    private void applyMuted() {
        EditText et = onGetEditText();
        if (et == null) return;
        if (allMuted) {
            closeBoard();
            et.setText("");
            et.setHint("全员禁言中");
        } else {
            // Lifting the mute restores the hint and input but not the text cleared earlier.
            et.setHint("");
        }
        et.setEnabled(!allMuted);
    }
}
