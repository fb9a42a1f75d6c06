/*
 * Lets the user type a location of at most 20 characters, or fill it from the server after
 * granting coarse-location permission, and returns the text to the caller. The starting text comes
 * from the "loc" extra. The done button sends the edited text back in a "loc" extra with
 * RESULT_OK. Views are assigned by ButterKnife.bind through LocationActivity_ViewBinding, so bind
 * must run before initView touches any field. Permission checks go through requestLoc, whose
 * granted branch calls loc for the network lookup.
 */
package cn.symetix.gallavia.zone;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import barlibrary.ImmersionBar;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.gun0912.tedpermission.AcTedRxPermission;
import com.gun0912.tedpermission.TedPermissionResult;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ULog;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import okhttp3.Call;

import org.json.JSONObject;

import rx.functions.Action1;

public class LocationActivity extends BaseActivity {
    private static final int REQUEST_CODE=1;
    /**
     * Character cap enforced by the text watcher and shown in the counter.
     */
    private static final int mMaxLength = 20;
    public ImageView head_back;
    public TextView head_title;
    public Button head_right;
    public EditText et_loc;
    public LinearLayout ll_find_loc;
    protected ImmersionBar mImmersionBar;
    private String defAddr;
    TextView textNumLimit;
    /**
     * Handler used for the delayed fallback text and for posting the lookup request.
     */
    private Handler mHandler = new Handler();

    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        // Dark status-bar icons are used only on a light theme.
        mImmersionBar.statusBarDarkFont(isLightTheme());
        mImmersionBar.init();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_location);
        ButterKnife.bind(this);
        initImmersionBar();

        // May be null when the caller passes no location, in which case setLocation leaves the
        // field empty.
        defAddr = getIntent().getStringExtra("loc");
        initView();
    }

    private void initView() {
        head_title.setText("所在地");
        head_right.setVisibility(View.VISIBLE);
        head_right.setText("完成");

        et_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Restores the cursor that loc hides before a lookup.
                et_loc.setCursorVisible(true);
            }
        });

        ll_find_loc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                requestLoc();
            }
        });

        head_back.setOnClickListener(view -> {
            KShareUtil.hideSoftInputFromActivity(this);
            finish();
        });

        head_right.setOnClickListener(view -> {
            // Empty input is rejected with a toast, and the screen stays open.
            if (TextUtils.isEmpty(et_loc.getText().toString())) {
                ToastUtil.showLong("请输入所在地");
                return;
            }
            KShareUtil.hideSoftInputFromActivity(this);
            setResult(RESULT_OK, new Intent().putExtra("loc", et_loc.getText().toString()));
            finish();

        });

        setLocation(defAddr);

        // Waits 500 ms after setup before focusing the field and opening the soft keyboard.
        et_loc.postDelayed(new Runnable() {
            @Override
            public void run() {
                et_loc.setFocusable(true);
                et_loc.requestFocus();
                et_loc.setFocusableInTouchMode(true);
                KShareUtil.showSoftInputFromActivity(LocationActivity.this, et_loc);
            }
        }, 500);

        et_loc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Pasting text that makes it 25 characters deletes positions 20 to 25; the delete
                // fires this watcher again with length 20, which only sets the counter to 20/20.
                if (s.length() > mMaxLength) {
                    //删除超出最大字数的部分
                    s.delete(mMaxLength, s.length());
                }

                showTextNumLimit(s.length());
            }
        });

        // Sets the first counter value for the preset text, since setLocation ran before the
        // watcher was added.
        showTextNumLimit(et_loc.length());
    }

    private void showTextNumLimit(int currentLen) {
        String textNum = currentLen + "";
        // Formats the counter as current/max, e.g. 7/20.
        String textLimit = (textNum + "/") + mMaxLength + "";
        textNumLimit.setText(textLimit);
    }

    private void setLocation(String loc) {
        et_loc.setText(loc);
        // Puts the cursor after the last character, or at 0 when the text is empty.
        et_loc.setSelection(TextUtils.isEmpty(et_loc.getText())?0:et_loc.getText().length());
    }

    /**
     * The first call shows a dialog whose positive button opens this app's system settings page,
     * and it records a flag in shared preferences; every later call only shows a toast.
     */
    private void showDialogOrToast() {
        String tipKey = "tip_location_permission";
        if (SharedPreferencesUtil.getSimpleBoolean(this, tipKey)) {
            ToastUtil.showLong("您拒绝了获取地理位置的权限，将无法正常定位地区，请在设置中开启");
            return;
        }
        SharedPreferencesUtil.setSimpleBoolean(this, tipKey, true);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("您拒绝了获取地理位置的权限，将无法正常定位地区，请在设置中开启")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Intent settingsIntent = new Intent();
                        settingsIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        settingsIntent.setData(Uri.fromParts("package", getPackageName(), null));
                        startActivity(settingsIntent);
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
    }

    private void requestLoc(){
        // Requests coarse location, with the rationale and denied dialogs supplied by the
        // permission library; the result arrives through the subscriber below.
        AcTedRxPermission.with(this)
                .setRationaleTitle(R.string.permission_title)
                .setRationaleMessage(R.string.permission_user_location_message)
                .setRationaleConfirmText(R.string.permission_confirm)
                .setDeniedMessage("无访问地理位置权限，请在【设置】中开启")
                .setGotoSettingButtonText("设置")
                .setDeniedCloseButtonText("关闭")
                .setPermissions("android.permission.ACCESS_COARSE_LOCATION")
                .request()
                .subscribe(new Action1<TedPermissionResult>() {
                    @Override
                    public void call(TedPermissionResult tedPermissionResult) {
                        if (tedPermissionResult.isGranted()) {
                            // Only a granted result triggers the server lookup.
                            loc();
                        }else {
                            //手动填写默认全国
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    setLocation("全国");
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

    private void loc() {
        // Hides the keyboard and cursor so the filled-in result is shown rather than edited.
        KShareUtil.hideSoftInputFromActivity(this);
        //隐藏光标
        et_loc.setCursorVisible(false);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    // Fetches the zone endpoint from the configured URL table with a plain GET.
                    String url = UrlConfig.getConfigUrl("common_getzone");
                    OkHttpUtils.get()
                            .url(url)
                            .build()
                            .execute(new StringCallback() {
                                @Override
                                public void onError(Call call, Exception e, int id) {
                                    // A network error sets a different fixed fallback text.
                                    setLocation("爱唱星球");
                                }

                                @Override
                                public void onResponse(String response, int id) {
                                    ULog.out("OkHttpUtils.onResponse:" + response);
                                    try {
                                        JSONObject root = new JSONObject(response);
                                        // Uses the "result" field, or the same default as the
                                        // permission-denied branch when the field is absent.
                                        String result = root.optString("result", "全国");
                                        setLocation(result);
                                    } catch (Exception e) {
                                        // Unparsable JSON leaves the current text unchanged.
                                        e.printStackTrace();
                                    }
                                }
                            });


                } catch (Exception e) {
                    // Failures while building or starting the request are only logged.
                    ULog.out(e.getMessage());
                }
            }
        });
    }
}
