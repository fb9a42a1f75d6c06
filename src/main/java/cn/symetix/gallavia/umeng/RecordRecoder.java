package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of the recording flow: the record page, recording and the studio (after recording).
 */
public class RecordRecoder {

    public static void on_record_open(Context context) {
        UmengRecorder.event(context, "record_open");
    }

    public static void on_record_close(Context context, boolean confirm) {
        UmengRecorder.event(context, "record_close", "confirm", String.valueOf(confirm));
    }

    public static void on_record_mediatype(Context context, boolean isVideo) {
        UmengRecorder.event(context, "record_mediatype", "type", UmengRecorder.media(isVideo));
    }

    public static void on_record_recordtype(Context context, boolean isHeChang) {
        UmengRecorder.event(context, "record_recordtype", "type", isHeChang ? "合唱" : "独唱");
    }

    public static void on_record_start(Context context) {
        UmengRecorder.event(context, "record_start");
    }

    public static void on_recording_close(Context context, boolean isVideo, boolean confirm) {
        UmengRecorder.event(context, "recording_close", "media", UmengRecorder.media(isVideo), "confirm", String.valueOf(confirm));
    }

    public static void on_recording_complete(Context context, boolean isVideo, boolean confirm) {
        UmengRecorder.event(context, "recording_complete", "media", UmengRecorder.media(isVideo), "confirm", String.valueOf(confirm));
    }

    public static void on_recording_original(Context context, boolean isVideo, boolean isOriginal) {
        UmengRecorder.event(context, "recording_original", "media", UmengRecorder.media(isVideo), "original", String.valueOf(isOriginal));
    }

    public static void on_recording_pause(Context context, boolean isVideo, boolean pause) {
        UmengRecorder.event(context, "recording_pause", "media", UmengRecorder.media(isVideo), "pause", String.valueOf(pause));
    }

    public static void on_recording_rerecod(Context context, boolean isVideo, boolean confirm) {
        UmengRecorder.event(context, "recording_rerecord", "media", UmengRecorder.media(isVideo), "confirm", String.valueOf(confirm));
    }

    public static void on_recording_tuning(Context context, boolean isVideo, String item) {
        UmengRecorder.event(context, "recording_tuning", "media", UmengRecorder.media(isVideo), "item", item);
    }

    public static void on_studio_addvideo(Context context, boolean add) {
        UmengRecorder.event(context, "studio_addvideo", "add", String.valueOf(add));
    }

    public static void on_studio_close(Context context, boolean isVideo, boolean confirm) {
        UmengRecorder.event(context, "studio_close", "media", UmengRecorder.media(isVideo), "confirm", String.valueOf(confirm));
    }

    public static void on_studio_publish(Context context, boolean isVideo, boolean success) {
        UmengRecorder.event(context, "studio_publish", "media", UmengRecorder.media(isVideo), "result", UmengRecorder.result(success));
    }

    public static void on_studio_rerecord(Context context, boolean isVideo, boolean confirm) {
        UmengRecorder.event(context, "studio_rerecord", "media", UmengRecorder.media(isVideo), "confirm", String.valueOf(confirm));
    }

    public static void on_studio_save(Context context, boolean isVideo, boolean success) {
        UmengRecorder.event(context, "studio_save", "media", UmengRecorder.media(isVideo), "result", UmengRecorder.result(success));
    }

    public static void on_studio_sound(Context context, boolean isVideo, String effectName) {
        UmengRecorder.event(context, "studio_sound", "media", UmengRecorder.media(isVideo), "effect", effectName);
    }

    public static void on_studio_voicemove(Context context, boolean isVideo, boolean isAdd) {
        UmengRecorder.event(context, "studio_voicemove", "media", UmengRecorder.media(isVideo), "add", String.valueOf(isAdd));
    }

    public static void on_studio_volume(Context context, boolean isVideo, boolean isVoice, boolean isAdd) {
        UmengRecorder.event(context, "studio_volume", "media", UmengRecorder.media(isVideo),
                "track", isVoice ? "人声" : "伴奏", "add", String.valueOf(isAdd));
    }
}
