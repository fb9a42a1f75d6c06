/*
 * Reports each setVisibility call on this RelativeLayout to one optional listener, after the new
 * visibility has been applied.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RelativeVisiable extends RelativeLayout {
    public RelativeVisiable(Context context) {
        super(context);
    }

    public RelativeVisiable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RelativeVisiable(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private IListenerForVisibility listenerForVisibility;

    public interface IListenerForVisibility
    {
        void onVisibility(int visibility);
    }

    @Override
    public void setVisibility(int visibility) {

        super.setVisibility(visibility);
        // The listener gets the requested value even when it equals the current one. Only calls to
        // setVisibility on this view are reported; hiding a parent does not trigger it.
        if (listenerForVisibility != null)
            listenerForVisibility.onVisibility(visibility);
    }


    /**
     * Replaces any earlier listener. Passing null stops notifications.
     */
    public void setListenerForVisibility(IListenerForVisibility listenerForVisibility)
    {
        this.listenerForVisibility = listenerForVisibility;
    }
}
