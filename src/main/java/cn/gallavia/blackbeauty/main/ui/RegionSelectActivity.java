/*
 * Lets the user choose a chart region from a list or from the device location, sends it in a
 * "BROADCAST_REGION_SELECT_RESULT" broadcast, and closes. On creation the presenter loads the list
 * and the relocate view is clicked in code, which asks for coarse-location permission. If it is
 * granted, loc runs the presenter's lookup, whose answer arrives in onReceiveLocation; if it is
 * denied, "全国" is used after 300 ms. The located name in tv_city, or a tapped row's province, then
 * goes through selectRegion.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseMvpActivity;
import cn.gallavia.blackbeauty.main.presenter.RegionSelectPresenter;
import cn.gallavia.blackbeauty.main.presenter.view.RegionSelectUII;
import cn.symetix.gallavia.R;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.requestobjs.Region;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;

import rx.functions.Action1;

/**
 * 地区选择
 */
public class RegionSelectActivity extends BaseMvpActivity<RegionSelectPresenter> implements RegionSelectUII {

    /**
     * Holds the delayed fallback after a denied permission; onDestroy empties it so the callback
     * never runs after teardown.
     */
    private Handler mHandler = new Handler();
    RecyclerView rcv;

    TextView tv_state, tv_city;

    View ll_reloc;

    protected ImmersionBar mImmersionBar;

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // Dark status-bar text on a light theme keeps the bar readable.
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, RegionSelectActivity.class));
    }

    private static final int REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter.initData();
        // Fires ll_reloc's bound listener, which calls requestLoc, so the permission prompt and
        // location lookup start as soon as the screen opens; ll_reloc must already be bound here.
        ll_reloc.performClick();
    }

    @Override
    protected void initView() {
        super.initView();
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        // Fills rcv, tv_state, tv_city and ll_reloc; the lines below and onCreate need them
        // non-null.
        ButterKnife.bind(this);
        initImmersionBar();
        LinearLayoutManager llm = new LinearLayoutManager(this);
        rcv.setLayoutManager(llm);
        initTitleBar();
    }

    @Override
    public void onReceiveLocation(String province) {
        setProvince(province);
    }

    @Override
    public void onRegionData(Region mRegionObj) {
        RegionAdapter adapter = new RegionAdapter(mRegionObj);
        rcv.setAdapter(adapter);
    }

    /**
     * Shows the mapped region name in tv_city. For a province without a chart the long toast
     * appears only once per process, because isShowTip is static and is only ever set to true.
     */
    private void setProvince(String province) {
        ULog.out("setProvince:" + province);
        tv_state.setText("当前定位:");
        tv_city.setText(mPresenter.getRegion(province));
        if (!isShowTip && !mPresenter.isInRegion(province)) {
            ToastUtil.showLong("定位的地区没有榜单");
            isShowTip = true;
        }
    }

    private static boolean isShowTip = false;

    private void initTitleBar() {
        ((ImageView) findViewById(R.id.title_back)).setImageResource(getValueOfResourceIdAttr(R.attr.icon_close, R.drawable.bb_close));
        ((TextView) findViewById(R.id.tv_center)).setText("选择地区");
        findViewById(R.id.title_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * Requests ACCESS_COARSE_LOCATION with a rationale and a settings shortcut; if granted, loc
     * starts, otherwise "全国" is passed to setProvince after 300 ms.
     */
    public void requestLoc() {
        AcTedRxPermission.with(this)
                .setRationaleTitle(R.string.permission_title)
                .setRationaleMessage(R.string.permission_location_message)
                .setRationaleConfirmText(R.string.permission_confirm)
                .setDeniedMessage("无访问地理位置权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions(Manifest.permission.ACCESS_COARSE_LOCATION)
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult permissionResult) {
                        if (permissionResult.isGranted()) { //获取权限成功
                            loc();
                        } else {
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setProvince("全国");
                                }
                            }, 300);

                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Clears tv_city while locating; until a province arrives, the no-argument selectRegion only
     * shows a toast and does not broadcast.
     */
    public void loc() {
        tv_state.setText("定位中...");
        tv_city.setText("");
        mPresenter.getLocation();
    }

    class RegionAdapter extends RecyclerView.Adapter {

        Region region;
        Object[] provinces, simpleProvinces;

        public RegionAdapter(Region region) {
            this.region = region;
            // Keys and values are copied once, but getItemCount reads the live map size, so the
            // map must keep its size while this adapter is shown or binding would index past these
            // arrays.
            provinces = region.mMap.keySet().toArray();
            // Both arrays come from views of one map, which iterate entries in the same order, so
            // index i in each belongs to one entry.
            simpleProvinces = region.mMap.values().toArray();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = View.inflate(RegionSelectActivity.this, R.layout.bb_item_region, null);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder myViewHolder = (MyViewHolder) holder;
            String province = provinces[position].toString();
            String simple_province = simpleProvinces[position].toString();
            myViewHolder.tv.setText(province);
            // The click listener reads this tag, so setting it on every bind keeps a recycled
            // holder reporting its current row, not an earlier one.
            myViewHolder.itemView.setTag(province);
        }

        @Override
        public int getItemCount() {
            return region.mMap.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder{

            public TextView tv;
            public View itemView;

            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tv = (TextView) itemView.findViewById(R.id.tv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectRegion(v.getTag().toString());
                    }
                });
            }
        }
    }

    public void selectRegion() {
        selectRegion(tv_city.getText().toString());
    }

    public void close() {
        finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    /**
     * An empty name means location is still running, so only a toast shows and the screen stays
     * open. A name the presenter does not recognise is sent as "全国" and a known one is mapped
     * through getRegion; either way the activity then closes.
     */
    public void selectRegion(String city) {
        if (TextUtils.isEmpty(city)) {
            ToastUtil.showShort("正在定位中...");
            return;
        }
        if (!mPresenter.isInRegion(city)) {
            sendBroadcast(new Intent("BROADCAST_REGION_SELECT_RESULT").putExtra("region", "全国"));
            close();
            return;
        }
        String region = mPresenter.getRegion(city);
        sendBroadcast(new Intent("BROADCAST_REGION_SELECT_RESULT").putExtra("region", region));
        close();
    }

    @Override
    protected int getLayoutResID() {
        return R.layout.bb_activity_region_select;
    }

    @Override
    protected void onDestroy() {
        // Drops a pending 300 ms fallback before the views go away.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
        if (mImmersionBar != null)
            mImmersionBar.destroy();
    }
}
