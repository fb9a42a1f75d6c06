/*
 * Hosts a phone-number entry fragment in a plain full-screen container with id 49. launch passes
 * the flow type and a newauth flag as intent extras. On first creation, onCreate reads them, plays
 * a slide-up transition for the AUTH type, and builds the fragment with newauth and a changephone
 * extra before pushing it. finish plays the matching slide-down exit for AUTH, and activity
 * results are forwarded to the fragment.
 */
package cn.gallavia.blackbeauty.login.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.login.fragment.EnterPhoneFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 *描述： 输入手机号Activity
 */

public class EnterPhoneActivity extends BaseFragmentActivity {
    EnterPhoneFragment sf_new;

    /**
     * Shorthand that passes newauth as false.
     */
    public static void launch(Context context, EnterPhoneFragment.Type type) {
        launch(context, type, false);
    }

    public static void launch(Context context, EnterPhoneFragment.Type type, boolean newauth) {
        Intent intent = new Intent(context, EnterPhoneActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("newauth", newauth);
        context.startActivity(intent);
    }

    EnterPhoneFragment.Type type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        FrameLayout mFrameLayout;
        type = (EnterPhoneFragment.Type) intent.getSerializableExtra("type");
        // Defaults to false when the extra is missing.
        boolean newauth = intent.getBooleanExtra("newauth", false);
        if(type == EnterPhoneFragment.Type.AUTH)
        {
            // 如果是身份认证进入的输入手机号，则从底部弹出效果
            EnterPhoneActivity.this.overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        }
        mFrameLayout = new FrameLayout(this);
        // A fixed container id lets findFragmentById locate the restored fragment after
        // recreation.
        mFrameLayout.setId(49);
        setContentView(mFrameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The fragment is built only on first creation. After recreation the restored fragment
        // stays and sf_new points to it.
        if (savedInstanceState != null) {
            sf_new = (EnterPhoneFragment) getSupportFragmentManager().findFragmentById(49);
        } else {
            sf_new = EnterPhoneFragment.Companion.getInstance(type);
            sf_new.setNewauth(newauth);

            // Neither launch overload sets this extra, so it reads false unless another caller
            // adds it.
            boolean changephone = intent.getBooleanExtra("changephone", false);
            sf_new.setChangephone(changephone);

            KShareUtil.push(this, sf_new, 49);
        }
    }


    @Override
    public void finish() {
        super.finish();
        if(type == EnterPhoneFragment.Type.AUTH)
        {
            // 如果是身份认证进入的输入手机号，则向底部退出
            EnterPhoneActivity.this.overridePendingTransition(R.anim.push_no_anim,  R.anim.push_down_out);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // sf_new is null if restoration found no fragment in container 49.
        if(sf_new != null)
        {
            sf_new.onActivityResult(requestCode, resultCode, data);
        }
    }
}
