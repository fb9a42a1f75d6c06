/*
 * Shows the diamond price options as a three-column grid with a full-width tips header above them,
 * loading the options through a PayOderInfoList. onCreateView binds the views, builds the grid and
 * adapter, then starts the price request; when it finishes, the loaded items are appended to the
 * adapter. Two-argument item clicks and "other price" clicks reported by the adapter are passed on
 * to a listener the host sets with setChargeItemListener, and are dropped while none is set. The
 * uid given to newInstance is also put in the arguments, and onCreate reads it back from there.
 */
package cn.symetix.gallavia.pay;

import android.graphics.Rect;
import android.os.Bundle;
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

public class DiamondExchangeFragment extends Fragment implements PriceListAdapter.ChargeItemListener, View.OnClickListener {
    private DiamondListAdapter orderAdapter;
    public RecyclerView mRecyclerView;

    private PayOderInfoList payOderInfoList;
    private String TAG = "DiamondChargeFragment";
    private String uid = null;

    /**
     * Stores uid in the arguments bundle as well as the field, because the system rebuilds a
     * recreated fragment with its arguments but not its fields.
     */
    public static DiamondExchangeFragment newInstance(String uid) {
        DiamondExchangeFragment fragment = new DiamondExchangeFragment();
        fragment.uid = uid;
        Bundle args = new Bundle();
        args.putString("uid", uid);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, uid keeps whatever the field already holds, which is null for a
        // fragment built without newInstance.
        if (getArguments() != null) {
            uid = getArguments().getString("uid");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.frg_recycleview, null);
        // Must run before initView, since the generated binding is what assigns mRecyclerView.
        ButterKnife.bind(this,vg);
        initView();
        // Runs after initView because the request listener appends to orderAdapter.
        initDate();
        return vg;
    }

    private void initView(){
        // The span lookup and the item decoration below both assume these three columns.
        final GridLayoutManager manager = new GridLayoutManager(getActivity(),3);
        mRecyclerView.setLayoutManager(manager);
        orderAdapter = new DiamondListAdapter(getActivity(),this);
        mRecyclerView.setAdapter(orderAdapter);

        View headView = getLayoutInflater().inflate(R.layout.charge_head_tips,null);
        TextView tips0 = (TextView)headView.findViewById(R.id.charge_tips_text);
        tips0.setText(R.string.diamond_head_tips);
        // The header occupies adapter position 0, so price item i sits at position i + 1.
        orderAdapter.setHeaderView(headView,mRecyclerView);
        // the header takes a full row, items one column each
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if(position<1)return  3;
                return 1;
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Position 0 is the header and gets no side insets. For items, pos % 3 gives the
                // column because of the header's offset. Position 1 gives 1, the left column, with
                // a 10dp left inset. Position 2 gives 2, the middle column, with 3dp on the left.
                // Position 3 gives 0, the right column, with 3dp on each side. Position 4 gives 1
                // again and starts the second row.
                int pos = parent.getChildPosition(view);
                if(pos==0){
                    outRect.left = 0;
                    outRect.right = 0;
                }else {
                    int remenur = pos % 3;
                    if (remenur == 1) {
                        outRect.left = UIUtil.getInstance().dp2px(10);
                        outRect.right = 0;
                    } else if (remenur == 2) {
                        outRect.left = UIUtil.getInstance().dp2px(3);
                        outRect.right = 0;
                    } else if (remenur == 0) {
                        outRect.left = UIUtil.getInstance().dp2px(3);
                        outRect.right = UIUtil.getInstance().dp2px(3);
                    }
                }
            }
        });
    }

    /**
     * Null until the host sets it; each forwarding method checks it first.
     */
    PriceListAdapter.ChargeItemListener chargeItemListener;
    public void setChargeItemListener(PriceListAdapter.ChargeItemListener chargeItemListener){
        this.chargeItemListener=chargeItemListener;
    }

    @Override
    public void onItemClick(PayOderInfo payOderInfo) {

    }

    /**
     * Passes the item and its ExchangeModel on unchanged.
     */
    @Override
    public void onItemClick(PayOderInfo payOderInfo, PriceListAdapter.ChargeItemListener.ExchangeModel hideAnimaImg) {
        if(chargeItemListener!=null)chargeItemListener.onItemClick(payOderInfo,hideAnimaImg);
    }

    @Override
    public void onOtherPriceClick() {
        if(chargeItemListener!=null)chargeItemListener.onOtherPriceClick();
    }

    private void initDate(){
        // The list object and its listener are created once. A later onCreateView reuses them and
        // only asks for a fresh page.
        if(payOderInfoList==null){
            payOderInfoList=new PayOderInfoList(uid, PayOderInfoList.PayOderInfoListType.DiamondPrice);
            payOderInfoList.setListener(getPriceListlistener);
        }
        payOderInfoList.refreshPage();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    private  SimpleRequestListener getPriceListlistener  = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj obj) {
            // The response can arrive after the host activity has gone, so nothing is touched in
            // that case.
            if(getActivity()==null||getActivity().isFinishing())return;
            // Responses for APIKey_GetPayEventNotice are ignored. Any other finished request
            // appends the whole current list when it is not empty.
            if(obj.getAPIKey()!= APIKey.APIKey_GetPayEventNotice){
                if(payOderInfoList !=null&& payOderInfoList.getList().size()>0) {
                    orderAdapter.addAll(payOderInfoList.getList());
                }
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            // Error number -1000 is silent; every other error shows a toast with the text
            // ContextError builds from the error number and object.
            if(obj.getErrno()!=-1000)
                ToastUtils.show(getActivity(), ContextError.getErrorString(obj.getErrno(),obj.getErrObj()));
        }
    };
}
