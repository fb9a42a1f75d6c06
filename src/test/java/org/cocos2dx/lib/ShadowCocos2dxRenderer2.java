// Stand-in for the native renderer of the MV maker's story engine (org.cocos2dx.lib.Cocos2dxRenderer2).
package org.cocos2dx.lib;

import org.cocos2dx.cpp.ShadowStory;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Each frame the renderer thread draws moves the playing story on (ShadowStory). */
@Implements(Cocos2dxRenderer2.class)
public class ShadowCocos2dxRenderer2 {
    @Implementation
    protected static void nativeRenderWithInterval(long interval) {
        ShadowStory.frame(interval);
    }
}
