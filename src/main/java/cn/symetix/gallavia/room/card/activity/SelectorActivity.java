/*
 * Shows SelectorFragment full screen so the user can pick one item from a list. An activity or a
 * fragment starts it for a result, passing a title and an ArrayList of SelectorItem as extras. The
 * fragment is pushed into a FrameLayout with a fixed id on first creation and looked up by that id
 * after recreation. Callers read the chosen item back from the result intent through
 * getSelectorItemFromIntent, which reads the extra keyed by INTENT_NAME.
 */
package cn.symetix.gallavia.room.card.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.card.fragment.SelectorFragment;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;

import java.io.Serializable;
import java.util.ArrayList;

public class SelectorActivity extends BaseFragmentActivity {
    /**
     * Extra key under which the result intent is read for the chosen SelectorItem.
     */
    public static final String INTENT_NAME = "SelectItemData";
    SelectorFragment sf_new;
    public static void launch(Activity mActivity, int requestCode, String title, ArrayList<SelectorFragment.SelectorItem> datas) {
        Intent intent = new Intent(mActivity, SelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", datas);
        mActivity.startActivityForResult(intent, requestCode);
    }

    /**
     * Starting from the fragment delivers the result to that fragment's own onActivityResult with
     * this request code; a null or detached fragment makes the call do nothing.
     */
    public static void launch(Fragment fr, int requestCode, String title, ArrayList<SelectorFragment.SelectorItem> datas) {
        if (fr == null || fr.getContext() == null) return;
        Intent intent = new Intent(fr.getContext(), SelectorActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("data", datas);
        fr.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_no_anim);
        FrameLayout fView = new FrameLayout(this);
        fView.setId(49);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(fView, params);
        if (savedInstanceState != null) {
            Fragment restored = getSupportFragmentManager().findFragmentById(49);
            // The type check leaves sf_new null, rather than failing, if the container holds some
            // other fragment.
            if (restored instanceof SelectorFragment) {
                sf_new = (SelectorFragment) restored;
            }
        }
        if (savedInstanceState == null) {
            sf_new = SelectorFragment.getInstance(getIntent().getStringExtra("title"), (ArrayList) getIntent().getSerializableExtra("data"));
            KShareUtil.push(this, sf_new, 49);
        }
    }

    /**
     * Returns null when the extra is absent or is not a SelectorItem; data itself must not be
     * null.
     */
    public static SelectorFragment.SelectorItem getSelectorItemFromIntent(Intent data) {
        SelectorFragment.SelectorItem item = null;
        Serializable selectedItem = data.getSerializableExtra(INTENT_NAME);
        if (selectedItem instanceof SelectorFragment.SelectorItem) {
            item = (SelectorFragment.SelectorItem) selectedItem;
        }
        return item;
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
