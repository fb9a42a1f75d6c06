/*
 * Keeps the view sel_user_container exactly as tall as this layout by copying each new height onto
 * it whenever this layout's size changes.
 */
package cn.symetix.gallavia.room.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.symetix.gallavia.R;

public class GiftLayoutLinearLayout extends LinearLayout {

    private View sel_user_container;

    public GiftLayoutLinearLayout(Context context) {
        super(context);
    }

    public GiftLayoutLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GiftLayoutLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The lookup runs in the parent, so the container must sit somewhere under the parent.
        // Once found it is cached; until then the lookup is retried on later size changes.
        if (sel_user_container == null) {
            ViewGroup parent = (ViewGroup) getParent();
            if (parent != null) {
                sel_user_container =
                        parent.findViewById(R.id.sel_user_container);
            }
        }
        if (sel_user_container != null) {
            ViewGroup.LayoutParams params = sel_user_container.getLayoutParams();
            params.height = h;
            sel_user_container.setLayoutParams(params);
        }
    }
}
