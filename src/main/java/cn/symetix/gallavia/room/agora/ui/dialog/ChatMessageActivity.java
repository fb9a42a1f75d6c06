/*
 * Shows one chat conversation in a bottom panel over a full-screen root, lets the user send text,
 * and offers a follow button for the partner. The Talk and an initial message list arrive in the
 * launching Intent. Sending and receiving go through EventBus: sendMessage posts MessageEvent type
 * 3, and onMessageEvent appends type-2 messages from the partner or the local user, or closes on
 * type 4. Leaving by back key, back icon or outside tap runs back(), which posts a ChatEvent
 * summary before finishing. Keyboard height reported by the input fragment resizes the panel and
 * the spacer under the list.
 */
package cn.symetix.gallavia.room.agora.ui.dialog;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MultiMessageAdapter;
import cn.symetix.gallavia.input.InputFragment;
import cn.symetix.gallavia.input.KeyBoardPhizFragment;
import cn.symetix.gallavia.input.input.CommonInputFragment;
import cn.symetix.gallavia.input.input.MultiRoomMessageInputFragment;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.room.agora.event.ChatEvent;
import cn.symetix.gallavia.room.agora.event.MessageEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChatMessageActivity extends BaseFragmentActivity {
    public final static String EXTRA_CHAT_BUNDLE = "extra_chat_bundle";
    public final static String EXTRA_CHAT_LIST = "extra_chat_list";
    public final static String TAG = ChatMessageActivity.class.getSimpleName();

    @BindView(R.id.send_message_loading)
    ProgressBar mSendLoading;

    @BindView(R.id.ivBack)
    ImageView ivBack;

    @BindView(R.id.public_items_listview)
    ListView messageListView;

    @BindView(R.id.sms_layout)
    RelativeLayout smsLayout;

    @BindView(R.id.chatUserName)
    TextView chatUserName;

    @BindView(R.id.fl_input)
    FrameLayout flInputLayout;

    @BindView(R.id.v_input_holder)
    View vInputHolder;

    @BindView(R.id.rootLayout)
    ViewGroup rootLayout;

    @BindView(R.id.topContainer)
    LinearLayout topContainer;

    private MultiRoomMessageInputFragment inputFragment;

    @BindView(R.id.followBtn)
    TextView followBtn;

    @BindView(R.id.attentionLayout)
    FrameLayout attentionLayout;

    private Talk currentTalk;
    private String uid;

    private Handler mHandler = new Handler();
    private MultiMessageAdapter mAdapter;

    /**
     * Messages handed in through the intent bundle; initView copies them into the adapter's list
     * once.
     */
    private ArrayList<Message> mOriginMessageList;
    /**
     * Extra height in dp added to the 387 dp panel while the keyboard or emoji board is open.
     */
    private static final int HEIGHT_120 = 120;

    private UserRelationship userRelationship;
    /**
     * Set when the user taps follow, so that the next follow result plays the fade-out; it is
     * cleared once that fade starts. This lets setFollowBtnStatus tell a tap result from the
     * initial relationship check.
     */
    private boolean isClickFollowBtn = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_chat_detail);
        ButterKnife.bind(this);
        // Registered before setup so events reach onMessageEvent for the whole life of the screen;
        // onDestroy unregisters it.
        EventBus.getDefault().register(this);

        if(getIntent().getExtras() != null) {
            currentTalk = (Talk)getIntent().getExtras().get("talk");
            if(currentTalk != null) {
                uid = currentTalk.getId();
            }
            if(getIntent().getExtras().getBundle(EXTRA_CHAT_BUNDLE) != null) {
                try {
                    // A NullPointerException while reading the bundled list is swallowed, which
                    // leaves mOriginMessageList null so no initial messages are shown.
                    mOriginMessageList = (ArrayList<Message>) getIntent().getExtras().getBundle(EXTRA_CHAT_BUNDLE).getSerializable(EXTRA_CHAT_LIST);
                } catch (NullPointerException e) {
                }
            }
        }

        // When the intent gives no talk, only the id is restored from saved state, so the talk's
        // name and other fields stay unset.
        if(currentTalk == null && savedInstanceState != null) {
            uid = savedInstanceState.getString("uid");
            currentTalk = new Talk();
            currentTalk.setId(uid) ;
        }


        if (currentTalk!=null){
            chatUserName.setText(currentTalk.getName());
        }
        // The adapter must exist before initView, which attaches it to the list and fills it.
        mAdapter = new MultiMessageAdapter(this, currentTalk, false, null);

        mAdapter.setOnMessageTouchListener(new MultiMessageAdapter.OnMessageTouchListener() {
            @Override
            public void onHideMessageView() {

            }
        });


        // initView needs mAdapter, and initData reads currentTalk's broadcast type, so both run
        // after those are set.
        initView();
        initData();

        // A tap on the root outside the panel closes the chat; the empty listener on topContainer
        // consumes taps inside the panel so they do not fall through to the root.
        rootLayout.setOnClickListener(v -> this.back());
        topContainer.setOnClickListener(v -> {});

        // throttleFirst drops further clicks within 1000 ms of the first one, so a double tap runs
        // back() only once.
        com.jakewharton.rxbinding2.view.RxView.clicks(ivBack).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                ChatMessageActivity.this.back();
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        prepareInput();
        // On API 21 and above, content is laid out under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        if (userRelationship == null) {
            userRelationship = new UserRelationship();
            userRelationship.setListener(relationListener);
        }

        // Anonymous accounts skip the relationship query, so setFollowBtnStatus is not reached
        // from here for them.
        if(!Session.getCurrentAccount().isAnonymous()) {
            userRelationship.getRelationShipWithMe(uid);
        }

        com.jakewharton.rxbinding2.view.RxView.clicks(followBtn).throttleFirst(1000, TimeUnit.MILLISECONDS).subscribe(new io.reactivex.Observer<Object>() {
            @Override
            public void onSubscribe(@io.reactivex.annotations.NonNull io.reactivex.disposables.Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                // Only a partner who is not yet followed triggers a follow request, and the flag
                // marks its result as coming from a tap.
                if (!userRelationship.isFollow) {
                    isClickFollowBtn = true;
                    userRelationship.follow(uid, null, null,null);
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
        // Pins the panel to the bottom at 387 dp; onBoardHeightChange later switches it between
        // this height and 387 + 120 dp.
        FrameLayout.LayoutParams params_ = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, DisplayUtils.dip2px(this, 387));
        params_.gravity = Gravity.BOTTOM;
        topContainer.setLayoutParams(params_);
    }

    private SimpleRequestListener relationListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj rObj) {
            // Whitelist add and delete results only show a success toast, and check results are
            // ignored. Every other finished request is cast to UserRelationship and updates the
            // follow UI.
            if (rObj.getAPIKey() == APIKey.APIKey_UserWhite_Add
                    || rObj.getAPIKey() == APIKey.APIKey_UserWhite_Del) {
                Toaster.showLong(ChatMessageActivity.this,
                        getResources().getString(R.string.succeed));
            } else if (rObj.getAPIKey() == APIKey.APIKey_UserWhite_Check) {
            } else {
                setFollowBtnStatus((UserRelationship) rObj);
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            // Any failed request shows the error text resolved from its errno and error object.
            Toaster.showLong(ChatMessageActivity.this,
                    ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
        }
    };

    private void setFollowBtnStatus(final UserRelationship mUserRelationship) {
        // When the partner is not followed, the follow layout is shown, except for one fixed uid,
        // for which it stays hidden.
        if (!mUserRelationship.isFollow) {
            if ("1452915".equals(uid)){
                attentionLayout.setVisibility(View.GONE);
            }else {
                attentionLayout.setVisibility(View.VISIBLE);
            }
        } else {
            // When the follow came from a tap, the text changes and the layout fades from alpha 1
            // to 0 linearly over 3000 ms before being hidden. Otherwise, as after the initial
            // check, it is hidden at once.
            if (isClickFollowBtn) {
                followBtn.setText(getResources().getString(R.string.isfollowed));
                ObjectAnimator transYAnim = ObjectAnimator.ofFloat(attentionLayout, "alpha", 1f, 0f);
                transYAnim.setDuration(3000);
                transYAnim.setInterpolator(new LinearInterpolator());
                transYAnim.start();
                transYAnim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        attentionLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                isClickFollowBtn = false;
            } else {
                attentionLayout.setVisibility(View.GONE);
            }
        }
    }

    private void prepareInput() {
        // The input fragment is keyed by the partner uid and placed into fl_input by prepare at
        // the end. Sent text is routed to sendMessage.
        inputFragment = MultiRoomMessageInputFragment.getInstance(uid);
        inputFragment.setInputListener(new CommonInputFragment.InputListener() {
            @Override
            public void onSend(String text) {
                sendMessage(text);
            }
        });
        inputFragment.setOnCancelListener(new InputFragment.OnCancelListener() {
            @Override
            public void onCancel(boolean hasEdit) {
                // Cancelling disables the blank area that onBoardStatusChanged enables.
                inputFragment.setBlankEnable(false);
            }
        });
        inputFragment.setBoardListener(new KeyBoardPhizFragment.BoardListener() {
            @Override
            public void onBoardHeightChange(int height) {
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) topContainer.getLayoutParams();
                // A height above 10 counts as an open board. For example, height 600 makes the
                // panel dip2px(387) + dip2px(120) and the spacer getExtraHeight() + 600; height 0
                // restores 387 dp and leaves only the extra height.
                if (height > 10) {
                    params.height = DisplayUtils.dip2px(ChatMessageActivity.this, 387) + DisplayUtils.dip2px(ChatMessageActivity.this, HEIGHT_120);
                } else {
                    params.height = DisplayUtils.dip2px(ChatMessageActivity.this, 387);
                }
                topContainer.setLayoutParams(params);
                LinearLayout.LayoutParams params_ = (LinearLayout.LayoutParams) vInputHolder.getLayoutParams();
                params_.height = inputFragment.getExtraHeight() + height;
                vInputHolder.setLayoutParams(params_);
                // After resizing, the list jumps to its last item so the newest message stays
                // visible above the board.
                selectEnd();
            }

            @Override
            public void onBoardStatusChanged(KeyBoardPhizFragment.BoardStatus status) {
                // Any board state other than NONE enables the blank area; the cancel listener and
                // hideInput turn it off again.
                if (status != KeyBoardPhizFragment.BoardStatus.NONE) {
                    inputFragment.setBlankEnable(true);
                }
            }
        });
        inputFragment.prepare(getSupportFragmentManager(), R.id.fl_input);
    }

    private void hideInput() {
        if (inputFragment != null) {
            inputFragment.closeBoard();
            inputFragment.setBlankEnable(false);
        }
    }

    private void selectEnd() {
        if (mAdapter != null && messageListView != null) {
            // Posted so the selection runs after the list has laid out with its new size.
            messageListView.post(() -> messageListView.setSelection(mAdapter.getCount() - 1));
        }
    }

    private void back() {
        KShareUtil.hideSoftInputFromActivity(ChatMessageActivity.this);
        // A fresh Talk carries the uid, name, face, the current time and zero unread count back to
        // whoever handles ChatEvent type 1.
        Talk talk = new Talk();
        talk.setId(uid);
        talk.setName(currentTalk.getName());
        talk.setFaceUrl(currentTalk.getFaceUrl());
        talk.setLastTime(System.currentTimeMillis());
        // Non-empty input text marks the talk as a draft with the draft string as its summary.
        // Otherwise the summary is the last message's summary, or an empty string when the list is
        // empty.
        if (inputFragment != null && inputFragment.getEditText() != null && !TextUtils.isEmpty(inputFragment.getEditText().getText().toString())) {
            talk.setSummary(getResources().getString(R.string.draft));
            talk.isDraft = true;
        } else {
            if (mAdapter.getList() != null && mAdapter.getList().size() > 0) {
                talk.setSummary(mAdapter.getList().get(mAdapter.getList().size() - 1).getSummary());
            } else {
                talk.setSummary("");
            }
            talk.isDraft = false;
        }
        talk.setUnread(0);
        EventBus.getDefault().post(new ChatEvent(1, talk));
        this.finish();
    }

    @Override
    protected void initImmersionBar() {
    }

    @Override
    public void onResume() {
        super.onResume();
        // The input area stays hidden on resume for the same fixed uid that never gets the follow
        // layout.
        if ("1452915".equals(uid)){
            flInputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Repeats the onResume check, so the input area for that uid is hidden again when the
        // screen pauses.
        if ("1452915".equals(uid)){
            flInputLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onDestroy() {
        if (mHandler != null) {
            // Passing null removes every pending callback and message of mHandler, so none runs
            // after destruction.
            mHandler.removeCallbacksAndMessages(null);
        }

        EventBus.getDefault().unregister(this);
        KShareUtil.hideSoftInputFromActivity(ChatMessageActivity.this);
        // Broadcasts the update_notifymessage_broadcast action on every destruction, whichever
        // path closed the chat.
        this.sendBroadcast(new Intent("update_notifymessage_broadcast"));
        super.onDestroy();
    }

    private void initView() {
        messageListView.setDivider(null);
        messageListView.setAdapter(mAdapter);

        if (mOriginMessageList != null) {
            // The intent's messages go straight into the adapter's list; setSelection with a count
            // past the end then jumps to the bottom.
            mAdapter.getList().addAll(mOriginMessageList);
        }
        messageListView.setSelection(mAdapter.getCount() + 1);

        messageListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the soft keyboard; returning false lets the list
                // still scroll and handle clicks.
                KShareUtil.hideSoftInputFromActivity(ChatMessageActivity.this);
                return false;
            }
        });

        messageListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mSendLoading.setVisibility(View.GONE);
        smsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    private void initData() {
        // Family, system and express talks get no input area; every other broadcast type keeps it.
        switch (currentTalk.getBroadcastType()) {
            case FAMILY:
                flInputLayout.setVisibility(View.GONE);
                break;
            case SYSTEM:
                flInputLayout.setVisibility(View.GONE);
                break;
            case EXPRESS:
                flInputLayout.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    private void sendMessage(final String editTextMsg) {
        // Null, empty or whitespace-only text shows a toast and sends nothing. Other text is
        // trimmed and posted as MessageEvent type 3 with the partner uid and talk; for example, "
        // hi " is sent as "hi".
        if (TextUtils.isEmpty(editTextMsg) || TextUtils.isEmpty(editTextMsg.trim())) {
            KShareUtil.showToast(KShareApplication.getInstance(), R.string.empty_sms);
            return;
        } else {
            EventBus.getDefault().post(new MessageEvent(3, editTextMsg.trim(), uid, currentTalk));
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The fade transition applies to every finish, including those from back() and from type-4
        // events.
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handle = false;

        // The back key is always consumed and routed to back(), so the ChatEvent summary is posted
        // before the screen closes.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handle = true;
            back();
        } else {
            handle = super.onKeyDown(keyCode, event);
        }
        return handle;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Type 2 carries a message result. An error other than empty, "null" or "0" shows the
        // offline toast and closes the board without adding anything.
        if (event.type == 2) {
            if (!TextUtils.isEmpty(event.chatMessage.error) && !"null".equals(event.chatMessage.error) && !"0".equals(event.chatMessage.error)) {
                Toaster.showShortToast(getResources().getString(R.string.message_fail_user_offline));
                hideInput();
            } else {
                // The display message takes its summary, its recipient when one is given, and its
                // sender: the local account when mFrom is null, otherwise the partner.
                Message message = new Message();
                message.setSummary(event.chatMessage.mMessage);
                if (event.chatMessage.mTo != null) {
                    message.setToId(event.chatMessage.mTo.mUid);
                }
                if (event.chatMessage.mFrom == null) {//本机显示
                    message.setFromId(Session.getCurrentAccount().uid);
                } else {
                    if (!event.chatMessage.mFrom.mUid.equals(uid))//不是当前用户 直接返回
                        return;
                    message.setFromId(event.chatMessage.mFrom.mUid);
                }
                mAdapter.getList().add(message);
                mAdapter.notifyDataSetChanged();
                // Appending and then selecting past the end scrolls the list to the newly added
                // message.
                messageListView.setSelection(mAdapter.getCount() + 1);
            }
        }else if(event.type == 4){
           // Type 4 closes the chat without posting a ChatEvent, unlike back().
           this.finish();
        }
    }
}
