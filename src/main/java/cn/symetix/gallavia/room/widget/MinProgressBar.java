/*
 * ProgressBar that raises any progress from 1 to 5 up to 5, so a small nonzero value stays
 * visible; zero, negative values and values above 5 pass through unchanged.
 */
package cn.symetix.gallavia.room.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

public class MinProgressBar extends ProgressBar {

    public MinProgressBar(Context context) {
        super(context);
    }

    public MinProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MinProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    
    @Override
    public void setProgress(int progress, boolean animate) {
    	// For example, 3 becomes 5, while 0 and 6 stay as they are.
    	progress = progress>0&&progress<=5?5:progress;
        super.setProgress(progress, animate);
    }
    
    @Override
    public synchronized void setProgress(int progress) {
    	// Same clamp for the one-argument setter.
    	progress = progress>0&&progress<=5?5:progress;
    	super.setProgress(progress);
    }
}
