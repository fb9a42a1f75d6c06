package com.garretra.kshare.requestobjs;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects TimeEvents and hands them to PostEvents as one JSON array.
 */
public class TimeEventList {
    private final List<TimeEvent> mEvents = new ArrayList<TimeEvent>();

    public synchronized void addEvent(TimeEvent event) {
        if (event != null)
            mEvents.add(event);
    }

    public synchronized int size() {
        return mEvents.size();
    }

    /**
     * Sends the collected events and starts a new batch. Nothing is sent when empty.
     */
    public synchronized void postEvents() {
        if (mEvents.isEmpty())
            return;
        JSONArray array = new JSONArray();
        for (TimeEvent e : mEvents) {
            array.put(e.toJson());
        }
        mEvents.clear();
        new PostEvents(array.toString()).postEvents();
    }
}
