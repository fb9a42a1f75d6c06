/*
 * Holds an events JSON string given at construction and installs a listener whose failure and
 * cancel handlers only defer to SimpleRequestListener.
 */
package com.garretra.kshare.requestobjs;

public class PostEvents extends RequestObj {

    private String      eventsJson;

    private SimpleRequestListener mDefaultSimpleRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFailed(RequestObj obj) {
            super.onRequestFailed(obj);
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            super.onRequestCancel(obj);
        }

    };

    public PostEvents(String ejson) {
        eventsJson = ejson;
        this.setListener(mDefaultSimpleRequestListener);
    }

    public String getEventsJson() {
        return eventsJson;
    }

    public void postEvents() {
    }
}
