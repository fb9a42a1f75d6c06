/*
 * Shows the About screen: the title bar, the app version line, and two rows that either open the
 * app store page for this package or move on to SimpleAboutActivity. onCreate inflates the layout,
 * and initView then wires every clickable view to this activity's single onClick, which dispatches
 * on the view id.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.log.SystemDevice;

public class AboutActivity extends BaseSwipeBackActivity implements View.OnClickListener{
    public static void launch(Context ct) {
        Intent intent = new Intent(ct, AboutActivity.class);
        ct.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
    }

    protected void initView() {
        findViewById(R.id.rl_update).setOnClickListener(this);
        findViewById(R.id.rl_contact).setOnClickListener(this);
        TextView title = (TextView) findViewById(R.id.tv_title);
        title.setText(R.string.title_about);
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView version = (TextView) findViewById(R.id.tv_app_version);
        // The version text comes from formatting the format_app_version string with whatever
        // KShareApplication.getPackInfo returns, so that resource must hold a placeholder that
        // accepts this value.
        String strVersion = String.format(getString(R.string.format_app_version), KShareApplication.getInstance().getPackInfo());
        version.setText(strVersion);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.rl_update:
                try {
                    Uri uri = Uri.parse("market://details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    if(SystemDevice.getInstance().isHuawei()) {
                        intent.setPackage("com.huawei.appmarket");
                    }
                    startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.rl_contact:
                SimpleAboutActivity.launch(this);
                break;
            default:
                break;
        }
    }
}
