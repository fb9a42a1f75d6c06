/*
 * Stores title_header and verifiCodeView from the inflated view into the fragment and makes the
 * back view call back() through a debounced listener. unbind clears the fields and the listener.
 */
package com.garretra.kshare.childmode;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import cn.gallavia.blackbeauty.login.view.VerificationCodeView;
import cn.symetix.gallavia.R;

public class ChildModePassFragment_ViewBinding implements Unbinder {
    private ChildModePassFragment target;

    private View backView;

    public ChildModePassFragment_ViewBinding(ChildModePassFragment target, View source) {
        this.target = target;

        target.title_header = Utils.findRequiredViewAsType(source, R.id.title_header, "field 'title_header'", TextView.class);
        target.verifiCodeView = Utils.findRequiredViewAsType(source, R.id.verifiCodeView, "field 'verifiCodeView'", VerificationCodeView.class);

        View view = Utils.findRequiredView(source, R.id.back, "method 'back'");
        backView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.back();
            }
        });
    }

    @Override
    public void unbind() {
        ChildModePassFragment target = this.target;
        // Calling unbind twice throws, because target is set to null on the first call.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.title_header = null;
        target.verifiCodeView = null;

        backView.setOnClickListener(null);
        backView = null;
    }
}
