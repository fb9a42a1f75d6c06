package cn.symetix.gallavia.umeng;

import android.content.Context;

/**
 * Analytics of the actions that need a login: each reports whether the user was logged in when trying it.
 */
public class LoginRecoder {

    private static void action(Context context, String action, boolean login) {
        UmengRecorder.event(context, "login_action", "action", action, "login", String.valueOf(login));
    }

    public static void on_dynamic_comment(Context context, boolean login) {
        action(context, "dynamic_comment", login);
    }

    public static void on_forward_gallavia(Context context, boolean login) {
        action(context, "forward_gallavia", login);
    }

    public static void on_forward_sixin(Context context, boolean login) {
        action(context, "forward_sixin", login);
    }

    public static void on_player_attention(Context context, boolean login) {
        action(context, "player_attention", login);
    }

    public static void on_player_comment(Context context, boolean login) {
        action(context, "player_comment", login);
    }

    public static void on_player_send_free_gift(Context context, boolean login) {
        action(context, "player_send_free_gift", login);
    }

    public static void on_room_comment(Context context, boolean login) {
        action(context, "room_comment", login);
    }

    public static void on_room_sing_song(Context context, boolean login) {
        action(context, "room_sing_song", login);
    }

    public static void on_send_gift(Context context, boolean login) {
        action(context, "send_gift", login);
    }

    public static void on_song_publish(Context context, boolean login) {
        action(context, "song_publish", login);
    }
}
