/*
 * Shows the star exchange price options as a three-column grid under a full-width tips header and
 * passes taps on to an outer ChargeItemListener. onCreateView binds the RecyclerView, initView
 * sets up the grid, adapter, header, span sizes and spacing, and initDate asks PayOderInfoList for
 * the StarPrice options for uid. When that request finishes, its list replaces the adapter's
 * contents, and failures show a toast. The fragment is the adapter's own listener and forwards
 * item taps only once setChargeItemListener has been called.
 */
package cn.symetix.gallavia.pay;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.PayOderInfoList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.UIUtil;

public class StarExchangeFragment extends Fragment
        implements PriceListAdapter.ChargeItemListener, View.OnClickListener {

    private String TAG = "StarConvertFragment";

    private String uid = null;

    public RecyclerView mRecyclerView;

    private PayOderInfoList payOderInfoList;
    private StarListAdapter orderAdapter;
    PriceListAdapter.ChargeItemListener chargeItemListener;

    /**
     * Kept public and empty because the framework recreates fragments through it; newInstance is
     * the way to pass uid.
     */
    public StarExchangeFragment() {}

    public static StarExchangeFragment newInstance(String uid) {
        StarExchangeFragment fragment = new StarExchangeFragment();
        // uid is also kept in the arguments Bundle, so an instance recreated through the empty
        // constructor restores it in onCreate.
        fragment.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        ViewGroup rootView = (ViewGroup) inflater.inflate(R.layout.frg_recycleview,null);
        ButterKnife.bind(this, rootView);
        // initView must run before initDate, since the request listener fills orderAdapter, which
        // initView creates.
        initView();
        initDate();
        return rootView;
    }


    private void initView() {
        //初始化RecyclerView
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        orderAdapter = new StarListAdapter(getActivity(),this);
        mRecyclerView.setAdapter(orderAdapter);
        View view = getLayoutInflater().inflate(R.layout.charge_head_tips, null);
        TextView text_tips = (TextView) view.findViewById(R.id.charge_tips_text);
        text_tips.setText(R.string.diamond_head_tips);
        // The span lookup and item spacing below both assume this header sits at adapter position
        // 0, ahead of the price cells.
        orderAdapter.setHeaderView(view, mRecyclerView);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0, the header, spans all three columns, and every price cell takes one.
                if(position < 1){
                    return 3;
                }else {
                    return 1;
                }

            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int itemPosition = parent.getChildPosition(view);
                if(itemPosition == 0){
                    outRect.left = 0;
                    outRect.right = 0;
                }else {
                    // With the header at 0, cells at positions 1, 4, 7 form the first column and
                    // get 10dp on the left; positions 2, 5, 8 get 3dp on the left; positions 3, 6,
                    // 9 get 3dp on both sides.
                    int offset = itemPosition %3;
                    if (offset == 1) {
                        outRect.left = UIUtil.getInstance().dp2px(10);
                        outRect.right = 0;
                    } else if (offset == 2) {
                        outRect.left = UIUtil.getInstance().dp2px(3);
                        outRect.right = 0;
                    } else if (offset == 0) {
                        outRect.left = UIUtil.getInstance().dp2px(3);
                        outRect.right = UIUtil.getInstance().dp2px(3);
                    }
                }

            }
        });
    }

    @Override
    public void onItemClick(PayOderInfo obj) {

    }

    /**
     * Until this is called, chargeItemListener stays null and the forwarding methods below drop
     * every tap.
     */
    public void setChargeItemListener(PriceListAdapter.ChargeItemListener chargeItemListener) {
        this.chargeItemListener = chargeItemListener;
    }

    @Override
    public void onItemClick(PayOderInfo obj, PriceListAdapter.ChargeItemListener.ExchangeModel Star) {
        if (chargeItemListener != null) {
            chargeItemListener.onItemClick(obj, Star);
        }
    }

    @Override
    public void onOtherPriceClick() {
        if (chargeItemListener != null) {
            chargeItemListener.onOtherPriceClick();
        }
    }

    private void initDate() {
        // The request object is built once with uid and the StarPrice type; later calls, one per
        // onCreateView, only refresh it.
        if (payOderInfoList == null) {
            payOderInfoList = new PayOderInfoList(uid, PayOderInfoList.PayOderInfoListType.StarPrice);
            payOderInfoList.setListener(getPriceListlistener);
        }
        payOderInfoList.refreshPage();
    }

    private SimpleRequestListener getPriceListlistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj response) {
            // Results that arrive after the activity is gone or finishing are dropped, so no view
            // is touched after teardown.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }

            // Responses keyed APIKey_GetPayEventNotice are skipped; for any other finished request
            // a non-empty list replaces the grid, while an empty one leaves the previous contents
            // in place.
            if (response.getAPIKey() != APIKey.APIKey_GetPayEventNotice) {
                // 添加到订单充值列表中
                if (payOderInfoList != null && payOderInfoList.getList().size() > 0)
                    orderAdapter.addAll(payOderInfoList.getList());
            }
        }

        @Override
        public void onRequestFailed(RequestObj response) {
            // Every error code except -1000 is turned into a message by ContextError and shown as
            // a toast; -1000 shows nothing.
            if (response.getErrno() != -1000) {
                ToastUtils.show(getActivity(),
                        ContextError.getErrorString(response.getErrno(),
                                response.getErrObj()));
            }
        }

    };

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
