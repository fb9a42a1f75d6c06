/*
 * Shows a confirmation screen with the name, phone and photo passed in by launche, and on "next"
 * sends a withdrawal open-access request for access_type. If the finished request's errno is
 * -1000, it opens ChargeCashActivity with arguments chosen by access_type and closes itself; any
 * other errno shows the response's error message. The back button simply closes the screen.
 */
package cn.symetix.gallavia.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;

public class TxAuthenticateActivity2 extends BaseFragmentActivity {

    private static final String param_access_type = "access_type";
    private static final String param_name = "name";
    private static final String param_image_url = "img_url";
    private static final String param_phone = "phone";
    TextView head_title;
    TextView finish_phone_tv;
    ImageView finish_photo_step_iv;
    TextView finish_name_tv;

    private String access_type, name, image_url, phone;


    /**
     * Each extra is read back in getIntentData under the same key, and a missing extra comes back
     * as null.
     */
    public static void launche(Activity act, String access_type, String name, String image_url,
                               String phone){
        Intent intent = new Intent(act, TxAuthenticateActivity2.class);
        intent.putExtra(param_access_type, access_type);
        intent.putExtra(param_name, name);
        intent.putExtra(param_image_url, image_url);
        intent.putExtra(param_phone, phone);
        act.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tx_authenticate2);
        // Binding must follow setContentView, since the views are found in the content just set,
        // and getIntentData must come before initView, which reads the fields it fills.
        ButterKnife.bind(this);
        getIntentData();
        initTitle();
        initView();
    }

    private void getIntentData() {
        access_type = getIntent().getStringExtra(param_access_type);
        name = getIntent().getStringExtra(param_name);
        image_url = getIntent().getStringExtra(param_image_url);
        phone = getIntent().getStringExtra(param_phone);
    }


    private void initTitle() {
        head_title.setText("确认信息");
    }

    private void initView() {
        finish_name_tv.setText(name);
        // The phone is shown as CommonUtil.getHintPhone formats it, not as passed in.
        finish_phone_tv.setText(CommonUtil.getHintPhone(phone));
        // The photo is loaded from image_url with its corners rounded by a 14dp radius converted
        // to pixels.
        Glide.with(this).load(image_url)
            .apply(RequestOptions.bitmapTransform(new RoundedCorners(UIUtil.getInstance().dp2px(14))))
            .into(finish_photo_step_iv);
    }

    /**
     * Called from the click listeners that the view binding sets on both the next and back
     * buttons.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.finish_step_next_tv://下一步
                reportAuthSuc();
                break;
            case R.id.back_button://返回
                finish();
                break;
        }
    }

    public void reportAuthSuc(){
        WithDrawInfoObj obj = new WithDrawInfoObj();
        obj.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj response) {
                super.onRequestFinished(response);
                // Success is judged inside onRequestFinished by errno being -1000; any other value
                // shows the error message and stays on this screen.
                if(response.getErrno() != -1000) {
                    ToastUtil.showShort(response.getErrObj().mErrorMsg);
                }else {
                    skipCharge();
                }

            }
        });
        obj.doWithdrawalOpenAccess(access_type);
    }
    /**
     * 跳转到提现界面
     */
    public void skipCharge() {
        // Only access_type "fenbei" opens the cash screen with 0 as its second argument; every
        // other type, including null, uses 1.
        if("fenbei".equals(access_type)){
            ChargeCashActivity.launch(TxAuthenticateActivity2.this, 0, 1);
        }else {
            ChargeCashActivity.launch(TxAuthenticateActivity2.this, 1, 1);
        }
        // Finishing after the launch means going back from the cash screen skips this
        // confirmation.
        finish();
    }

}
