/*
 * Base screen for the exchange pages. After its view is created, it binds its views and requests
 * exchange info through an ExchangeAibiObj. When the request finishes with errno -1000,
 * showPageInfo fills the value, rate-description and result texts from overridable hooks. A failed
 * request shows the server's error message as a toast. The hooks here return empty values, so a
 * subclass supplies the real content.
 */
package cn.symetix.gallavia.pay;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;

import com.garretra.kshare.bean.ExchangeAibiInfo;
import com.garretra.kshare.requestobjs.ExchangeAibiObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class ConvertFragment extends BaseFragment {
    TextView tx_assess_title_tv;
    TextView tx_rate_des;
    RecyclerView grid_rcv;
    TextView tx_title_tv;
    TextView tx_value_tv;
    TextView tx_assess_value_tv;

    protected ExchangeAibiObj aibiObj;
    protected static int CONVERT_CODE = 1000;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_convert, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Binding must happen before refresh, since the request callback writes into the bound
        // text views.
        ButterKnife.bind(this, view);

        refresh();
    }

    protected void refresh() {
        // The request object and its listener are created once and reused; later calls to refresh
        // only send a new request.
        if (aibiObj == null) {
            aibiObj = new ExchangeAibiObj();
            aibiObj.setListener(new SimpleRequestListener() {
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Only errno -1000 updates the page; any other code is ignored here.
                    switch (obj.getErrno()) {
                        case -1000: {
                            showPageInfo();
                        }
                        break;
                    }
                }

                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    // A toast appears only when the error object carries a non-empty message;
                    // otherwise the failure passes silently.
                    if (obj.getErrObj() != null
                            && !TextUtils.isEmpty(obj.getErrObj().mErrorMsg)) {
                        ToastUtils.show(getActivity(), obj.getErrObj().mErrorMsg);
                    }

                }
            });
        }
        aibiObj.exchangeInfo();
    }

    /**
     * 中间显示的分呗或奖励金
     */
    protected String getTxValueTvValue() {
        return "";
    }

    /**
     * 计算比例的描述
     */
    protected String getTxRateDesValue() {
        return "";
    }

    /**
     * 兑换券展示
     */
    protected List<ExchangeAibiInfo.Product> getExchangeProduct() {
        return new ArrayList<>();
    }

    /**
     * 计算结果
     */
    protected String getTxAssessValue() {
        return "";
    }

    /**
     * Only three of the bound views are filled here; the title views and the grid are not touched.
     */
    protected void showPageInfo() {
        tx_value_tv.setText(getTxValueTvValue());
        tx_rate_des.setText(getTxRateDesValue());
        tx_assess_value_tv.setText(getTxAssessValue());
    }
}
