/*
 * A surface view whose isCreated reports whether its holder currently returns a surface object.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class Cocos2dxSurfaceView extends SurfaceView {
    public Cocos2dxSurfaceView(Context context) {
        super(context);
    }

    public Cocos2dxSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isCreated() {
        return getHolder().getSurface() != null;
    }
}
