/*
 * Counts actions that need an account. Each public method names one event id and forwards the
 * sign-in flag to event, which turns the flag into the label; a null context skips the event.
 * Every id starts with "login_", but several differ from the method names, e.g.
 * on_forward_gallavia sends "login_forward_app" and on_player_attention sends
 * "login_player_follow".
 */
package cn.symetix.gallavia.umeng;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * UMeng events of actions that need an account: each is sent with "login" saying whether the
 * user was signed in (true) or sent to log in first (false).
 */
public class LoginRecoder {

    /**
     * The flag becomes the label: true gives "login" and false gives "not_login", so each event id
     * is split into two counts per action. To add an action, add a method with a new id; the label
     * rule stays here.
     */
    private static void event(Context context, String id, boolean loggedIn) {
        if (context != null) {
            MobclickAgent.onEvent(context, id, loggedIn ? "login" : "not_login");
        }
    }

    public static void on_dynamic_comment(Context context, boolean loggedIn) {
        event(context, "login_dynamic_comment", loggedIn);
    }

    public static void on_forward_gallavia(Context context, boolean loggedIn) {
        event(context, "login_forward_app", loggedIn);
    }

    public static void on_forward_sixin(Context context, boolean loggedIn) {
        event(context, "login_forward_private_message", loggedIn);
    }

    public static void on_player_attention(Context context, boolean loggedIn) {
        event(context, "login_player_follow", loggedIn);
    }

    public static void on_player_comment(Context context, boolean loggedIn) {
        event(context, "login_player_comment", loggedIn);
    }

    public static void on_player_send_free_gift(Context context, boolean loggedIn) {
        event(context, "login_player_free_gift", loggedIn);
    }

    public static void on_room_comment(Context context, boolean loggedIn) {
        event(context, "login_room_comment", loggedIn);
    }

    public static void on_room_sing_song(Context context, boolean loggedIn) {
        event(context, "login_room_sing", loggedIn);
    }

    public static void on_send_gift(Context context, boolean loggedIn) {
        event(context, "login_send_gift", loggedIn);
    }

    public static void on_song_publish(Context context, boolean loggedIn) {
        event(context, "login_song_publish", loggedIn);
    }
}
