// Stand-in for the Cocos Creator Android runtime (com.cocos.lib), the engine that plays the theme stories; the engine and its scripts are not here.
package com.cocos.lib;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The event bridge between the app and the game's scripts: the app listens to script events by
 * name and sends events to the scripts. No script runs here, so what is sent goes nowhere and
 * script events come only through onScriptEvent.
 */
public class JsbBridgeWrapper {
    public interface OnScriptEventListener {
        void onScriptEvent(String data);
    }

    private static final JsbBridgeWrapper INSTANCE = new JsbBridgeWrapper();
    private final Map<String, List<OnScriptEventListener>> mListeners = new HashMap<>();

    public static JsbBridgeWrapper getInstance() {
        return INSTANCE;
    }

    public synchronized void addScriptEventListener(String event, OnScriptEventListener listener) {
        List<OnScriptEventListener> list = mListeners.get(event);
        if (list == null) {
            list = new ArrayList<>();
            mListeners.put(event, list);
        }
        list.add(listener);
    }

    public synchronized void removeAllListeners() {
        mListeners.clear();
    }

    /** An event from the app to the scripts. */
    public void dispatchEventToScript(String event, String data) {
    }

    /** An event from the scripts to the app's listeners of that name. */
    public void onScriptEvent(String event, String data) {
        List<OnScriptEventListener> list;
        synchronized (this) {
            List<OnScriptEventListener> l = mListeners.get(event);
            list = l == null ? new ArrayList<OnScriptEventListener>() : new ArrayList<>(l);
        }
        for (OnScriptEventListener listener : list) {
            listener.onScriptEvent(data);
        }
    }
}
