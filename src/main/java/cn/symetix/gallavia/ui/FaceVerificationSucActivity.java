/*
 * Shows a real name and certificate ID passed in by launche, with its views injected by
 * ButterKnife. onCreate calls ButterKnife.bind before initView because the bound fields stay null
 * until then. initView fills those fields from the intent extras, and the back button closes the
 * screen.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.symetix.gallavia.R;

public class FaceVerificationSucActivity extends BaseFragmentActivity {
    @BindView(R.id.title)
    TextView titleView;
    @BindView(R.id.real_name_value_tv)
    TextView realNameTv;
    @BindView(R.id.certificate_id_value_tv)
    TextView certifyIdTv;
    public static final String PARAM_NAME = "name";
    public static final String PARAM_CERTIFIY_ID = "certify_id";


    /**
     * 传值跳转该页
     */
    public static void launche(Context context, String name, String certifyId) {
        Intent intent = new Intent(context, FaceVerificationSucActivity.class);
        intent.putExtra(PARAM_NAME, name);
        intent.putExtra(PARAM_CERTIFIY_ID, certifyId);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_verification_suc);
        ButterKnife.bind(this);
        initView();
    }

    public void initView() {
        titleView.setText(R.string.account_manager);
        realNameTv.setText(getAnonymousName());
        certifyIdTv.setText(getAnonymousCertifyId());
    }

    /**
     * 获取传入的真实姓名
     */
    public String getAnonymousName() {
        // Returns the extra exactly as passed, or an empty string when the key is absent.
        if (getIntent() != null && getIntent().hasExtra(PARAM_NAME)) {
            return getIntent().getStringExtra(PARAM_NAME);
        }
        return "";
    }

    /**
     * 获取传入的身份证信息
     */
    public String getAnonymousCertifyId() {
        // Same rule as the name: the passed certificate ID unchanged, or an empty string when the
        // key is absent.
        if (getIntent() != null && getIntent().hasExtra(PARAM_CERTIFIY_ID)) {
            return getIntent().getStringExtra(PARAM_CERTIFIY_ID);
        }
        return "";
    }

    @OnClick({R.id.iv_back})
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            this.finish();
        }
    }

}
