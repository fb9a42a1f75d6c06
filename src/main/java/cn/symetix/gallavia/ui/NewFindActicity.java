package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.garretra.kshare.utils.KShareUtil;

/**
 * The ranking and discovery page (排行榜、新的发现) that the main page's ranking button opens:
 * a plain host of NewFindFragment.
 */
public class NewFindActicity extends BaseFragmentActivity {
    private static final int CONTAINER_ID = 1;

    public static void launch(Context context) {
        if (context == null) {
            return;
        }
        context.startActivity(new Intent(context, NewFindActicity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // On recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            KShareUtil.push(this, NewFindFragment.newInstance(), CONTAINER_ID);
        }
    }
}
