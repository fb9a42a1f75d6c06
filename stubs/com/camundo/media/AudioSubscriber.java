// Stand-in for the camundo RTMP audio subscriber (com.camundo.media, native audio code, not served): only the listener types the app uses; nothing plays here.
package com.camundo.media;

/** A subscriber of a live audio stream; the app reports its states through this listener. */
public class AudioSubscriber {

    public interface OnSubscriberListener {
        void OnLoading(AudioSubscriber player);

        void OnPlaying(AudioSubscriber player);

        void OnError(AudioSubscriber player, int error);

        void OnFinish(AudioSubscriber player);
    }
}
