package cn.symetix.gallavia.dynamic;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The private-message pages (TalkListFragmentSiXin, whose back button closes this screen) as a
 * screen of their own. The room float window stays hidden over it.
 */
public class TalkListFragmentActivity extends BaseFragmentActivity {
    private static final int CONTENT_ID = 1184102;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, TalkListFragmentSiXin.newInstance()).commit();
        }
    }
}
