/*
 * Lets the user pick friends, plus the account's club group when one exists, and sends them a
 * shared item as custom instant messages, optionally followed by a typed text. A static launch
 * method puts a type code and either a WeiBo or a ShareObject into the intent. onCreate reads
 * them, wires the search box and list, and requests the friend list, whose result fills the main
 * adapter. The share button opens a dialog; a ShareMessageEvent delivered over EventBus then
 * builds one Message per selected account and sends it as a group message to the club or, after a
 * private-message check, as a C2C message. Recent contacts are recorded and the activity finishes
 * after a delay, whose pending runnables onDestroy removes.
 */
package cn.symetix.gallavia.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.TxAcRoomShareMsg;
import cn.symetix.gallavia.message.model.TxAcShareBanZhouMsg;
import cn.symetix.gallavia.message.model.TxAcShareDailyMsg;
import cn.symetix.gallavia.message.model.TxAcShareFamilyMsg;
import cn.symetix.gallavia.message.model.TxAcShareSongListMsg;
import cn.symetix.gallavia.message.model.TxAcShareWebMsg;
import cn.symetix.gallavia.message.model.TxAcTextMessage;
import cn.symetix.gallavia.message.model.TxAcZuoPinShareMsg;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.KeyboardUtils;
import cn.symetix.gallavia.utils.RecentContactUtil;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.BaseRecyclerView;
import cn.symetix.gallavia.widget.PMInterceptLayout;

import com.garretra.kshare.Session;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.AcPrivateMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

public class PMShareActivity extends BaseFragmentActivity implements BaseRecyclerView.ILoadListener, PMAccountSearchAdapter.OnItemClickListener {

    /**
     * Type codes chosen by the launch methods. They decide whether the payload is the "weibo" or
     * the "share_object" extra, and which message builder onShareMessageEvent uses. TYPE_PM_WEIBO
     * is also the fallback when the intent has no "type".
     */
    public static final int TYPE_PM_WEIBO = 1;
    public static final int TYPE_PM_ROOM = 2;
    public static final int TYPE_PM_GEDAN = 3;
    public static final int TYPE_PM_DAILY = 4;
    public static final int TYPE_PM_FAMILY = 5;
    public static final int TYPE_PM_BANZHOU = 6;
    public static final int TYPE_PM_WEBPAGE = 7;

    @BindView(R.id.header_view)
    ViewGroup headLayout; // header view
    @BindView(R.id.btn_back)
    ImageView btnSearchClose; // btn_back
    @BindView(R.id.btn_right)
    TextView btnSearch;
    @BindView(R.id.et_search)
    EditText searchEditText;
    @BindView(R.id.content_container)
    PMInterceptLayout contentLayout;
    @BindView(R.id.btn_searchcancel)
    ImageView btnSearchCancel;
    @BindView(R.id.searchzone)
    ViewGroup searchView;
    @BindView(R.id.content)
    BaseRecyclerView recyclerView;
    @BindView(R.id.bottom_button)
    TextView btnShare;

    /**
     * Request object for the friend list. Its loaded list is both appended to mAdapter and scanned
     * directly by searchFriends, so search only covers friends that have finished loading.
     */
    private UserList mAllFriends = new UserList(UserList.UserListType.FRIENDS);
    /**
     * Main list adapter; its selected-accounts list is the single record of who gets the share,
     * whether an account was ticked here or in search results.
     */
    private PMAccountHasRecContactAdapter mAdapter;
    /**
     * Holds search hits only; it is swapped into recyclerView while the search box has focus.
     */
    private PMAccountSearchAdapter searchAdapter;

    /**
     * Taken from the intent. onShareMessageEvent reads event.mType for the JSON fields and
     * summaries, but this field for choosing the custom message builder.
     */
    private int mType;
    /**
     * Set only by launch and launch4 (weibo and daily types); it stays null for the ShareObject
     * types.
     */
    private WeiBo weibo;
    /**
     * Created on the UI thread at construction, so posted runnables run on the main thread where
     * the adapters and finish() are used.
     */
    private Handler handler = new Handler();

