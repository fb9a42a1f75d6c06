/*
 * Shows one finished guess in a full-screen dialog: its subject, the chosen options, payout rate,
 * cost and total earnings. newInstance puts the guess data in the arguments, onCreate reads it
 * back, and onViewCreated fills label/value rows that share one item layout. Option rows are
 * filled only when the result list has exactly two options. Which of them carry a non-null user
 * decides whether one or two rows of choice, rate and cost appear. spendGift formats costs either
 * as a gift count or as plain coins.
 */
package cn.symetix.gallavia.room.game.guess;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.BaseDialogFragment;

import com.garretra.kshare.requestobjs.LiveGame;

public class GuessDetailFragment extends BaseDialogFragment {

    public static final String TAG = "GuessDetailFragment";
    /**
     * Argument key under which the serialized guess travels from newInstance to onCreate.
     */
    private static final String BUNDLE_DATA_GUESS = "mDataGuess";

    private LiveGame.DataGuess mDataGuess;

    private TextView tvSubject;
    private TextView tvSelect;
    private TextView tvCost;
    private TextView tvPayOffRate;
    private TextView tvEarnMoney;

    private LinearLayout mContentLayout2;

    private TextView tvSelect2;
    private TextView tvPayOffRate2;
    private TextView tvCost2;


    /**
     * Stored as a Serializable argument, so the data is restored if the system recreates the
     * fragment.
     */
    public static GuessDetailFragment newInstance(LiveGame.DataGuess dataGuess) {
        GuessDetailFragment guessDetailFragment = new GuessDetailFragment();
        Bundle args = new Bundle();
        args.putSerializable(BUNDLE_DATA_GUESS, dataGuess);
        guessDetailFragment.setArguments(args);
        return guessDetailFragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.LeftRightDialog);

