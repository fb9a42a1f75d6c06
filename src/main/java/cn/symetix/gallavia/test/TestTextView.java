/*
 * Plain TextView subclass with no added behaviour: each constructor forwards its arguments
 * unchanged to the matching TextView constructor, so inflation from XML works with any of the four
 * signatures.
 */
package cn.symetix.gallavia.test;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Silences the lint warning about extending the platform TextView instead of its AppCompat
 * counterpart.
 */
@SuppressLint("AppCompatCustomView")
public class TestTextView extends TextView {

    public TestTextView(Context context) {
        super(context);
    }

    public TestTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TestTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs , defStyleAttr);
    }

    public TestTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }
}
