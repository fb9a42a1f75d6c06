/*
 * Base fragment for a page with a text input inside a scroll view. It inflates frag_tx_base, binds
 * its views with ButterKnife, and resizes the scroll view when the soft keyboard appears. Views
 * are bound in onViewCreated. The keyboard listener and the measured balance height are set in
 * onActivityCreated, before any keyboard callback can use them. Page data goes out on the default
 * EventBus, and isAllOpen checks two status flags of the held WithDrawInfoObj.
 */
package cn.symetix.gallavia.pay;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.WithDrawInfoObj;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.yescpu.keyboardchangelib.KeyboardChangeListener;

import org.greenrobot.eventbus.EventBus;

public class TxBaseFragment extends BaseFragment implements KeyboardChangeListener.KeyboardListener{

    private final static String TAG = "TxBaseFragment";
    /**
     * Set to true once onCreateView runs; nothing in this class resets it.
     */
    protected boolean isOnCreateView = false;

    @BindView(R.id.balance_info_ll)
    View balance_info_ll;
    @BindView(R.id.will_income_ll)
    View will_income_ll;
    @BindView(R.id.tx_input_ll)
    View tx_input_ll;
    @BindView(R.id.pending_value_tv)
    TextView pending_value_tv;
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
    @BindView(R.id.limit_des_tv)
    TextView limit_des_tv;

    @BindView(R.id.ensure_tv)
    TextView ensure_tv;
    @BindView(R.id.open_notice_ll)
    View open_notice_ll;
    @BindView(R.id.notice_content_tv)
    TextView notice_content_tv;
    @BindView(R.id.notice_title)
    TextView notice_title;

    @BindView(R.id.convert_aibi_tv)
    View convert_aibi_tv;

    @BindView(R.id.scroll_vw)
    ScrollView scroll_vw;

    @BindView(R.id.agreement_ll)
    View agreement_ll;
    @BindView(R.id.title_tip_tv)
    TextView title_tip_tv;

    /**
     * Lives from onActivityCreated to onDestroyView and delivers keyboard show and hide events to
     * onKeyboardChange.
     */
    private KeyboardChangeListener mKeyboardChangeListener;

    /**
     * Read by isAllOpen, which treats null as not open.
     */
    protected WithDrawInfoObj drawInfoObj;
    /**
     * Natural height of balance_info_ll in pixels, measured once and used as the reference size
     * when the keyboard shows.
     */
    private int balanceLayoutHeight;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isOnCreateView = true;
        View toReturn = inflater.inflate(R.layout.frag_tx_base, null);
        return toReturn;
    }

    @Override
    public void onViewCreated(View toReturn, Bundle savedInstanceState) {
        super.onViewCreated(toReturn, savedInstanceState);
        ButterKnife.bind(this, toReturn);
        // The span covers the whole hint and draws it at 80% of the text size, so the hint looks
        // smaller than typed input.
        SpannableString ss = new SpannableString("请输入");
        ss.setSpan(new RelativeSizeSpan(0.8f), 0, ss.length(), 0);
        edit_text_et.setHint(ss);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mKeyboardChangeListener = KeyboardChangeListener.create(getActivity());
        mKeyboardChangeListener.setKeyboardListener(this);
        // A spec of 0 means UNSPECIFIED, so the block reports its full content height without a
        // parent limit, even before layout has run.
        balance_info_ll.measure(0, 0);
        balanceLayoutHeight = balance_info_ll.getMeasuredHeight();
    }

    @Override
    public void onDestroyView() {
        // The check covers a view destroyed before onActivityCreated created the listener.
        // Clearing the reference means a later call skips destroy.
        if (mKeyboardChangeListener != null) {
            mKeyboardChangeListener.destroy();
            mKeyboardChangeListener = null;
        }
        super.onDestroyView();
    }

    /**
     * Posts the argument, not the drawInfoObj field, which is left unchanged.
     */
    protected void showPageData(WithDrawInfoObj drawInfoObj) {
        EventBus.getDefault().post(drawInfoObj);
    }

    protected boolean isAllOpen() {
        // True only when getCash() and getFenbei() both report status 1, and false while no info
        // is held. Both getters must return non-null once drawInfoObj is set.
        return drawInfoObj == null ? false : (drawInfoObj.getCash().getStatus() == 1 && drawInfoObj.getFenbei().getStatus() == 1);
    }

    @Override
    public void onKeyboardChange(boolean isShow, int keyboardHeight) {
        final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) scroll_vw.getLayoutParams();
        if (isShow) {
            int bottom = UIUtil.getInstance().getRealHeight();
            int[] viewRect = {0, 0};
            scroll_vw.getLocationInWindow(viewRect);
            // Example: a real height of 2000, a scroll view top at 400 and a balance block of 600
            // give max_height 1600 and available_bottom 1000.
            int max_height = bottom - viewRect[1];
            int available_bottom = max_height - balanceLayoutHeight;
            // shrink the scroll area so the balance block stays above the keyboard
            if ((available_bottom) < keyboardHeight) {
                // With a keyboard of 1200 the overlap is 200, so the height becomes 600 - 200 -
                // dp2px(8), for example 376 when 8dp is 24px. If the keyboard fits, the height
                // keeps its previous value.
                layoutParams.height = balanceLayoutHeight - (keyboardHeight - available_bottom) - UIUtil.getInstance().dp2px(8.0f);
            }
            ULog.d(TAG, "windowRect.bottom:" + bottom + " balanceLayoutHeight:" + balanceLayoutHeight + " viewRect[1]:" + viewRect[1] + " screenH:" + (UIUtil.getInstance().getRealHeight()) + " navH:" + (UIUtil.getInstance().getNavigationBarHeight()) + " statusbarH:" + (UIUtil.getInstance().getStatusBarHeight()) + " keyboardHeight:" + keyboardHeight);
        } else {
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        scroll_vw.setLayoutParams(layoutParams);

        // WRAP_CONTENT is negative, so no scroll is posted after hiding or when the height was
        // never shrunk. Posting waits until the new layout params are applied.
        if (layoutParams.height > 0) {
            scroll_vw.post(new Runnable() {
                @Override
                public void run() {
                    scroll_vw.scrollTo(0, layoutParams.height);
                }
            });
        }
    }

    /**
     * Does nothing here; a subclass may override it to react to clicks.
     */
    public void onClick(View view) {

    }
}
