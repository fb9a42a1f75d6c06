/*
 * An account deregistration screen built on SimpleWebView with its own container layout. onCreate
 * starts a balance refresh for the current non-anonymous account and then clears the locally
 * stored login state. Each resume requests bind info again. Tapping the deregister control shows a
 * confirm dialog with the account's balance and diamonds; agreeing goes to phone verification when
 * a bound phone is known, or to phone entry when it is not. The tip control opens the customer
 * service URL in an external viewer.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.login.activity.EnterPhoneActivity;
import cn.gallavia.blackbeauty.login.activity.VerificationActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.LoginSp;
import cn.symetix.gallavia.widget.SimpleDialog;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.BindInfo;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.KShareUtil;

public class UnReginAccountActivity extends SimpleWebView {
    /**
     * Holds only the current account's uid plus its refreshed balance; it stays null for an absent
     * or anonymous account, and then the deregister dialog never opens.
     */
    private Account newAccount;
    private BindInfo bindInfo = new BindInfo();
    public static void launch(Activity act, SimpleWebViewParams simpleWebViewParams) {
        // A null activity launches nothing; null params start the screen without the "bundle"
        // extra.
        if (act == null) {
            return;
        }

        Intent intent = new Intent(act, UnReginAccountActivity.class);
        if (simpleWebViewParams != null) {
            intent.putExtra("bundle", simpleWebViewParams.arguments);
        }
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ButterKnife.bind(this);
        initBalance();
        //清掉本地登录态
        ISp.BaseSp.getSp(this, LoginSp.class).reset();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Requested on every resume; the agree button reads bindInfo.phone when it is clicked, not
        // when the dialog is built.
        bindInfo.getBindInfo();
    }
    @Override
    protected ViewGroup onCreateFragContainer() {
        return (ViewGroup) View.inflate(this, R.layout.unreginaccount_activity, null);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.unregin_tv:
                showUnRegindialog();
                break;
            case R.id.tip_tv:
                onTipTvClick();
                break;
        }
    }
    @Override
    protected void onPushFrag(Fragment fragment) {
        KShareUtil.push(UnReginAccountActivity.this, fragment, R.id.container_fl);
    }


    private void initBalance() {
        Account currentAccount = Session.getCurrentAccount();
        if (currentAccount != null && !currentAccount.isAnonymous()) {
            newAccount = new Account();
            newAccount.uid = currentAccount.uid;
            // getContent reads mBalance and diamond from this object when the dialog opens.
            newAccount.updateBalance();
        }
    }


    public void showUnRegindialog() {
        // With no account loaded, tapping the deregister control does nothing.
        if (newAccount == null) {
            return;
        }
        dialog = new SimpleDialog.Builder(this)
                .hideTitle()
                .setCanceledOnTouchOutside(true)
                .setContent(getContent())
                .setButton1(getString(R.string.agree), (dialog, which) -> {
                    // An empty or null phone sends the user to phone entry; otherwise verification
                    // starts with the known phone.
                    if(!TextUtils.isEmpty(bindInfo.phone)) {
                        VerificationActivity.launch(this, EnterPhoneFragment.Type.UNREGISTER, bindInfo.phone);
                    }else {
                        EnterPhoneActivity.launch(this, EnterPhoneFragment.Type.UNREGISTER);
                    }
                    this.dialog.dismiss();
                })
                .setButton2(getString(R.string.give_up_unregin), (dialog, which) -> {
                    this.dialog.dismiss();
                    this.dialog.hide();
                })
                .create();
        dialog.show();
    }

    public Spanned getContent() {
        // Needs newAccount to be non-null, which showUnRegindialog checks first. The balance and
        // diamond values go in order into a coloured span; for example, 12 and 3 appear as the
        // first and second values.
        return Html.fromHtml(String.format("你的帐户中还有末结清的<font color=#E82D1D>爱币%s、钻石%s</font>我们特别提示你先予以结清，如你点击同意，我们将继续为你注销，资产将作废，且不可找回。是否继续注销？", newAccount.mBalance, newAccount.diamond));
    }
    private SimpleDialog dialog;

    public void onTipTvClick() {
        String url = UrlConfig.urlForApiKey(APIKey.APIKEY_COMMON_CUSTOM_SERVICE);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // The viewer starts in a new task, and that task is cleared first.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
