/*
 * Reads a JSON string passed in the intent to get a deadline and a uid, shows the deadline in a
 * tip, and lets the user cancel deregistration for that uid. onCreate parses the intent before
 * building views, because the tip text depends on the parsed deadline. The back and confirm
 * controls close the screen. The cancel control sends a request and closes the screen only when
 * the reply's errno is -1000.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UnRegisterObj;
import com.garretra.kshare.utils.ULog;

import org.json.JSONObject;

public class UnRegisterLoginTipActivity extends BaseFragmentActivity {
    private static final String PARAM_ERROR_RESULT = "error_result";

    public static void launche(Activity act, String errorResult) {
        Intent intent = new Intent(act, UnRegisterLoginTipActivity.class);
        intent.putExtra(PARAM_ERROR_RESULT, errorResult);
        act.startActivity(intent);
    }

    private String time;
    private String uid;

    /**
     * Assigned by ButterKnife.bind; it is null before that call.
     */
    TextView un_register_tip_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregister_login_tip);
        // Binding must come before initView, which writes to un_register_tip_tv, and getIntentData
        // must come before initView, which reads time.
        ButterKnife.bind(this);
        getIntentData();
        initHeadView();
        initView();
    }

    public void initHeadView() {
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(R.string.delete_account);
    }

    public void initView() {
        un_register_tip_tv.setText(getTip());
    }


    private void getIntentData() {
        if (getIntent() != null && getIntent().hasExtra(PARAM_ERROR_RESULT)) {

            try {
                ULog.d("BaseFragmentActivity", "result:" + getIntent().getStringExtra(PARAM_ERROR_RESULT));
                // Bad JSON or a missing extra leaves time and uid null and the exception is
                // swallowed; optString gives "" for an absent key.
                JSONObject jsonObject = new JSONObject(getIntent().getStringExtra(PARAM_ERROR_RESULT));
                time = jsonObject.optString("deadline");
                uid = jsonObject.optString("uid");
            } catch (Exception e) {
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.cancle_unregister_tv:
                cancelUnRegister();
                break;
            case R.id.ensure_unreginster_tv:
            case R.id.iv_back1:
                finish();
                break;
        }
    }

    public Spanned getTip() {
        // A null or empty deadline returns null, so the tip view gets null text.
        if (TextUtils.isEmpty(time)) return null;
        // The deadline string is placed unchanged inside a coloured span of the message.
        return Html.fromHtml(String.format("您的账户将于<font color=#E82D1D>%s</font>永久注销", time));
    }

    private void cancelUnRegister() {
        UnRegisterObj unRegisterObj = new UnRegisterObj();
        unRegisterObj.setListener(new SimpleRequestListener(){
            @Override
            public void onRequestFinished(RequestObj obj) {
                super.onRequestFinished(obj);
                // For any other errno the screen stays open.
                if(obj.getErrno() == -1000){
                    UnRegisterLoginTipActivity.this.finish();
                }

            }
        });
        // uid is sent as it is, so it may be null or empty if parsing failed.
        unRegisterObj.cancelUnRegister(uid);

    }

}
