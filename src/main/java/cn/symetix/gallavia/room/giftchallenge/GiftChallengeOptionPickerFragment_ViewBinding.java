/*
 * Links GiftChallengeOptionPickerFragment to its inflated views. The constructor assigns headTitle
 * and llContent and routes clicks on the back view to onBackClick, and unbind undoes each step.
 * The findRequired lookups throw when source lacks the id.
 */
package cn.symetix.gallavia.room.giftchallenge;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class GiftChallengeOptionPickerFragment_ViewBinding implements Unbinder {

    private GiftChallengeOptionPickerFragment target;
    /**
     * Held only so unbind can remove the back-click listener.
     */
    private View view2131297692;

    public GiftChallengeOptionPickerFragment_ViewBinding(GiftChallengeOptionPickerFragment target, View source) {
        this.target = target;

        target.headTitle = Utils.findRequiredViewAsType(source, R.id.head_title, "field 'headTitle'", TextView.class);
        target.llContent = Utils.findRequiredViewAsType(source, R.id.ll_content, "field 'llContent'", ViewGroup.class);

        View view;
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onBackClick'");
        view2131297692 = view;
        // DebouncingOnClickListener ignores a click that follows another too closely, so rapid
        // taps reach onBackClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onBackClick();
            }
        });
    }

    @Override
    public void unbind() {
        GiftChallengeOptionPickerFragment target = this.target;
        // Target is nulled by the first unbind, so a second call throws.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.headTitle = null;
        target.llContent = null;

        view2131297692.setOnClickListener(null);
        view2131297692 = null;
    }
}
