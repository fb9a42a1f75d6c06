/*
 * Builds one page of the zone shortcut grid as a plain object that behaves like a fragment: the
 * constructor inflates the layout, binds the RecyclerView and installs the adapter and a tap
 * listener, so getView is usable at once. Each tap becomes a global slot, the page-local position
 * plus five per page index, and a switch on that slot opens a screen, refreshes the account first,
 * or creates a room. The account is set only by refreshData and the host fragment only by
 * setMyZoneFragmentNew2, so callers must invoke both before taps. updateNotify rebinds the cells
 * so the wallet red dot follows unread state.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.ZoneItemData;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.manager.TxRedDotManager;
import cn.symetix.gallavia.mv.MVDownloadUtils;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.room.RoomRordActivity;
import cn.symetix.gallavia.room.farmily.FarmilyRoomActivity;
import cn.symetix.gallavia.room.farmily.MyFarmilyFragmentActivity;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.songstudio.WorksFragmentActivity;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.utils.AuthCheck;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;
import cn.symetix.gallavia.zone.MyZoneFragmentNew2;
import cn.symetix.gallavia.zone.RecyclerItemClickListener;
import cn.symetix.gallavia.zone.ZoneWorkActivity;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.garretra.kshare.requestobjs.UserList;
import com.garretra.kshare.utils.KShareUtil;

import java.util.ArrayList;
import java.util.List;

public class ZoneFunFragment {

    /**
     * Items for this page only; the adapter copies them into its own list, so later changes to
     * this list do not reach the grid.
     */
    private ArrayList<ZoneItemData> itemdata;
    private View mView;
    private Context context;
    @BindView(R.id.rcv)
    RecyclerView rcv;
    private GridAdapter mAdapter;
    /**
     * Assigned only in refreshData; slots 1, 3, 4 and 9 read it.
     */
    Account account;
    /**
     * Host fragment; only slot 0 uses it, to close its tip.
     */
    MyZoneFragmentNew2 mFragment;
    /**
     * Page number, multiplied by five to turn a page-local position into the global slot the click
     * switch uses.
     */
    int pageindex;

    public static ZoneFunFragment getInstance(Context context, ArrayList<ZoneItemData> itemDatas, int pageindex) {
        return new ZoneFunFragment(context, itemDatas, pageindex);
    }

    /**
     * The three calls must run in this order: the layout must exist before ButterKnife binds rcv,
     * and rcv must be bound before onActivityCreated configures it.
     */
    public ZoneFunFragment(Context context, ArrayList<ZoneItemData> itemdata, int pageindex) {
        this.context = context;
        this.itemdata = itemdata;
        this.pageindex = pageindex;
        mView = onCreateView(LayoutInflater.from(context));
        onViewCreated(mView);
        onActivityCreated(context);
    }

    public View onCreateView(LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.fragment_zone_fun, null);
        return view;
    }

    public void onViewCreated(View view) {
        ButterKnife.bind(this, view);
    }

    public void onActivityCreated(final Context context) {
        // The span count equals the item count, so every item of the page sits in one row; the
        // list must be non-empty because GridLayoutManager needs a span count of at least 1.
        rcv.setLayoutManager(new GridLayoutManager(context, itemdata.size()));
        mAdapter = new GridAdapter(context, itemdata);
        rcv.setAdapter(mAdapter);
        rcv.addOnItemTouchListener(new RecyclerItemClickListener(context, new RecyclerItemClickListener.OnItemClickListener() {

            @Override
            public void onItemClick(View view, int position) {
                // Only global slot 0 is open to anonymous accounts. For example, page 1 position 0
                // gives slot 5, so an anonymous user is sent to the login screen, titled with that
                // cell's name.
                if ((position + pageindex * 5 > 0) && Session.getCurrentAccount().isAnonymous()) {
                    LoginByThirdActivity.launch(context,getGridViewTitle(position));
                    return;
                }
                // Example: pageindex 1 and position 2 give slot 7, which opens ZoneWorkActivity. A
                // slot with no case does nothing.
                switch (position + pageindex * 5) {
                    case 0:
                        MVDownloadUtils.startDownloadMVFontAndGuideVideo();
                        WorksFragmentActivity.launch(context);
                        mFragment.closeLocaZuopingTip();
                        break;
                    case 9:
                        UserList list = new UserList(UserList.UserListType.BlackList);
                        list.uid = account.uid;
                        list.mTitle = "黑名单";
                        // The context is cast to Activity here and in slot 3, so this object must
                        // have been built with an Activity context.
                        SimpleUserListActivity.launch(false, (Activity) getContext(), list);
                        break;
                    case 7:
                        ZoneWorkActivity.launch(getContext());
                        break;
                    case 8:
                        RoomRordActivity.launch(getContext());
                        break;
                    case 1:
                        // The charge screen opens only when the account refresh succeeds; a failed
                        // refresh shows a toast built from the request's JSON status instead.
                        account.setListener(new SimpleRequestListener() {

                            @Override
                            public void onRequestFailed(RequestObj obj) {
                                super.onRequestFailed(obj);
                                KShareUtil.showToastJsonStatus(KShareApplication.getInstance(), obj);
                            }

                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                super.onRequestFinished(obj);

                                ChargeRecoder.from = ChargeRecoder.FROM.ZONE_CHARGE;
                                ChargeCashActivity.launch(getContext());
                            }
                        });
                        account.refresh();
                        // This check runs straight after refresh is started, not in its callback,
                        // so it reads the unread state already held by the session.
                        if (Session.getSharedSession().getNotifyNum().hasChargeUnread()) {
                            // Stores the session's recharge_promotion value multiplied by 1000,
                            // e.g. 3 becomes 3000, then broadcasts so listeners can redraw their
                            // notification markers.
                            ISp.BaseSp.getSp(getContext(), TempSp.class).saveChargeEnter(Session.getSharedSession().getNotifyNum().recharge_promotion*1000);
                            getContext().sendBroadcast(new Intent("update_notify_broadcast"));
                        }
                        break;
                    case 2:
                        // The same uid suffix is appended to each of the five URLs after
                        // addSigToUrl has processed the base URL; the tab titles pair with the
                        // URLs in array order.
                        String uid = "&uid=" + Session.getCurrentAccount().uid;
                        String vipUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Vip_Detail)) + uid;
                        String RoyaltyUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Peerage_Detail)) + uid;
                        String NobilityUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_GetVipList)) + uid;
                        String gradeUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Level_UserDetail)) + uid;
                        String wealthUrl = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_Fortune_Detail)) + uid;
                        MultiWebViewActivity.launch(getContext(), new MultiWebViewActivity.WebPageInfo[]{
                                new MultiWebViewActivity.WebPageInfo("VIP", vipUrl),
                                new MultiWebViewActivity.WebPageInfo("贵族", RoyaltyUrl),
                                new MultiWebViewActivity.WebPageInfo("贵宾", NobilityUrl),
                                new MultiWebViewActivity.WebPageInfo("等级", gradeUrl),
                                new MultiWebViewActivity.WebPageInfo("财富", wealthUrl)});
                        break;
                    case 4:// 有家族时进入自己的家族，否则进入家族列表
                        try {
                            // A clone is refreshed so this listener is set on the copy and the
                            // shared account keeps the listener it already has, such as the one
                            // slot 1 installs.
                            final Account myAccount = (Account) account.clone();
                            myAccount.setListener(new SimpleRequestListener() {
                                @Override
                                public void onRequestFinished(RequestObj obj) {
                                    super.onRequestFinished(obj);
                                    Account acc = (Account) obj;
                                    // A non-empty club id means the user belongs to a club, which
                                    // opens directly; otherwise the club list opens.
                                    if (!TextUtils.isEmpty(acc.clubId)) {
                                        MyFarmilyFragmentActivity.launch(getContext(), acc.clubId);
                                    } else {
                                        FarmilyRoomActivity.launch(getContext());
                                    }
                                }
                            });
                            myAccount.refresh();
                        } catch (CloneNotSupportedException e1) {
                            e1.printStackTrace();
                        }

                        break;
                    case 5:
                        SimpleWebView.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("靓号商城").url(UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKEY_ROOMID_MAIL))).showTitle(false));
                        break;
                    case 6:
                        String dressView = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKEY_DRESS_HOME));
                        DressUpCenterWebActivity.launch(getContext(), new SimpleWebView.SimpleWebViewParams().title("装扮中心").url(dressView).isMustShow(true).showTitle(false).setIsShowHeadRight(false).titleTransparent(false));
                        break;
                    case 3:
                        // Face authentication comes first; the room branch runs only inside its
                        // callback.
                        AuthCheck.checkFaceAuth((Activity) getContext(), UserIdentify.FROM_CREATE_ROOM, new Runnable() {

                            @Override
                            public void run() {
                                // A room cached on the account is reused, so only the first tap
                                // goes through general auth and room creation.
                                if (account.mRoom != null) {
                                    LiveRoomShareObject.launch(getContext(), account.mRoom);
                                } else {
                                    AuthCheck.checkAuth((Activity) getContext(), () -> {
                                        final Room room = new Room();
                                        room.setListener(new SimpleRequestListener() {
                                            @Override
                                            public void onRequestFinished(RequestObj obj) {
                                                // The request may finish after the page is gone, so
                                                // the launch is skipped when the context is null or
                                                // the activity is finishing.
                                                if (getContext() != null && !((Activity) getContext()).isFinishing()) {
                                                    // An empty room id means creation gave no room;
                                                    // nothing is cached or launched then.
                                                    if (!TextUtils.isEmpty(room.rid)) {
                                                        account.mRoom = room;
                                                        LiveRoomShareObject.launch(getContext(), room);
                                                    }
                                                }
                                            }
                                        });
                                        room.createRoom();
                                    });
                                }
                            }
                        });
                        break;

                    default:
                        break;
                }
            }

            @Override
            public void onLongClick(View childView, int position) {

            }
        }));
    }

    public View getView() {
        return this.mView;
    }

    public Context getContext() {
        return this.context;
    }

    public void setMyZoneFragmentNew2(MyZoneFragmentNew2 mFragment) {
        this.mFragment = mFragment;
    }

    /**
     * Re-reads the current session account so later taps act on the latest one.
     */
    public void refreshData() {
        account = Session.getCurrentAccount();
    }

    /**
     * Rebinding every cell recomputes the wallet red dot in onBindViewHolder.
     */
    public void updateNotify() {
        mAdapter.notifyDataSetChanged();
    }

    public class GridAdapter extends RecyclerView.Adapter<GridAdapter.GridHolder> {

        /**
         * Holds its own copy of the page items; getGridViewTitle reads this copy.
         */
        private List<ZoneItemData> mDatas = new ArrayList<ZoneItemData>();
        private Context context;


        public GridAdapter(Context context, ArrayList<ZoneItemData> list) {
            this.context = context;
            mDatas.addAll(list);
        }


        @Override
        public GridHolder onCreateViewHolder(ViewGroup parent, int position) {
            return new GridHolder(View.inflate(context, R.layout.item_myzone_grid, null));
        }

        @Override
        public void onBindViewHolder(final GridHolder holder, final int position) {
            final ZoneItemData entry = mDatas.get(position);

            holder.iv_img.setImageResource(entry.iconRes);
            holder.tv_name.setText(entry.name);

            // The red dot can appear only in the second cell, and only when it carries the wallet
            // name; it shows if either the session's charge flag or TxRedDotManager reports
            // unread.
            if (position == 1 && "钱包".equals(entry.name)) {
                boolean h5Unread = Session.getSharedSession().getNotifyNum().hasChargeUnread();
                boolean nativeUnread = TxRedDotManager.getInstance().isShowTxRedDot();

                if (h5Unread || nativeUnread) {
                    holder.iv_unread.setVisibility(View.VISIBLE);
                } else {
                    holder.iv_unread.setVisibility(View.GONE);
                }
            } else {
                // Holders are recycled, so the dot is hidden explicitly in every other case or a
                // reused cell would keep a stale dot.
                holder.iv_unread.setVisibility(View.GONE);
            }
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        public class GridHolder extends RecyclerView.ViewHolder {
            @BindView(R.id.iv_img)
            public ImageView iv_img;
            @BindView(R.id.tv_name)
            public TextView tv_name;
            @BindView(R.id.iv_unread)
            public ImageView iv_unread;

            public GridHolder(View itemView) {
                super(itemView);
                // Fills the three view fields through the generated GridHolder binding.
                ButterKnife.bind(this, itemView);
            }
        }
    }

    /**
     * Takes the page-local position, not the global slot. Returns an empty string when there is no
     * adapter or no items, the item name when the position is in range, and the fixed fallback
     * string otherwise, e.g. position 5 on a five-item page.
     */
    final String getGridViewTitle(int position) {
        if(mAdapter==null||mAdapter.mDatas==null||mAdapter.mDatas.size()==0){
            return "";
        }
        if(position>=0&&position<mAdapter.mDatas.size()) {
            return mAdapter.mDatas.get(position).name;
        }
        return "其他";
    }

}
