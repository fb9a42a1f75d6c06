package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView that remembers what it shows (such as the URL of its picture) in its tag field. */
public class TagImageView extends ImageView {

	/** What the view shows now, set and compared by its owner. */
	public Object tag;

	public TagImageView(Context context) {
		super(context);
	}

	public TagImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
