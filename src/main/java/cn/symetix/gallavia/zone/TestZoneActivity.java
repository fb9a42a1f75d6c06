/*
 * Shows one image, loaded with Glide from the "url" string in the intent extras, with default_my
 * as placeholder. Tapping the image or its container, or pressing Back, closes the screen through
 * supportFinishAfterTransition so a shared-element return transition can run.
 */
package cn.symetix.gallavia.zone;

import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.ImageView;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;

import com.garretra.kshare.GlideApp;

public class TestZoneActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_zone);
        String url = null;
        if (savedInstanceState != null && savedInstanceState.containsKey("account")) {
            url = savedInstanceState.getString("url");
        } else {
            // Assumes the launching intent carries extras, since getExtras() is dereferenced
            // without a null check.
            Bundle intentParams = getIntent().getExtras();
            url = intentParams.getString("url");
        }
        findViewById(R.id.container).setOnClickListener(v -> {
            supportFinishAfterTransition();
        });
        findViewById(R.id.image).setOnClickListener(v -> {
            supportFinishAfterTransition();
        });
        GlideApp.with(this).load(url).placeholder(R.drawable.default_my).into((ImageView) findViewById(R.id.image));

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            supportFinishAfterTransition();
            return true;
        }
        return false;
    }
}
