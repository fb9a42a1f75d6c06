/*
 * Runs a privacy settings screen where each toggle shows a setting held on the server or saved
 * locally. initView binds the views, sets the title and click handlers, restores the clip toggle
 * from shared preferences and, for signed-in accounts, wires the personalised-content toggle.
 * initData creates the UserSetting and DanMuStatus request objects and fetches their current
 * state. Apart from the clip toggle, which is flipped and saved at once, the click handlers send a
 * request and this code sets the toggle only in the response listeners. The danmu and
 * personalised-content rows are hidden for anonymous accounts.
 */
package com.garretra.kshare.fragments;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.DanMuStatus;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserSetting;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class PrivateSettingFragment extends DefaultBaseFragment{
    @BindView(R.id.head_back)
    public ImageView head_back;
    @BindView(R.id.tvTitle)
    public TextView tvTitle;

    @BindView(R.id.danMuLayout)
    public View danMuLayout;
    @BindView(R.id.fl_hide_fortune)
    public View hideFortuneLayout;
    @BindView(R.id.fl_hide_peerage)
    public View hidePeerageLayout;
    @BindView(R.id.fl_hide_faceframe)
    public View hideFaceframeLayout;
    @BindView(R.id.setting_custom_content)
    public MyToggleButtonRed setting_custom_content;
    @BindView(R.id.customContentLayout)
    public View customContentLayout;
    @BindView(R.id.setting_dan_mu_btn)
    public MyToggleButtonRed danMuBtn;
    @BindView(R.id.setting_hide_fortune)
    public MyToggleButtonRed hideFortuneBtn;
    @BindView(R.id.setting_hide_peerage)
    public MyToggleButtonRed hidePeerageBtn;
    @BindView(R.id.setting_hide_faceframe)
    public MyToggleButtonRed hideFaceframeBtn;

    /**
     * Created in initData and read by the row click lambdas only at click time; its lowkey fields
     * cache the last confirmed server values, where any value above 0 shows the matching toggle
     * checked.
     */
    private UserSetting userSetting;
    /**
     * Created in initData; until then the danmu row click does nothing.
     */
    private DanMuStatus danMuStatus;
    @BindView(R.id.setting_clip_btn)
    public MyToggleButtonRed setting_clip_btn;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected int preContentView() {
        return R.layout.frag_private_setting;
    }

    @Override
    protected void initView(View view) {
        // Must come before any use of the bound fields below, since it fills all of them from the
        // given root view.
        ButterKnife.bind(this, view);
        tvTitle.setText("隐私限制");

        head_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        // These only attach click handlers; the toggle states come later from the responses to the
        // requests started in initData.
        initDanmu();
        initFortune();
        initPeerage();
        initFaceframe();

        // Local-only setting: the toggle shows checked when the preference has never been saved,
        // and onSetClipClicked keeps it in sync.
        setting_clip_btn.setChecked(PreferencesUtils.loadPrefBoolean(getContext(), "set_clip_permission", true));

        // Captured as final so the response parser below updates the same Account extension that
        // seeded the toggle.
        final Account currentAccount = Session.getCurrentAccount();
        if (!currentAccount.isAnonymous()) {
            setting_custom_content.setChecked(currentAccount.getExtension().disable_pr == 1);
            setting_custom_content.setOnClickListener(v -> {
                // The state before the click picks the request: checked (disable_pr 1) sends
                // APIKEY_ENABLE_PR, unchecked sends APIKEY_DISABLE_PR; the toggle is then set from
                // the server's answer rather than inverted here.
                boolean oldState = setting_custom_content.isChecked();
                CustomContentObj request = new CustomContentObj() {
                    @Override
                    public void parseOut(APIKey key, Object obj) {
                        try {
                            // Expects a result object holding disable_pr: a result with disable_pr
                            // 0 stores 0 in the account extension and unchecks the toggle, while a
                            // missing result or field throws and only shows the network error
                            // toast.
                            JSONObject json = JSON.parseObject(obj.toString());
                            JSONObject object = json.getJSONObject("result");
                            int disable_pr = object.getInteger("disable_pr");
                            currentAccount.getExtension().disable_pr = disable_pr;
                            Toaster.showShort(getActivity(), R.string.succeed);
                            setting_custom_content.setChecked(disable_pr == 1);
                        } catch (Exception e) {
                            Toaster.showShort(getActivity(), R.string.neterror);
                        }
                    }
                };
                // A failed request only toasts, so the toggle and the cached disable_pr keep their
                // values.
                request.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        Toaster.showShort(getActivity(), R.string.neterror);
                    }
                });
                request.doAPI(oldState ? APIKey.APIKEY_ENABLE_PR : APIKey.APIKEY_DISABLE_PR);

            });

            if (customContentLayout != null) {
                // Html.fromHtml colours the trailing phrase of the text under the toggle through a
                // font tag, and tapping the text opens a dialog showing the close_custom_content3
                // string.
                TextView v2 = (TextView)customContentLayout.findViewById(R.id._v2);
                v2.setText(Html.fromHtml("关闭后无法收到个性化推荐内容，<font color='#FE466E'>个性推荐算法说明</font>"));
                v2.setOnClickListener(v -> MMAlert.showAlertDialog(getActivity(), getResources().getString(R.string.tip), getResources().getString(R.string.close_custom_content3), R.string.ok, 0, null, true, true, true));
            }

        } else {
            // Anonymous accounts get no personalised-content row.
            customContentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the toggle state from before the click; hideFortuneBtn itself changes only when the
     * shared listener in initData handles the matching Enable or Disable response.
     */
    private void initFortune() {
        hideFortuneLayout.setOnClickListener(view -> userSetting.hideFortuneSwitch(hideFortuneBtn.isChecked()));
    }

    /**
     * Same pattern as initFortune, using hidePeerageBtn and the peerage responses.
     */
    private void initPeerage() {
        hidePeerageLayout.setOnClickListener(view -> userSetting.hidePeerageSwitch(hidePeerageBtn.isChecked()));
    }

    /**
     * Same pattern as initFortune, using hideFaceframeBtn and the room VIP face-frame responses.
     */
    private void initFaceframe() {
        hideFaceframeLayout.setOnClickListener(view -> userSetting.hideFaceframeSwitch(hideFaceframeBtn.isChecked()));
    }

    private void initDanmu() {
        danMuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ULog.out("danMuBtn.isChecked="+danMuBtn.isChecked());
                // Checked means danmu is on, so the click asks to disable it, and the listener set
                // just before the request unchecks the toggle only when the request finishes; the
                // else branch mirrors this for enabling.
                if (danMuBtn.isChecked()) {

                    if (null != danMuStatus) {
                        danMuStatus.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                danMuBtn.setChecked(false);
                            }

                            // Failure is ignored, leaving the toggle in its old state.
                            @Override
                            public void onRequestFailed(RequestObj obj) {

                            }
                        });
                        danMuStatus.disableDanMu();
                    }
                } else {
                    if (null != danMuStatus) {
                        danMuStatus.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                danMuBtn.setChecked(true);
                            }

                            @Override
                            public void onRequestFailed(RequestObj obj) {

                            }
                        });
                        danMuStatus.enableDanMu();
                    }
                }
            }
        });

        // The row is shown only for signed-in accounts.
        if (!Session.getCurrentAccount().isAnonymous()) {
            danMuLayout.setVisibility(View.VISIBLE);
        } else {
            danMuLayout.setVisibility(View.GONE);
        }

    }

    /**
     * Builds both request objects and starts their fetches; one UserSetting listener serves the
     * initial fetch and every later toggle request, choosing what to update by the API key of the
     * finished request.
     */
    @Override
    protected void initData() {

        userSetting = new UserSetting();
        userSetting.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                if(obj != null){
                    switch (obj.getAPIKey()) {
                        case APIKey_User_Setting_Get:
                            // On the initial fetch any positive value checks its toggle, so lowkey
                            // 2 checks hideFortuneBtn and lowkey 0 unchecks it.
                            hideFortuneBtn.setChecked(userSetting.lowkey > 0);
                            hidePeerageBtn.setChecked(userSetting.peerageLowkey > 0);
                            hideFaceframeBtn.setChecked(userSetting.roomVipLowkey > 0);
                            break;
                        // For toggle responses the cached field is set to 1 or 0 and the toggle is
                        // set to match; API keys not listed here change nothing.
                        case APIKey_User_Setting_HideFortune_Enable:
                            userSetting.lowkey = 1;
                            hideFortuneBtn.setChecked(true);
                            break;
                        case APIKey_User_Setting_HideFortune_Disable:
                            userSetting.lowkey = 0;
                            hideFortuneBtn.setChecked(false);
                            break;
                        case APIKey_User_Setting_HidePeerage_Enable:
                            userSetting.peerageLowkey = 1;
                            hidePeerageBtn.setChecked(true);
                            break;
                        case APIKey_User_Setting_HidePeerage_Disable:
                            userSetting.peerageLowkey = 0;
                            hidePeerageBtn.setChecked(false);
                            break;
                        case APIKey_User_Setting_HideRoomVipFaceframe_Enable:
                            userSetting.roomVipLowkey = 1;
                            hideFaceframeBtn.setChecked(true);
                            break;
                        case APIKey_User_Setting_HideRoomVipFaceframe_Disable:
                            userSetting.roomVipLowkey = 0;
                            hideFaceframeBtn.setChecked(false);
                            break;

                    }
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {
                // Shows the server's error message when one was parsed; otherwise the failure
                // passes silently and no toggle changes.
                if (userSetting.getErrObj() != null)
                    ToastUtil.showLong(userSetting.getErrObj().mErrorMsg);
            }
        });
        userSetting.getSetting();
        danMuStatus = new DanMuStatus();
        danMuStatus.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj obj) {
                // Only a DanMuStatus result is applied, and enable equal to 1 shows the toggle
                // checked.
                if(obj != null && obj instanceof DanMuStatus){
                    ULog.out("danMuBtn.enable="+danMuStatus.enable);
                    danMuBtn.setChecked(danMuStatus.enable == 1);
                }
            }

            @Override
            public void onRequestFailed(RequestObj obj) {

            }
        });
        danMuStatus.getDanMuStatus();
    }

    /**
     * Repeats the anonymous check from initDanmu each time the fragment resumes, so the danmu row
     * follows the account current at that moment.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (Session.getCurrentAccount().isAnonymous()) {
            danMuLayout.setVisibility(View.GONE);
        } else {
            danMuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Wired by PrivateSettingFragment_ViewBinding to the clip toggle's background view; flips the
     * toggle and saves the new value under set_clip_permission, the key initView reads with a
     * default of true.
     */
    @OnClick(R.id.setting_clip_btn_bg)
    public void onSetClipClicked() {
        boolean value = setting_clip_btn.isChecked();
        setting_clip_btn.setChecked(!value);
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "set_clip_permission", !value);
    }
}
