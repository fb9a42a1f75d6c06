/*
 * Inflates the exchange layout and binds its title, value, assessment, rate, input, "all" and
 * confirm views into package-visible fields for subclasses. Binding happens in onViewCreated, so
 * the fields stay null until then. The protected drawInfoObj is not set here.
 */
package cn.symetix.gallavia.pay;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.WithDrawInfoObj;

public class BaseExchangeAibiFragment extends BaseFragment{
    @BindView(R.id.tx_title_tv)
    TextView tx_title_tv;
    @BindView(R.id.tx_value_tv)
    TextView tx_value_tv;
    @BindView(R.id.line_one)
    View line_one;
    @BindView(R.id.tx_assess_title_tv)
    TextView tx_assess_title_tv;
    @BindView(R.id.tx_assess_value_tv)
    TextView tx_assess_value_tv;
    @BindView(R.id.tx_rate_des)
    TextView tx_rate_des;
    @BindView(R.id.edit_text_et)
    EditText edit_text_et;
    @BindView(R.id.all_tx_tv)
    TextView all_tx_tv;
    @BindView(R.id.ensure_tv)
    TextView ensure_tv;
    @BindView(R.id.limit_des_tv)
    TextView limit_des_tv;

    protected WithDrawInfoObj drawInfoObj;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Passing null as the parent means layout parameters declared on the XML root are not
        // applied to the returned view.
        View viewRoot = inflater.inflate(R.layout.fragment_base_exchange_aibi, null);

        return viewRoot;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The lookups throw if any bound id is missing from the layout.
        ButterKnife.bind(this, view);
    }
}
