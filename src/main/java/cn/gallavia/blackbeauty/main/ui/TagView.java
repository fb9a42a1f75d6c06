/*
 * A bare View that creates a Path on API 21 and above; every constructor calls init, so the field
 * is set however the view is built.
 */
package cn.gallavia.blackbeauty.main.ui;

import android.content.Context;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

public class TagView extends View 
{

    private void init() {
        path = Build.VERSION.SDK_INT >= 21 ? new Path() : null;
    }

    public TagView(Context context) {
        super(context);
        init();
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TagView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    Path path;
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

    }
}
