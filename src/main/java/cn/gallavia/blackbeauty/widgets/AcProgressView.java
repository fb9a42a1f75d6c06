package cn.gallavia.blackbeauty.widgets;

import android.content.Context;
import android.util.AttributeSet;

import cn.symetix.gallavia.widget.SpringProgressView;

/**
 * The download bar of the recording screens and the progress behind the record button: the same
 * count bar as SpringProgressView (setMaxCount, then setCurrentCount up to it), under the name
 * that the newer screens and their layouts use.
 */
public class AcProgressView extends SpringProgressView {

    public AcProgressView(Context context) {
        super(context);
    }

    public AcProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AcProgressView(Context context, AttributeSet attrs, int style) {
        super(context, attrs, style);
    }
}
