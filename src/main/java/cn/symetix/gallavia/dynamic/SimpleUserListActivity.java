/*
 * Shows a UserList passed in the intent, filters it live by a search key and sends a tapped user
 * to one of several places. initData loads the list and attaches requestListen, then starts
 * refreshPage. When the request finishes, UpdateUserListTask runs with an empty key and fills the
 * adapter; each text change reruns it with the trimmed key. A tap returns the user as a result,
 * opens a private chat (sending a pending PrivateMsgReq if one came in), opens the user's zone,
 * or, for the blacklist, offers to unblock. finish posts a cancel event when a pending message was
 * never handed on.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleHasRecentContactAdapter;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.utils.RecentContactUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import java.io.Serializable;

import org.greenrobot.eventbus.EventBus;

public class SimpleUserListActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Matches the literal extra key used by launchAndSend and onCreate.
     */
    public static final String KEY_PRIVATE_MSG = "KEY_PRIVATE_MSG";
    private static final String TAG = "UserListSimpleActivity";
    private ListView mListView;
    private SimplePeopleHasRecentContactAdapter mUserAdapter;
    private View mHeadBack;
    private View search_btn;
    private TextView mTitle;
    private EditText mSearchEdit;
    private View iv_search_cancel;
    private View mHeadSearchLayout;
    private View mHeadTitleLayout;
    private View headTitleView;
    /**
     * mUserList is the full list loaded from the request. mShowUserList holds the last filtered
     * result that was pushed into the adapter.
     */
    private UserList mUserList,mShowUserList;
    private ImageView head_arrows;

    private SimpleRequestListener requestListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (obj instanceof UserList) {
                if (((UserList) obj).getList() != null) {
                    // An empty key makes the task copy the whole loaded list into the adapter.
                    new UpdateUserListTask().execute("");
                }
            }
        }
    };

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
                // The key is read from the edit box rather than from the callback arguments, and
                // every change starts a new filtering task.
                String key = mSearchEdit.getText().toString().trim();
                ULog.i(TAG,"key-search:"+key);
                key = key == null ? "" : key;
                new UpdateUserListTask().execute(key);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        };
    }

    /**
     * Used both as the request code for startActivityForResult and as the result code passed to
     * setResult.
     */
    public static final int requestCode = 101;

    /**
     * isNeedSearch is not set here, so it defaults to true and the search bar follows the list
     * type.
     */
    public static void launch(Activity activity, UserList list, boolean isSMS) {
        Intent intent = new Intent(activity, SimpleUserListActivity.class);
        intent.putExtra("issms", isSMS);
        intent.putExtra("user_list", list);
        activity.startActivity(intent);
    }

    /**
     * issms is not set here, so a tap only returns a result or opens the zone.
     */
    public static void launch(boolean isNeedSearch, Activity activity, UserList list) {
        Intent intent = new Intent(activity, SimpleUserListActivity.class);
        intent.putExtra("user_list", list);
        intent.putExtra("isNeedSearch", isNeedSearch);
        activity.startActivity(intent);
    }

    /**
     * Whether the picked user actually comes back as a result depends on the list's
     * isStartForResult flag, which the caller sets.
     */
    public static void launchActivityForResult(Activity mActivity, UserList friendsList) {
        Intent intent = new Intent(mActivity, SimpleUserListActivity.class);
        intent.putExtra("user_list", friendsList);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * 可以直接从其它页面发起私聊
     */
    public static boolean launchAndSend(final Context context, final PrivateMsgReq msg) {
        // Returns false unless the context is an Activity and a message is given. The new FRIENDS
        // list has isStartForResult cleared, so a tap goes to the private chat branch.
        if (context != null && context instanceof Activity && msg != null) {
            Activity mActivity = (Activity) context;
            UserList friendsList = new UserList(UserList.UserListType.FRIENDS);
            Intent intent = new Intent(context, SimpleUserListActivity.class);
            intent.putExtra("KEY_PRIVATE_MSG", msg);
            intent.putExtra("user_list", friendsList);
            intent.putExtra("issms", true);
            friendsList.isStartForResult = false;
            mActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    @Override
    public void finish() {
        super.finish();
        // 是否触发取消发送逻辑：退出页面即为取消
        if (private_msg != null && !private_msg_send) {
            // The cancel event carries code -1 and the request id, so an id of "abc" gives
            // {"code":-1,"req_id":"abc"}.
            UIEvent uiEvent = new UIEvent(UIEvent.TYPE_GALLAVIA_REQCALLBACK);
            uiEvent.data = "{\"code\":-1," + "\"req_id\":\"" + private_msg.req_id + "\"}";
            EventBus.getDefault().post(uiEvent);
        }
    }

    /**
     * Set in onCreate from the intent, or null when the extra is missing or of the wrong type.
     */
    private PrivateMsgReq private_msg;

    /**
     * Set to true just before the message is passed to MessageActivity2, so finish then skips the
     * cancel event.
     */
    private boolean private_msg_send = false;

    /**
     * Serializable so that it can travel as an intent extra between activities.
     */
    public static class PrivateMsgReq implements Serializable {
        public final String msg;
        public final String req_id;

        public PrivateMsgReq(String msg, String req_id) {
            this.msg = msg;
            this.req_id = req_id;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firends_list_v3);
        // A failed cast leaves no pending message, and the page then works as a plain user list.
        try {
            private_msg = (PrivateMsgReq) getIntent().getSerializableExtra("KEY_PRIVATE_MSG");
        } catch (Exception e) {
            private_msg = null;
        }

        // initView must run first, because initData uses the title, list view and header layouts
        // that it looks up.
        initView();
        initData();
    }

    @Override
    public void onDestroy() {
        KShareUtil.hideSoftInputFromActivity(this);
        super.onDestroy();
    }

    protected void initView() {
        mHeadTitleLayout = findViewById(R.id.head_layout_back);
        mHeadSearchLayout = findViewById(R.id.search_input);
        mTitle = (TextView) findViewById(R.id.tv_title);
        mHeadBack = mHeadTitleLayout.findViewById(R.id.btn_headback);
        mHeadBack.setOnClickListener(this);

        mHeadSearchLayout.findViewById(R.id.search_close_btn).setOnClickListener(this);
        mHeadSearchLayout.findViewById(R.id.search_btn).setVisibility(View.GONE);
        // Clearing the text fires the watcher with an empty key, which brings back the full list.
        mHeadSearchLayout.findViewById(R.id.iv_search_cancel).setOnClickListener((view)->{
            mSearchEdit.setText("");
        });

        headTitleView = findViewById(R.id.title_layout_rel);
        headTitleView.setOnClickListener(this);
        head_arrows = (ImageView)findViewById(R.id.head_arrows);

        mListView = (ListView) findViewById(R.id.firends_listview);
        // Any touch on the list hides the keyboard, and returning false lets scrolling and item
        // clicks go on as usual.
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil.hideSoftInputFromActivity(SimpleUserListActivity.this);
                return false;
            }
        });

        mSearchEdit = (EditText) findViewById(R.id.search_edit_text);
        mSearchEdit.addTextChangedListener(getTextWatcher());
    }

    protected void initData() {
        Intent intent = getIntent();
        mUserList = (UserList) intent.getSerializableExtra("user_list");
        ULog.out("SimpleUserList.listtype:"+mUserList.type);
        isSms = intent.getBooleanExtra("issms", false);
        if (mUserList != null) {
            if(mUserList.item!=null){
                // The title comes from the list's item first, and a non-empty mTitle then
                // overrides it.
                mTitle.setText(mUserList.item.title);
            }
            if(!TextUtils.isEmpty(mUserList.mTitle)){
                mTitle.setText(mUserList.mTitle);
            }
            mUserList.setListener(requestListen);
            // Lists other than the blacklist bypass the HTTP cache; the blacklist keeps its
            // default policy.
            if(mUserList != null && mUserList.type != UserList.UserListType.BlackList){
                mUserList.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
            }
            // The result arrives through requestListen, which starts the first UpdateUserListTask.
            mUserList.refreshPage();
            mUserAdapter = new SimplePeopleHasRecentContactAdapter(this);
            mListView.setAdapter(mUserAdapter);
            mListView.setOnItemClickListener(this);
            // Starts as an empty list of the same type until the first filtering task finishes.
            mShowUserList = new UserList(mUserList.type);
            // 黑名单列表隐藏搜索栏，显示标题栏
            if (mUserList.type == UserList.UserListType.BlackList) {
                findViewById(R.id.ll_edit_layout).setVisibility(View.GONE);
                mHeadSearchLayout.setVisibility(View.GONE);
                mHeadTitleLayout.setVisibility(View.VISIBLE);
            } else {
                mHeadTitleLayout.setVisibility(View.GONE);
                mHeadSearchLayout.setVisibility(View.VISIBLE);
            }
        }

        // This runs after the blacklist block. isNeedSearch defaults to true, so the search layout
        // is then shown, except for the blacklist, which keeps its title bar.
        if (!intent.getBooleanExtra("isNeedSearch", true)) {
            mSearchEdit.setVisibility(View.GONE);
            mHeadSearchLayout.setVisibility(View.GONE);
            mHeadTitleLayout.setVisibility(View.VISIBLE);
        } else if (mUserList == null || mUserList.type != UserList.UserListType.BlackList) {
            mHeadTitleLayout.setVisibility(View.GONE);
            mHeadSearchLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_headback:
            case R.id.search_close_btn:
                KShareUtil.hideSoftInputFromActivity(this);
                this.finish();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ULog.d(TAG, "POSITION:" + position + ",id:" + id);
        // The user is taken from the adapter by the clicked position, so it reflects the filtered
        // rows and any added recent contacts.
        final Account user = (Account) mUserAdapter.getItem(position);

        if (mUserList != null && mUserList.type == UserList.UserListType.BlackList) {
            // The blacklist shows a two-option alert and returns early, so none of the later
            // branches run for it.
            MMAlert.showAlertListView(SimpleUserListActivity.this, null,
                    getResources().getStringArray(R.array.blacked_list_item),
                    null,
                    true, new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            // 0 取消黑名单 1 去个人中心
                            switch (whichButton) {
                                case 0:
                                    blackOrCancelBlack(user);
                                    break;
                                case 1:
                                    ZoneActivity.launch(SimpleUserListActivity.this, user);
                                    break;
                            }
                        }
                    });
            return;
        }

        // Checked in order: result mode first, then private chat, then zone. The first two close
        // this page, and the zone branch leaves it open.
        if (mUserList.isStartForResult) {
            Intent i = new Intent();
            i.putExtra("account", user);
            // The result code is requestCode (101), not RESULT_OK, so callers must check for that
            // value.
            setResult(requestCode, i);
            finish();
        } else if (isSms) {
            if (private_msg != null) {
                // The flag is set before launching, so the finish call just below does not post
                // the cancel event.
                private_msg_send = true;
                MessageActivity2.launchAndSend(this, user, private_msg);
            } else {
                MessageActivity2.launch(this, user);
            }
            finish();
        } else {
            ZoneActivity.launch(this, user);
        }

    }

    private boolean isSms = false;

    private String[] items = null;

    /**
     * Collects the titles of the head's items into items and shows the arrow when there is at
     * least one. The title is then reset from mUserList.item whatever the head holds.
     */
    protected void MonthHeadParse(UserList mMonthHead) {
        if (mMonthHead != null && mMonthHead.guangChangHead != null && mMonthHead.guangChangHead.itemList.size() > 0) {
            items = null;
            items = new String[mMonthHead.guangChangHead.itemList.size()];
            for (int i = 0; i < mMonthHead.guangChangHead.itemList.size(); i++) {
                items[i] = mMonthHead.guangChangHead.itemList.get(i).title;
            }
            head_arrows.setVisibility(View.VISIBLE);
        }

        if(mUserList.item!=null){
            mTitle.setText(mUserList.item.title);
        }
    }

    /**
     * Removes the user from the blacklist by uid. On success it shows a toast and drops the user
     * from the adapter; on failure it shows the mapped error text. Neither happens once the
     * activity is finishing.
     */
    private void blackOrCancelBlack(final Account user) {
        UserRelationship relationship = new UserRelationship();
        relationship.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                if (mUserAdapter != null && SimpleUserListActivity.this != null
                        && !SimpleUserListActivity.this.isFinishing()) {
                    Toaster.showLong(SimpleUserListActivity.this, "操作成功");
                    mUserAdapter.removeItem(user, true);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                if (SimpleUserListActivity.this != null && !SimpleUserListActivity.this.isFinishing()) {
                    Toaster.showLong(SimpleUserListActivity.this,
                            ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
            }
        });
        relationship.delBlack(user.uid);
    }

    /**
     * Filters mUserList off the main thread. mShow tells onPostExecute whether to replace the
     * adapter contents.
     */
    private class UpdateUserListTask extends AsyncTask<String, Void, String> {
        private boolean mShow = false;
        private UserList mResultList;

        @Override
        protected String doInBackground(String... params) {
            mShow = false;
            // With no loaded list or no key, nothing is built and mShow stays false, so the
            // adapter is left as it is.
            if (mUserList != null && params.length > 0) {
                mResultList = new UserList(mUserList.type);

                String key = params[0];
                // An empty key copies every account into the result.
                if (TextUtils.isEmpty(key)) {
                    mShow = true;
                    mResultList.clear();
                    mResultList.getList().addAll(mUserList.getList());
                    return key;
                }
                mShow = true;
                mUserList.getList();
                mResultList.clear();
                // The match is a case-sensitive substring test on the full name, and accounts
                // without a full name are skipped: the key "an" matches "Anan" but not "Ann".
                for (Account account : mUserList.getList()) {
                    if (TextUtils.isEmpty(account.getFullName())) {
                        continue;
                    }
                    if (account.getFullName().indexOf(key) > -1) {
                        mResultList.add(account);
                    }
                }
            }
            // The key is returned so that onPostExecute can tell an empty search from a real one.
            return params[0];
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // Tasks are not cancelled when a new one starts, so whichever task finishes last
            // decides what the list shows.
            if (mShow) {
                mShowUserList = mResultList;
                mUserAdapter.clearItem();
                mUserAdapter.addItem(mShowUserList.getList());
                // Recent contacts are merged only into the unfiltered FRIENDS list. Any already
                // present are deleted first so they are not added twice.
                if ((mUserList.type == UserList.UserListType.FRIENDS)&& TextUtils.isEmpty(result)) {
                    RecentContactUtil.getInstance().deleteRecentContactIfHas(mUserAdapter);
                    RecentContactUtil.getInstance().addRecentContactUsersToAdapter(SimpleUserListActivity.this, mUserAdapter);
                }
                mUserAdapter.notifyDataSetChanged();
            }
        }
    }
}
