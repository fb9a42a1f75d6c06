package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

/**
 * Hosts the family's honour lists (FarmilyBangdanFragment, which has its own title bar) in a
 * FrameLayout created in code.
 */
public class FarmilyBangdanFragmentActivity extends BaseFragmentActivity {

    /** The container's view id, also the push target. */
    private int id = 1184002;

    public static void launch(Context context, String fid) {
        Intent intent = new Intent(context, FarmilyBangdanFragmentActivity.class);
        intent.putExtra("fid", fid);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            FrameLayout frameLayout = new FrameLayout(this);
            frameLayout.setId(id);
            setContentView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            KShareUtil.push(this, FarmilyBangdanFragment.newInstance(getIntent().getStringExtra("fid")), id);
        }
    }
}
