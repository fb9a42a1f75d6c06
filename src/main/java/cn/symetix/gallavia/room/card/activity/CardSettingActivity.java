/*
 * Hosts CardSettingFragment full screen inside a FrameLayout with a fixed id, passing it the room
 * id and card data that launch stored as intent extras. On first creation the fragment is built
 * from those extras and pushed into that container. After a recreation, the restored fragment is
 * looked up by the same id instead. Entry and exit use a slide-from-bottom and slide-down
 * animation pair, and activity results are forwarded to the fragment.
 */
package cn.symetix.gallavia.room.card.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.fragment.CardSettingFragment;
import cn.symetix.gallavia.room.message.game.CardGameMessage;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

import java.io.Serializable;

public class CardSettingActivity extends BaseFragmentActivity {
    /**
     * Set in onCreate and used only to pass activity results on to the fragment.
     */
    CardSettingFragment sf_new;

    public static void launch(Context mContext, String rid, CardGameMessage.DataCard dataCard) {
        Intent intent = new Intent(mContext, CardSettingActivity.class);
        intent.putExtra("rid", rid);
        intent.putExtra("dataCard", dataCard);
        mContext.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        FrameLayout fView=new FrameLayout(this);
        fView.setId(49);
        ViewGroup.LayoutParams params=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(fView,params);
        // The fragment manager re-adds its fragments on recreation, so pushing again here would
        // stack a second copy into container 49.
        if (savedInstanceState!=null){
            sf_new = (CardSettingFragment) getSupportFragmentManager().findFragmentById(49);
        } else {
            Serializable dataSerializable = getIntent().getSerializableExtra("dataCard");

            sf_new = CardSettingFragment.getInstance(getIntent().getStringExtra("rid"),dataSerializable);
            KShareUtil.push(this, sf_new, 49);
        }
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.push_no_anim, R.anim.push_down_out);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (sf_new != null) {
            sf_new.onActivityResult(requestCode, resultCode, data);
        }
    }
}