    /**
     * Set by every launch variant except the two that pass a WeiBo; null otherwise.
     */
    private ShareObject shareObject;
    private ChatProvider chatProvider;
    /**
     * IM group id of the current account, used as the target id when a recipient is the club.
     */
    private String group_id;
    /**
     * Assigned only when a share carries text to send; onDestroy cancels it if it has not run yet.
     */
    private Runnable sendTalkRunnable;

    /**
     * Two overloads share the name launch: this one shares a WeiBo as TYPE_PM_WEIBO, the other a
     * ShareObject as TYPE_PM_ROOM. Both extras are read back with getSerializableExtra.
     */
    public static void launch(Context context, WeiBo weibo) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_WEIBO);
        intent.putExtra("weibo", weibo);
        context.startActivity(intent);
    }

    public static void launch(Context context, ShareObject shareObject) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_ROOM);
        intent.putExtra("share_object", shareObject);
        context.startActivity(intent);
    }

    /**
     * Starts the share as TYPE_PM_GEDAN; in onShareMessageEvent this type puts shareObject.id into
     * extData as "slid".
     */
    public static void launch3(Context context, ShareObject shareobject) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_GEDAN);
        intent.putExtra("share_object", shareobject);
        context.startActivity(intent);
    }

    /**
     * Same WeiBo payload as launch, but TYPE_PM_DAILY, so the message body comes from
     * TxAcShareDailyMsg and no extData or jsonText fields are filled.
     */
    public static void launch4(Context context, WeiBo weibo) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_DAILY);
        intent.putExtra("weibo", weibo);
        context.startActivity(intent);
    }

    /**
     * TYPE_PM_FAMILY share; the builder later reads id, shareNikeName and picUrl from the
     * ShareObject.
     */
    public static void launch5(Context context, ShareObject shareobject) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_FAMILY);
        intent.putExtra("share_object", shareobject);
        context.startActivity(intent);
    }

    /**
     * TYPE_PM_BANZHOU share; the builder later reads id, shareTitle, shareContent and picUrl.
     */
    public static void launch6(Context context, ShareObject banzhouobject) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_BANZHOU);
        intent.putExtra("share_object", banzhouobject);
        context.startActivity(intent);
    }

    /**
     * TYPE_PM_WEBPAGE share; the whole ShareObject is handed to TxAcShareWebMsg.
     */
    public static void launch7(Context context, ShareObject object) {
        Intent intent = new Intent(context, PMShareActivity.class);
        intent.putExtra("type", TYPE_PM_WEBPAGE);
        intent.putExtra("share_object", object);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens and pans rather than resizes when it
        // appears.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_share_pm);
        ButterKnife.bind(this);
        // Registered before initData creates the adapters, which is why the event handlers must
        // cope with a null mAdapter; onDestroy unregisters.
        EventBus.getDefault().register(this);

        // Intent data must be read first, since the share button and event handler depend on
        // mType, weibo and shareObject. initData must follow initViews because it installs the
        // adapter into the configured recyclerView.
        getIntentData();
        initViews();
        initData();
    }

    private void getIntentData() {
        mType = getIntent().getIntExtra("type", TYPE_PM_WEIBO);
        weibo = (WeiBo) getIntent().getSerializableExtra("weibo");
        shareObject = (ShareObject) getIntent().getSerializableExtra("share_object");
    }

    private void initViews() {
        headLayout.setPadding(getResources().getDimensionPixelSize(R.dimen.bb_all_small_merge), 0,
                getResources().getDimensionPixelSize(R.dimen.bb_all_medium_merge), 0);
        searchEditText.setHint(getResources().getString(R.string.input_friend_name));
        // Runs before the TextWatcher is attached, so clearing the text here cannot reach
        // afterTextChanged while searchAdapter is still null. The box is left non-focusable until
        // the user taps it.
        resetSearchView();
        btnSearch.setVisibility(View.GONE);

        btnSearchClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        btnSearchCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a backspace: it removes the one character before the cursor. A cursor at
                // position 0 deletes nothing.
                int index = searchEditText.getSelectionStart();
                if (index > 0 && !TextUtils.isEmpty(searchEditText.getText().toString())) {
                    searchEditText.getText().delete(index - 1, index);
                }
            }
        });

        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share dialog opens only when at least one account is selected. The dialog
                // gets the WeiBo for the weibo and daily types and the ShareObject for all others.
                if (mAdapter.getSelectedAccounts().size() > 0) {
                    PMShareDialogFragment dialog = null;
                    if (mType == TYPE_PM_WEIBO || mType == TYPE_PM_DAILY) {
                        dialog = PMShareDialogFragment.newInstance(mType, weibo);
                    } else {
                        dialog = PMShareDialogFragment.newInstance(mType, shareObject);
                    }
                    dialog.show(getSupportFragmentManager(), "PMShareDialogFragment");
                } else {
                    Toaster.showLong(PMShareActivity.this, R.string.select_friends);
                }
            }
        });

        // The intercepting layout is handed the search box; setCanIntercept is toggled later
        // depending on whether search results are showing.
        contentLayout.setSearchView(searchEditText);
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // resetSearchView made the box non-focusable, so the first tap must re-enable
                // focus before requesting it and showing the keyboard. Later taps while focused do
                // nothing.
                if (!searchEditText.hasFocus()) {
                    searchEditText.setFocusable(true);
                    searchEditText.setFocusableInTouchMode(true);
                    searchEditText.requestFocus();

                    KShareUtil.showSoftInputFromActivity(PMShareActivity.this);
                }
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus swaps in the search adapter with an emptied list. Losing focus
                // restores the full list and hides the keyboard, so selections made in search
                // appear in mAdapter's list.
                if (hasFocus) {
                    searchAdapter.getDataList().clear();
                    recyclerView.setAdapter(searchAdapter);
                } else {
                    recyclerView.setAdapter(mAdapter);
                    KeyboardUtils.hideSoftInput(PMShareActivity.this);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit with non-blank trimmed text reruns a full search. Blank text clears
                // the results and lets the layout intercept touches again.
                if (!TextUtils.isEmpty(searchEditText.getText().toString().trim())) {
                    btnSearchCancel.setVisibility(View.VISIBLE);
                    searchFriends(searchEditText.getText().toString().trim());
                } else {
                    btnSearchCancel.setVisibility(View.GONE);
                    searchAdapter.getDataList().clear();
                    searchAdapter.notifyDataSetChanged();
                    contentLayout.setCanIntercept(true);
                }
            }
        });

        recyclerView.setLoadListener(this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
    }

    private void initData() {
        // Shared by every send in onShareMessageEvent, including the delayed text sends.
        chatProvider = new ChatProvider();

        // Forces the friend list to be fetched rather than read from cache.
        mAllFriends.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);

        group_id = Session.getCurrentAccount().group_id;
        // A club entry is added only when the account has a clubId. Its uid is the clubId, which
        // is how onShareMessageEvent later recognises it and routes it to group_id as a group
        // message.
        if (!TextUtils.isEmpty(Session.getCurrentAccount().clubId)) {
            GroupInfoProvider provider = new GroupInfoProvider();
            provider.loadGroupInfo(Session.getCurrentAccount().group_id, new IUIKitCallback<GroupInfo>() {
                @Override
                public void onSuccess(GroupInfo data) {
                    super.onSuccess(data);
                    Account pmClub = new Account();
                    pmClub.uid = Session.getCurrentAccount().clubId;
                    pmClub.nickname = data.getGroupName();
                    pmClub.setFace(data.getFaceUrl());
                    // Inserted at index 0 so the club sits at the top, whether this callback lands
                    // before or after the friend list.
                    mAdapter.getDataList().add(0, pmClub);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        mAllFriends.setListener(new RequestObj.RequestListener() {

            @Override
            public void onRequestStarted(RequestObj request) {

            }

            @Override
            public void onRequesting(RequestObj request) {

            }

            @Override
            public void onRequestFinished(RequestObj request) {
                // Loaded friends are appended after any club entry. The two RecentContactUtil
                // calls then run in this order on the same adapter list: first
                // deleteRecentContactIfHas, then addRecentContactUsersToAdapter.
                if (request instanceof UserList) {
                    UserList list = (UserList) request;
                    if (list.getList() != null) {
                        mAdapter.getDataList().addAll(list.getList());
                        RecentContactUtil.getInstance().deleteRecentContactIfHas(mAdapter.getDataList());
                        RecentContactUtil.getInstance().addRecentContactUsersToAdapter(PMShareActivity.this,
                                mAdapter.getDataList());
                    }
                }
            }

            // A failed load leaves the list as it was: empty, or holding only the club entry.
            @Override
            public void onRequestFailed(RequestObj request) {

            }

            @Override
            public void onRequestCancel(RequestObj request) {

            }
        });

        searchAdapter = new PMAccountSearchAdapter(this, R.layout.layout_pm_account_rc);
        searchAdapter.setOnItemClickListener(this);

        // Must exist before refreshPage, because the request listener and the club callback both
        // write into its list.
        mAdapter = new PMAccountHasRecContactAdapter(this, -1, new PMMultiItemTypeSupport());
        recyclerView.setAdapter(mAdapter);

        mAllFriends.refreshPage();
    }

    /**
     * Leaves search mode. Once the TextWatcher exists, clearing the text also empties the search
     * results. The box becomes non-focusable again, so only a tap can reopen search.
     */
    private void resetSearchView() {
        contentLayout.setCanIntercept(true);
        searchEditText.setText("");
        searchEditText.setFocusable(false);
        searchEditText.setFocusableInTouchMode(false);
        searchEditText.clearFocus();
    }

    /** pm_search的时候支持英文大小写以及模糊搜索 */
    private void searchFriends(String name) {
        // contains already covers the startsWith and equals tests, so this is a case-insensitive
        // substring match. For example, "ANN" matches "Joanna". The full list is scanned on every
        // call.
        searchAdapter.getDataList().clear();
        for (int i = 0; i < mAllFriends.getList().size(); i++) {
            Account account = mAllFriends.getList().get(i);
            if (account.getFullName().toLowerCase().startsWith(name.toLowerCase()) || account.getFullName().toLowerCase().contains(name.toLowerCase())
                    || account.getFullName().toLowerCase().equals(name.toLowerCase())) {
                searchAdapter.getDataList().add(account);
            }
        }
        // While there are hits the layout stops intercepting touches, so the result rows can be
        // tapped. With no hits it intercepts again.
        if (searchAdapter.getDataList().size() > 0) {
            contentLayout.setCanIntercept(false);
        } else {
            contentLayout.setCanIntercept(true);
        }
        searchAdapter.notifyDataSetChanged();
    }

    /**
     * Empty because the friend list arrives from the single refreshPage call; there is no further
     * page to load.
     */
    @Override
    public void onLoadMore() {

    }

    @Override
    public void onItemClick(Account account, boolean isChecked) {
        KeyboardUtils.hideSoftInput(this);
        if (isChecked) {
            // Selection is capped at 10. Ticking an 11th account clears its isSelected flag and
            // shows a toast, leaving the selection unchanged.
            if (mAdapter.getSelectedAccounts().size() >= 10) {
                account.isSelected = false;
                Toaster.showLong(this, R.string.too_much_friends);
                return;
            }
            // The contains check keeps an account from being added twice when it is ticked again
            // from a new search.
            if (!mAdapter.getSelectedAccounts().contains(account)) {
                mAdapter.getSelectedAccounts().add(account);
                mAdapter.checkSameAccount(account, true);
            }
        } else {
            mAdapter.getSelectedAccounts().remove(account);
            mAdapter.checkSameAccount(account, false);
        }
    }

    @Override
    public void onDestroy() {
        // Both pending runnables are removed so neither sends messages nor calls finish() after
        // destruction. finishRunnable is always non-null because it is a field initialiser.
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (sendTalkRunnable != null) {
            handler.removeCallbacks(sendTalkRunnable);
        }
        handler.removeCallbacks(finishRunnable);
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onUpdateRecentContactEvent(UpdateRecentContactEvent event) {
        // mAdapter is null until initData runs, and the EventBus registration happens earlier.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @SuppressWarnings("unused")
    @Subscribe
    public void onShareMessageEvent(final ShareMessageEvent event) {
        // Builds two JSON objects that every recipient shares: extData carries the share kind and
        // its id, jsonText the card contents. Only the weibo, room and gedan types fill them; the
        // others leave both empty. A JSON error is printed, and sending continues with whatever
        // fields were already set.
        KeyboardUtils.hide(this);
        final JSONObject extData = new JSONObject();
        try {
            if (event.mType == TYPE_PM_WEIBO) {
                extData.put("shareType", "shareTopic");
                extData.put("tid", weibo.tid);
            } else if (event.mType == TYPE_PM_ROOM) {
                extData.put("shareType", "shareRoom");
                extData.put("rid", shareObject.room.rid);
            } else if (event.mType == TYPE_PM_GEDAN) {
                extData.put("shareType", "shareGeDan");
                extData.put("slid", shareObject.id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final JSONObject jsonText = new JSONObject();
        try {
            if (event.mType == TYPE_PM_WEIBO) {
                if (weibo.getFanChangType() == WeiBo.FanchangType.INVITE) {
                    jsonText.put("preview", getResources().getString(R.string.share_song));
                } else {
                    jsonText.put("preview", getResources().getString(R.string.share_song));
                }
                jsonText.put("fcid", weibo.getFanchangData().fcid);
                jsonText.put("title", weibo.song_name);
                jsonText.put("image", weibo.cover_img);
                jsonText.put("content", weibo.nickname);
            } else if (event.mType == TYPE_PM_ROOM) {
                jsonText.put("preview", getResources().getString(R.string.room_share2));
                jsonText.put("userCount", shareObject.room.onlineusers);
                jsonText.put("title", shareObject.room.name);
                jsonText.put("image", shareObject.room.pic_mid);
                jsonText.put("micCount", shareObject.room.micnt);

            } else if (event.mType == TYPE_PM_GEDAN) {
                jsonText.put("preview", getResources().getString(R.string.gedan_share));
                jsonText.put("title", shareObject.shareTitle);
                jsonText.put("content", shareObject.shareContent);
                jsonText.put("image", shareObject.picUrl);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        final List<Message> msgList = new ArrayList<Message>();

        // One Message per selected account, in selection order. Each message stores
        // jsonText.toString() taken at that moment, so the "url" put into the shared jsonText is
        // included in every stored copy.
        for (int i = 0; i < mAdapter.getSelectedAccounts().size(); i++) {
            Message msg = new Message();
            try {
                if (event.mType == TYPE_PM_WEIBO) {
                    msg.setType("shareTopic");
                    if (weibo.getFanChangType() == WeiBo.FanchangType.INVITE) {
                        msg.setSummary(getResources().getString(R.string.share_song));
                    } else {
                        msg.setSummary(getResources().getString(R.string.share_song));
                    }
                    jsonText.put("url", weibo.tid);
                } else if (event.mType == TYPE_PM_ROOM) {
                    msg.setType("shareRoom");
                    msg.setSummary(getResources().getString(R.string.room_share2));
                    jsonText.put("url", shareObject.room.rid);
                } else if (event.mType == TYPE_PM_GEDAN) {
                    msg.setSummary(getResources().getString(R.string.gedan_share));
                } else if (event.mType == TYPE_PM_DAILY) {
                    msg.setSummary(getResources().getString(R.string.daily_share));
                } else if (event.mType == TYPE_PM_FAMILY) {
                    msg.setSummary(getResources().getString(R.string.family_zone_share));
                } else if (event.mType == TYPE_PM_WEBPAGE) {
                }
                // The recipient id is set again outside the try block so it is present even if an
                // earlier step threw.
                msg.setToId(mAdapter.getSelectedAccounts().get(i).uid);
            } catch (Exception e) {
                e.printStackTrace();
            }
            msg.setJsonText(jsonText.toString());
            msg.setFromId(Session.getCurrentAccount().uid);
            msg.setToId(mAdapter.getSelectedAccounts().get(i).uid);
            msg.setCreatedAt(System.currentTimeMillis());
            msg.setStatus(1);
            // The text field holds the recipient's nickname; it is passed as the second argument
            // to the send calls below.
            msg.setText(mAdapter.getSelectedAccounts().get(i).nickname);
            msgList.add(msg);

            // Each recipient is also written to the local database as a User.
            DBManager.getInstance(PMShareActivity.this).insertUser(User.getUser(mAdapter.getSelectedAccounts().get(i)));
        }
        // After this, the jsonText handed to the builders below no longer has the "url" key.
        jsonText.remove("url");

        // Routing per message: normally level 1 to the IM id that TxImManager derives from the
        // uid. When the recipient uid equals the clubId, it becomes level 2 addressed to group_id.
        // For example, with clubId "c1", a recipient "c1" goes to group_id as a group message,
        // while "u5" goes to getTxUid("u5").
        for (int i = 0; i < msgList.size(); i++) {
            final Message msg = msgList.get(i);
            final String pmClub = Session.getCurrentAccount().clubId;
            int toLevel = 1;
            String secondSpaceId = TxImManager.getTxUid(msg.getToId());
            if (!TextUtils.isEmpty(pmClub) && pmClub.equals(msg.getToId())) {
                secondSpaceId = group_id;
                toLevel = 2;
            }
            final int finalType = toLevel;
            final String finalId = secondSpaceId;
            String customStr = null;
            // The builder is chosen by the activity's mType. A type with no branch leaves
            // customStr null.
            if (mType == TYPE_PM_ROOM) {
                customStr = TxAcRoomShareMsg.createTxShareRoomJsonMsg(jsonText, extData, msg.getSummary(),
                        msg.getToId(), Session.getCurrentAccount().mToken);
            } else if (mType == TYPE_PM_WEIBO) {
                customStr = TxAcZuoPinShareMsg.createTxShareTopicJsonMsg(jsonText, extData, msg.getSummary(),
                        msg.getToId(), Session.getCurrentAccount().mToken);
            } else if (mType == TYPE_PM_GEDAN) {
                customStr = TxAcShareSongListMsg.createSonglistMsg(jsonText, extData, msg.getSummary());
            } else if (mType == TYPE_PM_DAILY) {
                customStr = TxAcShareDailyMsg.createTxAcShareDailyMsg(weibo);
            } else if (mType == TYPE_PM_FAMILY) {
                customStr = TxAcShareFamilyMsg.createTxAcShareDailyMsg(shareObject.id, shareObject.shareNikeName,
                        shareObject.picUrl);
            } else if (mType == TYPE_PM_BANZHOU) {
                customStr = TxAcShareBanZhouMsg.createShareBanZhouMsg(shareObject.id, shareObject.shareTitle,
                        shareObject.shareContent, shareObject.picUrl);
            } else if (mType == TYPE_PM_WEBPAGE) {
                customStr = TxAcShareWebMsg.createTxAcShareWebMsg(shareObject);
            }

            final String finalCustom = customStr;
            if (!TextUtils.isEmpty(pmClub) && pmClub.equals(msg.getToId())) {
                chatProvider.sendGroupMessage(ChatMessageBuilder.buildCustomMessage(finalCustom, msg.getSummary(),
                        null), msg.getText(), "", finalType, finalId, null);
            } else {
                // Private sends wait for the AcPrivateMsgCheckObj request; the C2C message goes
                // out in onRequestFinished, so delivery order across recipients follows when each
                // check finishes.
                new AcPrivateMsgCheckObj(this).requestCheck(msg.getToId(), new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {

                        chatProvider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(finalCustom,
                                msg.getSummary(), null), msg.getText(), finalType, finalId, null);
                    }
                });
            }
        }

        // 需要发送聊天文字
        if (!TextUtils.isEmpty(event.content)) {
            // The text follow-up runs 1000 ms after the share messages are started. The club gets
            // a plain text message with the raw content; other recipients get custom JSON from
            // TxAcTextMessage sent after the same private-message check.
            sendTalkRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!TextUtils.isEmpty(event.content)) {
                        for (int i = 0; i < msgList.size(); i++) {
                            int index = i;
                            // This walks msgList, which holds the recipients as they were
                            // selected when msgList was built, 1000 ms earlier.
                            final Message msg = msgList.get(index);
                            int toLevel = 1;
                            final String pmClub = Session.getCurrentAccount().clubId;
                            String secondspaceId = TxImManager.getTxUid(msg.getToId());
                            String customStr = "";
                            if (!TextUtils.isEmpty(pmClub) && pmClub.equals(msg.getToId())) {
                                secondspaceId = group_id;
                                customStr = event.content;
                                toLevel = 2;
                            } else {
                                customStr = TxAcTextMessage.createTxCustomTextJson(event.content, msg.getToId());
                            }
                            final String finalCustomStr = customStr;
                            final int finalType = toLevel;
                            final String finalId = secondspaceId;
                            if (!TextUtils.isEmpty(pmClub) && pmClub.equals(msg.getToId())) {
                                chatProvider.sendGroupMessage(ChatMessageBuilder.buildTextMessage(finalCustomStr),
                                        msg.getText(), "", finalType, finalId, null);
                            } else {
                                new AcPrivateMsgCheckObj(PMShareActivity.this).requestCheck(msg.getToId(),
                                        new SimpleRequestListener() {
                                            @Override
                                            public void onRequestFinished(RequestObj request) {

                                                chatProvider.sendC2CMessage(ChatMessageBuilder.buildCustomMessage(
                                                        finalCustomStr, event.content, null), msg.getText(),
                                                        finalType, finalId, null);

                                            }
                                        });
                            }
                        }
                    }
                    // Only accounts that SimpleUserList reports as followed are recorded as recent
                    // contacts, and only if the preference store was obtained. It reads the
                    // current selection, not msgList.
                    RecentContactUserSp recentSp = ISp.BaseSp.getSp(PMShareActivity.this, RecentContactUserSp.class);
                    for (int i = 0; i < mAdapter.getSelectedAccounts().size(); i++) {
                        if (SimpleUserList.isMyFollow(mAdapter.getSelectedAccounts().get(i).uid) && recentSp != null) {
                            recentSp.recorder(mAdapter.getSelectedAccounts().get(i).uid);
                        }
                    }
                    // The activity closes from inside the runnable, after the text sends have been
                    // started.
                    PMShareActivity.this.finish();
                }
            };
            handler.postDelayed(sendTalkRunnable, 1000);
        } else {
            // Without follow-up text, recent contacts are recorded at once and the screen closes
            // 300 ms later through finishRunnable.
            RecentContactUserSp recentSp = ISp.BaseSp.getSp(this, RecentContactUserSp.class);
            for (int i = 0; i < mAdapter.getSelectedAccounts().size(); i++) {

                if (SimpleUserList.isMyFollow(mAdapter.getSelectedAccounts().get(i).uid) && recentSp != null) {
                    recentSp.recorder(mAdapter.getSelectedAccounts().get(i).uid);
                }
            }
            handler.postDelayed(finishRunnable, 300);
        }
    }

    /**
     * Kept as a field so onDestroy can remove exactly this posted instance.
     */
    private Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            PMShareActivity.this.finish();
        }
    };

    @Override
    public void onBackPressed() {
        // While searching, back only leaves search mode; a second back closes the screen.
        if (searchEditText.hasFocus()) {
            resetSearchView();
        } else {
            super.onBackPressed();
        }
    }
}
