/*
 * Room chat input panel built on CommonInputFragment. It adjusts the hint, a toggle button in the
 * left extra area (iv_danmu) and a game-phiz button on the right according to the room, the target
 * user and the mHanHua gift list. Each sent text goes to a RoomInputListener with the toggle state
 * and whether the room-game phiz fragment recognises it as a game message. Drafts are keyed by
 * account, room and the current toggle or target, so the toggle handler saves before switching and
 * restores after. Board-status callbacks keep the right-hand icon and the fast-input strip in step
 * with the keyboard and phiz board.
 */
package cn.symetix.gallavia.input.input;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.gallavia.blackbeauty.main.fangjian.view.CenterImageSpan;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.filter.RoomGameFilter;
import cn.symetix.gallavia.input.phiz.PhizFragment;
import cn.symetix.gallavia.input.phiz.game.PhizRoomGameFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.widget.PublishEditText;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomGameMsg;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import java.util.ArrayList;
import java.util.List;

public class RoomInputFragment extends CommonInputFragment {
    /**
     * Gift list whose first entry drives the toggle-mode hint. The left extra area shows only when
     * this list is non-empty, and updateDanmuInputHint replaces it only when that first entry has
     * free uses left.
     */
    protected List<Gift> mHanHua;
    /**
     * Whether drafts are saved and restored while iv_danmu is selected. onCreate sets it false, so
     * it stays off unless setDanmuDraftEnable(true) is called later.
     */
    private boolean mDanmuDraftEnable = true;
    private boolean gamePhizEnabled = false;
    protected Room mRoom;
    protected User sendToUser;
    protected boolean isPrivate;
    private ImageView iv_danmu;
    private View extra_left;
    private View extra_right;
    private ImageView iv_state_game;
    private PhizFragment mRoomGamePhizFragment;
    private RoomInputListener mRoomInputListener;
    private RoomGameMsg roomMsg;
    /**
     * When true, the board handlers hide the fast-input strip whenever they open the phiz board,
     * so the two are not shown together.
     */
    private boolean fastInputAndPhizOnlyOne;
    /**
     * Resolved theme icon ids; 0 marks them as not yet resolved (see onBoardStatusChanged).
     */
    private int iconGame = 0, iconKeyboard = 0;

    /**
     * Forwards one outgoing message to mRoomInputListener and then clears the input box, whether
     * or not a listener is set. The game flag is true only when the room-game phiz fragment exists
     * and its isGameMsg accepts the text; without that fragment it is always false.
     */
    private void notifyRoomInputListener(String msg) {
        if (mRoomGamePhizFragment != null) {
            PhizRoomGameFragment mPhizGameFragment = mRoomGamePhizFragment.getPhizGameFragment();
            if (mRoomInputListener != null)
                mRoomInputListener.onSend(msg, iv_danmu.isSelected(),
                        (mPhizGameFragment != null && mPhizGameFragment.isGameMsg(msg)) ? true : false);
        } else {
            if (mRoomInputListener != null)
                mRoomInputListener.onSend(msg, iv_danmu.isSelected(), false);
        }
        et_msg.setText("");
    }

