/*
 * Shows the "cash" balance section of the inherited exchange data as a three-column grid of
 * products. The grid is rebuilt on each showPageInfo call. Tapping a product opens a confirm
 * dialog. Confirming builds an exchange request for that product's value. The request's listener
 * shows a toast and calls refresh once the response reports errno -1000. The value, rate, limit
 * and product getters fall back to "0", "" or an empty list when the data or its cash part is
 * absent.
 */
package cn.symetix.gallavia.pay;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.widget.BaseRecyclerAdapter;
import cn.symetix.gallavia.widget.RecyclerViewHolder;

import com.garretra.kshare.bean.ExchangeAibiInfo;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.requestobjs.ExchangeAibiObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.List;

public class CashConvertFragment extends ConvertFragment{

    /**
     * Type string passed with every exchange request built in exchangeAibi.
     */
    private final String access_type = "cash";

    private CashConvertFragment.GridAdapter gridAdapter;

    public CashConvertFragment() {
        super();
    }

    public static CashConvertFragment getInstance() {
        return new CashConvertFragment();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tx_title_tv.setText("奖励金");

        // The item decoration below assumes exactly three columns, so changing this span needs
        // matching changes there.
        grid_rcv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        grid_rcv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);

                // gridAdapter is read at layout time, after it is assigned below, so the forward
                // reference is fine when items are laid out.
                int count = gridAdapter.getItemCount();
                int position = parent.getChildPosition(view);

                // Columns meet with 4dp on each side, giving an 8dp gap. Column 0 has right 4dp,
                // column 1 has left 4dp. The outer edges stay flush.
                if (position %3 == 0) {
                    outRect.left = 0;
                    outRect.right = UIUtil.getInstance().dp2px(4);
                    // Gives an item a 16dp bottom gap unless it sits in the last row. With 6
                    // items, positions 0-2 get the gap and 3-5 do not.
                    // With 7 items, positions 0-5 get it and 6 does not.
                    outRect.bottom = position / 3 < (count - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }else if (position %3 == 1 ) {
                    outRect.left = UIUtil.getInstance().dp2px(4);
                    outRect.right = UIUtil.getInstance().dp2px(4);
                    outRect.bottom = position / 3 < (count - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }else if(position %3 == 2) {
                    outRect.left = UIUtil.getInstance().dp2px(4);
                    outRect.right = 0;
                    outRect.bottom = position / 3 < (count - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }
            }
        });

        gridAdapter = new GridAdapter(getActivity(), R.layout.item_aibi_grid);

        grid_rcv.setAdapter(gridAdapter);
    }

    @Override
    protected void showPageInfo() {
        super.showPageInfo();

        // Clearing first keeps repeated calls from stacking duplicate products.
        gridAdapter.clear();
        gridAdapter.addAll(getExchangeProduct());
    }

    @Override
    protected String getTxValueTvValue() {
        // Before data arrives, or when the cash section is missing, the balance shows "0".
        if (aibiObj != null && aibiObj.getCash() != null) {
            return aibiObj.getCash().getBalance();
        }
        return "0";
    }

    @Override
    protected String getTxRateDesValue() {
        if (aibiObj != null && aibiObj.getCash() != null) {
            return aibiObj.getCash().getBrief();
        }
        // An empty description is used when there is no cash section.
        return "";
    }

    @Override
    protected String getTxAssessValue() {
        if (aibiObj != null && aibiObj.getCash() != null) {
            return aibiObj.getCash().getExchange_limit();
        }
        // The exchange limit falls back to "0", matching the balance default.
        return "0";
    }

    @Override
    protected List<ExchangeAibiInfo.Product> getExchangeProduct() {
        if (aibiObj != null && aibiObj.getCash() != null
                && aibiObj.getCash().getProducts() != null) {
            return aibiObj.getCash().getProducts();
        }
        // Returning a new empty list gives addAll a non-null argument, so the grid simply clears.
        return new ArrayList<>();
    }

    private void exchangeAibi(ExchangeAibiInfo.Product product) {
        // With an empty grid no request is built, even if a product was passed.
        if (gridAdapter.getItemCount() <= 0) {
            return;
        }

        // This local shadows the aibiObj field, so inside the listener the name refers to the
        // request, not the page data.
        final ExchangeAibiObj aibiObj = new ExchangeAibiObj();
        aibiObj.applyExchangeAibi(access_type, product.getValue());
        aibiObj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj rObj) {
                super.onRequestFinished(rObj);
                // Any other errno returns early with no toast and no refresh.
                if (rObj.getErrno() != -1000)
                    return;
                if (aibiObj.isExChangeIsOk()) {
                    ToastUtils.show(getActivity(), "兑换成功");
                }
                // Runs for errno -1000 whether or not isExChangeIsOk is true, so the page reloads
                // even without a success toast.
                refresh();
            }

            @Override
            public void onRequestFailed(RequestObj oObj) {
                super.onRequestFailed(oObj);
                // A failure with no error object or an empty message shows nothing to the user.
                if (oObj.getErrObj() != null &&
                        !TextUtils.isEmpty(oObj.getErrObj().mErrorMsg)) {
                    ToastUtils.show(getActivity(), oObj.getErrObj().mErrorMsg);
                }
            }
        });
    }


    /**
     * Inner, non-static class, so item clicks can reach the fragment's activity, child fragment
     * manager and exchangeAibi.
     */
    public class GridAdapter extends BaseRecyclerAdapter<ExchangeAibiInfo.Product> {
        public GridAdapter(Context context, int layoutRes) {
            super(context, layoutRes);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, final ExchangeAibiInfo.Product product, int position) {
            holder.setText(R.id.tv_aibi, product.getName());
            holder.setText(R.id.desc_tv,product.getDesc());

            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The product's desc fills the first placeholder (the cost) and its name the
                    // second (the coin amount).
                    String message = String.format("花费%s兑换%s爱币", product.getDesc(), product.getName());

                    MyDialogFragment fragment = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                            .setMessage(message)
                            .setNegativeButtonText(R.string.cancel)
                            .setRequestCode(CONVERT_CODE)
                            .setPositiveButtonText(R.string.exchange).show();
                    // The listener is attached after show(), to the instance show returned.
                    fragment.setISimpleDialogListener(new ISimpleDialogListener() {
                        @Override
                        public void onPositiveButtonClicked(int requestCode) {
                            // The request code ties the positive click to this dialog, so only
                            // CONVERT_CODE triggers an exchange.
                            if (requestCode == CONVERT_CODE)
                                exchangeAibi(product);
                        }

                        @Override
                        public void onNegativeButtonClicked(int requestCode) {
                        }
                    });
                }
            });
        }
    }
}
