/*
 * Wraps ScrollView so each fling is logged and then passed to the base class with zero velocity
 * while slowFling returns true, as it does here; a subclass can return false to keep normal
 * flings.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.garretra.kshare.utils.ULog;

public class SlowScrollView extends ScrollView {

    public SlowScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public SlowScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlowScrollView(Context context) {
        super(context);
    }
    
    public void fling(int velocity) {
    	// The logged velocity uses integer division, so 2500 is shown as 2.
    	ULog.d("LyricViewTouch", "fling: " + velocity + " -> " + velocity / 1000 + "; scrollY: " + this.getScrollY());
        super.fling(slowFling() ? 0 : velocity);
    }
    
    protected boolean slowFling() {
    	return true;
    }

}
