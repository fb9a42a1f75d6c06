/*
 * Searches rooms, people or clubs by a typed keyword and shows the paged results in a
 * pull-to-refresh list. The current SearchType decides which list request object (seen through
 * CommonSearch) and which adapter initData wires up, and the tab buttons switch the type and
 * rebuild both. The search button, the keyboard search action and the pull gestures all go through
 * doSearch, which passes the lowercased key to the request object and asks for either a fresh
 * search or the next page. The shared simpleRequestListener then fills the adapter, shows or hides
 * the empty-result image, and sets the pull mode from commonHasMore. Tapping a result opens a
 * profile, a club page or a room, and when a room was passed in, a row button adds that user to
 * the room's white list.
 */
package cn.symetix.gallavia.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.adapter.SimplePeopleAdapter;
import cn.symetix.gallavia.room.farmily.FarmilyRoomAdapterHasLine;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.livehall.SearchRoomAdapter;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.zone.ZoneActivity;
import cn.symetix.refactor.utils.LooperUtils;

import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.ClubList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.RoomList;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

import java.util.List;

public class SearchCommonActivity extends BaseFragmentActivity implements
        View.OnClickListener, AdapterView.OnItemClickListener {
    private SearchRoomAdapter mRoomAdapter = null;
    private FarmilyRoomAdapterHasLine mFarmilyAdapter = null;
    private SimplePeopleAdapter mUserAdapter;
    /**
     * Always holds the same object as whichever typed adapter matches mType, so onItemClick, the
     * request listener and onDestroy can work through it without checking the type.
     */
    private ArrayListAdapter mAdapter = null;

    /**
     * Replaced on every initData call, after the old object's listener has been cleared; it is
     * raw-typed, so commonGetList hands back an untyped List.
     */
    private CommonSearch mSearchObj = null;
    /**
     * Room is the default, and it is also kept when the intent carries no type key or one that
     * matches no constant.
     */
    private SearchType mType = SearchType.Room;
    private UserList mUserList;
    private ClubList mClubList;
    private RoomList mRoomList;

    private EditText inputKeyView;
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;
    private LinearLayout textViewGroup, bottomLineGroup;

    protected Dialog loadingDialog;
    private UserRelationship userRelationship;
    /**
     * Set only by the second launch overload; when it is present the tab header is not set up and
     * white-list additions target this room.
     */
    private Room mRoom;
    /**
     * Copied into the people adapter, and when true it stops a tapped person from opening their
     * profile.
     */
    private boolean isShowAllowedMicBtn = false;
    private static final String SHOW_BTN = "isShowAllowedMicBtn";
    private static final String TYPE = "type";

    /**
     * A null type leaves the extra out, so onCreate falls back to Room.
     */
    public static void launch(Context context, SearchType type) {
        Intent it = new Intent(context, SearchCommonActivity.class);
        if (type != null)
            it.putExtra(TYPE, type.getKey());
        context.startActivity(it);
    }

    /**
     * The room goes in as an extra, and onCreate casts getSerializableExtra("room") back to Room,
     * so the two must agree on how it is stored.
     */
    public static void launch(Context context, SearchType type, Boolean isShowAllowedMicBtn, Room room) {
        Intent it = new Intent(context, SearchCommonActivity.class);
        if (type != null)
            it.putExtra(TYPE, type.getKey());
        it.putExtra(SHOW_BTN,isShowAllowedMicBtn);
        it.putExtra("room",room);
        context.startActivity(it);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_search_song_v3);
        Intent it = this.getIntent();
        String key = it.getStringExtra(TYPE);
        isShowAllowedMicBtn = it.getBooleanExtra(SHOW_BTN,false);
        if (!TextUtils.isEmpty(key)) {
            // Matching ignores case, so "PEOPLE" gives People; an unknown key gives Room.
            mType = SearchType.getType(key, SearchType.Room);
        } else {
            mType = SearchType.Room;
        }
        mRoom = (Room) it.getSerializableExtra("room");
        // The tabs are wired only when no room is given; in room mode bottomLineGroup and
        // textViewGroup stay null, which setTabChecked checks for.
        if (mRoom == null) {
            findViewById(R.id.layout_head_search).setVisibility(View.VISIBLE);
            bottomLineGroup = (LinearLayout) findViewById(R.id.head_bottom_line_group);
            textViewGroup = (LinearLayout) findViewById(R.id.head_textview_group);
            // Index 0 is the rooms tab in onClick's numbering, and it is highlighted even when the
            // intent asked for another type.
            setTabChecked(0);
            findViewById(R.id.btn_find_farmilys).setOnClickListener(this);
            findViewById(R.id.btn_find_rooms).setOnClickListener(this);
            findViewById(R.id.btn_find_friends).setOnClickListener(this);
        }
        // initView must run first because initData sets the hint on inputKeyView and the adapter
        // on mListView, both found in initView.
        initView();
        initData();
    }

    @Override
    public void onPause() {
        KShareUtil.hideSoftInputFromActivity(this);

        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);
    }

    protected void initView() {
        ImageView iv = (ImageView) findViewById(R.id.search_close_btn);
        iv.setVisibility(View.VISIBLE);
        iv.setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.iv_no_result).setVisibility(View.VISIBLE);
        inputKeyView = (EditText) findViewById(R.id.search_edit_text);
        // Focus and the soft keyboard are requested from a runnable that LooperUtils runs once the
        // UI thread is idle, not straight away during onCreate.
        LooperUtils.delayRunWhenUiIdle(new Runnable() {
            @Override
            public void run() {
                inputKeyView.setFocusable(true);
                inputKeyView.requestFocus();
                inputKeyView.setFocusableInTouchMode(true);
                KShareUtil.showSoftInput(SearchCommonActivity.this);    // 调用系统输入法
            }
        });
        inputKeyView.addTextChangedListener(getTextWatcher());
        inputKeyView
                .setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId,
                                                  KeyEvent event) {
                        // Only the search action is handled and consumed by returning true; any
                        // other action returns false and gets the default handling.
                        if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            doSearch(true);
                            return true;
                        }
                        return false;
                    }
                });
        mRefreshListView = (PullToRefreshListView) findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        // The inner ListView puts a header row first, which is why onItemClick shifts positions by
        // one.
        mListView = mRefreshListView.getRefreshableView();
        mListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                KShareUtil
                        .hideSoftInputFromActivity(SearchCommonActivity.this);
                // Returning false lets scrolling and item clicks go on after the keyboard is
                // hidden.
                return false;
            }
        });

    }

    /**
     * Can be called again on a tab switch; each call builds a new request object and adapter, so
     * earlier results and paging state are dropped.
     */
    public void initData() {
        if (mSearchObj != null) {
            // Clears the old object's listener so that any late reply from it is not sent to
            // simpleRequestListener.
            mSearchObj.commonSetListener(null);
        }
        switch (mType) {
            case People:
                inputKeyView.setHint(R.string.search_people_hint);
                mUserList = new UserList(UserList.UserListType.Search);
                mUserAdapter = new SimplePeopleAdapter(this,true);
                // Set before the adapter is bound to the list, so rows are built with the flag
                // already in place.
                mUserAdapter.isShowAllowedMicBtn = isShowAllowedMicBtn;
                mSearchObj = mUserList;
                mAdapter = mUserAdapter;
                break;
            case Farmily:
                inputKeyView.setHint(R.string.search_farmily_hint);
                mClubList = new ClubList(ClubList.ClubListType.Search);
                mFarmilyAdapter = new FarmilyRoomAdapterHasLine(this);
                mSearchObj = mClubList;
                mAdapter = mFarmilyAdapter;
                break;
            case Room:
                inputKeyView.setHint(R.string.search_room_hint);
                mRoomList = new RoomList(RoomList.RoomListType.Search);
                mRoomAdapter = new SearchRoomAdapter(this);
                mSearchObj = mRoomList;
                mAdapter = mRoomAdapter;
                break;
            default:
                break;
        }
        // Both the initial setup and every tab switch reach this point, and each one attaches the
        // single shared listener to the new object.
        mSearchObj.commonSetListener(simpleRequestListener);
        mListView.setOnItemClickListener(this);
        // Binding the new adapter replaces the rows shown for the previous type.
        mListView.setAdapter(mAdapter);
    }

    private TextWatcher getTextWatcher() {
        return new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Empty text hides the clear icon and dims the search button's text; any text
                // shows the icon and uses the normal color. Clearing through the icon calls
                // setText(""), which runs this watcher again and hides the icon.
                if (TextUtils.isEmpty(inputKeyView.getText())) {
                    findViewById(R.id.iv_search_cancel).setVisibility(View.GONE);
                    ((TextView) findViewById(R.id.search_btn)).setTextColor(getValueOfColorAttr(R.attr.bb_text_dark_light_color, R.color.bb_text_dark_light));
                } else {
                    findViewById(R.id.iv_search_cancel).setVisibility(View.VISIBLE);
                    findViewById(R.id.iv_search_cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            inputKeyView.setText("");
                        }
                    });
                    ((TextView) findViewById(R.id.search_btn)).setTextColor(getValueOfColorAttr(R.attr.bb_text_normal_color, R.color.bb_text_normal));
                }
            }
        };
    }

    /**
     * For example, the input "  Rock Band " becomes the key "rock band". With an empty key no
     * request is made, and only the refresh spinner is stopped.
     */
    private void doSearch(Boolean isRefresh) {
        String str = inputKeyView.getText().toString().trim().toLowerCase();
        Toaster.cancelToast();
        ULog.i("BaseFragmentActivity", "key-search:" + str);
        if (!TextUtils.isEmpty(str)) {
            mSearchObj.setKey(str);
            if (isRefresh) {
                // Set before commonRefresh so that onRequestFinished clears the old rows before
                // adding the new ones; a "more" request leaves the flag false and the page is
                // appended.
                isPullDown = true;
                mSearchObj.commonRefresh();
            }
            else {
                mSearchObj.commonMore();
            }

        } else {
            comRequestEnd();
        }
    }

    /**
     * Child i of each group is treated as tab i: 0 is rooms, 1 is people, 2 is Farmily, matching
     * the indexes in onClick. The chosen tab shows its underline and gets the larger text size,
     * and the others are hidden or made smaller.
     */
    private void setTabChecked(int index) {
        if (bottomLineGroup == null || textViewGroup == null) {
            return;
        }
        for (int i = 0; i < bottomLineGroup.getChildCount(); i++) {
            if (index == i) {
                bottomLineGroup.getChildAt(i).setVisibility(View.VISIBLE);
            } else {
                bottomLineGroup.getChildAt(i).setVisibility(View.INVISIBLE);
            }
        }
        for (int i = 0; i < textViewGroup.getChildCount(); i++) {
            if (index == i) {
                ((TextView) textViewGroup.getChildAt(index)).setSelected(true);
                ((TextView) textViewGroup.getChildAt(index)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bb_large_medium_text_dp));
            } else {
                ((TextView) textViewGroup.getChildAt(i)).setSelected(false);
                ((TextView) textViewGroup.getChildAt(i)).setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_close_btn:
                KShareUtil.hideSoftInputFromActivity(this);
                finish();
                break;
            case R.id.search_btn:
                doSearch(true);
                break;
            case R.id.btn_find_rooms:
                // A tab switch rebuilds the request object and adapter first and then searches
                // again with the text already typed; if the field is empty this only ends the
                // refresh.
                mType = SearchType.Room;
                initData();
                doSearch(true);
                setTabChecked(0);
                break;
            case R.id.btn_find_friends:
                mType = SearchType.People;
                initData();
                doSearch(true);
                setTabChecked(1);
                break;
            case R.id.btn_find_farmilys:
                mType = SearchType.Farmily;
                initData();
                doSearch(true);
                setTabChecked(2);
                break;
            // Expects the tapped view's tag to hold the row's Account and the view itself to be a
            // TextView, since its text changes after a successful add.
            case R.id.useritem_add_or_del_btn:
                Account account = (Account) v.getTag();
                addOrDeleteWhiteList(account, (TextView) v);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cleans up the request object and empties the adapter when the activity is destroyed.
        if (mSearchObj != null) {
            mSearchObj.commonClean();
        }

        if (mAdapter != null)
            mAdapter.clearItem();
    }

    /**
     * The relationship object and the dialog are created once and reused, but the listener is
     * replaced on every tap, so the reply updates the most recently tapped button and account.
     * Without mRoom no request is sent and no dialog is shown.
     */
    private void addOrDeleteWhiteList(final Account account, final TextView btn){
        if (userRelationship == null)
            userRelationship = new UserRelationship();
        if (loadingDialog == null)
            loadingDialog = new ProgressLoadingDialog(this, "正在添加");
        userRelationship.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFailed(RequestObj rObj) {
                KShareUtil.dismissAlerDialog(loadingDialog);
            }

            @Override
            public void onRequestFinished(RequestObj rObj) {
                KShareUtil.dismissAlerDialog(loadingDialog);
                UserRelationship rt = (UserRelationship) rObj;
                // The button text and the account's flag change only when the reply confirms the
                // addition; a failure just closes the dialog.
                if(rt.isAddedWhiteList){
                    btn.setText(btn.getContext().getString(R.string.has_added));
                    account.isAddedWhiteList = rt.isAddedWhiteList;
                }
            }
        });
        if(mRoom != null){
            loadingDialog.setTitle("正在添加");
            loadingDialog.show();
            userRelationship.addWhite(account.uid, mRoom.rid);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        ULog.d("BaseFragmentActivity", "POSITION:" + position + ",id:" + id);
        // Skips the list's header row: tapping the first result gives position 1, which becomes 0,
        // while the header itself becomes -1 and fails the bounds check.
        position -= 1;    // 这里是为了剔除第一个无效的View
        if (position > -1 && position < mAdapter.getCount()) {
            Object obj = mAdapter.getItem(position);
            switch (mType) {
                case People:
                    // When opened to pick people for the mic permission, a row tap does nothing
                    // and only the row button acts.
                    if (!isShowAllowedMicBtn && obj != null && obj instanceof Account) {
                        ZoneActivity.launch(this, (Account) obj);
                    }
                    break;
                case Farmily:
                    if (obj != null && obj instanceof Club) {
                        Club club = (Club) obj;
                        // A club without a room is ignored.
                        if (club.mRoom != null) {
                            MyFarmilyFragmentActivity.launch(this, club.mId);
                        }
                    }
                    break;
                case Room:
                    if (obj != null && obj instanceof Room) {
                        final Room room = (Room) obj;
                        Account account = Session.getCurrentAccount();
                        // If the tapped room has the same rid as the signed-in user's own room, a
                        // face check with FROM_CREATE_ROOM runs first and the room opens in its
                        // callback; any other room opens at once.
                        if (account != null && account.mRoom != null && TextUtils.equals(account.mRoom.rid, room.rid)) {
                            AuthCheck.checkFaceAuth(this, UserIdentify.FROM_CREATE_ROOM, new Runnable() {
                                @Override
                                public void run() {
                                    LiveRoomShareObject.launch(SearchCommonActivity.this, room);
                                }
                            });
                        } else {
                            LiveRoomShareObject.launch(this, room);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /********************************
     * Request Listener
     ********************************/
    boolean isPullDown = false;
    /**
     * Pull-down starts a fresh search and pull-up loads the next page; pull-up is allowed only
     * while onRequestFinished sets the mode to BOTH.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh() {
            isPullDown = true;
            doSearch(true);
        }

        @Override
        public void onPullUpToRefresh() {
            doSearch(false);
        }
    };

    private SimpleRequestListener simpleRequestListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj obj) {
            mRefreshListView.setRefreshing(true);
            super.onRequestStarted(obj);
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            // On a fresh search the old rows go first; when loading more, the rows from
            // commonGetList are appended to what is already shown.
            if (isPullDown)
                mAdapter.clearItem();
            mAdapter.addItem(mSearchObj.commonGetList());
            // An empty list shows a centered toast and the no-result image; a null or non-empty
            // list hides the image.
            if (mSearchObj.commonGetList() != null && mSearchObj.commonGetList().size() == 0) {
                Toaster.showLongAtCenter(SearchCommonActivity.this, "什么也没有搜到");
                findViewById(R.id.iv_no_result).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.iv_no_result).setVisibility(View.GONE);
            }
            comRequestEnd();
            // When the request object reports no more pages, the list allows only pull-down, so
            // pull-up no longer calls commonMore.
            if (!mSearchObj.commonHasMore()) {
                mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
            } else {
                mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Also ends the refresh on failure so the spinner does not keep turning, then shows a
            // network error toast.
            comRequestEnd();
            Toaster.showLong(SearchCommonActivity.this, "网络异常");
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comRequestEnd();
        }

    };

    /**
     * Resets isPullDown so that a later page append is not treated as a fresh search, and stops
     * the refresh indicator.
     */
    private void comRequestEnd() {
        isPullDown = false;
        mRefreshListView.onRefreshComplete();
    }

    /**
     * Because UserList, ClubList and RoomList are all assigned to mSearchObj, they implement this
     * interface. The activity calls commonSetListener, then setKey, then commonRefresh or
     * commonMore, reads commonGetList and commonHasMore once a request finishes, and calls
     * commonClean on destroy.
     */
    public interface CommonSearch<T> {
        public void commonSetListener(RequestObj.RequestListener listener);

        public void setKey(String key);

        public void commonRefresh();

        public void commonMore();

        public void commonClean();
        
        public List<T> commonGetList();
        
        public boolean commonHasMore();
    }

    /**
     * Each key is the string passed under the "type" intent extra.
     */
    public enum SearchType {
        Room("room"), People("people"), Farmily("farmily");
        private String key = "";

        private SearchType(String k) {
            this.key = k;
        }

        public String getKey() {
            return key;
        }

        /**
         * Returns the first constant whose key equals the given text, ignoring case; null, empty
         * or unmatched text returns defaultType.
         */
        public static SearchType getType(String type, SearchType defaultType) {
            if (!TextUtils.isEmpty(type)) {
                for (SearchType t : SearchType.values()) {
                    if (t.key.equalsIgnoreCase(type))
                        return t;
                }
            }
            return defaultType;
        }
    }

}
