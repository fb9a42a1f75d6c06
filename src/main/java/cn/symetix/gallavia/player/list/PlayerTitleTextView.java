/*
 * TextView that always reports itself as focused, whatever its real focus state. Only isFocused
 * changes; each constructor just passes its arguments to TextView.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class PlayerTitleTextView extends TextView {
    public PlayerTitleTextView(Context context) {
        super(context);
    }

    public PlayerTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    // Always reports focus, so focus-dependent effects such as marquee keep running.
    @Override
    public boolean isFocused () {
        return true;
    }
}
