/*
 * Fallback with no device support: init reports completion at once, and destroying does nothing.
 */
package cn.gallavia.songstudio.thirdecho;

import cn.gallavia.songstudio.ThirdEcho;

public class NoEcho extends BaseEcho {

    @Override
    public void initEcho(ThirdEcho.OnInitListener listener) {
        if (listener != null) {
            listener.onInitEnd();
        }
    }

    @Override
    public void destroyEcho() {
    }
}
