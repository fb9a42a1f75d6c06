package cn.symetix.gallavia.room.test;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiParser;
import cn.symetix.gallavia.pay.HorizontalScrollViewGridView;
import cn.symetix.gallavia.room.PrivateSessionFragment;
import cn.symetix.gallavia.room.SessionFragmentAdapter;
import cn.symetix.gallavia.room.SocketRouter;
import cn.symetix.gallavia.room.TableUserListFragment;
import cn.symetix.gallavia.room.farmily.FarmilyMemberListFragment;
import cn.symetix.gallavia.room.gift.GiftUtils;
import cn.symetix.gallavia.room.message.ContextError;
import cn.symetix.gallavia.room.message.LiveMessage;
import cn.symetix.gallavia.room.message.MicMessage;
import cn.symetix.gallavia.room.message.SimpleMessage;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.NotificationUtils;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.LiveConfig;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.songstudio.AudioNode;
import eu.inmite.android.lib.dialogs.ISimpleDialogListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleLiveRoomActivity extends BaseFragmentActivity implements
        SocketRouter.OnSocketRouterListener, ISimpleDialogListener, View.OnClickListener {

    private EditText inputMessage;
    private RadioGroup groupHead;
    public String mMedia;
    public static Room mRoom;
    private Room mHanHuaRoomInfo = null;
    public LiveConfig mConfig = null;
    public static LiveConfig mConfigProgram = null;
    public static User mMicUser;
    private Song song;
    public Club mGetRelation = null;
    private ViewPager mPager;
    private int mMessageLayoutMarTop = 0;

    public ArrayList<Song> upMicSongList;
    private List<ArrayListAdapter<LiveMessage>> liveMessageAdapters = new ArrayList<ArrayListAdapter<LiveMessage>>();

    public int mGiftNumTip = 0;

    private static LiveObjectController mLiveObjectController = null;
    private LiveCenterGiftView mCenterGiftView = null;

    private Gift mGift_HanHua;
    public List<Gift> mHanHua = new ArrayList<Gift>();

    public SessionFragmentAdapter mAdapter;

    private LinearLayout emotion_grid_layout;
    private View gridView;
    private SocketRouter mRouter = null;
    public static LiveController mController = null;

    int multiReqNum = 0;

    /**
     * Copies the room's shout (hanhua) data into the shared mRoom; the local shout gift list is
     * replaced only when the reply holds at least one entry.
     */
    private class HanHuaRoomInfoListener extends SimpleRequestListener {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            super.onRequestFinished(rObj);
            if (rObj instanceof Room) {
                mRoom.copyHanHuaInfo((Room) rObj);
                // An empty or missing list leaves the previously loaded shout gifts in place, so
                // doHanHua keeps working with the older data.
                if (mRoom.mHanhuas != null && mRoom.mHanhuas.size() > 0) {
                    if (mHanHua == null)
                        mHanHua = new ArrayList<Gift>();
                    mHanHua.clear();
                    mHanHua.addAll(mRoom.mHanhuas);
                    GiftUtils.putGifts(mHanHua);
                }
            }
        }
    }

    @SuppressLint("NewApi")
    public void showOrHideMessage(boolean show) {
        TranslateAnimation anim;
        float x = 0;
        float y = 0;
        if (show) {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            message.setBackgroundColor(Color.parseColor("#CC000000"));
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            message.setLayoutParams(params);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.GONE);
            params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            params.setMargins(0, 0, 0, 0);
            mPager.setLayoutParams(params);
            mPager.setBackground(null);
            // getLeft/getTop still return the old position here, because setLayoutParams only
            // requests a layout pass that runs later; the animation relies on that to start from
            // where the layout was before its margins were cleared.
            x = message.getLeft();
            y = message.getTop();
            MessageStart = y;
            // slide the message layout up from its current position
            anim = new TranslateAnimation(x, x, y, 0);
            anim.setDuration(100);
            anim.setInterpolator(new AccelerateDecelerateInterpolator());
            message.startAnimation(anim);

        } else {
            RelativeLayout message = (RelativeLayout) findViewById(R.id.room_message_layout);
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) message.getLayoutParams();
            params.setMargins(0, (int)UIUtil.getInstance().dpTopx(mMessageLayoutMarTop), 0, 0);
            message.setLayoutParams(params);
            params = (RelativeLayout.LayoutParams) mPager.getLayoutParams();
            params.setMargins(0, (int)UIUtil.getInstance().dpTopx(34), 0, 0);
            mPager.setLayoutParams(params);
            mPager.setBackgroundResource(R.drawable.bg_room_chat_layout);
            findViewById(R.id.head_rb_group_linearlayout).setVisibility(View.VISIBLE);
            message.setBackgroundDrawable(null);
        }
    }

    private ImageView mIconOrInput = null;
    
    private float MessageStart = 0;

    /**
     * Focus has to be enabled again before requestFocus, or the request is ignored once hideInput
     * has cleared it.
     */
    private void showInput() {
        inputMessage.setFocusable(true);
        inputMessage.setFocusableInTouchMode(true);
        inputMessage.requestFocus();
        KShareUtil.showSoftInput(SimpleLiveRoomActivity.this);

        // The emoji grid is emptied, not only hidden, because showAndHideEmojiDialog adds a new
        // grid every time it opens; keeping the old one would stack grids.
        emotion_grid_layout.setVisibility(View.GONE);
        emotion_grid_layout.removeAllViews();

        if (mIconOrInput != null)
            mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
    }

    private void hideInput() {
        inputMessage.clearFocus();
        KShareUtil.hideSoftInputFromActivity(SimpleLiveRoomActivity.this);
        emotion_grid_layout.setVisibility(View.GONE);
        emotion_grid_layout.removeAllViews();

        if (mIconOrInput != null)
            mIconOrInput.setImageResource(R.drawable.room_message_icon_emoji);
    }

    /**
     * Toggles between the emoji grid and the soft keyboard. It does nothing while the grid layout
     * has not been set up.
     */
    private void showAndHideEmojiDialog() {
        if (emotion_grid_layout == null) {
            return;
        }
        EmojiParser.getInstance();
        if (emotion_grid_layout.getVisibility() == View.GONE) {
            KShareUtil.hideSoftInputFromActivity(this);

            if (mIconOrInput != null)
                mIconOrInput.setImageResource(R.drawable.room_message_icon_input);
            final List<Integer> itemLists = Arrays.asList(EmojiParser.DEFAULT_EMOJI_RES_IDS);
            View gridView = new HorizontalScrollViewGridView(SimpleLiveRoomActivity.this, itemLists).show(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Maps the clicked adapter item back to its index in the default emoji table;
                    // indexOf gives -1 when the item is not in the table.
                    int emojiPos = itemLists.indexOf(parent.getAdapter().getItem(position));
                    // Animated emojis are blocked while the account level is below the room's
                    // emoji_level; with no room loaded there is no level check.
                    if (EmojiParser.getInstance().isGifDrawable(emojiPos) && mRoom != null && mRoom.emoji_level > Session.getCurrentAccount().mLevel) {
                        Toaster.showLong(SimpleLiveRoomActivity.this, "未达到" + mRoom.emoji_level + "级，不能发送动态表情");
                    } else  if (emojiPos >= 0 && emojiPos < EmojiParser.mEmojiTexts.length) {
                            CharSequence emoji = EmojiParser.getInstance().addEmojiSpans(EmojiParser.mEmojiTexts[emojiPos], SimpleLiveRoomActivity.this);
                            if (inputMessage != null)
                                inputMessage.getText().insert(inputMessage.getSelectionStart(), emoji);
                    }
                }
            }, inputMessage);
            emotion_grid_layout.addView(gridView);
            emotion_grid_layout.setVisibility(View.VISIBLE);
        } else {
            showInput();
        }
    }

    /**
     * An out-of-range tab index or a null adapter or message is dropped without notice. Index 0 is
     * the group chat; index 2 is the list opened by the gift-record button.
     */
    private void addMessageToAdapter(int groupchatposition, LiveMessage object, boolean sort) {
        if (liveMessageAdapters != null && (groupchatposition >= 0 && groupchatposition < liveMessageAdapters.size())) {
            if (liveMessageAdapters.get(groupchatposition) != null && object != null){
                if (object instanceof SimpleMessage) {
                    ULog.d("lihua,LiveRoom socket server message", sort + "----" + ((SimpleMessage)object).mMsg);
                }
                    liveMessageAdapters.get(groupchatposition).addItem(object,sort);
            }
        }
    }

    private void addMessageToList(LiveMessage object) {
       // Messages without an end time are stamped with the current time before they are sorted
       // into the group chat list.
       if (object.mEnd <= 0)
           object.mEnd = System.currentTimeMillis();
       addMessageToAdapter(0, object, true);
    }

    /**
     * Only the first shout gift is ever used; with none loaded the call does nothing.
     */
    private void doHanHua() {
        if (mHanHua != null && mHanHua.size() > 0)
            sendGiftMessage(mHanHua.get(0));
    }

    private void sendGiftMessage(Gift mGift) {
        if (mGift == null || inputMessage == null || mRoom == null)
            return;
        // Input made only of whitespace counts as empty and is rejected with a toast.
        if (TextUtils.isEmpty(inputMessage.getText().toString()) || TextUtils.isEmpty(inputMessage.getText().toString().trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        }
        // Kept in a field because the dialog's answer comes back later through the dialog
        // listener, not to this method.
        mGift_HanHua = mGift;
        // confirmation dialog, answered with request code 104
        MyDialogFragment.createBuilder(this, getSupportFragmentManager()).setTitle("温馨提示")
                .setMessage(R.string.room_send_message_hanhua).setNegativeButtonText(R.string.cancel)
                .setRequestCode(104).setPositiveButtonText(R.string.ok).show();
    }

    @Override
    public void onClick(View v) {
        // Any open pushed fragment is closed before handling the click, whichever button it was.
        closeFragment();
        switch (v.getId()) {
            case R.id.head_rb_0:
            case R.id.btn_room_group_chat:
                setGroupChecked(0);
                break;
            case R.id.head_rb_1:
            case R.id.btn_room_private_chat:
                setGroupChecked(1);
                break;
            case R.id.btn_room_spend_top:
            case R.id.head_rb_2:
                setGroupChecked(2);
                break;
            case R.id.btn_room_gift:
            case R.id.head_rb_3:
                // The gift tab needs the socket router, so it is handed to the adapter before the
                // tab is selected.
                mAdapter.mRouter = mRouter;
                setGroupChecked(3);
                break;
            case R.id.room_farmily_btn:
                KShareUtil.pushFromBottom(SimpleLiveRoomActivity.this, new FarmilyMemberListFragment(mRoom, mGetRelation, FarmilyMemberListFragment.UserListType.Farmily_Member_list), R.id.container);
                break;
            case R.id.room_gift_record_btn:
                PrivateSessionFragment fragment = new PrivateSessionFragment();
                fragment.mId = 3;
                fragment.setAdapter(liveMessageAdapters.get(2));
                KShareUtil.pushFromBottom(this, fragment, R.id.container);
                cancleGiftTip();
                break;
            case R.id.room_gift_btn:
                sendGiftInMessage(R.id.container,false, mMicUser);
                break;
            case R.id.room_getmic_btn:
                findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
                // Opening the mic request clears the pending multi-request count and its badge
                // first.
                setMultiReqNum(0);
                isCangetmic(mRoom.rid);
                break;
            case R.id.room_viewers_btn:
                KShareUtil.pushFromBottom(this, new TableUserListFragment(mRouter, mRoom, TableUserListFragment.UserListType.Watcher_List), R.id.container);
                break;
            case R.id.room_share_btn:
                OnekeyShare oks = new OnekeyShare(mRoom, SimpleLiveRoomActivity.this);
                oks.show();
                break;
            default:
                // Only sending a message goes through the anonymous-user check; every button
                // handled above works for anonymous users too.
                if (KShareUtil.processAnonymous(this))
                    return;
                switch (v.getId()) {
                    case R.id.room_sendmessage_btn:
                        // The second header radio button selects private chat, whose messages go
                        // to the current mic user.
                        RadioButton b = (RadioButton) groupHead.getChildAt(1);
                        if (b.isChecked()) {
                            // A private message needs someone on the mic who is not the current
                            // account.
                            if (mMicUser != null && !mMicUser.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
                                sendMessage(mMicUser, true);
                            else {
                                if (mMicUser == null)
                                    Toaster.showLongAtCenter(this, "没有人在表演，请选择私聊对象");
                                else
                                    Toaster.showLongAtCenter(this, "不能与自己私聊");
                            }
                        } else
                            sendMessage(null,false);
                        break;
                    default:
                        break;
                }
        }
    }

    public void refreshHanHuaRoomInfo() {
        // One Room object is created lazily and reused for every refresh. Its rid is taken from
        // mRoom only on the first call, so mRoom must be set by then.
        if (mHanHuaRoomInfo == null) {
            mHanHuaRoomInfo = new Room();
            mHanHuaRoomInfo.setListener(new HanHuaRoomInfoListener());
            mHanHuaRoomInfo.rid = mRoom.rid;
        }
        mHanHuaRoomInfo.getRoomInfo();
    }

    private void initRoom() {
        mMedia = getIntent().getStringExtra("mMedia");
        song = (Song) getIntent().getSerializableExtra("song");
        mRoom = (Room) getIntent().getSerializableExtra("room");
        // Without a room in the intent, a default room with rid "2" is used so the rest of the
        // setup still has a rid.
        if (mRoom == null) {
            mRoom = new Room();
            mRoom.rid = "2";
        }
        mConfig = new LiveConfig(mRoom.rid);
        mConfigProgram = new LiveConfig(mRoom.rid);

        mRoom.setListener(new RoomInfoListener());
        mRoom.getRoomInfo();
    }

    private void toastTip(String toastText, long time) {
        TextView tip = ((TextView) findViewById(R.id.room_diange_tip));
        tip.setText(toastText);
        tip.setVisibility(View.VISIBLE);

        // Removing the pending hide first restarts the timer, so an earlier tip's timeout cannot
        // hide a newer tip early.
        mHandler.removeCallbacks(run);
        mHandler.postDelayed(run, time);
    }

    private Runnable run = new Runnable() {
        @Override
        public void run() {
            findViewById(R.id.room_diange_tip).setVisibility(View.GONE);
        }
    };

    public void cancleGiftTip() {
        mGiftNumTip = 0;
        KShareUtil.setTip(-1, (Button) findViewById(R.id.notify_count_right));
    }

    public void kickOut(User user, long mKicktime) {
        ULog.d("JSGAPI", "kickOut: " + user + "; kicktime: " + mKicktime);
        // Kicking yourself is ignored before any request is made.
        if (user.mUid.equalsIgnoreCase(Session.getCurrentAccount().uid))
            return;
        UserRelationship relationship = new UserRelationship();
        relationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                // Errno -1000 is treated as success here; any other code is shown as an error
                // text.
                if (rObj.getErrno() == -1000) {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this, "踢人成功");
                } else {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
                }
            }

            @Override
            public void onRequestFailed(RequestObj rObj) {
                // A failure that still reports -1000 shows no toast.
                if (rObj.getErrno() != -1000) {
                    Toaster.showLongAtCenter(SimpleLiveRoomActivity.this,
                            com.garretra.kshare.http.ContextError.getErrorString(rObj.getErrno()));
                }
            }
        });
        relationship.kickUser(user.mUid, mRoom.rid, mKicktime);
    }

    private void initData() {
        upMicSongList = new ArrayList<Song>();
        mAdapter = new SessionFragmentAdapter(getSupportFragmentManager(),
                mRoom);
        // The message adapters must exist before setAdapters is called, and the pager only gets
        // its adapter once the session adapter is fully set up.
        initGiftList();
        initMessageAdapters();
        mAdapter.setCenterGiftView(mCenterGiftView);
        mAdapter.setOnTouch(mListViewOnTouch);
        mAdapter.setAdapters(liveMessageAdapters);
        mPager.setAdapter(mAdapter);
        mPager.setOnPageChangeListener(mOnPageChangeListener);
    }

    public void initGiftList() {
        GiftList mGifts = new GiftList(GiftList.GiftListType.GiftList, mRoom.rid);
        mGifts.setListener(getGiftListener);
        mGifts.refresh();
    }

    private void initGiftSound(GiftList list) {
        if (list == null || list.mGiftList == null)
            return;

        // Null gifts and gifts without a sound path are skipped.
        for (Gift gift : list.mGiftList) {
            if (gift != null) {
                if (!TextUtils.isEmpty(gift.mSoundPath)) {
                    ULog.d("GiftSound", "initSound: " + gift);
                    String cacheSound = KShareUtil.getCacheFilePath(gift.mSoundPath, CommonUtil.getMessageDir());
                    ULog.d("GiftSound", "cacheSound: " + cacheSound);
                    // download the sound only when it is not cached yet
                    if (TextUtils.isEmpty(cacheSound)) {
                        KShareUtil.runAsyncTask(gift.mSoundPath, null, CommonUtil.getMessageDir());
                    }
                }
            }
        }
    }

    private void downMic() {
        ULog.d("lihuaLiveRoomMessage", "========closeMic====");
        findViewById(R.id.layout_filter).setVisibility(View.GONE);
        downMic(false, null, null, null);
    }

    private void downMic(String mid) {
        downMic(false, null, null, mid);
    }

    /**
     * Keeps the badge and the user list fragment's count in step with multiReqNum; the fragment is
     * updated only while it exists.
     */
    private void setMultiReqNum(int num) {
        multiReqNum = num;
        KShareUtil.setTip(multiReqNum, (Button) findViewById(R.id.notify_count_middle2));
        if (mAdapter != null && mAdapter.mUserListFragment != null) {
            mAdapter.mUserListFragment.updateLianMianNum(num);
        }
    }

    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction) {
        downMic(sendMessage, action, cannelaction, null);
    }

    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction,
            String mid) {
        downMic(sendMessage, action, cannelaction, mid, false);
    }

    /**
     * Local teardown always runs: the request count is reset, the studio is detached, the recorder
     * is closed, playback falls back to the primary stream or to none, and the heartbeat stops. A
     * cancel message is sent only when sendMessage is true and there is a mic id, either from mid
     * or from the closed recorder.
     */
    private void downMic(boolean sendMessage, AudioNode.InterruptAction action, MicMessage.CannelMicAction cannelaction,
            String mid, boolean isMulti) {
        setMultiReqNum(0);
        mController.setSongStudio(null);
        User mic = mLiveObjectController.closeRecorder();
        LiveObject liveobj = mLiveObjectController.getLiveObject(LiveObjectController.LiveObjectIndex.Primary);
        // keep playing the primary stream if it is still running
        if (liveobj != null && liveobj.isRunning()) {
            if (liveobj.isVideo())
                mController.setControllerType(LiveController.LiveControllerType.VideoPlay);
            else
                mController.setControllerType(LiveController.LiveControllerType.AudioPlay);
        } else {
            mController.setControllerType(LiveController.LiveControllerType.None);
            showPlayerInfo(null, false);
        }
        mController.showRoomInfo(mRoom);
        stopHeartBeat();
        ULog.d("SocketRouter", "downmic user: " + mic + "; sendmessage: " + sendMessage + "; liveobj: " + liveobj);
        if ((TextUtils.isEmpty(mid) && mic == null) || !sendMessage)
            return;

        MicMessage micMessage;
        // isMulti picks the multi-mic cancel type; otherwise a plain cancel is sent.
        if (isMulti)
            micMessage = new MicMessage(MicMessage.MicType.MultiCancelMic, mRoom);
        else
            micMessage = new MicMessage(MicMessage.MicType.CancelMic, mRoom);
        if (mic != null)
            micMessage.mMicId = mic.mMicId;
        // An explicit mid takes precedence over the recorder's mic id.
        if (!TextUtils.isEmpty(mid)) {
            micMessage.mMicId = mid;
            ULog.d("SocketRouter", "download mic: " + micMessage.mMicId);
        }
        if (cannelaction != null)
            micMessage.mAction = cannelaction;
        // A network-error interrupt overrides any cancel action passed in; other interrupt actions
        // leave it unchanged.
        if (action != null) {
            switch (action) {
                case NET_Error:
                    micMessage.mAction = MicMessage.CannelMicAction.NetError;
                    break;
                default:
                    break;
            }
        }
        if (mRouter != null) {
            mRouter.sendMessage(micMessage.getSocketMessage(), false);
        }
        // The notification is cleared 1000 ms later, and only on the path that sends a cancel
        // message.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                NotificationUtils.cancelNotifcation(SimpleLiveRoomActivity.this);
            }
        }, 1000);
    }
}
