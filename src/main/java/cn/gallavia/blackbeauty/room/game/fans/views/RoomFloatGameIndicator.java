/*
 * Draws one round dot per page in a horizontal row; setCount rebuilds the dots and keeps the
 * selected index while it is still in range, and setSeletion recolours every dot.
 */
package cn.gallavia.blackbeauty.room.game.fans.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Page dots under the floating room games / red-bag pager: setCount makes one dot a page,
 * setSeletion marks the shown page (white) against the others (grey).
 */
public class RoomFloatGameIndicator extends LinearLayout {

    private int selection = 0;

    public RoomFloatGameIndicator(Context context) {
        this(context, null);
    }

    public RoomFloatGameIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setCount(int count) {
        removeAllViews();
        // Dots are 5dp square with half a dot of margin on each side, e.g. 15px dots with 7px
        // margins at density 3.
        int size = (int) (5 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams lp = new LayoutParams(size, size);
            lp.leftMargin = lp.rightMargin = size / 2;
            addView(dot, lp);
        }
        // A selection past the new count falls back to the first page; with a count of 0 no dot is
        // drawn.
        if (selection >= count) {
            selection = 0;
        }
        setSeletion(selection);
    }

    public void setSeletion(int index) {
        selection = index;
        for (int i = 0; i < getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == index ? Color.WHITE : Color.GRAY);
            getChildAt(i).setBackground(d);
        }
    }
}
