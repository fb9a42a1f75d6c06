/*
 * Lets the user pick the ranking region, either the province found by locating or a row from a
 * list, and reports the choice by broadcast. onCreate binds the views, starts loading region.mMap
 * through initData, and then clicks ll_reloc in code, so locating starts at once through
 * requestLoc. requestLoc asks for coarse location permission. On grant, loc() fetches a province
 * string over HTTP; on denial, no network or a request error, it falls back to "全国". setProvince
 * shows the result. Tapping the top row or a list row calls selectRegion, which maps the text
 * through region.mMap, sends BROADCAST_REGION_SELECT_RESULT and closes.
 */
package cn.symetix.gallavia.ui;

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

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.Region;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

import rx.functions.Action1;

/**
 * 类描述：地区选择
 */
public class RegionSelectActivity extends BaseActivity {

    private static final int REQUEST_CODE = 1;

    // 是否显示了弹窗
    private static boolean isShowTip = false;

    /**
     * Assigned from R.id.recyclerview by RegionSelectActivity_ViewBinding during ButterKnife.bind,
     * so it is null before that call.
     */
    RecyclerView rcv;

    TextView tv_state;

    TextView tv_city;

    /**
     * The binding sets a click listener on this view that calls requestLoc, which is what the
     * performClick in onCreate relies on.
     */
    View ll_reloc;

    /**
     * Created with the activity, so runnables posted here run on that thread; it posts the delayed
     * "全国" fallbacks and the zone request.
     */
    private Handler mHandler = new Handler();

    public static void launch(Context context) {
        Intent intent = new Intent(context, RegionSelectActivity.class);
        context.startActivity(intent);
    }

    protected ImmersionBar mImmersionBar;