    /**
     * Stores the room, target user, private flag and mHanHua list as fragment arguments under keys
     * named like the fields. Fragment.instantiate is used so the fragment can be recreated with
     * the same arguments.
     */
    public static RoomInputFragment getInstance(Room room, User sendToUser, boolean isPrivate, ArrayList<Gift> mHanHua) {
        Bundle b = new Bundle();
        b.putSerializable("mRoom", room);
        b.putSerializable("sendToUser", sendToUser);
        b.putBoolean("isPrivate", isPrivate);
        b.putSerializable("mHanHua", mHanHua);
        return (RoomInputFragment) Fragment.instantiate(KShareApplication.getInstance(), RoomInputFragment.class.getName(), b);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // talk_fre_time is applied only when a room is present; without one no talk time is set
        // here.
        if (mRoom != null)
            setTalkTimeSeconds(this.mRoom.talk_fre_time);
        setInputMaxLength(300);
        setCloseMode(CLOSEMODE.CLOSE_INPUT);
        setBlankEnable(true);
        // Turns off draft saving and restoring while the toggle is selected; see onSaveDraft and
        // onRestoreDraft.
        setDanmuDraftEnable(false);
        setShowRoomPhiz(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Routes the base class's send callback through notifyRoomInputListener, so room messages
        // carry the toggle and game flags.
        super.setInputListener(msg -> {
            notifyRoomInputListener(msg);
        });
        // initView reads iv_danmu and extra_left, which onCreateExtraLeft assigns, so it depends
        // on the extra views already existing.
        initView();
        initListener();
        // The filter receives the roomMsg reference held at this point.
        addTextFilter(new RoomGameFilter(roomMsg));
    }

    /**
     * Recomputes the hint and the left-area state from sendToUser, isPrivate and mHanHua.
     * Addressing a user, privately or not, sets an @-name hint and rules out fast input; with no
     * target the hint is cleared. If fast input is allowed and mHanHua is non-empty, the left area
     * shows, and when the toggle is on its hint is set and, if enabled, its draft restored.
     * Otherwise the left area hides and the toggle is forced off.
     */
    private void initView() {
        boolean canShowFastInput = true;
        if (sendToUser != null) {
            if (isPrivate) {
                onGetEditText().setHint("悄悄地 @" + sendToUser.getFullName());
            } else {
                onGetEditText().setHint("@" + sendToUser.getFullName() + ": ");
            }
            canShowFastInput = false;
        } else {
            if (onGetEditText() != null)
                onGetEditText().setHint("");
            canShowFastInput = true;
        }
        if (canShowFastInput && mHanHua != null && mHanHua.size() > 0) {
            extra_left.setVisibility(View.VISIBLE);
            if (iv_danmu.isSelected()) {
                updateDanmuInputHint(mHanHua, false);
                if (mDanmuDraftEnable) {
                    restoreDraft();
                }
            }
        } else {
            extra_left.setVisibility(View.GONE);
            // Deselecting here keeps canShowFastInput and the draft key from acting as if toggle
            // mode were on while its button is hidden.
            iv_danmu.setSelected(false);
        }
        // Uses canShowFastInput rather than the local flag, because a selected toggle also
        // suppresses fast input.
        setShowFastInput(canShowFastInput());
        if (mRoom != null)
            fiv.setRid(mRoom.rid);
    }

    /**
     * Fast input is offered only when the toggle is off and no user is targeted. For example,
     * toggle off with sendToUser null gives true, while any target gives false.
     */
    private boolean canShowFastInput() {
        return !iv_danmu.isSelected() && sendToUser == null;
    }

    private void initListener() {
        // Phiz codes wrapped in square brackets are rejected with a long toast when the room's
        // emoji_level is above the current account's mLevel. For example, level 5 required with
        // the account at 3 returns false. Any other phiz, or no room, passes.
        setPhizFilter(phiz -> {
            if (phiz.startsWith("[") && phiz.endsWith("]")) {
                if (mRoom != null && mRoom.emoji_level > Session.getCurrentAccount().mLevel) {
                    Toaster.showLong(getActivity(), "未达到" + mRoom.emoji_level + "级，不能发送动态表情");
                    return false;
                }
            }
            return true;
        });
        // Registers PacketPhiz with the shared PacketFinder and gives that finder to et_msg.
        et_msg.setFinder(PublishEditText.PacketFinder.getInstance().addPacketClass(PublishEditText.PacketPhiz.class));
    }

    /**
     * Re-applies view state after sendToUser or isPrivate change. initView runs first so the hint
     * and toggle are settled before resetInput and initMessage(sendToUid) run.
     */
    public void refreshUi(String sendToUid) {
        initView();
        resetInput();
        initMessage(sendToUid);
    }

    @Override
    public PhizFragment onCreatePhizFragment(PhizFragment.TYPE type) {
        switch (type) {
            case ROOM_GAME:
                return new PhizFragment().showRoomGamePhiz().setInputListener(new PhizFragment.PhizListener() {
                    @Override
                    public void onInput(CharSequence input) {
                        if (et_msg != null)
                            et_msg.getText().insert(et_msg.getSelectionStart(), input);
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
            default:
                return super.onCreatePhizFragment(type);
        }
    }

    @Override
    public String onGetDraftKey() {
        StringBuilder sb = new StringBuilder("");
        sb.append("room").append("_")
                .append(Session.getCurrentAccount().uid)
                .append("_").append(mRoom.rid)
                .append("_")
                .append(iv_danmu.isSelected() ? "danmu" : (sendToUser == null ? "" : sendToUser.mUid));
        return sb.toString();
    }

    @Override
    protected boolean onSaveDraft(String draft) {
        if (!mDanmuDraftEnable && iv_danmu.isSelected()) return false;
        return super.onSaveDraft(draft);
    }

    @Override
    protected boolean onRestoreDraft(String draft) {
        if (!mDanmuDraftEnable && iv_danmu.isSelected()) return false;
        return super.onRestoreDraft(draft);
    }

    @Override
    protected View onCreateExtraLeft() {
        extra_left = View.inflate(getContext(), R.layout.layout_room_input_extra_left, null);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        extra_left.setLayoutParams(lp);
        initDanmuButton();
        return extra_left;
    }

    /**
     * In both directions the current draft is saved under the old key before the selected state
     * flips, and restoreDraft afterwards reads the draft for the new key. This order matters
     * because onGetDraftKey depends on iv_danmu's state.
     */
    private void initDanmuButton() {
        iv_danmu = (ImageView) extra_left.findViewById(R.id.iv_danmu);
        iv_danmu.setOnClickListener(v -> {
            // Turning off: clear the hint and text, then show fast input again if allowed, unless
            // the phiz board is up and the two may not show together.
            if (v.isSelected()) {
                saveDraft();
                v.setSelected(false);
                onGetEditText().setHint("");
                onGetEditText().setText("");
                if (fastInputAndPhizOnlyOne) {
                    if (getBoradStatus() != KeyBoardPhizFragment.BoardStatus.PHIZBOARD) {
                        setShowFastInput(canShowFastInput());
                    }
                } else {
                    setShowFastInput(canShowFastInput());
                }
                restoreDraft();
            } else {
                // Turning on: show the mHanHua hint without a toast, hide fast input and reset the
                // input before restoring the toggle-mode draft.
                saveDraft();
                v.setSelected(true);
                updateDanmuInputHint(mHanHua, false);
                setShowFastInput(false);
                resetInput();
                restoreDraft();
            }
        });
    }

    @Override
    protected void onEditTextTouchUp() {
        setShowFastInput(canShowFastInput());
    }

    @Override
    protected View onCreateExtraRight() {
        // Builds the right extra area, 40dp wide and full height; its click toggles the room-game
        // phiz board.
        extra_right = View.inflate(getContext(), R.layout.layout_room_input_extra_right, null);
        iv_state_game = (ImageView) extra_right.findViewById(R.id.iv_state_game);
        LinearLayout.LayoutParams lp =
                new LinearLayout.LayoutParams(UIUtil.getInstance().dp2px(40), ViewGroup.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        extra_right.setLayoutParams(lp);
        extra_right.setOnClickListener(v -> {
            // From no board or the keyboard, it pushes the ROOM_GAME phiz and opens the phiz
            // board. On the phiz board, it returns to the keyboard when the game phiz is already
            // showing and restores fast input if allowed; otherwise it swaps the current phiz
            // board for ROOM_GAME.
            switch (getBoradStatus()) {
                case NONE:
                case KEYBOARD:
                    if (fastInputAndPhizOnlyOne) {
                        setShowFastInput(false, false);
                    }
                    pushPhizFrag(PhizFragment.TYPE.ROOM_GAME);
                    showPhizBoard();
                    break;
                case PHIZBOARD:
                    if (isShowGamePhiz()) {
                        setShowFastInput(canShowFastInput(), false);
                        showKeyBoard();
                    } else {
                        if (fastInputAndPhizOnlyOne) {
                            setShowFastInput(false, false);
                        }
                        changePhizBoard(() -> pushPhizFrag(PhizFragment.TYPE.ROOM_GAME));
                    }
                    break;
            }
        });
        return extra_right;
    }

    @Override
    public void onIvStateClick() {
        // In NONE and KEYBOARD, and on the phiz board while the game phiz shows, the strip is
        // hidden only when fastInputAndPhizOnlyOne is set. On any other phiz board it is shown if
        // canShowFastInput allows. The base handling runs after this.
        switch (getBoradStatus()) {
            case NONE:
                if (fastInputAndPhizOnlyOne) {
                    setShowFastInput(false, false);
                }
                break;
            case KEYBOARD:
                if (fastInputAndPhizOnlyOne) {
                    setShowFastInput(false, false);
                }
                break;
            case PHIZBOARD:
                if (isShowGamePhiz()) {
                    if (fastInputAndPhizOnlyOne) {
                        setShowFastInput(false, false);
                    }
                } else {
                    setShowFastInput(canShowFastInput(), false);
                }
                break;
        }
        super.onIvStateClick();
    }

    @Override
    protected void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
        super.onBoardStatusChanged(status);
        // Both theme icons are resolved on the first call, with the given drawables passed as
        // defaults; 0 in iconGame marks the unresolved state.
        if (iconGame == 0) {
            iconGame = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_game, R.drawable.icon_input_game);
            iconKeyboard = AttrsUtils.getValueOfResourceIdAttr(getContext(), R.attr.icon_keyboard, R.drawable.room_message_icon_input);
        }
        switch (status) {
            case KEYBOARD:
                iv_state_game.setImageResource(iconGame);
                break;
            case PHIZBOARD:
                if (isShowGamePhiz()) {
                    iv_state_game.setImageResource(iconKeyboard);
                } else {
                    iv_state_game.setImageResource(iconGame);
                }
                break;
            case NONE:
                iv_state_game.setImageResource(iconGame);
                break;
        }
    }

    /**
     * Sets the toggle-mode hint from the first gift. With free uses left (mFreeCount > 0), the
     * hint is the gift's plain desc, mHanHua is replaced by gifts, and the toast text gains the
     * count and name; for example, mFreeCount 3 puts 3 into the message. With none left, the hint
     * is two spaces plus desc, with the first space replaced by a centred coin icon. The toast
     * shows only when showToast is true.
     */
    public void updateDanmuInputHint(List<Gift> gifts, boolean showToast) {
        try {
            int mCount = 0;
            String text = "发送成功";
            if (gifts != null && gifts.get(0) != null
                    && gifts.get(0).mFreeCount > 0) {
                mCount = gifts.get(0).mFreeCount;
                text = text + String.format(", 您还有%d次免费%s机会", gifts.get(0).mFreeCount, gifts.get(0).name);
                this.mHanHua = gifts;
            }
            String desc = "";
            if (gifts != null && gifts.get(0) != null)
                desc = gifts.get(0).desc;
            if (mCount > 0) {
                onGetEditText().setHint(desc);
            } else {
                SpannableStringBuilder sb = new SpannableStringBuilder("  " + desc);
                Drawable mImg = getActivity().getResources().getDrawable(R.drawable.icon_charge_coin);
                mImg.setBounds(0, 0, mImg.getIntrinsicWidth(),
                        mImg.getIntrinsicHeight());
                sb.setSpan(new CenterImageSpan(mImg), 0, 1,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                onGetEditText().setHint(sb);
            }
            if (showToast)
                KShareUtil.showToast(KShareApplication.getInstance(), text);
        } catch (Exception e) {
            // Reached, for example, when gifts is empty and get(0) throws; the hint falls back to
            // the coin icon alone.
            SpannableStringBuilder sb = new SpannableStringBuilder("  ");
            Drawable mImg = getActivity().getResources().getDrawable(R.drawable.icon_charge_coin);
            mImg.setBounds(0, 0, mImg.getIntrinsicWidth(),
                    mImg.getIntrinsicHeight());
            sb.setSpan(new CenterImageSpan(mImg), 0, 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            onGetEditText().setHint(sb);
        }
    }

    /**
     * Receives each sent text together with the toggle state and the game-message flag computed in
     * notifyRoomInputListener.
     */
    public interface RoomInputListener {
        void onSend(String msg, boolean isDanmu, boolean isGameMsg);
    }

    public RoomInputListener getRoomInputListener() {
        return mRoomInputListener;
    }

    public void setRoomInputListener(RoomInputListener mRoomInputListener) {
        this.mRoomInputListener = mRoomInputListener;
    }

    public void setSendToUser(User sendToUser) {
        this.sendToUser = sendToUser;
    }

    public void setPrivate(boolean aPrivate) {
        isPrivate = aPrivate;
    }

    public boolean isDanmuDraftEnable() {
        return mDanmuDraftEnable;
    }

    public void setDanmuDraftEnable(boolean draftEnable) {
        this.mDanmuDraftEnable = draftEnable;
    }

    /**
     * Stores the flag and enables or disables the right extra area with it.
     */
    public void setGamePhizEnabled(boolean gamePhizEnabled) {
        this.gamePhizEnabled = gamePhizEnabled;
        setExtraRightEnable(gamePhizEnabled);
    }

    /**
     * Keeps the game data, looks up the ROOM_GAME phiz fragment and passes the data to its game
     * page if that page exists. It assigns mRoomGamePhizFragment, which refreshRoomGamePhizData
     * and the game flag in notifyRoomInputListener use, so it must be called first.
     */
    public void setRoomGamePhizData(RoomGameMsg msg) {
        this.roomMsg = msg;
        mRoomGamePhizFragment = getPhizFragmentByType(PhizFragment.TYPE.ROOM_GAME);
        PhizRoomGameFragment fragment = mRoomGamePhizFragment.getPhizGameFragment();
        if (fragment != null)
            fragment.setData(msg);
    }

    /**
     * Asks the game page to reload its data; requires setRoomGamePhizData to have run.
     */
    public void refreshRoomGamePhizData() {
        PhizRoomGameFragment fragment = mRoomGamePhizFragment.getPhizGameFragment();
        if (fragment != null)
            fragment.refreshData();
    }
}
