// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import android.content.Context;

/**
 * The engine's motion-sensor feed to its scripts, started and stopped with the game's activity; with no
 * scripts running here there is no one to feed, so it listens to nothing.
 */
public class CocosSensorHandler {

    public CocosSensorHandler(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }
}
