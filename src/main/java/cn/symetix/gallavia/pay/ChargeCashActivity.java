/*
 * Runs the wallet screen: a tabbed pager whose tabs come from a server request, plus a title bar
 * and a recharge agreement link. The launch helpers put tab indices and messages into the intent.
 * onCreate binds views, registers with EventBus, refreshes the account and reads the outer tab
 * index, then requests tab info; the adapter is built and the first page picked only when that
 * request finishes with errno -1000. Pay results from the parent class go to the wallet fragment,
 * which gets this activity as its pay callback both when it is attached and when the adapter
 * creates it. Withdrawal info arrives as an EventBus event and is passed to the more-functions
 * dialog, and leaving through back or the head back button puts the account balance into the
 * result.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.ChargeCashNewIntentEvent;
import cn.symetix.gallavia.manager.TxRedDotManager;
import cn.symetix.gallavia.ui.SettingAboutActivity;
import cn.symetix.gallavia.widget.AcSlidingTabLayout;

import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WalletTabObj;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.Constants;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ChargeCashActivity extends ChargeActivity implements MyWalletFragment.IPay, View.OnClickListener {
    private final String TAG = ChargeCashActivity.class.getSimpleName();

    @BindView(R.id.head_back)
    ImageView head_back;

    @BindView(R.id.head_right)
    ImageView head_right;

    @BindView(R.id.charge_agreement_tv)
    View agreement_ll;

    @BindView(R.id.slidingtablayout)
    AcSlidingTabLayout slidingtablayout;

    @BindView(R.id.pager)
    ViewPager mPager;


    private MyWalletFragment walletFragment;
    private MyLiushuiFragment liushuiFragment;
    /**
     * Page to select once the tabs have loaded, read from the OUT_TAB_INDEX extra with 0 as the
     * default.
     */
    private int mInitTabIndex;

    /**
     * Stays null until the tab request succeeds. The page-change listener that reads it is added
     * in the same step that assigns it, so its callbacks never see null.
     */
    private PagerAdapter pagerAdapter = null;

    /**
     * Extra key for the page shown after the tabs load. initChangeTab reads it; the launch
     * overloads write it.
     */
    private static String OUT_TAB_INDEX = "out_tab_index";

    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // On the withdrawal-mode page, a pending red dot is marked as seen and cleared, and
            // the agreement link is hidden. Every other page shows the link again.
            if (pagerAdapter.isTxZx(position)) {
                if (TxRedDotManager.getInstance().isShowTxRedDot()) {
                    TxRedDotManager.getInstance().recordHasLookedTx();
                    // 发出广播通知
                    Intent updateNotify = new Intent("update_notify_broadcast");
                    // Notifies any receiver registered for the "update_notify_broadcast" action
                    // that the red dot state has changed.
                    sendBroadcast(updateNotify);
                    // 消去小红点
                    slidingtablayout.hideMsg(1);
                }

                // “充值协议” 隐藏
                agreement_ll.setVisibility(View.GONE);
            } else {
                agreement_ll.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Puts no extras in the intent, so the pager opens on page 0. A null context is ignored.
     */
    public static void launch(Context content) {
        if (content != null) {
            Intent intent = new Intent(content, ChargeCashActivity.class);
            content.startActivity(intent);
        }
    }

    public static void launch(Context content, int initTabIndex) {
        // Passes 0 as the outer tab index, so the pager starts on its first page.
        launch(content, initTabIndex, 0);
    }

    /**
     * 启动充值界面，并且设定我的界面的第一个tab
     */
    public static void launch(Context content, int initTabIndex, int outTabIndex) {
        if (content != null) {
            Intent intent = new Intent(content, ChargeCashActivity.class);
            intent.putExtra("table_index", initTabIndex);
            // Of these extras, only this one is read by this class, to pick the starting page.
            intent.putExtra(OUT_TAB_INDEX, outTabIndex);
            content.startActivity(intent);
        }
    }

    /**
     * 启动充值跳转到打开指定打开我的收益界面到哪一行
     */
    public static void launch(Context content, int initTabIndex, int txDefaultIndex, int outTabIndex) {
        if (content != null) {
            // Passes an empty alert message.
            launch(content, initTabIndex, txDefaultIndex, outTabIndex, "");
        }
    }
    /**
     * 启动充值跳转到打开指定打开我的收益界面到哪一行
     */
    public static void launch(Context content, int initTabIndex, int txDefaultIndex, int outTabIndex, String alert) {
        if (content != null) {
            Intent intent = new Intent(content, ChargeCashActivity.class);
            intent.putExtra("table_index", initTabIndex);
            intent.putExtra("tx_default_index", txDefaultIndex);
            intent.putExtra("alert_msg", alert);
            intent.putExtra(OUT_TAB_INDEX, outTabIndex);
            content.startActivity(intent);
        }
    }

    public static void launch(Context content, boolean isPush) {
        if (content != null) {
            Intent intent = new Intent(content, ChargeCashActivity.class);
            // Adds no tab index, so the pager starts on page 0.
            intent.putExtra("extra_push", isPush);
            content.startActivity(intent);
        }
    }



    @Override
    protected void onPayComplete(PayType type, PayOderInfo info, PayResult payResult) {
        // If the wallet fragment has not been created or attached yet, the pay result is dropped.
        if (walletFragment != null) {
            walletFragment.onPayComplete(type, info, payResult);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        // After the activity is recreated, FragmentPagerAdapter reuses the fragments the
        // FragmentManager restored and does not call getItem for them. This hook is what sets
        // walletFragment and its pay callback in that case.
        super.onAttachFragment(fragment);
        if (fragment instanceof MyWalletFragment) {
            walletFragment = (MyWalletFragment) fragment;
            walletFragment.setIPay(this);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_charge2);
        ButterKnife.bind(this);

        // The registration is needed for onWithDrawalEvent and is undone in onDestroy.
        EventBus.getDefault().register(this);

        initTitleView();
        slidingtablayout.setZoomTime(0, 0);
        getAccount().refresh();

        // Must run before initData, so that mInitTabIndex is set before the request callback
        // selects a page.
        initChangeTab();

        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls see its extras, then tells
        // subscribers that one arrived. mInitTabIndex is not read again here.
        this.setIntent(intent);
        EventBus.getDefault().post(new ChargeCashNewIntentEvent());
    }

    private void initChangeTab() {
        mInitTabIndex = getIntent().getIntExtra(OUT_TAB_INDEX, 0);
    }

    private void initData() {
        final WalletTabObj tabObj = new WalletTabObj();
        tabObj.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj reqObj) {
                super.onRequestFinished(reqObj);
                // Only errno -1000 builds the pager. Any other result leaves the pager without an
                // adapter and pagerAdapter null.
                switch (reqObj.getErrno()){
                    case -1000:

                        pagerAdapter = new PagerAdapter(getSupportFragmentManager(), tabObj.getTabInfos());
                        mPager.setAdapter(pagerAdapter);
                        mPager.addOnPageChangeListener(pageChangeListener);
                        slidingtablayout.setViewPager(mPager);

                        // The dot appears on tab 1 only if there are at least two tabs, tab 1 is
                        // in withdrawal mode, and the manager reports the dot as pending.
                        if (pagerAdapter.isTxZx(1)) {
                            if (TxRedDotManager.mInstance.isShowTxRedDot()) {
                                slidingtablayout.showDot(1);
                            }
                        }

                        // ViewPager clamps an index past the last page to the last page. For
                        // example, with 2 tabs an index of 5 shows page 1.
                        mPager.setCurrentItem(mInitTabIndex);
                        break;
                }
            }
        });

        tabObj.requestTabInfo();
    }

    private void initTitleView() {
        head_back.setOnClickListener(this);
        head_right.setOnClickListener(this);
    }

    @Override
    public void selectPayWay(PayOderInfo info, PayType payType) {
        super.selectPayWay(info, payType);
    }

    /**
     * Builds one page per TabInfo and chooses the fragment by the tab's mode. The count and the
     * titles come from the same list.
     */
    class PagerAdapter extends FragmentPagerAdapter {
        private List<WalletTabObj.TabInfo> tabInfos;

        public PagerAdapter(FragmentManager fm, List<WalletTabObj.TabInfo> tabInfos) {
            super(fm);
            this.tabInfos = tabInfos;
        }

        /**
         * Returns false for a null list or an index past the end. For example, with 2 tabs,
         * position 2 gives false.
         */
        private boolean isTxZx(int position) {
            if (tabInfos == null) {
                return false;
            }

            if (tabInfos.size() <= position) {
                return false;
            }

            return tabInfos.get(position).getMode() == WalletTabObj.Mode.TxZx ? true : false;
        }

        @Override
        public Fragment getItem(int position) {
            if (tabInfos == null) {
                return  null;
            }

            WalletTabObj.TabInfo tabInfo = tabInfos.get(position);

            switch (tabInfo.getMode()) {
                case MyWallet:
                    // Caches the wallet fragment so that onPayComplete reaches the instance
                    // actually shown.
                    if (walletFragment == null) {
                        walletFragment = new MyWalletFragment();
                        walletFragment.setIPay(ChargeCashActivity.this);
                    }
                    return walletFragment;
                case MyXG:
                    if (liushuiFragment == null) {
                        liushuiFragment = new MyLiushuiFragment();
                    }
                    return liushuiFragment;
                case TxZx:
                    // The withdrawal page comes from that fragment's static getInstance, not from
                    // a field of this activity.
                    return CashWithdrawalFragment.getInstance();
            }

            // A mode with no case here gives no fragment.
            return null;
        }


        @Override
        public CharSequence getPageTitle(int position) {
            if (tabInfos == null) {
                return "";
            } else {
                return tabInfos.get(position).getTitle();
            }
        }

        @Override
        public int getCount() {
            return tabInfos == null ? 0 : tabInfos.size();
        }
    }

    /**
     * ButterKnife routes clicks on the agreement view here, while initTitleView routes the two
     * head buttons here, so all three share this switch.
     */
    @OnClick({R.id.charge_agreement_tv})
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.charge_agreement_tv:
                // Opens the agreement page with its title, the configured URL and a bundled asset
                // page.
                SettingAboutActivity.launch(ChargeCashActivity.this,
                        getString(R.string.charge_agreement2),
                        UrlConfig.getConfigUrl("common_recharge_agreement"),
                        false,
                        "file:///android_asset/html/charge_agreement.html");
                break;
            case R.id.head_back:
                setResult();
                finish();
                break;
            case R.id.head_right:
                MoreFucDialog dialog = new MoreFucDialog();
                // obj is null until a WithDrawInfoObj event has been received.
                dialog.setInfoObj(obj);
                dialog.show(getSupportFragmentManager(),
                        MoreFucDialog.class.getSimpleName());
                break;
        }

    }

    /**
     * Latest withdrawal info posted on EventBus, assigned on the main thread.
     */
    private WithDrawInfoObj obj;

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onWithDrawalEvent(WithDrawInfoObj obj) {
        this.obj = obj;
    }


    @Override
    public void onBackPressed() {
        // The result must be set before super finishes the activity.
        setResult();
        super.onBackPressed();
    }

    private void setResult() {
        Intent intent = new Intent();
        // Passes the balance back with Constants.CHARGE_REQUES_CODE as the result code.
        intent.putExtra(Constants.BALANCE, getAccount().mBalance);
        setResult(Constants.CHARGE_REQUES_CODE, intent);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override public boolean supportThemeChange() {
        return true;
    }

}
