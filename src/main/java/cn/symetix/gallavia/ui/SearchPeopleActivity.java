/*
 * Runs a search screen. A typed name starts a paged user search whose results fill a
 * pull-to-refresh list, and other buttons open separate search screens or, for a signed-in
 * account, a list of Sina or QQ Weibo friends. doSearch builds the UserList request, adapter and
 * item click handler on first use, then asks for the first page. requestListen puts each returned
 * page into the adapter, and comRequestEnd closes the refresh indicator and progress dialog. When
 * no Weibo authorization is stored, doLogin starts a third-party login whose result arrives in
 * loginListener, which opens the friend list after a successful bind.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.ui.UserListSimpleActivity;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.thirdblog.OAuthUserInfo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

/**
 * Search screen for people, rooms and families, and for friends from Sina and QQ Weibo.
 */
public class SearchPeopleActivity extends BaseFragmentActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {
    private TextView mTitle;
    private EditText mUserSearchEdit;
    private View mUserSearchBtn;
    
    private View mFindBySina;
    private View mFindByQQWeiBo;
    private View mFindByInterested;
    private View mFindByNearly;
    private View mFindByQQ;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;

    /**
     * Created in initView and shared by the search flow and the login flow, so both can show and
     * dismiss the same progress dialog.
     */
    private ProgressLoadingDialog dialog;

    // Account whose listener was pointed at loginListener, cleared at destroy
    private Account mLoginAccount;

    // User search
    private UserList   mUserList;
    private SimplePeopleAdapter mUserAdapter;

    /**
     * Cached third-party authorizations, refreshed in onResume and looked up again on click while
     * still null; null means no authorization has been found yet.
     */
    public OAuthUserInfo qqOAuthUserInfo = null;
    public OAuthUserInfo sinaOAuthUserInfo = null;
    public OAuthUserInfo qqWeiBoOAuthUserInfo = null;
    
