/*
 * A vertical scroller holding a single image view that fills its width and takes whatever height
 * the picture's aspect ratio needs, so a tall picture can be scrolled from top to bottom.
 */
package cn.gallavia.djshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * Shows a tall picture at the full width of the view, scrolled vertically.
 */
public class BigView extends ScrollView {
    private final ImageView imageView;

    public BigView(Context context) {
        this(context, null);
    }

    public BigView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imageView = new ImageView(context);
        // With adjustViewBounds and a wrap-content height, a 1000×4000 bitmap shown 500 px wide
        // gets a view 2000 px tall.
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setImage(Bitmap bitmap) {
        imageView.setImageBitmap(bitmap);
        // Each new picture starts from its top, not from the previous one's scroll position.
        scrollTo(0, 0);
    }
}
