/*
 * Hosts BanzouListInCategoryFragment in a full-screen FrameLayout, configured either by theme ID
 * or by URL. The two static launch helpers pass those extras, along with a theme name, and
 * onCreate reads them back to set up the fragment before pushing it into the container.
 */
package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;

public class BanzouListInCategoryActivity extends BaseFragmentActivity {

    /**
     * Used as the container's view ID so the fragment can be placed into it by ID.
     */
    private int SETTING_ID = 0x31;

    public static void launch(Context context, String themeId,String themeName) {
        Intent intent = new Intent(context, BanzouListInCategoryActivity.class);
        intent.putExtra("themeId", themeId);
        intent.putExtra("themeName", themeName);
        context.startActivity(intent);
    }

    public static void launchURL(Context context, String url,String themeName) {
        Intent intent = new Intent(context, BanzouListInCategoryActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("themeName", themeName);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // With no intent there is nothing to configure, so the activity closes at once.
        if (intent == null) {
            finish();
            return;
        }
        final String url = intent.getStringExtra("url");
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(SETTING_ID);
        setContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        BanzouListInCategoryFragment fragment = new BanzouListInCategoryFragment();
        // A non-empty URL takes priority over themeId and also sets "is_paimai" to true, which
        // makes BanzouCategorySongsAdapter skip its default row-tap action. An empty or missing
        // URL falls back to the themeId extra.
        if (!TextUtils.isEmpty(url)){
            fragment.setURL(url);
            PreferencesUtils.savePrefBooleanWriteable(this, "is_paimai", true);
        } else {
            fragment.themeId = getIntent().getStringExtra("themeId");
        }
        // The theme name is passed on in both modes.
        fragment.themeName = getIntent().getStringExtra("themeName");
        KShareUtil.push(this, fragment, SETTING_ID);
    }

    @Override
    public void finish() {
        super.finish();
    }
}
