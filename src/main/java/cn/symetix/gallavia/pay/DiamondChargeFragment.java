/*
 * Shows diamond price options in a three-column grid under a full-width tip header, and hands item
 * clicks to a listener set from outside. newInstance stores the uid, and onCreate restores it from
 * the arguments if the field is empty. onCreateView binds the views, builds the grid in initView,
 * then calls initDate, which creates a DiamondPrice PayOderInfoList once and asks it to refresh.
 * When a request finishes, the list's listener appends the loaded prices to the adapter. The
 * adapter reports clicks back to this fragment, which forwards them to chargeItemListener.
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

public class DiamondChargeFragment extends Fragment implements PriceListAdapter.ChargeItemListener, View.OnClickListener {
    private String TAG = "DiamondChargeFragment";
    private String uid;
    /**
     * Created lazily by initDate and reused on later calls; the request listener reads the loaded
     * prices from it.
     */
    private PayOderInfoList payOderInfoList;
    private DiamondListAdapter orderAdapter;
    @BindView(R.id.mRecyclerView)
    public RecyclerView mRecyclerView;
    /**
     * Receives the forwarded adapter clicks; while null, clicks are dropped.
     */
    PriceListAdapter.ChargeItemListener chargeItemListener;

    /**
     * The uid is kept in the field and in the arguments. initDate uses it when it first builds
     * the price list request.
     */
    public static DiamondChargeFragment newInstance(String s) {
        DiamondChargeFragment frag = new DiamondChargeFragment();
        frag.uid = s;
        Bundle args = new Bundle();
        args.putString("uid", s);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment that the system rebuilds through its no-arg constructor has a null uid field,
        // so the value comes back from the arguments bundle written in newInstance.
        if (uid == null && getArguments() != null)
            uid = getArguments().getString("uid");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.frg_recycleview, null);

        // Must run before initView, because initView uses mRecyclerView, which this binding fills
        // in.
        ButterKnife.bind(this, root);

        initView();
        // Runs after initView because a finished request calls orderAdapter.addAll, so the adapter
        // must already exist.
        initDate();

        return root;
    }

    private void initView() {

        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 3);
        mRecyclerView.setLayoutManager(layoutManager);
        // The fragment itself is the adapter's ChargeItemListener, so item clicks arrive in the
        // onItemClick overrides below.
        orderAdapter = new DiamondListAdapter(getActivity(), this);
        mRecyclerView.setAdapter(orderAdapter);

        View headView = getLayoutInflater().inflate(R.layout.charge_head_tips, null);
        TextView tv = (TextView) headView.findViewById(R.id.charge_tips_text);
        tv.setText(R.string.diamond_head_tips);
        // The header becomes adapter position 0, which the span lookup and the item decoration
        // below treat as a special case.
        orderAdapter.setHeaderView(headView, mRecyclerView);

        // The header takes the whole row, the price items one column each
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position < 1)
                    return 3;
                return 1;
            }
        });
        mRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int position = parent.getChildPosition(view);
                // Horizontal gaps depend on the column; the header has none
                if (position == 0) {
                    outRect.left = 0;
                    outRect.right = 0;
                } else if (position % 3 == 1) {
                    outRect.left = UIUtil.getInstance().dp2px(10);
                    outRect.right = 0;
                } else if (position % 3 == 2) {
                    outRect.left = UIUtil.getInstance().dp2px(3);
                    outRect.right = 0;
                } else if (position % 3 == 0) {
                    outRect.left = UIUtil.getInstance().dp2px(3);
                    outRect.right = UIUtil.getInstance().dp2px(3);
                }
            }
        });
    }

    public void setChargeItemListener(PriceListAdapter.ChargeItemListener listener) {
        this.chargeItemListener = listener;
    }

    /**
     * Each ChargeItemListener callback only relays to chargeItemListener when one has been set.
     */
    @Override
    public void onItemClick(PayOderInfo item) {
        if (chargeItemListener != null)
            chargeItemListener.onItemClick(item);
    }

    @Override
    public void onItemClick(PayOderInfo item, PriceListAdapter.ChargeItemListener.ExchangeModel model) {
        if (chargeItemListener != null)
            chargeItemListener.onItemClick(item, model);
    }

    @Override
    public void onOtherPriceClick() {
        if (chargeItemListener != null)
            chargeItemListener.onOtherPriceClick();
    }

    private SimpleRequestListener getPriceListlistener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj rObj) {
            // A response can arrive after the activity has gone or is finishing; in that case the
            // UI is left alone.
            if (getActivity() == null || getActivity().isFinishing())
                return;
            // Responses for APIKey_GetPayEventNotice are ignored. For any other key, the whole
            // current list is appended to the adapter if it is non-empty.
            if (rObj.getAPIKey() != APIKey.APIKey_GetPayEventNotice) {
                if (payOderInfoList != null && payOderInfoList.getList().size() > 0)
                    orderAdapter.addAll(payOderInfoList.getList());
            }
        }

        @Override
        public void onRequestFailed(RequestObj rObj) {
            // An errno of -1000 is not shown; any other error is toasted using the text from
            // ContextError.
            if (rObj.getErrno() != -1000)
                ToastUtils.show(getActivity(),
                        ContextError.getErrorString(rObj.getErrno(), rObj.getErrObj()));
        }
    };

    private void initDate() {
        // Building the list only once means a recreated view reuses the same object and listener,
        // while refreshPage reloads the data on every call.
        if (payOderInfoList == null) {
            payOderInfoList = new PayOderInfoList(uid, PayOderInfoList.PayOderInfoListType.DiamondPrice);
            payOderInfoList.setListener(getPriceListlistener);
        }

        payOderInfoList.refreshPage();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

    }
}
