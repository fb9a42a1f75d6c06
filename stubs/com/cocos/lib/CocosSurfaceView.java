// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import android.content.Context;
import android.view.SurfaceView;

/** An extra window the engine asks for (GameDelegate.createSurface); the engine would draw into it by its window id. */
public class CocosSurfaceView extends SurfaceView {
    /** The engine's id of this window (View.getWindowId() is the platform's own, so it is kept under another name). */
    final int windowId;

    public CocosSurfaceView(Context context, int windowId) {
        super(context);
        this.windowId = windowId;
    }
}
