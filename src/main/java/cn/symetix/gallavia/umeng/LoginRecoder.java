package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * UMeng events of the actions that need a signed-in user: each records the action and whether the
 * user was signed in ("login": yes) or was sent to the login screen ("login": no).
 */
public class LoginRecoder {

    private static void event(Context context, String id, boolean isLogin) {
        if (context == null) {
            return;
        }
        Map<String, String> map = new HashMap<String, String>();
        map.put("login", isLogin ? "yes" : "no");
        MobclickAgent.onEvent(context, id, map);
    }

    public static void on_dynamic_comment(Context context, boolean isLogin) {
        event(context, "login_dynamic_comment", isLogin);
    }

    public static void on_forward_gallavia(Context context, boolean isLogin) {
        event(context, "login_forward_gallavia", isLogin);
    }

    public static void on_forward_sixin(Context context, boolean isLogin) {
        event(context, "login_forward_sixin", isLogin);
    }

    public static void on_player_attention(Context context, boolean isLogin) {
        event(context, "login_player_attention", isLogin);
    }

    public static void on_player_comment(Context context, boolean isLogin) {
        event(context, "login_player_comment", isLogin);
    }

    public static void on_player_send_free_gift(Context context, boolean isLogin) {
        event(context, "login_player_send_free_gift", isLogin);
    }

    public static void on_room_comment(Context context, boolean isLogin) {
        event(context, "login_room_comment", isLogin);
    }

    public static void on_room_sing_song(Context context, boolean isLogin) {
        event(context, "login_room_sing_song", isLogin);
    }

    public static void on_send_gift(Context context, boolean isLogin) {
        event(context, "login_send_gift", isLogin);
    }

    public static void on_song_publish(Context context, boolean isLogin) {
        event(context, "login_song_publish", isLogin);
    }
}
