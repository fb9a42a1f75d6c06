/*
 * A LinearLayout that remembers the last visibility set through setVisibility. noSaveSetVisibility
 * changes the visibility without updating that value, so getShowState still returns the last saved
 * state.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LinearStateSave extends LinearLayout {
    /**
     * 0 is View.VISIBLE, returned until a saving setVisibility call.
     */
    int showState = 0;
    private boolean noSave = false;
    public LinearStateSave(Context context) {
        super(context);
    }

    public LinearStateSave(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinearStateSave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setVisibility(int state) {
        super.setVisibility(state);
        if(!noSave)
            this.showState = state;
    }
    public void noSaveSetVisibility(int state) {
        noSave = true;
        setVisibility(state);
        noSave = false;
    }
    public int getShowState() {
        return showState;
    }
}
