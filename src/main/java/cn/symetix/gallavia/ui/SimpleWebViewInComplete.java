/*
 * Runs the same web activity as a dialog-style page. The base onCreate calls the overridden
 * onCreateFragContainer and onPushFrag, so the fragment lands in rl_content of an inflated layout.
 * Tapping the v_emtpy view closes the page, and opening and closing use slide animations toward
 * the bottom.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.KShareUtil;

/**
 *  让页面显示的高度不占屏幕
 */

public class SimpleWebViewInComplete  extends SimpleWebView {
    /**
     * Copy of the base launch that targets this class, because the base launch always starts
     * SimpleWebView.
     */
    public static void launch(Context ct, SimpleWebViewParams params) {
        if (ct == null) {
            return;
        }
        Intent intent = new Intent(ct, SimpleWebViewInComplete.class);
        if (params != null) {
            intent.putExtra("bundle", params.arguments);
        }
        ct.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Chooses the white or black dialog theme from the current light-theme setting.
        if(isLightTheme()) {
            setTheme(R.style.bb_AppTheme_White_DialogActivity);
        } else {
            setTheme(R.style.bb_AppTheme_Black_DialogActivity);
        }

        switchBarDark(isLightTheme());
        overridePendingTransition(R.anim.push_bottom_in,R.anim.push_no_anim);
    }

    @Override
    protected ViewGroup onCreateFragContainer() {
        View view = View.inflate(this, R.layout.activity_simple_web_frag_container, null);
        view.findViewById(R.id.v_emtpy).setOnClickListener((v)->{finish();});

        View content = view.findViewById(R.id.rl_content);
        content.setBackgroundColor(AttrsUtils.getValueOfColorAttrDefault(this, R.attr.bb_background, R.color.bb_background));

        return (ViewGroup) view;
    }

    @Override
    protected void onPushFrag(Fragment f) {
        KShareUtil.push(this, f, R.id.rl_content);
    }

    /**
     * Sets the exit animation after super.finish, pairing it with the enter animation set in
     * onCreate.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    @Override
    public boolean supportThemeChange() {
        return false;
    }
}
