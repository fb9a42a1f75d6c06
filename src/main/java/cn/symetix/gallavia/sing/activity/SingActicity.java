package cn.symetix.gallavia.sing.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.symetix.gallavia.sing.fragment.SingFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

/**
 * The sing page (accompaniment categories, search, recording entries) as a screen of its own: it holds
 * one {@link SingFragment}.
 */
public class SingActicity extends BaseFragmentActivity {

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
        FrameLayout container = new FrameLayout(this);
        container.setId(android.view.View.generateViewId());
        setContentView(container);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(container.getId(), new SingFragment())
                    .commit();
        }
    }
}
