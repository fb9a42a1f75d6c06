/*
 * A SmartRefreshLayout subclass offering the code and XML constructors; its computeScroll override
 * only calls the base one, so scrolling behaves as in SmartRefreshLayout.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.content.Context;
import android.util.AttributeSet;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PlayerRefreshLayout extends SmartRefreshLayout {
    public PlayerRefreshLayout(Context context) {
        super(context);
    }

    public PlayerRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }
}
