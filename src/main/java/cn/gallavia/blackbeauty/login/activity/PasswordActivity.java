/*
 * Hosts a password fragment in a full-screen container with id 49. The fragment is built from the
 * flow type, the phone number and an optional old password passed in by launch. On first creation
 * it reads those extras and pushes the fragment. After recreation it looks up the restored one
 * instead, and activity results are forwarded to it.
 */
package cn.gallavia.blackbeauty.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.gallavia.blackbeauty.login.fragment.PasswordFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 *描述： 输入密码的Activity
 */
public class PasswordActivity extends BaseFragmentActivity {
    PasswordFragment sf_new;

    /**
     * Leaves out the oldPwd extra, so onCreate reads null for it.
     */
    public static void launch(Context context, EnterPhoneFragment.Type type, String phone) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        context.startActivity(intent);
    }

    /**
     * Same as the other overload, plus the old password for flows that need it.
     */
    public static void launch(Context context, EnterPhoneFragment.Type type, String phone, String oldPwd) {
        Intent intent = new Intent(context, PasswordActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("phone", phone);
        intent.putExtra("oldPwd", oldPwd);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout mFrameLayout;
        mFrameLayout = new FrameLayout(this);
        mFrameLayout.setId(49);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The fragment is created only on first creation. After recreation sf_new is the restored
        // one.
        if (savedInstanceState != null) {
            // Reuses the restored fragment rather than pushing a second one into the same
            // container.
            sf_new = (PasswordFragment) getSupportFragmentManager().findFragmentById(49);
        } else {
            EnterPhoneFragment.Type type = (EnterPhoneFragment.Type) getIntent().getSerializableExtra("type");
            String phone = getIntent().getStringExtra("phone");
            // Null when the three-argument launch was used.
            String oldPwd = getIntent().getStringExtra("oldPwd");
            sf_new = PasswordFragment.Companion.getInstance(type, phone, oldPwd);
            KShareUtil.push(this, sf_new, 49);
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Guards against a recreation where no fragment was found in container 49.
        if (sf_new != null) {
            sf_new.onActivityResult(requestCode, resultCode, data);
        }
    }

}
