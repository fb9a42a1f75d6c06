/*
 * Activity that hosts the gift-rank web page. launch packs a WeiBo object and the web-view
 * argument bundle into the intent. onCreateWebFragment copies that WeiBo into the fragment's
 * argument bundle and returns a PlayerGiftRankFragment. Every activity start made from here is
 * followed by JX2PlayerFragment.stopIfNeeded.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.gallavia.blackbeauty.main.jingxuan2.JX2PlayerFragment;

import com.garretra.kshare.requestobjs.WeiBo;

public class PlayGiftActivity2 extends SimpleWebView {

    public static void launch(Context context, SimpleWebViewParams arguments, WeiBo weibo) {
        if (context == null)
            return;

        Intent intent = new Intent(context, PlayGiftActivity2.class);
        // The WeiBo extra is added only when arguments is non-null, so a null arguments also drops
        // weibo.
        if (arguments != null) {
            intent.putExtra("weibo", weibo);
            intent.putExtra("bundle", arguments.arguments);
        }
        context.startActivity(intent);
    }

    @Override
    protected SimpleWebViewFragment onCreateWebFragment(Bundle arguments) {
        WeiBo weibo = (WeiBo) getIntent().getSerializableExtra("weibo");
        // Stores the WeiBo from the intent, or null when launch left it out, in the bundle this
        // hook receives.
        arguments.putSerializable("weibo", weibo);
        return new PlayerGiftRankFragment();
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // Runs only after the new activity has been requested.
        JX2PlayerFragment.stopIfNeeded();
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        JX2PlayerFragment.stopIfNeeded();
    }
}
