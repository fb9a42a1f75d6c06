package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;

/** The older entry to the friends in rooms (the mic room tab's button): the same screen. */
public class OningFriendsActivity extends MicOningFriendsActivity {
    public static void launch(Context context) {
        context.startActivity(new Intent(context, OningFriendsActivity.class));
    }
}