    /**
     * 初始化沉浸式
     */
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();        //初始化
    }

    /**
     * Shared lookup table for setProvince and selectRegion. The adapter shows mMap keys as row
     * text, and selectRegion broadcasts the mapped value for a key.
     */
    Region region = new Region();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry animation; close() plays the matching push_down_out exit.
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        setContentView(R.layout.activity_region_select);
        // Must come before any use of rcv, tv_state, tv_city or ll_reloc, which stay null until
        // bound.
        ButterKnife.bind(this);

        initImmersionBar();

        // 获取地区列表数据源
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        rcv.setLayoutManager(linearLayoutManager);

        // 自定义标题栏
        initTitleBar();

        // 获取榜单地区数据
        initData();

        // Goes through the binding's listener to requestLoc, so the user need not tap relocate on
        // first open.
        ll_reloc.performClick();
    }

    private String lastProvince;

    /**
     * Called with the located name or the "全国" fallback, and writes it into tv_city, which
     * selectRegion() later reads. If region.mMap is still empty, or the name is neither a key nor
     * a value in it, a long toast says the area has no ranking. Because isShowTip is static, that
     * toast appears at most once per process. For example, "全国" itself triggers it when the map
     * lacks that entry.
     */
    private void setProvince(String province) {
        ULog.out("setProvince:" + province);
        if (!"全国".equals(province)) {
            lastProvince = province;
        }
        tv_state.setText("当前定位:");
        tv_city.setText(province);

        if (!isShowTip) {
            if (region.mMap.size() == 0 || (!region.mMap.containsValue(province) && !region.mMap.containsKey(province))) {
                ToastUtil.showLong("定位的地区没有榜单");
                isShowTip = true;
            }
        }
    }

    /**
     * 标题栏
     */
    private void initTitleBar() {
        ImageView iv_tab_bar_left = findViewById(R.id.iv_tab_bar_left);
        iv_tab_bar_left.setImageResource(getValueOfResourceIdAttr(R.attr.icon_close, R.drawable.bb_close));

        TextView mtitle = (TextView) findViewById(R.id.titleName);
        mtitle.setText("选择地区");

        findViewById(R.id.iv_tab_bar_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                close();
            }
        });
    }

    /**
     * 检查网络状态
     */
    public boolean isNetworkConnected(Context context) {


        // A null context or no active network both give false, so loc() treats them as offline.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    /**
     * 重新定位
     */
    public void requestLoc() {

        // Shows the rationale dialog first and, after a denial, a dialog offering to open
        // Settings. A granted result goes straight to loc(). A denial posts setProvince("全国")
        // after 300 ms, so the label still gets filled.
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
                        if (permissionResult.isGranted()) {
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
     * Setting "定位中..." and clearing tv_city means a tap on the top row in the meantime reaches
     * selectRegion with empty text and only shows the locating toast.
     */
    public void loc() {
        tv_state.setText("定位中...");
        tv_city.setText("");

        // Offline, no request is made and the label is set to "全国" 300 ms later.
        if (!isNetworkConnected(this)) {
            ToastUtil.showLong("请开启网络后重新定位");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    setProvince("全国");
                }
            }, 300);
            return;
        }

        // Posted rather than run inline, so the request is built after the current message, such
        // as onCreate or the permission callback, has finished.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Endpoint looked up by the "common_getzone" key.
                    String url = UrlConfig.getConfigUrl("common_getzone");

                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // Transport failure falls back to "全国" so the label does not
                                    // stay at "定位中...".
                                    setProvince("全国");

                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    ULog.out("OkHttpUtils.onResponse:" + response);
                                    try {
                                        JSONObject jsonObject = new JSONObject(response);
                                        // A JSON object with no "result" field gives "全国". A body
                                        // that is not JSON throws into the catch below, so
                                        // setProvince is never called and the label stays at
                                        // "定位中...".
                                        String province = jsonObject.optString("result", "全国");

                                        setProvince(province);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });

                } catch (Exception e) {
                    // A failure while building or sending the request is only logged, and the UI
                    // keeps showing the locating state.
                    ULog.out(e.getMessage());
                }
            }
        });
    }

    /**
     * Top-row handler; selects whatever tv_city shows, which may be the located name or "全国".
     */
    public void selectRegion() {
        selectRegion(tv_city.getText().toString());
    }

    /**
     * finish comes first and the exit animation is set right after, so it applies to this closing
     * transition.
     */
    public void close() {
        finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    /**
     * Resolves a name to the string that is broadcast. Empty text means locating has not finished,
     * so nothing is sent. A key of region.mMap sends its mapped value, a string that is already a
     * value is sent unchanged, and anything else, or an empty map, sends "全国". In every non-empty
     * case the activity closes after the broadcast.
     */
    public void selectRegion(String value) {
        if (TextUtils.isEmpty(value)) {
            ToastUtil.showShort("正在定位中...");
            return;
        }

        if (region.mMap.size() != 0 && (region.mMap.containsValue(value) || region.mMap.containsKey(value))) {
            String code = value;
            // Checked after the combined test, because a string can match as a value without being
            // a key.
            if (region.mMap.containsKey(value)) {
                code = region.mMap.get(value);
            }
            sendBroadcast(new Intent("BROADCAST_REGION_SELECT_RESULT").putExtra("region", code));
            close();
        } else {
            sendBroadcast(new Intent("BROADCAST_REGION_SELECT_RESULT").putExtra("region", "全国"));
            close();
        }
    }

    /**
     * Disables the cache so each opening fetches fresh regions. The adapter is only built when the
     * listener reports that the request has finished.
     */
    private void initData() {
        region.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_NeverUseCache);
        region.getData();
        region.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                Region region = (Region) obj;
                ULog.out("HotWeiBoFragment.榜单区域：" + region);
                // Builds the adapter from the object the request hands back; until then the list
                // is empty.
                rcv.setAdapter(new RegionAdapter(region));
            }

        });
    }

    /**
     * Shows one row per mMap entry, with the key as its text. The keys and values are copied into
     * arrays when the adapter is built, and rows index those arrays by position.
     */
    class RegionAdapter extends RecyclerView.Adapter {

        Region region;
        Object[] provinces;
        Object[] simpleProvinces;
        public RegionAdapter(Region region) {
            this.region = region;
            provinces = region.mMap.keySet().toArray();
            simpleProvinces = region.mMap.values().toArray();
        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row's root layout params come from the layout file
            // alone.
            return new MyViewHolder(View.inflate(RegionSelectActivity.this, R.layout.layout_region, null));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            MyViewHolder h = (MyViewHolder)holder;
            // The key is also stored as the row's tag so the click handler can pass it to
            // selectRegion, which maps it to its value.
            String key = provinces[position].toString();
            String value = simpleProvinces[position].toString();
            h.tv.setText(key);
            h.itemView.setTag(key);
        }

        @Override
        public int getItemCount() {
            // The count comes from the map, so it must match the length of the arrays copied in
            // the constructor.
            return region.mMap.size();
        }

        class MyViewHolder extends RecyclerView.ViewHolder {
            public TextView tv;
            public View itemView;
            public MyViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                tv = itemView.findViewById(R.id.tv);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Sends the row's key through selectRegion, which broadcasts and closes
                        // the screen.
                        selectRegion(v.getTag().toString());
                    }
                });
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because mImmersionBar is only set once onCreate reaches initImmersionBar.
        if (mImmersionBar != null)
            mImmersionBar.destroy();
    }
}
