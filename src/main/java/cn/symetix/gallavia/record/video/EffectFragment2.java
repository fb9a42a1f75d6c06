/*
 * Restyles the inherited effect fragment for landscape once its view is created: the root gets a
 * translucent black background and 16dp left padding, and both views listed in ids get 16dp left
 * and right margins.
 */
package cn.symetix.gallavia.record.video;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.gallavia.douyin.ui.fragment.effect.EffectFragment;

/**
 * 横屏-特效
 * 相对于父类调整样式
 */
public class EffectFragment2 extends EffectFragment {
    /**
     * Fragments need a public no-argument constructor so the framework can recreate them.
     */
    public EffectFragment2() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        int padding = DisplayUtils.dip2px(getContext(), 16);
        view.findViewById(R.id.rootView).setBackgroundColor(0x66000000);
        view.findViewById(R.id.rootView).setPadding(padding, 0, 0, 0);

        int[] ids = new int[]{R.id.pb_effect, R.id.pb_effect2};
        for (int id : ids) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.findViewById(id).getLayoutParams();
            params.rightMargin = padding;
            params.leftMargin = padding;
        }
    }
}
