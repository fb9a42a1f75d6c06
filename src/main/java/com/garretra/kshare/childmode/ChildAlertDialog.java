/*
 * Shows the child mode tip dialog from dialog_child_mode_tip and handles its two buttons.
 */
package com.garretra.kshare.childmode;

import android.content.Context;
import android.view.View;
import android.view.Window;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;

public class ChildAlertDialog extends AbsBaseDialog implements View.OnClickListener {
    public ChildAlertDialog(Context context) {
        super(context);
    }

    @Override
    protected void init(Window window) {
        super.init(window);
        findViewById(R.id.btn_normal).setOnClickListener(this);
        findViewById(R.id.btn_start).setOnClickListener(this);
    }

    @Override
    protected int getViewRes() {
        return R.layout.dialog_child_mode_tip;
    }

    @Override
    public void onClick(View v) {
        // Either button closes the dialog. Only btn_normal then opens ChildModeSettingActivity
        // with mode 1; btn_start just dismisses.
        dismiss();
        if (R.id.btn_normal == v.getId()){
            ChildModeSettingActivity.launch(getContext(), 1);
        }
    }
}
