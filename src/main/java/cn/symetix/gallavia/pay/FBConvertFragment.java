/*
 * Shows the fenbei section of the inherited exchange data as a three-column grid of products and
 * lets the user trade one for aibi. onActivityCreated sets up the grid, its spacing decoration and
 * the adapter. showPageInfo later refills the adapter from getExchangeProduct, and the text
 * getters feed the base class's labels from the same fenbei section, with fallbacks when it is
 * missing. Tapping a product opens a confirm dialog whose positive button calls exchangeAibi,
 * which sends the request with access type fenbei and calls refresh after a finished reply.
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

public class FBConvertFragment extends ConvertFragment {

    /**
     * Sent as the access type of every exchange request, selecting the fenbei source.
     */
    private final String access_type = "fenbei";

    public static FBConvertFragment getInstance() {
        FBConvertFragment fragment = new FBConvertFragment();
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Three columns; the decoration below assumes the same count in its position % 3
        // arithmetic.
        grid_rcv.setLayoutManager(new GridLayoutManager(getActivity(), 3));
        // spacing between the three columns, bottom gap on every row but the last
        grid_rcv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Read at layout time, by which point gridAdapter has been assigned further down.
                int totalSize = gridAdapter.getItemCount();
                // If the view has no adapter position this is -1, and since -1 % 3 is -1 in Java
                // none of the branches run, so only the default offsets apply.
                int currentPosition = parent.getChildPosition(view);
                // Outer columns get no outer margin and 4dp toward their neighbour, so each gap
                // between two columns adds up to 8dp.
                if(currentPosition % 3 == 0) {
                    outRect.left = 0;
                    outRect.right = UIUtil.getInstance().dp2px(4);
                    // A bottom gap is added to every item outside the last row. With 6 items,
                    // positions 0-2 get 16dp; positions 3-5 are the last row and get none.
                    outRect.bottom = currentPosition / 3 < (totalSize - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }else if(currentPosition % 3 == 1) {
                    outRect.left = UIUtil.getInstance().dp2px(4);
                    outRect.right = UIUtil.getInstance().dp2px(4);
                    outRect.bottom = currentPosition / 3 < (totalSize - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }else if(currentPosition % 3 == 2) {
                    outRect.left = UIUtil.getInstance().dp2px(4);
                    outRect.right = 0;
                    outRect.bottom = currentPosition / 3 < (totalSize - 1) / 3 ? UIUtil.getInstance().dp2px(16) : 0;
                }
            }
        });
        gridAdapter = new GridAdapter(getActivity(), R.layout.item_aibi_grid);
        grid_rcv.setAdapter(gridAdapter);
    }

    @Override
    protected void showPageInfo() {
        super.showPageInfo();
        // Clearing first keeps repeated calls from stacking the same products twice.
        gridAdapter.clear();
        gridAdapter.addAll(getExchangeProduct());
    }

    @Override
    protected String getTxValueTvValue() {
        // Shows the fenbei balance, or 0 when the data or its fenbei part has not arrived.
        if(aibiObj != null && aibiObj.getFenbei() != null) {
            return aibiObj.getFenbei().getBalance();
        }
        return "0";
    }

    @Override
    protected String getTxRateDesValue() {
        if(aibiObj != null && aibiObj.getFenbei() != null) {
            return aibiObj.getFenbei().getBrief();
        }
        return "";
    }

    @Override
    protected String getTxAssessValue() {
        if(aibiObj != null && aibiObj.getFenbei() != null) {
            return aibiObj.getFenbei().getExchange_limit();
        }
        return "0";
    }

    @Override
    protected List<ExchangeAibiInfo.Product> getExchangeProduct() {
        // Returning an empty list rather than null lets showPageInfo pass the result straight to
        // addAll.
        if(aibiObj != null && aibiObj.getFenbei() != null && aibiObj.getFenbei().getProducts() != null) {
            return aibiObj.getFenbei().getProducts();
        }
        return new ArrayList<ExchangeAibiInfo.Product>();
    }

    private void exchangeAibi(final ExchangeAibiInfo.Product item) {
        // Does nothing while the grid is empty.
        if(gridAdapter.getItemCount() <= 0) return;
        // This local request object shadows the inherited aibiObj field, so the callbacks below
        // check the exchange reply, not the page data.
        final ExchangeAibiObj aibiObj = new ExchangeAibiObj();
        aibiObj.applyExchangeAibi(access_type, item.getValue());
        aibiObj.setListener(new SimpleRequestListener() {

            @Override
            public void onRequestFinished(final RequestObj object) {
                super.onRequestFinished(object);
                // Only an errno of -1000 goes on; any other finished reply is dropped without a
                // toast or refresh.
                if (object.getErrno() != -1000)
                    return;
                if (aibiObj.isExChangeIsOk()) {
                    ToastUtils.show(getActivity(), "兑换成功");
                }
                // Runs whenever errno is -1000, even if the exchange itself was not accepted.
                refresh();
            }

            @Override
            public void onRequestFailed(RequestObj object) {
                super.onRequestFailed(object);
                // Shows the server message only when there is a non-empty one; otherwise the
                // failure is silent.
                if (object.getErrObj() != null && !TextUtils.isEmpty(object.getErrObj().mErrorMsg)) {
                    ToastUtils.show(getActivity(), object.getErrObj().mErrorMsg);
                }
            }
        });
    }

    /**
     * Set in onActivityCreated; showPageInfo dereferences it, so that method must not run before
     * then.
     */
    private GridAdapter gridAdapter;
    public class GridAdapter extends BaseRecyclerAdapter<ExchangeAibiInfo.Product> {

        public GridAdapter(Context context, int resId) {
            super(context, resId);
        }

        @Override
        public void bindData(RecyclerViewHolder holder, final ExchangeAibiInfo.Product product, int position) {
            holder.setText(R.id.tv_aibi, product.getName());
            holder.setText(R.id.desc_tv, product.getDesc());
            holder.itemView.setOnClickListener(new NoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View view) {
                    // The product description fills the cost slot and its name the aibi amount, so
                    // desc 100 and name 10 read as spending 100 to get 10 aibi.
                    String msg = String.format("花费%s兑换%s爱币", product.getDesc(), product.getName());
                    ((MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                            .setMessage(msg)
                            .setNegativeButtonText(R.string.cancel)
                            .setRequestCode(CONVERT_CODE)
                            .setPositiveButtonText(R.string.exchange)
                            .show())
                            .setISimpleDialogListener(new ISimpleDialogListener() {
                                // The listener is attached to the dialog returned by show(), and
                                // the request code check lets only this confirm dialog start the
                                // exchange for the product captured by this binding.
                                @Override
                                public void onPositiveButtonClicked(int requestCode) {
                                    if (requestCode == CONVERT_CODE) {
                                        exchangeAibi(product);
                                    }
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