    /**
     * Receives the search request's results. Every outcome, whether finished, failed or cancelled,
     * ends in comRequestEnd, so the refresh header and dialog never stay open.
     */
    private SimpleRequestListener requestListen = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj rObj) {
            
            if(rObj instanceof UserList) {
                // A first-page request drops the old rows so the new page replaces them; a
                // next-page result arrives with the flag false and is appended instead.
                if( isPullDown ) {
                    mUserAdapter.clearItem();
                }
                mUserAdapter.addItem(((UserList) rObj).getList());
                // An empty page, first or later, shows a centered "no such person" toast, but only
                // after the empty page has been added.
                if(((UserList) rObj).getList().size()== 0) {
                    Toaster.showLongAtCenter(SearchPeopleActivity.this, "没有此人");
                }
            }
            comRequestEnd();
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            comRequestEnd();
            // The toast is shown after cleanup, so the dialog is already gone when it appears.
            Toaster.showLong(SearchPeopleActivity.this, "网络异常");
        }
        
        @Override
        public void onRequestCancel(RequestObj rObj) {
            comRequestEnd();
        }
    };
    
    /**
     * True from the start of a first-page request until comRequestEnd; read by requestListen to
     * choose between replacing and appending rows.
     */
    boolean isPullDown = false;
    
    public static void launch(Context context) {
        Intent intent = new Intent(context, SearchPeopleActivity.class);
        context.startActivity(intent);
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        isRegisterUpdateUIReceiver = true;
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, since every view lookup there depends on it.
        setContentView(R.layout.activity_find_friends_v3); 
        initView();
        initBottomTab(this);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Each lookup is passed the cached value and its result is stored back, so the three
        // fields reflect the current authorizations whenever the screen returns to the front.
        if ((sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo)) != null) {
            
        }
        if ((qqOAuthUserInfo = SnsService.getQQAuthUserInfo(qqOAuthUserInfo)) != null) {
            
        }
        
        if ((qqWeiBoOAuthUserInfo = SnsService.getWeiBoQQAuthUserInfo(qqWeiBoOAuthUserInfo)) != null) {
            
        }
        showNotify();
    }

    @Override
    public void onDestroy() {
        // Detaches the listener only if it is still loginListener, so a listener set on the shared
        // account by another screen in the meantime is left in place.
        if (mLoginAccount != null && mLoginAccount.getListener() == loginListener) {
            mLoginAccount.setListener(null);
            mLoginAccount = null;
        }
        super.onDestroy();
    }
    
    @Override
    public void showNotify() {
        // Badges are not updated while the screen is in the background.
        if(isRunningInBg) {
            return;
        }
        Session.NotifyCount notifyCount = Session.getSharedSession().getNotifyNum();
        ULog.d(TAG, "setNumUpIcon=" + notifyCount.notifySnsSina);
        // Shows the Sina pending count from the shared Session on its badge button; the QQ Weibo
        // badge below works the same way.
        KShareUtil.setNumUpIcon(notifyCount.notifySnsSina, ((Button)findViewById(R.id.notify_count_sina)));
        ULog.d(TAG, "setNumUpIcon=" + notifyCount.notifySnsQQWeiBo);
        KShareUtil.setNumUpIcon(notifyCount.notifySnsQQWeiBo, ((Button)findViewById(R.id.notify_count_qq_weibo)));
    }
    
    /**
     * Clears one network's pending count in the shared Session (0 is Sina, 1 is QQ Weibo) and
     * broadcasts only if something changed. For example, a Sina count of 3 is set to 0 and a
     * broadcast is sent, while a count already at 0 sends nothing. Any other value always
     * broadcasts.
     */
    private void updateNotify(int button) {
        Session.NotifyCount notifyCount = Session.getSharedSession().getNotifyNum();
        boolean needSend = false;
        switch (button) {
            case 0:
                if( notifyCount.notifySnsSina != 0 ) {
                    notifyCount.notifySnsSina = 0;
                    needSend = true;
                } 
                break;
            case 1:
                if( notifyCount.notifySnsQQWeiBo != 0  ) {
                    notifyCount.notifySnsQQWeiBo = 0;
                    needSend = true;
                } 
                break;
            default:
                needSend = true;
                break;
        }
        if( needSend ) {
            sendBroadcast(new Intent( "update_notify_broadcast" ));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Hands every activity result to SnsService, which lets a third-party login started
        // through ThirdLoginHandler finish.
        SnsService.onActivityResult(requestCode, resultCode, data, this);
    }
    
    private void initHeadView() {
        mTitle = (TextView) findViewById(R.id.head_title);
        mTitle.setText(R.string.search);
        findViewById(R.id.head_back).setVisibility(View.GONE);
    }
    
    private void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard even when the user opened it explicitly.
        imm.hideSoftInputFromWindow(mUserSearchEdit.getWindowToken(), 0);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_btn:
                // The text is trimmed first, so input made only of spaces counts as empty and
                // shows the "please enter search content" toast instead of searching.
                if (!TextUtils.isEmpty(mUserSearchEdit.getText().toString().trim())) {
                    hideInputMethod(); // hide input method
                    doSearch();
                } else {
                    Toaster.showLong(
                            this, "请输入搜索内容");
                }
                break;
            case R.id.find_people:
                SearchCommonActivity.launch(this, SearchCommonActivity.SearchType.People);
                break;
            case R.id.find_room:
                SearchCommonActivity.launch(this, SearchCommonActivity.SearchType.Room);
                break;
            case R.id.find_farmilys:
                SearchCommonActivity.launch(this, SearchCommonActivity.SearchType.Farmily);
                break;
            case R.id.find_by_sina: {
                // Anonymous accounts get the login prompt and never reach the Weibo flow.
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(SearchPeopleActivity.this);
                } else {
                    // The lookup runs only when the cache is null. A Sina login (type 1) starts
                    // only if the lookup also returns null; otherwise the friend list opens right
                    // away.
                    if (sinaOAuthUserInfo == null
                            && (sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo)) == null) {
                        doLogin(1);
                    } else {
                        UserList list = new UserList(UserList.UserListType.SearchBySina);
                        list.uid = Session.getCurrentAccount().uid;
                        list.mTitle = "新浪微博好友";
                        list.thirdType = "sina";
                        UserListSimpleActivity.launch(SearchPeopleActivity.this, list);
                        // Opening the friend list clears the Sina badge count.
                        updateNotify(0);
                    }
                }
            }
                break;
            case R.id.find_by_qq_weibo: {
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(SearchPeopleActivity.this);
                } else {
                    if (qqWeiBoOAuthUserInfo == null
                            && (qqWeiBoOAuthUserInfo = SnsService
                                    .getWeiBoQQAuthUserInfo(qqWeiBoOAuthUserInfo)) == null) {
                        // The QQ Weibo login uses type 0, unlike updateNotify, where 1 is QQ
                        // Weibo.
                        doLogin(0);
                    } else {
                        UserList list = new UserList(UserList.UserListType.SearchByQQWeibo);
                        list.uid = Session.getCurrentAccount().uid;
                        list.mTitle = "腾讯微博好友";
                        list.thirdType = "qq";
                        UserListSimpleActivity.launch(SearchPeopleActivity.this, list);
                        updateNotify(1);
                    }
                }
            }
                break;
        }
    }

    /**
     * Registers loginListener on both the handler and the current account, and remembers the
     * account so onDestroy can detach the listener. The type number is passed on to the handler
     * unchanged.
     */
    private void doLogin(int type) {
        Account account = Session.getCurrentAccount();
        ThirdLoginHandler handler = new ThirdLoginHandler(this, account, loginListener, ThirdLoginHandler.ACCOUNT_EXCHANGE);
        account.setListener(loginListener);
        mLoginAccount = account;
        handler.doLoginByThird(type);
    }

    private SimpleRequestListener loginListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj rObj) {
            // The check keeps a second show call from running while the dialog is already up.
            if (!dialog.isShowing()) {
                dialog.show();
            }
        }

        @Override
        public void onRequestFinished(RequestObj rObj) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            Account account = (Account) rObj;
            // Only bind results are handled; every other API key is ignored.
            switch (rObj.getAPIKey()) {
                case APIKey_BindSNS:
                    // Only an errno of -1000 leads to a friend list. Any other errno is reported
                    // through a toast built from the response status.
                    if (account.getErrno() == -1000) {
                        if ("sina".equals(((Account) rObj).account_type)) {
                            if (sinaOAuthUserInfo == null
                                    && (sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo)) == null) {
                                // If there is still no Sina authorization, this break leaves the
                                // switch and nothing opens.
                                break;
                            }
                            // Here the list type is SearchByThird, while the click path uses
                            // SearchBySina; the title and thirdType are the same.
                            UserList list = new UserList(UserList.UserListType.SearchByThird);
                            list.uid = Session.getCurrentAccount().uid;
                            list.mTitle = "新浪微博好友";
                            list.thirdType = "sina";
                            UserListSimpleActivity.launch(SearchPeopleActivity.this, list);
                            updateNotify(0);
                        } else if ("qq_login".equals(((Account) rObj).account_type)) {
                            // QQ login: nothing to show here
                        } else if ("qq".equals(((Account) rObj).account_type)) {
                            if (qqWeiBoOAuthUserInfo == null
                                    && (qqWeiBoOAuthUserInfo = SnsService
                                            .getWeiBoQQAuthUserInfo(qqWeiBoOAuthUserInfo)) == null) {
                                break;
                            }
                            UserList list = new UserList(UserList.UserListType.SearchByThird);
                            list.uid = Session.getCurrentAccount().uid;
                            list.mTitle = "腾讯微博好友";
                            list.thirdType = "qq";
                            UserListSimpleActivity.launch(SearchPeopleActivity.this, list);
                            // Clears the QQ Weibo badge count, as the click path does.
                            updateNotify(1);
                        }
                    } else {
                        KShareUtil.showToastJsonStatus(SearchPeopleActivity.this, rObj);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            // A failed login closes the dialog and reports the response status; nothing is opened.
            KShareUtil.showToastJsonStatus(SearchPeopleActivity.this, rObj);
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                break;
        }
        // Every key, including Back and Menu, is passed to the base class unchanged.
        return super.onKeyDown(keyCode, event);
    }
      
    protected void initView() {
        initHeadView();

        mUserSearchEdit = (EditText) findViewById(R.id.search_user_edit);
        mUserSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Clearing the field hides the result area, but the adapter keeps its rows until
                // the next search.
                if (TextUtils.isEmpty(mUserSearchEdit.getText())) {
                    findViewById(R.id.find_search_result_layout).setVisibility(View.GONE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        mUserSearchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                    case KeyEvent.KEYCODE_SEARCH: {
                        // search once per key press, not again on key release
                        if (event.getAction() == KeyEvent.ACTION_DOWN
                                && !TextUtils.isEmpty(mUserSearchEdit.getText().toString().trim())) {
                            hideInputMethod(); // hide input method
                            doSearch();
                        }
                    }
                        break;
                    default:
                        break;
                }
                // Returns false even after a search, so the EditText still handles the key itself.
                return false;
            }
        });
        mUserSearchBtn = findViewById(R.id.search_btn);
        mUserSearchBtn.setOnClickListener(this);

        mFindBySina = findViewById(R.id.find_by_sina);
        mFindByQQWeiBo = findViewById(R.id.find_by_qq_weibo);
        mFindByInterested = findViewById(R.id.find_by_interested);
        mFindByNearly = findViewById(R.id.find_by_nearly);
        mFindByQQ = findViewById(R.id.find_by_qq);
        
                
        findViewById(R.id.find_people).setOnClickListener(this);
        findViewById(R.id.find_room).setOnClickListener(this);
        findViewById(R.id.find_farmilys).setOnClickListener(this);
        mFindBySina.setOnClickListener(this);
        mFindByQQWeiBo.setOnClickListener(this);
        mFindByQQ.setOnClickListener(this);
        mFindByInterested.setOnClickListener(this);
        mFindByNearly.setOnClickListener(this);
       

        mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        // Pulling from either end is allowed: the top reloads the first page and the bottom loads
        // the next one.
        mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        mRefreshListView.setOnRefreshListener(this);
        // The list starts in the refreshing state before any search has run; the first
        // comRequestEnd clears it.
        mRefreshListView.setRefreshing(true);
        mListView = mRefreshListView.getRefreshableView();
        
        dialog = new ProgressLoadingDialog(this,"正在搜索...");
    }

    @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ULog.d(TAG, "POSITION:" + position + ",id:" + id);
        Account account;
        // Positions are shifted down by one, so position 3 maps to adapter item 2. Position 0 and
        // positions past the last item are ignored.
        if( position - 1 > -1 && position - 1 < mUserAdapter.getCount()) {
            account = (Account) mUserAdapter.getItem(position - 1);
            ZoneActivity.launch(this, account);
        }
    }

    protected void doSearch() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        findViewById(R.id.find_search_result_layout).setVisibility(View.VISIBLE);
        // The request, adapter and click listener are created on the first search only; later
        // searches reuse them with a new searchName.
        if( mUserList == null ) {
            mUserList = new UserList(UserList.UserListType.Search);
            mUserList.setListener(requestListen);
            mUserAdapter = new SimplePeopleAdapter(SearchPeopleActivity.this, true);
            mListView.setAdapter(mUserAdapter);
            mListView.setOnItemClickListener(this);
        } 
        mUserList.searchName = mUserSearchEdit.getText().toString().trim();
        // The flag is set and the rows are cleared before the request, so stale rows disappear at
        // once and the first page replaces, rather than extends, the list.
        isPullDown = true;
        mUserAdapter.clearItem();
        mRefreshListView.setRefreshing(true);
        // The request restarts from the first page with the trimmed text set above.
        mUserList.refreshPage();
    }
    
    private void comRequestEnd() {
        // Resetting the flag here makes later next-page results append rather than replace.
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
        dialog.cancel();
    }
    
    @Override
    public void onPullDownToRefresh() {
        isPullDown = true;
        // Uses the request built by doSearch and keeps its last searchName, so pulling down
        // repeats the last search from page one.
        mUserList.refreshPage();
    }

    @Override
    public void onPullUpToRefresh() {
        // With no further page, the footer is closed at once, since no request will come back to
        // close it.
        if (mUserList.canDoNext()) {
            mUserList.getNextPage();
        } else {
            mRefreshListView.onRefreshComplete();
        }
    }
}
