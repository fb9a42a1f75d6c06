/*
 * SimpleDraweeView subclass that adds a public uri field and otherwise only forwards each
 * constructor to its superclass, so it can be built from code or from layout XML wherever the base
 * view is used.
 */
package cn.symetix.gallavia.room.test;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;

public class TestSimpleDraweeView extends SimpleDraweeView {

    /**
     * Set and read by callers; nothing in this class loads it into the view.
     */
    public Uri uri;
    public TestSimpleDraweeView(Context context, GenericDraweeHierarchy hierarchy) {
        super(context, hierarchy);
    }

    public TestSimpleDraweeView(Context context) {
        super(context);
    }

    public TestSimpleDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestSimpleDraweeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public TestSimpleDraweeView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

}
