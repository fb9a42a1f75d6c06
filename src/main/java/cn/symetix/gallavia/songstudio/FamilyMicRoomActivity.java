package cn.symetix.gallavia.songstudio;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/** The family (club) mic rooms, in their own screen (FamilyMicRoomFragment). */
public class FamilyMicRoomActivity extends BaseFragmentActivity {
    private static final int CONTAINER_ID = 1184005;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, FamilyMicRoomActivity.class));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState == null) {
            KShareUtil.push(this, FamilyMicRoomFragment.newInstance(), CONTAINER_ID);
        }
    }
}
