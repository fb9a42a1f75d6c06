/*
 * Shows a paged list of users from a UserList request object passed in the intent, loading through
 * a pull-to-refresh list that works in both directions. Every result arrives in the shared
 * requestListen, which uses the isPullDown flag to decide whether to replace or append adapter
 * rows, and which ends the refresh indicator on finish, failure or cancel. When a response carries
 * a header of categories, tapping the title bar opens a popup that switches category and reloads
 * from the first page. For blacklists, tapping a row asks to unblock that user and removes the row
 * on success.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;

import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class UserListSimpleActivity extends BaseSwipeBackActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2 {

    private static final String TAG = "UserListSimpleActivity";

    public static final String USERLIST = "userlist";
    public static final String SHOW_RELATION = "show_relation";
    private TextView mTitle;
    private View mHeadBack;
    private View headTitleView;

    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private ArrayListAdapter mAdapter;
    private UserList mUserList;
    private SimplePeopleAdapter mUserAdapter;
    private boolean mShowRelation = false;

    String newuid;
    /**
     * Shared by every page request of mUserList; finished, failed and cancelled requests all go
     * through comRequestEnd.
     */
    private SimpleRequestListener requestListen = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (obj instanceof UserList) {
                UserList userlist = (UserList) obj;
                MonthHeadParse(userlist); // 抬头解析
                // A pull-down or a category change sets isPullDown before its request, so the old
                // rows are dropped and this page replaces them; otherwise the page is appended.
                if (isPullDown) {
                    mAdapter.clearItem();
                }
                mAdapter.addItem(userlist.getList());
            }
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            comRequestEnd();
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comRequestEnd();
        }

    };

    /**
     * Resets isPullDown so the next result appends unless a new refresh sets the flag again.
     */
    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
    }

    protected int preContentView() {
        return R.layout.frag_simplebanzou_list_v3;
    }

    private String[] items = null; // 抬头
    /**
     * Copies each header item's title into items in order, so popup index i matches itemList index
     * i, and reveals the arrow. When the header is absent or empty, items keeps its previous
     * value. The title is then reset to the currently selected item.
     */
    protected void MonthHeadParse(UserList obj) {

        // 抬头
        if (obj != null && obj.guangChangHead != null && obj.guangChangHead.itemList.size() > 0) {
            items = null;
            items = new String[obj.guangChangHead.itemList.size()];
            for (int i = 0; i < obj.guangChangHead.itemList.size(); i++) {
                items[i] = obj.guangChangHead.itemList.get(i).title;
            }
            head_arrows.setVisibility(View.VISIBLE);
        }
        if (mUserList.item != null) {
            mTitle.setText(mUserList.item.title);
        }
    }

    private ImageView head_arrows;

    private void showPopupWindow(View v) {

        // No popup opens until a response has supplied header titles.
        if (items == null)
            return;
        head_arrows.setSelected(true);

        MMAlert.showPopupWindow(v, UserListSimpleActivity.this, null, items,
                CommonUtil.dipToPixel(72), new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        ULog.d(TAG, "whichButton: "
                                + whichButton);

                        // An index inside the header list selects that item as the new category:
                        // scroll to the top, show the indicator, drop the old rows and request the
                        // first page with isPullDown set, so the result replaces rows rather than
                        // appending.
                        if (whichButton < mUserList.guangChangHead.itemList.size()) {
                            isPullDown = true;
                            mUserList.item = mUserList.guangChangHead.itemList.get(whichButton);
                            mListView.scrollTo(0, 0);
                            mRefreshListView.setRefreshing(true);
                            mAdapter.clearItem();
                            mUserList.refreshPage();
                            mTitle.setText(mUserList.item.title);
                        }
                        // 弹窗关闭
                        if (whichButton == 101) {
                            head_arrows.setSelected(false);
                        }
                    }
                });

    }

    public static void launch(Context context, UserList list, boolean show) {
        Intent intent = new Intent(context, UserListSimpleActivity.class);
        intent.putExtra(USERLIST, list);
        intent.putExtra(SHOW_RELATION, show);
        context.startActivity(intent);
    }

    /**
     * Leaves SHOW_RELATION unset, so initData reads it as false.
     */
    public static void launch(Context context, UserList list) {
        Intent intent = new Intent(context, UserListSimpleActivity.class);
        intent.putExtra(USERLIST, list);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.frag_simplebanzou_list_v3);

        initView();
        initData();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    protected void initView() {
        mTitle = (TextView) findViewById(R.id.head_title_tv);
        mTitle.setOnClickListener(this);

        mHeadBack = findViewById(R.id.head_back_btn);
        mHeadBack.setOnClickListener(this);

        headTitleView = findViewById(R.id.head_title_rl);
        headTitleView.setOnClickListener(this);
        head_arrows = (ImageView) findViewById(R.id.head_arrows);

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        // BOTH enables pull-down (first page) and pull-up (next page) through the
        // OnRefreshListener2 callbacks; setRefreshing(true) shows the indicator for the first
        // load, which initData starts.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        mRefreshListView.setRefreshing(true);
        mListView = (ListView) mRefreshListView.getRefreshableView();
    }

    protected void initData() {

        // Reads a stored uid, defaulting to empty when the preference is absent.
        newuid = getSharedPreferences("gzUid", 0).getString("gzuid", "");

        mUserList = (UserList) getIntent().getSerializableExtra(USERLIST);
        mShowRelation = getIntent().getBooleanExtra(SHOW_RELATION, false);

        if (mUserList != null) {

            if (mUserList.item != null) {
                mTitle.setText(mUserList.item.title);
            }
            // A non-empty explicit title overrides the selected item's title.
            if (!TextUtils.isEmpty(mUserList.mTitle)) {
                mTitle.setText(mUserList.mTitle);
            }
            mUserList.setListener(requestListen);
            // Marks the first load as a pull-down so requestListen clears the rows before adding.
            isPullDown = true;
            mUserList.refreshPage();

            mUserAdapter = new SimplePeopleAdapter(
                    UserListSimpleActivity.this, false);
            mUserAdapter.showRelation = mShowRelation;
            mAdapter = mUserAdapter;
            // isMe is computed only when the list names a uid, by comparing it with the current
            // session account's uid.
            if (!TextUtils.isEmpty(mUserList.uid)) {
                mUserAdapter.isMe = Session.getCurrentAccount()
                        .uid.equals(mUserList.uid);
            }
            mListView.setAdapter(mAdapter);
            // Blacklists get the unblock-confirm handler; other lists let the adapter handle row
            // taps itself.
            if (mUserList.type == UserList.UserListType.BlackList) {
                mListView.setOnItemClickListener(new BlackOnItemClickListener());
            } else {
                mListView.setOnItemClickListener(mUserAdapter);
            }
        }

    }

    private class BlackOnItemClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id) {
            // Shifts the list position down by one before indexing the adapter, so position 3
            // reads adapter row 2; position 0 becomes -1 and, like anything past the list end, is
            // ignored.
            position -= 1;
            if (position >= 0
                    && position < mAdapter.getList().size()) {
                Account ac = (Account) mAdapter.getList().get(position);
                showPopupWindow(ac, position);
            }
        }

    }

    /**
     * Confirms the unblock with a dialog and, on the confirm button, sends a delete-black request
     * for the account's uid; position is the adapter index captured when the row was tapped.
     */
    public void showPopupWindow(Account ac, final int position) {

        MMAlert.showMyAlertDialog(UserListSimpleActivity.this, getString(R.string.alert), getString(R.string.dialog_cancel_black_title),
                R.string.ok, R.string.cancel, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        // 确定按钮
                        if (whichButton == 102) {
                            UserRelationship ur = new UserRelationship();
                            // Preset to true, so a finished request counts as success only when
                            // isBlacked reads false afterwards.
                            ur.isBlacked = true;
                            ur.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj obj) {
                                    UserRelationship ur = (UserRelationship) obj;
                                    if (!ur.isBlacked) { // 解黑成功
                                        // Skips the list change once the activity is finishing or
                                        // has no adapter.
                                        if (UserListSimpleActivity.this == null || isFinishing() || mAdapter == null) {
                                            return;
                                        }
                                        // Removes the captured index only while it is still within
                                        // the current list size.
                                        if (position >= 0 && position < mAdapter.getList().size()) {
                                            mAdapter.getList().remove(position);
                                        }
                                        mAdapter.notifyDataSetChanged();
                                        Toaster.showLong(UserListSimpleActivity.this, "解除拉黑成功");
                                    } else {
                                        Toaster.showLong(UserListSimpleActivity.this, "解除拉黑失败");
                                    }
                                }

                                @Override
                                public void onRequestFailed(RequestObj obj) {
                                    Toaster.showLong(UserListSimpleActivity.this, "解除拉黑失败");
                                }
                            });
                            ur.delBlack(ac.uid);
                        }
                    }
                });

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn:
                finish();
                break;
            case R.id.head_title_tv:
                // Tapping the title jumps to the first row, but only when the adapter has rows.
                if (mAdapter.getCount() > 0) {
                    mListView.setSelection(0);
                }
                break;
            case R.id.head_title_rl:
                showPopupWindow(headTitleView);
                break;
        }
    }

    boolean isPullDown = false;

    @Override
    public void onPullDownToRefresh() {
        isPullDown = true;
        mUserList.refreshPage();
    }

    @Override
    public void onPullUpToRefresh() {
        // When there is no next page no request starts and requestListen is never called, so the
        // indicator is stopped here.
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }

}
