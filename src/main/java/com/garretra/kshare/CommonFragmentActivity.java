/*
 * Hosts a single Fragment, chosen at launch time, inside a bare full-screen FrameLayout. The
 * static launch methods put the fragment class under "clazz", an optional argument Bundle under
 * "data" and an optional Anim under "anim". onCreate reads these back, plays the opening
 * transition, creates the fragment reflectively and pushes it into the container through
 * KShareUtil.push. finish replays the stored Anim's closing pair, so the animation chosen at
 * launch frames both entry and exit.
 */
package com.garretra.kshare;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseSwipeBackActivity;

import com.garretra.kshare.utils.KShareUtil;

import java.io.Serializable;

/**
 * 一个Activity对应一个Fragment,Activity不负责实现逻辑只负责处理布局。
 * <p/>
 * 注意：clazz ，data 为固定key，因为是两个参数 所以不传anim代表使用系统默认动画
 */
public class CommonFragmentActivity extends BaseSwipeBackActivity {
    /**
     * Set only when the launching intent carried an "anim" extra; it stays null otherwise, and
     * then finish uses the default transition.
     */
    private Anim anim;

    /**
     * Serializable so it can travel as an intent extra; the four fields are animation resource IDs
     * passed straight to overridePendingTransition.
     */
    public static class Anim implements Serializable{
        int openEnterAnim;
        int openExitAnim;
        int closeEnterAnim;
        int closeExitAnim;

        public Anim(int openEnterAnim, int openExitAnim, int closeEnterAnim, int closeExitAnim) {
            this.openEnterAnim = openEnterAnim;
            this.openExitAnim = openExitAnim;
            this.closeEnterAnim = closeEnterAnim;
            this.closeExitAnim = closeExitAnim;
        }
    }

    /**
     * 从底向上弹出效果 请配合finish()方法使用
     */
    public static Anim Anim_Bottom_Push = new Anim(R.anim.push_bottom_in,
            R.anim.push_no_anim, R.anim.push_no_anim, R.anim.push_down_out);


    /**
     * Does nothing when context or clazz is null; no argument Bundle or animation is attached.
     */
    public static void launch(Context context, Class<? extends Fragment> clazz) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra("clazz", clazz);
        context.startActivity(intent);
    }

    public static void launch(Context context, Class<? extends Fragment> clazz, Bundle data) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra("clazz", clazz);
        intent.putExtra("data", data);
        context.startActivity(intent);
    }

    /**
     * Needs an Activity because startActivityForResult is an Activity method; the result comes
     * back to that activity's onActivityResult with requestCode.
     */
    public static void launchForResult(Activity context, Class<? extends Fragment> clazz, int requestCode) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra("clazz", clazz);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * A null anim stores a null extra, which onCreate treats the same as no animation.
     */
    public static void launch(Context context, Class<? extends Fragment> clazz, Anim anim) {
        if (context == null || clazz == null) {
            return;
        }
        Intent intent = new Intent(context, CommonFragmentActivity.class);
        intent.putExtra("clazz", clazz);
        intent.putExtra("anim", anim);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Serializable serializable = getIntent().getSerializableExtra("anim");
        // The opening transition is applied on every onCreate that finds an Anim, including
        // recreation from saved state.
        if(null != serializable){
            anim =(Anim) serializable;
            overridePendingTransition(anim.openEnterAnim, anim.openExitAnim);
        }

        // Skipped when recreating from saved state, so the fragment is not constructed a second
        // time.
        if (savedInstanceState == null) {
            FrameLayout container = new FrameLayout(this);
            // Id 1 is the container the fragment is pushed into below; the two values must match.
            container.setId(1);

            setContentView(container, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

            try {
                // newInstance needs a public no-argument constructor on the fragment class; if it
                // fails, the exceptions are only printed and the container stays empty.
                Fragment fragment = ((Class<? extends Fragment>) getIntent()
                        .getSerializableExtra("clazz")).newInstance();
                Bundle data = getIntent().getBundleExtra("data");

                // Arguments are set before the push, while the fragment is not yet attached.
                if (null != data) {
                    fragment.setArguments(data);
                }

                KShareUtil.push(CommonFragmentActivity.this, fragment, 1);
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void finish() {
        // The close transition is set after super.finish so that it applies to this activity's
        // exit.
        super.finish();
        if(null != anim) {
            overridePendingTransition(anim.closeEnterAnim, anim.closeExitAnim);
        }
    }
}
