/*
 * Connects AcquireGiftActivity to its layout. The constructor looks up the title view and the back
 * button, stores the title view in the activity's field and routes back-button clicks to the
 * activity's onClick. unbind undoes both.
 */
package cn.symetix.gallavia.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.symetix.gallavia.R;

public class AcquireGiftActivity_ViewBinding implements Unbinder {
    private AcquireGiftActivity target;

    /**
     * Kept only so that unbind can remove the click listener attached to it.
     */
    private View view2131297692;

    public AcquireGiftActivity_ViewBinding(AcquireGiftActivity target) {
        // Uses the window's decor view as the search root, so any view in the activity's content
        // can be found.
        this(target, target.getWindow().getDecorView());
    }

    public AcquireGiftActivity_ViewBinding(final AcquireGiftActivity target, View source) {
        this.target = target;

        View view;
        target.headTextView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'headTextView'", TextView.class);
        view = Utils.findRequiredView(source, R.id.iv_back, "method 'onClick'");
        view2131297692 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View v) {
                target.onClick(v);
            }
        });
    }

    @Override
    public void unbind() {
        AcquireGiftActivity target = this.target;
        // A second unbind call fails fast instead of clearing references that were already
        // released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.headTextView = null;

        view2131297692.setOnClickListener(null);
        view2131297692 = null;
    }
}
