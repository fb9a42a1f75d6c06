/*
 * Variant of UserIconView with a different row background and a text color taken from the theme;
 * all show methods are inherited unchanged.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;

public class UserIconView2 extends UserIconView {
    public UserIconView2(Context context) {
        super(context);
    }

    public UserIconView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserIconView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(Context context) {
        // This runs from the parent constructor, and super.initView must come first because it
        // binds root_ll and content_tv. The color comes from the icon_des_color theme attribute,
        // with bb_text_normal as the fallback.
        super.initView(context);
        root_ll.setBackgroundResource(R.drawable.shape_user_center_icon_info_bg2);
        content_tv.setTextColor(AttrsUtils.getValueOfColorAttrDefault(context,R.attr.icon_des_color, R.color.bb_text_normal));
    }
}
