/*
 * Builds string attribute maps for featured-feed events and hands them to event, which drops them
 * when the context is null. Every value goes through String.valueOf, so a null media type or label
 * arrives as the text "null" instead of throwing. Events with nothing to report still send an
 * empty map.
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.WeiBo;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/** UMeng events of the featured (jingxuan) feed: works, rooms and singers tapped, refreshes, slides. */
public class JingxuanRecoder {

    /**
     * Callers build their map before this check, so with a null context the map is allocated but
     * nothing is sent.
     */
    private static void event(Context context, String id, Map<String, String> map) {
        if (context != null) {
            MobclickAgent.onEvent(context, id, map);
        }
    }

    /** A work tapped: the viewer's and the singer's gender (-1 unknown), its media, WebP cover, duet. */
    public static void on_content_click(Context context, int viewerGender, int singerGender,
                                        WeiBo.MediaType mediaType, boolean hasWebP, boolean isHeChang) {
        // Genders are sent as the raw ints, e.g. an unknown gender of -1 becomes "-1"; media is
        // String.valueOf of the enum and the two flags become "true" or "false".
        Map<String, String> map = new HashMap<String, String>();
        map.put("viewer_gender", String.valueOf(viewerGender));
        map.put("singer_gender", String.valueOf(singerGender));
        map.put("media", String.valueOf(mediaType));
        map.put("webp", String.valueOf(hasWebP));
        map.put("hechang", String.valueOf(isHeChang));
        event(context, "jingxuan_content_click", map);
    }

    public static void on_refresh(Context context, boolean pullDown) {
        Map<String, String> map = new HashMap<String, String>();
        // pullDown true gives type=refresh; false gives type=more.
        map.put("type", pullDown ? "refresh" : "more");
        event(context, "jingxuan_refresh", map);
    }

    public static void on_room_click(Context context, int position) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("position", String.valueOf(position));
        event(context, "jingxuan_room_click", map);
    }

    public static void on_room_slide(Context context) {
        // An empty map, not a bare event, keeps these events on the same map-taking onEvent call
        // as the rest of the class.
        event(context, "jingxuan_room_slide", new HashMap<String, String>());
    }

    public static void on_user_click(Context context, int position, Room.RoomOnMicMediaType mediaType, String label) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("position", String.valueOf(position));
        map.put("media", String.valueOf(mediaType));
        map.put("label", String.valueOf(label));
        event(context, "jingxuan_user_click", map);
    }

    public static void on_user_refresh(Context context) {
        event(context, "jingxuan_user_refresh", new HashMap<String, String>());
    }

    public static void on_user_slide(Context context) {
        event(context, "jingxuan_user_slide", new HashMap<String, String>());
    }
}
