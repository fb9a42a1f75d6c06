/*
 * Passes every visibility change of a ScrollView to an optional ISearchHotScrollView listener.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import cn.symetix.gallavia.interfaces.ISearchHotScrollView;

public class SearchHotScrollView extends ScrollView {

    private ISearchHotScrollView iSearchHotScrollView;

    public SearchHotScrollView(Context context) {
        super(context);
    }

    public SearchHotScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchHotScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The listener runs after super, so the view already has the new visibility; it is called even
     * when the value is unchanged.
     */
    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        if (iSearchHotScrollView != null) {
            iSearchHotScrollView.onVisiable(visibility);
        }
    }

    public void setISearchHotScrollView(ISearchHotScrollView iSearchHotScrollView) {
        this.iSearchHotScrollView = iSearchHotScrollView;
    }
}
