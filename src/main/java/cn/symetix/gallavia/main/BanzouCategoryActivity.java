package cn.symetix.gallavia.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 * Accompaniment categories (BanzouCategoryFragment), opened from the song pickers of rooms and the
 * sing tab; hosted like BanzouListInCategoryActivity in a FrameLayout built in code.
 */
public class BanzouCategoryActivity extends BaseFragmentActivity {

    private int CONTAINER_ID = 0x31;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, BanzouCategoryActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frameLayout = new FrameLayout(this);
        frameLayout.setId(CONTAINER_ID);
        setContentView(frameLayout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        KShareUtil.push(this, new BanzouCategoryFragment(), CONTAINER_ID);
    }
}
