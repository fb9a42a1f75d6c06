/*
 * Tip dialog with a checkbox row and save and publish actions, built through SimpleDialogBuilder.
 * onClick handles the clicks: taps on the tip row toggle the checkbox, while save or publish hide
 * the tip row, show a processing line and pass the click to the listener from setListener. The
 * check state can be read or set once the views are bound.
 */
package com.garretra.kshare.dialog;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class RecordSaveTipDialog extends MyDialogFragment {
    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, RecordSaveTipDialog.class);
    }
    /**
     * The three views are bound in onCreateView and are null before that.
     */
    CheckBox checkBox;
    TextView processing_tip_tv;
    LinearLayout save_tip_ll;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this,view);
        return view;
    }



    /**
     * Not wired up here, so the layout or caller has to route clicks to it. Ids not listed skip
     * the switch and still reach the listener.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.save_tip_ll:
            case R.id.publish_tip_tv:
                checkBox.setChecked(!checkBox.isChecked());
                // Toggle taps return early and are never passed to the listener.
                return;
            case R.id.save_tv:
            case R.id.publish_tv:
                save_tip_ll.setVisibility(View.GONE);
                processing_tip_tv.setVisibility(View.VISIBLE);
                break;
        }
        // No listener is set by default, so the click stops here until setListener has been
        // called.
        if (this.listener != null) {
            this.listener.onClick(v);
        }
    }
    private View.OnClickListener listener;

    public void setListener(View.OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Reads the bound checkbox, so it can be called only after onCreateView has run.
     */
    public boolean isChecked() {
        return checkBox.isChecked();
    }
    public void setCheck(boolean isChecked){
        checkBox.setChecked(isChecked);
    }
}
