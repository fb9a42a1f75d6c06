/*
 * Small dialog at the bottom of the screen with one entry that opens the exchange record page.
 * createView builds a white vertical layout in code holding one centred text with the id
 * exchange_record_tv. onViewCreated runs ButterKnife so the @OnClick handler is attached to that
 * id. onStart stretches the window to full width, anchors it at the bottom and makes its
 * background transparent.
 */
package cn.symetix.gallavia.pay;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;

/**
 * 兑换页的更多功能弹窗：兑换记录
 */
public class ExchangeMoreFucDialog extends BaseDialogFragment {

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        // 16 dp in pixels; at density 2.0 this is 32 px of padding on each side.
        int pad = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(inflater.getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        TextView record = new TextView(inflater.getContext());
        // The @OnClick handler below finds this text by this id, so the id must stay on it.
        record.setId(R.id.exchange_record_tv);
        record.setText("兑换记录");
        record.setTextColor(Color.parseColor("#333333"));
        record.setGravity(Gravity.CENTER);
        record.setPadding(pad, pad, pad, pad);
        root.addView(record, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    @OnClick(R.id.exchange_record_tv)
    public void onClick(View view) {
        // The dialog closes after any click on a bound view, whether or not it opened the record
        // page.
        if (view.getId() == R.id.exchange_record_tv) {
            ConvertRecordActivity.launch(getActivity());
        }
        // The state-loss variant does not throw if the activity state was already saved.
        dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and its window can be null
        // before attachment.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // A transparent window background leaves only the white root visible.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
            getDialog().getWindow().setGravity(Gravity.BOTTOM);
        }
    }
}
