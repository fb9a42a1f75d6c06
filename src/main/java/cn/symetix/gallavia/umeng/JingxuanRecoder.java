package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;

/**
 * Analytics of the featured (jingxuan) page: refreshes, slides and clicks on its rooms, users and works.
 */
public class JingxuanRecoder {

    public static void on_refresh(Context context, boolean pullDown) {
        UmengRecorder.event(context, "jingxuan_refresh", "type", pullDown ? "下拉" : "上拉");
    }

    public static void on_room_click(Context context, int position) {
        UmengRecorder.event(context, "jingxuan_room_click", "position", String.valueOf(position));
    }

    public static void on_room_slide(Context context) {
        UmengRecorder.event(context, "jingxuan_room_slide");
    }

    public static void on_user_click(Context context, int position, Room.RoomOnMicMediaType mediaType, String label) {
        UmengRecorder.event(context, "jingxuan_user_click", "position", String.valueOf(position),
                "media", String.valueOf(mediaType), "label", label == null ? "" : label);
    }

    public static void on_user_refresh(Context context) {
        UmengRecorder.event(context, "jingxuan_user_refresh");
    }

    public static void on_user_slide(Context context) {
        UmengRecorder.event(context, "jingxuan_user_slide");
    }

    /** @param viewerGender -1 for an anonymous viewer */
    public static void on_content_click(Context context, int viewerGender, int authorGender, WeiBo.MediaType mediaType,
                                        boolean hasWebP, boolean isHeChang) {
        UmengRecorder.event(context, "jingxuan_content_click", "viewer_gender", String.valueOf(viewerGender),
                "author_gender", String.valueOf(authorGender), "media", String.valueOf(mediaType),
                "webp", String.valueOf(hasWebP), "hechang", String.valueOf(isHeChang));
    }
}
