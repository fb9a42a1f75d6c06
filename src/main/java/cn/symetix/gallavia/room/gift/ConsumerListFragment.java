/*
 * Shows a pull-to-refresh list of gift records loaded page by page through a GiftList request and
 * drawn by ConsumerAdapter. One factory takes an Account, for a user's gift list, and the other
 * takes a Room, for the room's top spenders. onCreate reads the arguments, and onCreateView
 * inflates the layout and calls initView, which wires the list and adapter and then runs initData.
 * initData picks the request type and starts the first load. Request callbacks stop the refresh,
 * replace or append rows, set the pull modes, and update the empty view.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.BaseFragment;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GiftList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.PullToRefreshBase;
import com.garretra.kshare.widget.PullToRefreshListView;

public class ConsumerListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Tag for the debug log of the computed blank height.
     */
    private static final String TAG = ConsumerListFragment.class.getName();
    private PullToRefreshListView mRefreshListView;
    private ListView mListView;

    private ConsumerAdapter consumerAdapter;

    private Account account;
    private Room room;

    private ViewGroup container;
    private View no_result_layout;

    /**
     * The paging request. It stays null until initData creates it, so the pull handlers and
     * refresh() do nothing before that or when privacy blocks loading.
     */
    private GiftList mGift;
    private FrameLayout searchResultLayout;

    /**
     * The "account" key must match the one onCreate checks; this puts the fragment in user mode.
     */
    public static ConsumerListFragment newInstance(Account account) {
        ConsumerListFragment fragment = new ConsumerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("account", account);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The "room" key puts the fragment in room mode, which changes both the request and the
     * adapter's behaviour.
     */
    public static ConsumerListFragment newInstance(Room room) {
        ConsumerListFragment fragment = new ConsumerListFragment();
        Bundle args = new Bundle();
        args.putSerializable("room", room);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            Bundle bundle = getArguments();
            if (bundle != null) {
                if (bundle.containsKey("account")) {
                    account = (Account)bundle.getSerializable("account");
                }
                // If both keys were present, room would take precedence, because initData checks
                // room first.
                if (bundle.containsKey("room")) {
                    room = (Room)bundle.getSerializable("room");
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup _container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the root is kept in container for the lookups in initData.
        container = (ViewGroup)inflater.inflate(R.layout.fragment_consumer_list, null);
        initView(container);
        no_result_layout = container.findViewById(R.id.no_result_layout);
        return container;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the adapter's items when the view goes away; the next onCreateView builds a new
        // adapter through initView.
        if (consumerAdapter != null) {
            consumerAdapter.clearItem();
        }
    }

    protected void initView(ViewGroup container) {
        mRefreshListView = (PullToRefreshListView)container.findViewById(R.id.public_items_listview);
        mRefreshListView.setOnRefreshListener(mOnRefreshListener);
        mListView = mRefreshListView.getRefreshableView();
        mListView.setDividerHeight(0);

        // The room read in onCreate is passed here and sets the adapter's mode, so arguments must
        // be parsed before the view is created.
        consumerAdapter = new ConsumerAdapter(getActivity(), room, getChildFragmentManager());
        mListView.setAdapter(consumerAdapter);
        no_result_layout = container.findViewById(R.id.no_result_layout);
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() == null) {

        }
    }

    /**
     * The empty view is only toggled in account mode. In room mode it keeps whatever visibility
     * initData gave it.
     */
    private void updateNoResultView() {
        if (consumerAdapter != null && no_result_layout != null && room == null) {
            if (consumerAdapter.getCount() == 0) {
                no_result_layout.setVisibility(View.VISIBLE);
            } else {
                no_result_layout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Pull down reloads from the first page and pull up asks for the next one. Both results come
     * back through mSimpleRequestListener.
     */
    private PullToRefreshBase.OnRefreshListener2 mOnRefreshListener = new PullToRefreshBase.OnRefreshListener2() {
        @Override
        public void onPullDownToRefresh() {
            if (mGift != null) {
                mGift.getNew();
            }
        }

        @Override
        public void onPullUpToRefresh() {
            if (mGift != null) {
                mGift.getNextPage();
            }
        }
    };

    private void initData() {
        // When the profile owner's contribution-privacy flag is nonzero and the viewer is someone
        // else, the tip is shown, pulling is disabled, and the method returns before any request
        // exists.
        if (account != null && account.getExtension() != null
                && account.getExtension().gift_contrib_lowkey != 0
                && !TextUtils.equals(account.uid, Session.getCurrentAccount().uid)) {
            mRefreshListView.setPullToRefreshEnabled(false);
            no_result_layout.setVisibility(View.VISIBLE);
            TextView textView = (TextView)no_result_layout.findViewById(R.id.no_result_text_tip);
            textView.setText(R.string.tip_privacy_forbidden);
            return;
        } else {
            no_result_layout.setVisibility(View.GONE);
        }
        if (room != null) {
            // Room mode requests the room's spending ranking, keyed by the room's rid.
            mGift = new GiftList(GiftList.GiftListType.RoomGiftSpendTop);
            mGift.rid = room.rid;

            View blankLayout = container.findViewById(R.id.room_kongbai_layout);
            ViewGroup.LayoutParams params = blankLayout.getLayoutParams();
            int height = 0;
            // Sizes the blank area to the video. For example, with a screen width of 1080 and
            // TypeThree, 1080/4*3 = 810 minus dpTopx(34), which is 102 at density 3, gives 708.
            // Any other type leaves the height at 0.
            switch (UIUtil.getInstance().getmVideoSmartScaleType()) {
                case TypeOne:
                    height = UIUtil.getInstance().getmScreenWidth();
                    break;
                case TypeTwo:
                    height = (int)(UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance()
                            .dpTopx(34));
                    break;
                case TypeThree:
                    height = (int)((UIUtil.getInstance().getmScreenWidth() / 4) * 3 - UIUtil
                            .getInstance().dpTopx(34));
                    break;

                default:
                    break;
            }
            ULog.d(TAG, "----------计算结果px----" + height);
            params.height = height;
            blankLayout.setLayoutParams(params);

            blankLayout.setVisibility(View.VISIBLE);
            container.findViewById(R.id.pull_to_refresh_header_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.public_header_layout).setVisibility(View.VISIBLE);
            container.findViewById(R.id.head_layout).setVisibility(View.VISIBLE);
            // Clears the header's background so the room styling applied below shows through.
            container.findViewById(R.id.head_layout).setBackgroundDrawable(null);
            ImageView closeButton = (ImageView)container.findViewById(R.id.go_back);
            closeButton.setImageResource(AttrsUtils.getValueOfResourceIdAttr(getContext(),
                    R.attr.icon_close, R.drawable.bb_close));
            // Both the close button and the blank area above the list pop the fragment, through
            // onClick.
            container.findViewById(R.id.go_back).setOnClickListener(this);
            container.findViewById(R.id.room_kongbai_layout).setOnClickListener(this);
            TextView ttilte = (TextView)container.findViewById(R.id.title);
            ttilte.setText("富豪榜");
            container.findViewById(R.id.public_header_layout).setBackgroundResource(R.drawable.bg_room_chat_layout);
            mListView.setDivider(null);

        } else {
            // Account mode requests gifts by user. With a null account, uid is left unset.
            mGift = new GiftList(GiftList.GiftListType.UserGiftListByUser);
            if (account != null) {
                mGift.uid = account.uid;
            }
        }
        // The listener is attached before refresh so the first result reaches the adapter.
        mGift.setListener(mSimpleRequestListener);
        mGift.refresh();
    }

    private SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

        public void onRequestFinished(RequestObj request) {
            super.onRequestFinished(request);
            // Ends the pull animation before the rows are updated, whatever the request returned.
            mRefreshListView.onRefreshComplete();
            if (request instanceof GiftList) {
                GiftList listRequestObj = (GiftList)request;
                // isMore marks a next-page result, which is appended; any other result replaces
                // the list.
                if (listRequestObj.isMore) {
                    consumerAdapter.addItem(listRequestObj.getList());
                } else {
                    consumerAdapter.refreshUI(listRequestObj.getList());
                }

                // When the server has no more data, only pull-down stays enabled, which turns off
                // pull-up paging.
                if (!listRequestObj.hasMoreData()) {

                    mRefreshListView.setMode(PullToRefreshBase.Mode.PULL_DOWN_TO_REFRESH);
                } else {
                    mRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
                }
            }
            updateNoResultView();
        };

        // A failed or cancelled request still stops the pull animation and rechecks the empty
        // view.
        public void onRequestFailed(RequestObj request) {
            mRefreshListView.onRefreshComplete();
            super.onRequestFailed(request);
            updateNoResultView();
        };
        
        public void onRequestCancel(RequestObj request) {
            mRefreshListView.onRefreshComplete();
            super.onRequestCancel(request);
            updateNoResultView();
        };
    };

    /**
     * Does the same reload as a pull-down, for callers outside the fragment.
     */
    public void refresh() {
        if (mGift != null) {
            mGift.getNew();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_back:
            case R.id.room_kongbai_layout:
                KShareUtil.pop(this, getFragmentManager());
                break;
            case R.id.search_close_btn:
                KShareUtil.hideSoftInputFromActivity(getActivity());
                KShareUtil.pop(this, getFragmentManager());
                searchResultLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * In room mode the back key pops this fragment and is consumed; otherwise BaseFragment
     * decides.
     */
    @Override
    public boolean onBackPressed() {
        if(room != null){
            KShareUtil.pop(this, getFragmentManager());
            return true;
        }
        return super.onBackPressed();
    }
}
