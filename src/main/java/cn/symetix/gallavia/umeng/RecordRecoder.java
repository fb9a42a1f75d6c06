/*
 * Turns recording-flow actions into UMeng events with string attributes. Each public method fixes
 * an event id and passes alternating key and value strings to event, which pairs them into a map.
 * media and result supply the shared "media" and "result" values. Events without attributes, such
 * as record_open, still go out with an empty map, and a null context drops any event.
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng events of the recording flow: the recorder screen (record_*), recording (recording_*)
 * and post-production (studio_*). Attributes say audio or video ("media") and how a choice ended
 * ("result": ok or cancel, on or off ...).
 */
public class RecordRecoder {

    /**
     * keyValues alternate key, value. The loop stops when fewer than two strings remain, so an odd
     * trailing key is dropped. For example, ("media","video","result") puts only media=video. A
     * repeated key keeps the later value, because HashMap.put overwrites.
     */
    private static void event(Context context, String id, String... keyValues) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(keyValues[i], keyValues[i + 1]);
        }
        MobclickAgent.onEvent(context, id, map);
    }

    /**
     * This is the single mapping of the isVideo flag, so every event that has a media attribute
     * reports "video" or "audio" in the same way.
     */
    private static String media(boolean isVideo) {
        return isVideo ? "video" : "audio";
    }

    /**
     * true gives "ok" and false gives "cancel". The publish event uses its own "success"/"fail"
     * pair instead.
     */
    private static String result(boolean ok) {
        return ok ? "ok" : "cancel";
    }

    public static void on_record_open(Context context) {
        event(context, "record_open");
    }

    /** Leaving the recorder before singing; ok: the leave was confirmed. */
    public static void on_record_close(Context context, boolean ok) {
        event(context, "record_close", "result", result(ok));
    }

    public static void on_record_mediatype(Context context, boolean isVideo) {
        event(context, "record_mediatype", "media", media(isVideo));
    }

    /** Chorus (hechang) or solo chosen. */
    public static void on_record_recordtype(Context context, boolean isChorus) {
        event(context, "record_recordtype", "type", isChorus ? "chorus" : "solo");
    }

    public static void on_record_start(Context context) {
        event(context, "record_start");
    }

    public static void on_recording_close(Context context, boolean isVideo, boolean ok) {
        event(context, "recording_close", "media", media(isVideo), "result", result(ok));
    }

    public static void on_recording_complete(Context context, boolean isVideo, boolean ok) {
        event(context, "recording_complete", "media", media(isVideo), "result", result(ok));
    }

    public static void on_recording_original(Context context, boolean isVideo, boolean isOriginal) {
        event(context, "recording_original", "media", media(isVideo), "original", isOriginal ? "on" : "off");
    }

    /**
     * state records what the tap did: isPause true gives "pause", false gives "resume".
     */
    public static void on_recording_pause(Context context, boolean isVideo, boolean isPause) {
        event(context, "recording_pause", "media", media(isVideo), "state", isPause ? "pause" : "resume");
    }

    public static void on_recording_rerecod(Context context, boolean isVideo, boolean ok) {
        event(context, "recording_rerecord", "media", media(isVideo), "result", result(ok));
    }

    /** A tuning item touched while recording (its label). */
    public static void on_recording_tuning(Context context, boolean isVideo, String item) {
        // item is stored unchanged, unlike the values that are derived from flags.
        event(context, "recording_tuning", "media", media(isVideo), "item", item);
    }

    public static void on_studio_addvideo(Context context, boolean ok) {
        event(context, "studio_addvideo", "result", result(ok));
    }

    public static void on_studio_close(Context context, boolean isVideo, boolean ok) {
        event(context, "studio_close", "media", media(isVideo), "result", result(ok));
    }

    /** Publishing a work; success: the server took it. */
    public static void on_studio_publish(Context context, boolean isVideo, boolean success) {
        // This method does not use result, because the outcome here is success or failure rather
        // than ok or cancel.
        event(context, "studio_publish", "media", media(isVideo), "result", success ? "success" : "fail");
    }

    public static void on_studio_rerecord(Context context, boolean isVideo, boolean ok) {
        event(context, "studio_rerecord", "media", media(isVideo), "result", result(ok));
    }

    public static void on_studio_save(Context context, boolean isVideo, boolean ok) {
        event(context, "studio_save", "media", media(isVideo), "result", result(ok));
    }

    public static void on_studio_sound(Context context, boolean isVideo, String effectName) {
        event(context, "studio_sound", "media", media(isVideo), "effect", effectName);
    }

    /** The voice moved earlier or later against the accompaniment. */
    public static void on_studio_voicemove(Context context, boolean isVideo, boolean isAdd) {
        // isAdd true sends direction=later, false sends earlier.
        event(context, "studio_voicemove", "media", media(isVideo), "direction", isAdd ? "later" : "earlier");
    }

    /** The accompaniment (isMusic) or voice volume turned up or down. */
    public static void on_studio_volume(Context context, boolean isVideo, boolean isMusic, boolean isAdd) {
        // Sends three attributes. For example, (isVideo false, isMusic true, isAdd false) gives
        // media=audio, bus=accompaniment, direction=down.
        event(context, "studio_volume", "media", media(isVideo), "bus", isMusic ? "accompaniment" : "voice",
                "direction", isAdd ? "up" : "down");
    }
}
