/*
 * Shows a confirmation screen after an account deletion request, with the deadline passed to
 * launche in the message. Every way out (the back key, the header back button and the home link)
 * goes to the main host screen rather than the previous activity. The tip text is built from the
 * intent extra once in onCreate, after ButterKnife has bound the tip view.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.ChangeTabEvent;

import com.garretra.kshare.requestobjs.HomeTabsObj;

import org.greenrobot.eventbus.EventBus;

/**
 * 注销成功提示界面
 */

public class UnRegisterSucActivity extends BaseFragmentActivity {

    private static final String PARAM_DEADLINE = "deadline";

    /**
     * Filled by the generated view binding when ButterKnife.bind runs in onCreate; it is null
     * before that, so initView must come after bind.
     */
    TextView un_register_tip_tv;

    public static void launche(Activity activity, String deadline) {
        Intent intent = new Intent(activity, UnRegisterSucActivity.class);
        intent.putExtra(PARAM_DEADLINE, deadline);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unregisteru_suc);
        ButterKnife.bind(this);
        initHeadView();
        initView();
    }
    public void initHeadView() {
        TextView titleView = (TextView) findViewById(R.id.head_title_tv);
        titleView.setText(R.string.delete_account);
    }

    public void initView() {
        un_register_tip_tv.setText(getTip());
    }

    /**
     * onKeyDown is only dispatched for down events. The back key sends the user to the main screen
     * and is consumed; other keys, volume keys included, get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            goToMainHostActivity();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void goToMainHostActivity() {
        // Posts a ChangeTabEvent with index 0 and the name of the selected tab mode on the default
        // bus, then opens the main host; the header back button, the home link and the back key
        // all arrive here.
        EventBus.getDefault().post(new ChangeTabEvent(0, HomeTabsObj.getInstance().getSelectedTabMode().name()));
        MainHostActivity.launch(this);
    }

    /**
     * Puts the deadline extra inside a font color tag within the fixed message and parses the
     * result as HTML; with no intent or no deadline extra it returns null, which setText shows as
     * empty text.
     */
    public Spanned getTip() {
        if (getIntent() != null && getIntent().hasExtra(PARAM_DEADLINE)) {
            return Html.fromHtml(String.format("您的账号将在<font color=#E82D1D>%s</font>后被注销，" +
                    "当前所有登陆将被退出。如果你在此之前重新登陆此账号，可以选择取消申请。", getIntent().getStringExtra(PARAM_DEADLINE)));
        }
        return null;
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_back_btn: //返回主界面
                goToMainHostActivity();
                break;
            case R.id.back_home_page_tv: //返回主界面
                goToMainHostActivity();
                break;
        }
    }
}
