/*
 * Fragment that shows coin price packages in a three-column grid under a full-width tips header
 * and forwards taps to an outside listener. The uid given to newInstance is kept both in a field
 * and in the arguments. onCreateView binds the RecyclerView and builds the adapter and header,
 * then initDate asks PayOderInfoList to refresh. A finished request reverses the packages and
 * appends them to the adapter; a failed one shows a toast.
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

import butterknife.BindView;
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

import java.util.Collections;

public class CoinChargeFragment extends Fragment implements PriceListAdapter.ChargeItemListener ,View.OnClickListener {

    private String TAG = "CoinChargeFragment";
    private String uid = null;

    /**
     * 价格列表
     */
    private PayOderInfoList payOderInfoList;


    /**
     * The copy in the arguments lets onCreate recover uid when the system recreates the fragment
     * and the field starts out null.
     */
    public static CoinChargeFragment newInstance(String uid) {
        CoinChargeFragment frg = new CoinChargeFragment();
        frg.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        frg.setArguments(args);
        return frg;
    }

    @BindView(R.id.rcv)
    public RecyclerView mRecyclerView;

    private PriceListAdapter orderAdapter;
    /**
     * Outer receiver for package taps; this fragment is the adapter's listener and passes calls on
     * only when this is set.
     */
    PriceListAdapter.ChargeItemListener chargeItemListener;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (uid == null && getArguments() != null)
            uid = getArguments().getString("uid");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, since the view is returned for the fragment to attach.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.frg_recycleview,null);
        ButterKnife.bind(this, view);
        initView();
        initDate();
        return view;
    }

    private void initView() {
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(gridLayoutManager);

        orderAdapter = new PriceListAdapter(getActivity(),this);
        mRecyclerView.setAdapter(orderAdapter);

        View headView = getLayoutInflater().inflate(R.layout.charge_head_tips, null);
        TextView textView = headView.findViewById(R.id.charge_tips_text);
        textView.setText(R.string.charge_head_tips);
        TextView textView1 = headView.findViewById(R.id.charge_tips_text2);
        textView1.setVisibility(View.GONE);
        // The header takes adapter position 0, which shifts every package by one.
        orderAdapter.setHeaderView(headView, mRecyclerView);

        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Position 0, the header, spans all three columns; each package takes one.
                if (position < 1) {
                    return 3;
                }
                return 1;
            }
        });

        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Because of the header, package columns follow position mod 3 as 1, 2, 0 instead
                // of 0, 1, 2. Position 1 is the left column with a 10 dp left inset, 2 the middle
                // with 3 dp, and 3 the right with 3 dp on both sides. The header gets no side
                // insets.
                int i = parent.getChildPosition(view);
                if (i == 0) {
                    outRect.left = 0;
                    outRect.right = 0;
                } else {
                    switch (i%3) {
                        case 1:
                            outRect.left = UIUtil.getInstance().dp2px(10);
                            outRect.right = 0;
                            break;
                        case 2:
                            outRect.left = UIUtil.getInstance().dp2px(3);
                            outRect.right = 0;
                            break;
                        case 0:
                            outRect.left = UIUtil.getInstance().dp2px(3);
                            outRect.right = UIUtil.getInstance().dp2px(3);
                            break;
                    }
                }
            };
        });
    }

    public void setChargeItemListener(PriceListAdapter.ChargeItemListener chargeItemListener) {
        this.chargeItemListener = chargeItemListener;
    }
    @Override
    public void onItemClick(PayOderInfo pay) {
        if (chargeItemListener != null) {
            chargeItemListener.onItemClick(pay);
        }
    }

    @Override
    public void onItemClick(PayOderInfo pay,ExchangeModel model) {


    }

    @Override
    public void onOtherPriceClick() {
        if (chargeItemListener != null) {
            chargeItemListener.onOtherPriceClick();
        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    private SimpleRequestListener getPriceListlistener = new SimpleRequestListener(){
        @Override
        public void onRequestFinished(RequestObj obj) {
            // Drops results that arrive after the activity is gone or finishing.
            if (getActivity() == null || getActivity().isFinishing()) {
                return;
            }
            // Responses under the event-notice API key are ignored; other finished requests add
            // the loaded packages.
            if (obj.getAPIKey() != APIKey.APIKey_GetPayEventNotice) {
                if (payOderInfoList != null && payOderInfoList.getList().size() > 0) {
                    // Reverses the loaded list before adding it, so the adapter shows the packages
                    // in the opposite order to the response.
                    Collections.reverse(payOderInfoList.getList());
                    orderAdapter.addAll(payOderInfoList.getList());
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Any error code except -1000 is shown as a toast with the text from ContextError.
            if (obj.getErrno() != -1000) {
                ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            }
        }
    };

    private void initDate() {
        // The list object and its listener are created once; each call, for example when the view
        // is created again, triggers a new refreshPage().
        if (payOderInfoList == null) {
            payOderInfoList = new PayOderInfoList(uid,PayOderInfoList.PayOderInfoListType.Price);
            payOderInfoList.setListener(getPriceListlistener);
        }
        payOderInfoList.refreshPage();
    }
}
