/*
 * Fetches the host's income with a single request once the activity exists. The returned balance
 * is shown in one text view, formatted with thousands separators by addSplit.
 */
package cn.symetix.gallavia.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.GetHostInComeRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;

public class MyLiushuiFragment extends BaseFragment{

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_my_liushui, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this, view);
    }

    /**
     * Filled by MyLiushuiFragment_ViewBinding during ButterKnife.bind in onViewCreated, before the
     * request is started in onActivityCreated.
     */
    TextView liushui_balance_tv;

    private GetHostInComeRequest request = new GetHostInComeRequest();


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The listener is attached before the request starts so the finish callback reaches it.
        request.setListener(listener);
        request.getHostInCome();
    }


    private SimpleRequestListener listener = new SimpleRequestListener() {
        @Override
        public void onRequestFinished(RequestObj requestObj) {
            super.onRequestFinished(requestObj);
            // Reads the balance from the fragment's own request field, not from the requestObj
            // argument.
            liushui_balance_tv.setText(addSplit(request.getBalance()));
        }
    };

    // 每三位数字插入一个千位分隔符
    public String addSplit(String m) {
        int len = m.length();
        // An empty or one-character string is returned unchanged.
        if (len <= 1)
            return m;
        StringBuilder builder = new StringBuilder(m);
        // Walks from the right: j is the slot before the i-th character from the end, and a comma
        // goes in after every third one. Example "1234567": at i=3, j=4 gives "1234,567"; at i=6,
        // j=1 gives "1,234,567". Inserting at j only shifts characters already passed. Stopping at
        // j=0 means no leading comma, so "123456" becomes "123,456".
        for (int i = 1, j = builder.length() - 1; j > 0; i++, j--) {
            if (i % 3 == 0) builder.insert(j, ',');
        }
        return builder.toString();
    }
}