        if (getArguments() != null) {
            mDataGuess = (LiveGame.DataGuess) getArguments().getSerializable(BUNDLE_DATA_GUESS);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done after the activity is created, when the dialog window exists; it stretches the
        // window full size with a transparent background.
        if (null != getDialog().getWindow()) {
            getDialog().getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if (getDialog() != null) {
            Window window = getDialog().getWindow();
            if (window != null) {
                WindowManager.LayoutParams params = window.getAttributes();
                // A dim amount of 1 fully darkens whatever lies behind the dialog.
                params.dimAmount = 1f;
                window.setAttributes(params);
            }
        }
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_guess_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        // The cast assumes an AppCompatActivity host; the dialog's toolbar becomes the activity's
        // support action bar, with its title turned off below.
        if (getActivity() != null) {
            ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        }

        if (getActivity() != null) {
            ActionBar supportActionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
            if (supportActionBar != null) {
                supportActionBar.setDisplayShowTitleEnabled(false);
            }
        }

        TextView tvToolbarTitle = (TextView) view.findViewById(R.id.toolbar_title);
        tvToolbarTitle.setText(getResources().getString(R.string.guess_detail));

        // Same toolbar view as above, looked up again to set the back icon that dismisses the
        // dialog.
        Toolbar toolbarGuessDetail = (Toolbar) view.findViewById(R.id.toolbar);
        toolbarGuessDetail.setNavigationIcon(AttrsUtils.getValueOfDrawableAttr(getActivity(), R.attr.icon_back));
        toolbarGuessDetail.setNavigationOnClickListener(v -> dismiss());

        RelativeLayout subjectLayout = (RelativeLayout) view.findViewById(R.id.subjectLayout);
        // Each row reuses one item layout with tv_item_name as the label and tv_item_content as
        // the value; labels are set here, values further down.
        tvSubject = (TextView) subjectLayout.findViewById(R.id.tv_item_content);
        TextView tvSubjectName = (TextView) subjectLayout.findViewById(R.id.tv_item_name);
        tvSubjectName.setText(getResources().getString(R.string.guess_subject));

        RelativeLayout selectLayout = (RelativeLayout) view.findViewById(R.id.selectLayout);
        tvSelect = (TextView) selectLayout.findViewById(R.id.tv_item_content);
        TextView tvSelectName = (TextView) selectLayout.findViewById(R.id.tv_item_name);
        tvSelectName.setText(getResources().getString(R.string.guess_select));

        RelativeLayout costLayout = (RelativeLayout) view.findViewById(R.id.costLayout);
        tvCost = (TextView) costLayout.findViewById(R.id.tv_item_content);
        TextView tvCostName = (TextView) costLayout.findViewById(R.id.tv_item_name);
        tvCostName.setText(getResources().getString(R.string.guess_cost));

        RelativeLayout payOffRateLayout = (RelativeLayout) view.findViewById(R.id.payOffRateLayout);
        tvPayOffRate = (TextView) payOffRateLayout.findViewById(R.id.tv_item_content);
        TextView tvPayOffRateName = (TextView) payOffRateLayout.findViewById(R.id.tv_item_name);
        tvPayOffRateName.setText(getResources().getString(R.string.guess_pay_off_rate));

        RelativeLayout earnMoneyLayout = (RelativeLayout) view.findViewById(R.id.earnMoneyLayout);
        tvEarnMoney = (TextView) earnMoneyLayout.findViewById(R.id.tv_item_content);
        TextView tvEarnMoneyName = (TextView) earnMoneyLayout.findViewById(R.id.tv_item_name);
        tvEarnMoneyName.setText(getResources().getString(R.string.guess_earn_money));

        // Second block of choice, rate and cost, used only when both options carry a user.
        mContentLayout2 = (LinearLayout) view.findViewById(R.id.contentLayout2);
        RelativeLayout selectLayout2 = (RelativeLayout) view.findViewById(R.id.selectLayout2);
        tvSelect2 = (TextView) selectLayout2.findViewById(R.id.tv_item_content);
        TextView tvSelectName2 = (TextView) selectLayout2.findViewById(R.id.tv_item_name);
        tvSelectName2.setText(getResources().getString(R.string.guess_select));

        RelativeLayout payOffRateLayout2 = (RelativeLayout) view.findViewById(R.id.payOffRateLayout2);
        tvPayOffRate2 = (TextView) payOffRateLayout2.findViewById(R.id.tv_item_content);
        TextView tvPayOffRateName2 = (TextView) payOffRateLayout2.findViewById(R.id.tv_item_name);
        tvPayOffRateName2.setText(getResources().getString(R.string.guess_pay_off_rate));

        RelativeLayout costLayout2 = (RelativeLayout) view.findViewById(R.id.costLayout2);
        tvCost2 = (TextView) costLayout2.findViewById(R.id.tv_item_content);
        TextView tvCostName2 = (TextView) costLayout2.findViewById(R.id.tv_item_name);
        tvCostName2.setText(getResources().getString(R.string.guess_cost));

        // With any other list size the value fields stay empty and only the earnings row is
        // filled.
        if (mDataGuess.result.size() == 2) {
            // Only the first option has a user, so one row is shown. As winner it gets its rate
            // and the win spend; otherwise 0.00 and the fail spend.
            if (mDataGuess.result.get(0).user != null && mDataGuess.result.get(1).user == null) {
                showDetail1(mDataGuess.result.get(0));
                if (mDataGuess.result.get(0).name.equals(mDataGuess.winner)) {
                    if (!TextUtils.isEmpty(mDataGuess.result.get(0).rate)) {
                        // The second space-separated token of the rate is shown, so a rate of "A
                        // 1.50" displays "1.50"; the cost is set only when the rate is non-empty.
                        tvPayOffRate.setText(mDataGuess.result.get(0).rate.split(" ")[1]);
                        tvCost.setText(spendGift(mDataGuess.winSpend));
                    }
                } else {
                    tvPayOffRate.setText("0.00");
                    tvCost.setText(spendGift(mDataGuess.failSpend));
                }

                mContentLayout2.setVisibility(View.GONE);
            }

            // Mirror of the case above, for when only the second option has a user.
            if (mDataGuess.result.get(0).user == null && mDataGuess.result.get(1).user != null) {
                showDetail1(mDataGuess.result.get(1));
                if (mDataGuess.result.get(1).name.equals(mDataGuess.winner)) {
                    if (!TextUtils.isEmpty(mDataGuess.result.get(1).rate)) {
                        tvPayOffRate.setText(mDataGuess.result.get(1).rate.split(" ")[1]);
                        tvCost.setText(spendGift(mDataGuess.winSpend));
                    }
                } else {
                    tvPayOffRate.setText("0.00");
                    tvCost.setText(spendGift(mDataGuess.failSpend));
                }

                mContentLayout2.setVisibility(View.GONE);
            }

            // Both options have users, so both rows are shown: the winner's row gets its rate and
            // the win spend, the other 0.00 and the fail spend. If neither name equals the winner,
            // only the option names are filled.
            if (mDataGuess.result.get(0).user != null && mDataGuess.result.get(1).user != null) {
                showDetail1(mDataGuess.result.get(0));
                showDetail2(mDataGuess.result.get(1));

                mContentLayout2.setVisibility(View.VISIBLE);

                if (mDataGuess.result.get(0).name.equals(mDataGuess.winner)) {
                    if (!TextUtils.isEmpty(mDataGuess.result.get(0).rate)) {
                        tvPayOffRate.setText(mDataGuess.result.get(0).rate.split(" ")[1]);
                        tvCost.setText(spendGift(mDataGuess.winSpend));
                    }
                    tvPayOffRate2.setText("0.00");
                    tvCost2.setText(spendGift(mDataGuess.failSpend));
                } else if (mDataGuess.result.get(1).name.equals(mDataGuess.winner)) {
                    if (!TextUtils.isEmpty(mDataGuess.result.get(1).rate)) {
                        tvPayOffRate2.setText(mDataGuess.result.get(1).rate.split(" ")[1]);
                        tvCost2.setText(spendGift(mDataGuess.winSpend));
                    }
                    tvPayOffRate.setText("0.00");
                    tvCost.setText(spendGift(mDataGuess.failSpend));
                }
            }
        }

        // The earnings row is made visible and filled whatever the result list held.
        earnMoneyLayout.setVisibility(View.VISIBLE);
        String earnMoney = mDataGuess.winObtain + mDataGuess.failObtain + " " + getResources().getString(R.string.crash_gallavia);
        tvEarnMoney.setText(earnMoney);
    }

    /**
     * The subject is set only here, so it stays blank when no option has a user.
     */
    private void showDetail1(LiveGame.DataGuess.ResultOptionBean resultOptionBean) {
        if (!TextUtils.isEmpty(mDataGuess.title)) {
            tvSubject.setText(mDataGuess.title);
        }
        if (!TextUtils.isEmpty(resultOptionBean.name)) {
            tvSelect.setText(resultOptionBean.name);
        }
    }

    private void showDetail2(LiveGame.DataGuess.ResultOptionBean resultOptionBean) {
        if (!TextUtils.isEmpty(resultOptionBean.name)) {
            tvSelect2.setText(resultOptionBean.name);
        }
    }

    /**
     * With a gift price above 0 the cost reads as gift name, price and count, where the count is
     * integer division: 55 coins at 10 per gift give x5. Otherwise the raw coins are shown with
     * the currency name.
     */
    private String spendGift(int spendCoins) {
        if (mDataGuess.giftmoney > 0) {
            return mDataGuess.giftname + " (" + mDataGuess.giftmoney + getResources().getString(R.string.crash_gallavia) + ") x" + spendCoins / mDataGuess.giftmoney;
        } else {
            return spendCoins + " " + getResources().getString(R.string.crash_gallavia);
        }
    }

}
