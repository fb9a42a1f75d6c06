package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.gallavia.blackbeauty.main.ui.FriendRoomFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/** The friends who are in rooms now (on mic or listening), in their own screen (FriendRoomFragment). */
public class MicOningFriendsActivity extends BaseFragmentActivity {
    private static final int CONTAINER_ID = 1184006;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, MicOningFriendsActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            FriendRoomFragment fragment = FriendRoomFragment.newInstance();
            fragment.isShowTitle = true;
            KShareUtil.push(this, fragment, CONTAINER_ID);
        }
    }
}
