/*
 * Account security screen with a change-password row and a change-phone row, opened through launch
 * with the phone in the "data" extra. The password row refreshes the session account and waits,
 * through a one-shot listener set on that account, for the refresh to finish before it opens
 * PasswordActivity with the refreshed phone. The phone row passes the launch phone straight to
 * ChangePhoneNumberActivity. onDestroy detaches a listener that is still pending.
 */
package cn.symetix.gallavia.login;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.gallavia.blackbeauty.login.activity.PasswordActivity;
import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.phone_number.ChangePhoneNumberActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;

public class ChangePhoneActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Read from the "data" extra in onCreate. It may be null, in which case a tap on the
     * change-phone row does nothing.
     */
    String phone;
    private SimpleRequestListener passwordListener;

    public static void launch(Context context, String phone) {
        Intent intent = new Intent(context, ChangePhoneActivity.class);
        intent.putExtra("data", phone);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_phone);
        phone = getIntent().getStringExtra("data");
        initView();
    }

    @Override
    public void onDestroy() {
        KShareUtil.hideSoftInputFromActivity(ChangePhoneActivity.this);
        // A password listener that has not fired yet is still set on the session account. It is
        // cleared here so that a late refresh result cannot open PasswordActivity from a destroyed
        // screen.
        if (passwordListener != null) {
            Session.getCurrentAccount().setListener(null);
            passwordListener = null;
        }
        super.onDestroy();
    }

    protected void initView() {
        findViewById(R.id.rl_change_password).setOnClickListener(this);
        findViewById(R.id.rl_change_phone).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(R.string.title_change_phone);
        findViewById(R.id.back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                this.finish();
                break;
            case R.id.rl_change_password:
                // Each tap replaces the session account's listener with a new one-shot listener,
                // which removes itself on the first finished result.
                Session.getCurrentAccount().refresh();
                passwordListener = new SimpleRequestListener() {
                    public void onRequestFinished(RequestObj requestObj) {
                        Session.getCurrentAccount().setListener(null);
                        passwordListener = null;
                        // Only a phone of 8 or more characters goes on to PasswordActivity; with a
                        // missing or shorter phone the result is dropped silently.
                        if (TextUtils.isEmpty(Session.getCurrentAccount().phone) || Session.getCurrentAccount().phone.length() < 8) {
                            return;
                        }
                        PasswordActivity.launch(ChangePhoneActivity.this, EnterPhoneFragment.Type.CHANGE_PASSWORD_BY_PWD_OLD, Session.getCurrentAccount().phone);
                    }
                };
                Session.getCurrentAccount().setListener(passwordListener);
                break;
            case R.id.rl_change_phone:
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                // Passes the same phone under the same "data" key.
                Intent intent = new Intent();
                intent.setClass(ChangePhoneActivity.this, ChangePhoneNumberActivity.class);
                intent.putExtra("data", phone);
                startActivity(intent);
                break;
        }
    }
}
