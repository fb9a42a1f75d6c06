/*
 * Shows a full-width wallet menu dialog with three entries: the order detail list, the withdrawal
 * record screen, and a second dialog for closing withdrawal. The caller passes withdrawal info
 * through setInfoObj before the view is created. initView reads that info once to decide which
 * entries become visible. It also captures the phone number and close notice that the close entry
 * hands to CloseFenBeiDialog. Every tap navigates and then dismisses this dialog.
 */
package cn.symetix.gallavia.pay;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dialogs.CloseFenBeiDialog;

import com.garretra.kshare.requestobjs.WithDrawInfoObj;

/**
 * 钱包的更多功能弹窗：明细、提现记录、关闭提现
 */

public class MoreFucDialog extends BaseDialogFragment {


    @BindView(R.id.tx_record_tv)
    TextView tx_record_tv;
    @BindView(R.id.close_tx_tv)
    TextView close_tx_tv;

    private String txCloseTip;

    private WithDrawInfoObj infoObj;


    /**
     * Must be called before onViewCreated, because initView reads infoObj only once; a later call
     * changes nothing on screen.
     */
    public void setInfoObj(WithDrawInfoObj infoObj) {
        this.infoObj = infoObj;
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.dialog_more_fuc, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must come before initView, because initView writes to the bound text views.
        ButterKnife.bind(this, view);
        initView();
    }

    @OnClick({R.id.detail_tv, R.id.tx_record_tv, R.id.close_tx_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.detail_tv:
                UserAllOrdersActivity.launch(getActivity());
                break;
            case R.id.tx_record_tv:
                TxRecordActivity.launch(getActivity());
                break;
            case R.id.close_tx_tv:
                // If initView found no info, txCloseTip and mPhone are still null and are passed
                // on as null.
                CloseFenBeiDialog.getInstance(txCloseTip, mPhone).show(getFragmentManager(), CloseFenBeiDialog.class.getSimpleName());
                break;
        }
        // Runs for every branch after the new screen or dialog has been started, so this menu
        // never stays open behind it. The state-loss variant avoids an exception if the fragment
        // state was already saved.
        dismissAllowingStateLoss();

    }

    @Override
    public void onStart() {
        super.onStart();
        if(getDialog().getWindow() != null){
            // Stretches the window to full width and makes its background transparent, so only the
            // layout's own drawing shows.
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        }
    }

    private void initView() {
        // Both entries are only ever switched to visible here. With no info or no fenbei part,
        // they keep whatever visibility the layout gives them.
        if (infoObj != null && infoObj.getFenbei() != null) {
            if (infoObj.getFenbei().getStatus() == 1) {
                close_tx_tv.setVisibility(View.VISIBLE);
            }
            // The record entry shows when either the fenbei or the cash status equals 1, while the
            // close entry needs the fenbei status alone.
            if (infoObj.getFenbei().getStatus() == 1 || infoObj.getCash().getStatus() == 1) {
                tx_record_tv.setVisibility(View.VISIBLE);
            }
            mPhone = infoObj.getPhone();
            txCloseTip = infoObj.getFenbei().getClose_notice();
        }
    }

    private String mPhone;
}
