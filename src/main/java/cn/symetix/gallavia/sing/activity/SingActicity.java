package cn.symetix.gallavia.sing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

/** The sing page (SingFragment: categories, song lists, singers, chorus) as a screen of its own. */
public class SingActicity extends BaseFragmentActivity {
    private static final int CONTENT_ID = 1184101;

    public static void launch(Context context) {
        Intent intent = new Intent(context, SingActicity.class);
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout content = new FrameLayout(this);
        content.setId(CONTENT_ID);
        setContentView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(CONTENT_ID, new SingFragment()).commit();
        }
    }
}
