/*
 * Builds a tip dialog through SimpleDialogBuilder and forwards clicks on its views to one listener
 * supplied by the caller.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

/**
 * MV录制添加画面提示
 */

public class ARecordAddMvTipDialog extends MyDialogFragment {

    public static SimpleDialogBuilder createBuilder(Context context,
            FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager,
                ARecordAddMvTipDialog.class);
    }

    TextView join_activity_tv;

    TextView public_tv;

    TextView cancel_tv;

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // The view comes from MyDialogFragment; binding it here fills the three TextView fields.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, view);
        return view;
    }

    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Clicks that arrive before setListener, or with a null listener, are ignored; the caller
     * tells the buttons apart by the view passed in.
     */
    public void onClick(View view) {
        if (listener != null) {
            listener.onClick(view);
        }
    }

}
