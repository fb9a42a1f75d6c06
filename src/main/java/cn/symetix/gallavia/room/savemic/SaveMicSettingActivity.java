/*
 * Full-screen host for SaveMicSettingFragment, launched with a room id and game data. onCreate
 * sets a FrameLayout with id 49 as the content. On first creation it builds the fragment from the
 * intent extras and pushes it there; after re-creation it only looks up the restored fragment by
 * that id. finish adds a slide-down exit to match the slide-up entry.
 */
package cn.symetix.gallavia.room.savemic;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.requestobjs.LiveGame;
import com.garretra.kshare.utils.KShareUtil;

public class SaveMicSettingActivity extends BaseFragmentActivity {
    SaveMicSettingFragment sf_new;

    public static void launch(Activity activity, String rid, LiveGame.DataBM data) {
        Intent intent = new Intent(activity, SaveMicSettingActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("data", data);
        activity.startActivity(intent);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        FrameLayout frame = new FrameLayout(this);
        frame.setId(49);
        setContentView(frame, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // Skipping creation on restore avoids stacking a second fragment over the one the fragment
        // manager brought back.
        if(savedInstanceState != null) {
            sf_new = (SaveMicSettingFragment) getSupportFragmentManager().findFragmentById(49);
        } else {
            sf_new = SaveMicSettingFragment.getInstance(getIntent().getStringExtra("rid"),(LiveGame.DataBM) getIntent().getSerializableExtra("data"));
            KShareUtil.push(this, sf_new, 49);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_no_anim,R.anim.push_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to the hosted fragment by hand.
        if (sf_new!=null) {
            sf_new.onActivityResult(requestCode,resultCode,data);
        }
    }

}
