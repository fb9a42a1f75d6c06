/*
 * Restyles the beauty panel of ChangeFaceDouYinView for landscape: after the parent's init, it
 * clears the root background, gives the root 16dp left padding and a fixed 220dp height, tints the
 * main and pager containers, and adds top padding to the tabs.
 */
package cn.symetix.gallavia.record.video;

import android.app.Activity;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.ChangeFaceDouYinView;
import cn.symetix.gallavia.utils.DisplayUtils;

/**
 * 横屏-美颜
 * 相对于父类调整样式
 */
public class ChangeFaceDouYinView2 extends ChangeFaceDouYinView {

    public ChangeFaceDouYinView2(Activity activity) {
        super(activity);
    }

    @Override
    public void init() {
        super.init();
        int padding = DisplayUtils.dip2px(getContext(), 16);

        {//调整父容器
            View rootView = mView.findViewById(R.id.rootView);
            rootView.setBackground(null);
            rootView.setPadding(padding, 0, 0, 0);
            rootView.getLayoutParams().height = DisplayUtils.dip2px(getContext(), 220);
            // 0x66000000 is ARGB black with alpha 0x66 = 102 of 255, about 40% opaque; the pager
            // below uses the same tint.
            rootView.findViewById(R.id.ll_main).setBackgroundColor(0x66000000);//背景
        }
        {//调整内容容器
            mView.findViewById(R.id.change_face_pager).setBackgroundColor(0x66000000);//背景
            mView.findViewById(R.id.face_tabs).setPadding(0, padding, 0, 0);
        }
    }
}
