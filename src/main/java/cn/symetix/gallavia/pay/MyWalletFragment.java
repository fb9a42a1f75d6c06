/*
 * Runs a wallet screen with three balances (mBalance, diamond, star), an optional ad banner and a
 * three-tab ViewPager of coin charge, diamond exchange and star exchange lists. Setup runs in
 * order: onCreateView inflates and binds views, onActivityCreated reads intent extras, builds the
 * pager through initView and starts the first balance and ad requests through initData2, and
 * onResume refetches all balances through initBalance. The tab fragments report clicks back
 * through ChargeItemListener; plain charges are handed to the host's IPay, while exchanges are
 * confirmed and requested here. initBalance fills shared fields (intro texts, first_recharge,
 * result_url) that the tip dialogs and showPayResultDialog later read. onPayComplete turns a
 * payment outcome into a balance update, an event and a result dialog or first-recharge page.
 */
package cn.symetix.gallavia.pay;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.NormalChargeSuccessEvent;
import cn.symetix.gallavia.room.event.SendGiftDialogEvent;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.MyDialogFragment;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.requestobjs.PayOderInfo;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Implements ChargeItemListener so that each page fragment created by ChargeFragmentAdapter can
 * send its item clicks back here.
 */
public class MyWalletFragment extends BaseFragment implements View.OnClickListener ,PriceListAdapter.ChargeItemListener {

    /**
     * Taken from the EXTRA_PUSH intent extra; when true, initData2 waits 2000 ms before refreshing
     * the account.
     */
    private boolean isFromPush = false;


    @BindView(R.id.btn_star_list)
    public  TextView btn_star_list;
    @BindView(R.id.btn_star_list_bottom)
    public  View btn_star_list_bottom;
    @BindView(R.id.btn_coin_list)
    public TextView coinChargeListBtn;
    @BindView(R.id.bottom_line_select_coin)
    public View coinListBtnBottom;
    @BindView(R.id.btn_diamond_list)
    public TextView diamondChargeListBtn;
    @BindView(R.id.bottom_line_select_diamond)
    public View diamondListBtnBottom;
    @BindView(R.id.packed_radiogroup)
    public RadioGroup groupHead;
    @BindView(R.id.ac_crash_pay_data_list)
    public ViewPager mPager;


    @BindView(R.id.user_balance)
    public TextView balanceTV;
    @BindView(R.id.user_diamond_balance)
    public TextView user_diamond_balance;
    @BindView(R.id.user_star_balance)
    public TextView user_star_balance;
    @BindView(R.id.iv_ad)
    public ImageView iv_ad;

    /**
     * Carries the delayed refresh posted by initData2; onDestroy clears its callbacks and sets it
     * to null.
     */
    private Handler mHandler = new Handler();
    private View mZoneHead;
    /**
     * Tab to open first, from the DEFAULT_TAB_INDEX extra (default 0); changeTabHead changes
     * nothing for values outside 0–2.
     */
    private int defaultIndex = 0;
    private View mRootView = null;


    /**
     * Shown by showExchangeDialogTip; empty until the first initBalance reply arrives.
     */
    public String diamond_intro="";
    public String star_intro="";
    /**
     * result_url and first_recharge stay null until initBalance gets a reply, so
     * showPayResultDialog falls back to the plain alert before then.
     */
    private  String result_url;
    private  String first_recharge;


    /**
     * Host contract: supplies the account to use and carries out payment for an order; this
     * fragment passes PayType.System for list items and PayType.Custom for a typed amount.
     */
    public interface IPay {
        Account getAccount();
        void selectPayWay(PayOderInfo payOderInfo, ChargeActivity.PayType type);
    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            mRootView = inflater.inflate(R.layout.activity_charge, null);
            // ButterKnife fills the @BindView fields from this root; initView also depends on
            // mRootView being set here.
            ButterKnife.bind(this, mRootView);
            return mRootView;
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Extras come from the host activity's intent; when they are absent, the defaults 0 and
        // false apply.
        Intent intent = getActivity().getIntent();
        if (intent != null) {
            defaultIndex = intent.getIntExtra(DEFAULT_TAB_INDEX, 0);
            isFromPush = intent.getBooleanExtra(EXTRA_PUSH, false);
        }
        EventBus.getDefault().post(new SendGiftDialogEvent());
        // initView must run first because it sets balanceTV and the pager, and initData2 writes to
        // balanceTV right away.
        initView();
        initData2();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refetches every balance on each resume, not only on first display.
        initBalance();
    }

     /**
      * Does nothing with no account or an anonymous one. A new Account carrying only the uid makes
      * the request, so its listener stays separate from the shared account. The reply fills the
      * three balance texts (each null-checked), stores the intro and first-recharge fields, and
      * copies the three numbers into getAccount().
      */
     private void initBalance(){
         Account account = Session.getCurrentAccount();
         if (account != null && !account.isAnonymous()){
             Account newAccount = new Account();
             newAccount.uid = account.uid;
             newAccount.setListener(new SimpleRequestListener() {
                 @Override
                 public void onRequestFinished(RequestObj obj) {
                     if (balanceTV != null) {
                         balanceTV.setText(addSplit("" + newAccount.mBalance));
                     }
                     if (user_diamond_balance != null) {
                         user_diamond_balance.setText(addSplit(newAccount.diamond + ""));
                     }
                     if (user_star_balance != null) {
                         user_star_balance.setText(addSplit(newAccount.star + ""));
                     }
                     diamond_intro =  newAccount.diamond_intro;
                     star_intro =  newAccount.star_intro;
                     first_recharge =  newAccount.first_recharge;
                     result_url =  newAccount.first_recharge_notify_url;
                     // This local shadows the field; it is whichever account getAccount() returns,
                     // so the host's or the session's copy stays current.
                     Account account = getAccount();
                     if (account != null) {
                         account.mBalance = newAccount.mBalance;
                         account.diamond = newAccount.diamond;
                         account.star = newAccount.star;
                     }
                 }
             });
             newAccount.updateBalance();
         }
     }
     /**
      * Shows the cached balance at once, then refreshes it, after 2000 ms when opened from a push.
      * It then requests the charge ad. getAccount() is dereferenced without a check, so either
      * IPay or Session must supply an account.
      */
     private void initData2() {
         balanceTV.setText(addSplit(""+getAccount().mBalance));
         if (isFromPush){
             // Posted on mHandler so that onDestroy can cancel it if the fragment goes away within
             // the 2 seconds.
             mHandler.postDelayed(new Runnable() {
                 @Override
                 public void run() {

                     // The account is looked up again when the runnable runs, not captured when it
                     // is posted.
                     getAccount().setListener(new SimpleRequestListener(){
                         @Override
                         public void onRequestFinished(RequestObj obj) {
                             balanceTV.setText(addSplit(""+getAccount().mBalance));
                         }
                     });
                     getAccount().refresh();
                     }

             }, 2000);
         }else {
             getAccount().setListener(new SimpleRequestListener(){
                 @Override
                 public void onRequestFinished(RequestObj obj) {
                     balanceTV.setText(addSplit(""+getAccount().mBalance));
                 }
             });
             getAccount().refresh();
         }
         // A separate order object used only to fetch the ad; getAd() below starts the request
         // whose reply carries APIKey_Charge_Ad.
         final PayOderInfo payOderInfo = new PayOderInfo(getAccount().uid);
         payOderInfo.setListener(new SimpleRequestListener() {
             @Override
             public void onRequestFinished(RequestObj obj) {
                 super.onRequestFinished(obj);
                 // The reply is ignored once the fragment is detached or the host activity is
                 // finishing. Only the charge-ad reply with a non-null ad shows the banner.
                 if (getActivity() == null || getActivity().isFinishing()) return;
                 if (obj.getAPIKey() == APIKey.APIKey_Charge_Ad){
                     if (payOderInfo.mAd != null) {
                         initAdBanner(payOderInfo.mAd);
                     }
                 }

             }
         });
         payOderInfo.getAd();
     }
    /**
     * Looks the balance and ad views up again inside charge_head_layout, replacing the ButterKnife
     * references that have the same ids. It routes clicks on love_diamond and star to onClick,
     * then installs the adapter and page listener and syncs both the header and the pager to
     * defaultIndex.
     */
    private void initView() {
        mZoneHead = mRootView.findViewById(R.id.charge_head_layout);
        balanceTV = (TextView) mZoneHead.findViewById(R.id.user_balance);
        user_diamond_balance = (TextView) mZoneHead.findViewById(R.id.user_diamond_balance);
        user_star_balance = (TextView) mZoneHead.findViewById(R.id.user_star_balance);
        iv_ad =(ImageView) mZoneHead.findViewById(R.id.iv_ad);
        mZoneHead.findViewById(R.id.love_diamond).setOnClickListener(this);
        mZoneHead.findViewById(R.id.star).setOnClickListener(this);
         /*设置adapter*/
        mPager.setAdapter(new ChargeFragmentAdapter(getChildFragmentManager()));
        // Keeps the header in step when the user swipes between pages rather than tapping a tab.
        mPager.setOnPageChangeListener(mOnPageChangeListener);
        /*设置联动*/
        changeTabHead(defaultIndex);//设置头部显示
        mPager.setCurrentItem(defaultIndex);//viewpager 对应显示
    }

    /**
     * Each tab button sets the header and the pager to the same index: coin 0, diamond 1, star 2.
     */
    @OnClick(R.id.btn_coin_list)
    public void coinListBtnClick() {
        changeTabHead(0);
        mPager.setCurrentItem(0);
    }

    @OnClick(R.id.btn_diamond_list)
    public void diamondListBtnClick() {
        changeTabHead(1);
        mPager.setCurrentItem(1);
    }
    @OnClick(R.id.btn_star_list)
    public void starListBtnClick() {
        changeTabHead(2);
        mPager.setCurrentItem(2);
    }

    /**
     * For index 0, 1 or 2 it checks the matching radio button and unchecks the others, selects the
     * matching text tab, shows only its underline, and gives it the large text size while the
     * other two get the medium size. groupHead must have at least three RadioButton children.
     */
    private void changeTabHead(int position) {
        if (position == 0) {
            ((RadioButton) groupHead.getChildAt(0)).setChecked(true);
            ((RadioButton) groupHead.getChildAt(1)).setChecked(false);
            ((RadioButton) groupHead.getChildAt(2)).setChecked(false);
            coinChargeListBtn.setSelected(true);
            coinListBtnBottom.setVisibility(View.VISIBLE);
            diamondChargeListBtn.setSelected(false);
            diamondListBtnBottom.setVisibility(View.INVISIBLE);
            btn_star_list.setSelected(false);
            btn_star_list_bottom.setVisibility(View.INVISIBLE);
            // getDimension returns pixels, so COMPLEX_UNIT_PX keeps the size from being scaled by
            // density a second time.
            coinChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_large_medium_text_dp));
            diamondChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
            btn_star_list.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));

        } else if (position == 1) {
            ((RadioButton) groupHead.getChildAt(1)).setChecked(true);
            ((RadioButton) groupHead.getChildAt(0)).setChecked(false);
            ((RadioButton) groupHead.getChildAt(2)).setChecked(false);
            coinChargeListBtn.setSelected(false);
            coinListBtnBottom.setVisibility(View.INVISIBLE);
            diamondChargeListBtn.setSelected(true);
            diamondListBtnBottom.setVisibility(View.VISIBLE);
            btn_star_list.setSelected(false);
            btn_star_list_bottom.setVisibility(View.INVISIBLE);
            coinChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
            diamondChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_large_medium_text_dp));
            btn_star_list.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));

        }else if (position == 2) {
            ((RadioButton) groupHead.getChildAt(1)).setChecked(false);
            ((RadioButton) groupHead.getChildAt(0)).setChecked(false);
            ((RadioButton) groupHead.getChildAt(2)).setChecked(true);
            coinChargeListBtn.setSelected(false);
            coinListBtnBottom.setVisibility(View.INVISIBLE);
            diamondChargeListBtn.setSelected(false);
            diamondListBtnBottom.setVisibility(View.INVISIBLE);
            btn_star_list.setSelected(true);
            btn_star_list_bottom.setVisibility(View.VISIBLE);
            coinChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
            diamondChargeListBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_medium_medium_text_dp));
            btn_star_list.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.bb_large_medium_text_dp));
        }
    }

    /**
     * Loads item.image with Glide and, once it is ready, sizes iv_ad to the banner ratio, sets the
     * drawable and makes the view visible. The click listener is attached at once, before the
     * image arrives, and opens the item through UIUtils.
     */
    private void initAdBanner(final GuangChang.Item item) {
        GlideApp.with(this).load(item.image).into(new SimpleTarget<Drawable>() {
            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                // Screen width minus 12 dp; for example, 1080 px at density 3 gives 1080 − 36 =
                // 1044 px.
                int width = DisplayUtils.getDisplayWidth(getContext()) - DisplayUtils.dip2px(getContext(), 12.0F);
                int realHeight = calcAdBannerHeight(width);
                iv_ad.getLayoutParams().height = realHeight;
                iv_ad.requestLayout();
                iv_ad.setImageDrawable(resource);
                iv_ad.setVisibility(View.VISIBLE);
            }
        });
        iv_ad.setOnClickListener(v -> UIUtils.GuangChangItemEntry(getActivity(), item, true));

    }

    /**
     * 计算banner Height
     */
    private int calcAdBannerHeight(int width) {
        // Keeps a 375:60 ratio, and the int cast truncates: 375 gives 60, and 1044 gives 1044 × 60
        // / 375 = 167.04, so 167.
        return (int) (width * 60f / 375f);
    }

    /**
     * Held as a field so the asynchronous rate replies in onOtherPriceClick can check whether the
     * dialog is still showing.
     */
    private ChargeInputDialog chargeInputDialog;

    @Override
    public void onItemClick(final PayOderInfo payOderInfo) {
        if (payOderInfo == null) {
            return;
        }
        if (mIPay != null) {
            mIPay.selectPayWay(payOderInfo, ChargeActivity.PayType.System);
        }
    }
    @Override
    public void onItemClick(final PayOderInfo payOderInfo,ExchangeModel exchangeModel) {
        if (payOderInfo == null) {
            return;
        }
        String content = null;
        if (exchangeModel == ExchangeModel.Diamond) {
            // With money 10 and diamond 100 this reads "花费10爱币兑换100钻石"; %d requires money, diamond
            // and star to be integer values.
            content = String.format("花费%d爱币兑换%d钻石", payOderInfo.money, payOderInfo.diamond);
        } else if (exchangeModel == ExchangeModel.Star) {
            content = String.format("花费%d爱币兑换%d星星", payOderInfo.money, payOderInfo.star);
        }
        MyDialogFragment dialog = (MyDialogFragment) MyDialogFragment.createBuilder(getActivity(), getChildFragmentManager())
                                .setMessage(content)
                                .setNegativeButtonText(R.string.cancel)
                                .setRequestCode(DIALOG_Buy_OK)
                                .setPositiveButtonText(R.string.exchange).show();
                        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
                            @Override
                            public void onPositiveButtonClicked(int requestCode) {
                                // Only DIALOG_Buy_OK, the code given to the builder above,
                                // triggers the exchange.
                                if (requestCode == DIALOG_Buy_OK) {
                                    if (exchangeModel == ExchangeModel.Diamond) {
                                        payOderInfo.buyDiamond();
                                    } else if (exchangeModel == ExchangeModel.Star) {
                                        payOderInfo.exchangeStar();
                                    }
                                    payOderInfo.setListener(new SimpleRequestListener() {
                                        @Override
                                        public void onRequestFinished(RequestObj obj) {
                                            super.onRequestFinished(obj);
                                            initBalance();
                                        }

                                        @Override
                                        public void onRequestFailed(RequestObj obj) {
                                            super.onRequestFailed(obj);
                                            // No UI is shown once the fragment is detached.
                                            if (getActivity() == null) return;
                                            if (obj.getErrObj() != null) {
                                                // Error 621 gets the no_enough_coin alert; any other
                                                // error, or no error object at all, gets a toast
                                                // text from ContextError.
                                                if (obj.getErrObj().mError == 621) {
                                                    MMAlert.showMyAlertDialog(getActivity(), getString(R.string.no_enough_coin_title), getString(R.string.no_enough_coin_tips), R.string.go_pay, R.string.cancel, new MMAlert.OnAlertSelectId() {
                                                        @Override
                                                        public void onClick(int which) {
                                                            // Only selection 102 acts, switching the header and
                                                            // pager to the coin tab (index 0) so the user can
                                                            // top up.
                                                            if (which == 102) {
                                                                changeTabHead(0);
                                                                mPager.setCurrentItem(0);
                                                            }
                                                        }
                                                    });
                                                } else {
                                                    Toaster.showShortToast(ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                                                }
                                            } else {
                                                Toaster.showShortToast(ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                                            }
                                        }
                                    });

                                }
                            }

                            @Override
                            public void onNegativeButtonClicked(int requestCode) {

                            }
                        });
    }

    @Override
    public void onOtherPriceClick() {
        chargeInputDialog = new ChargeInputDialog(getActivity());
        chargeInputDialog.show();
        chargeInputDialog.setCallback(new ChargeInputDialog.ChargeCallBack() {

            @Override
            public String getPresentTextByMoney(int money) {
                final PayOderInfo payOderInfo = new PayOderInfo(getAccount().uid);
                // The whole amount becomes the price string, so 30 becomes "30"; convertRMBToAiBi
                // then requests the conversion.
                payOderInfo.price = String.valueOf(money);
                payOderInfo.convertRMBToAiBi();
                payOderInfo.setListener(new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        ULog.out("ChargeCrashActivity:onMoneyConfirm:" + String.valueOf(payOderInfo));
                        // The reply may arrive after the dialog has closed or been replaced; the
                        // texts are written only while it is still showing.
                        if (chargeInputDialog != null && chargeInputDialog.isShowing()){
                            // The values come from the reply object, whose cast is guarded by
                            // instanceof; the inner variable shadows the outer order.
                            if (chargeInputDialog.tv_present != null && obj instanceof PayOderInfo ){
                                PayOderInfo payOderInfo = (PayOderInfo)obj;
                                chargeInputDialog.tv_present.setText(payOderInfo.ratio_txt);
                                chargeInputDialog.aibiValue.setText(payOderInfo.amount+"爱币");
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        super.onRequestFailed(obj);
                        // On failure the dialog shows an empty bonus text and "0爱币" rather than a
                        // stale value.
                        if (chargeInputDialog != null && chargeInputDialog.isShowing()){
                            if (chargeInputDialog.tv_present != null){
                                PayOderInfo payOderInfo = (PayOderInfo)obj;
                                chargeInputDialog.tv_present.setText("");
                                chargeInputDialog.aibiValue.setText("0爱币");
                            }
                        }
                    }
                });
                return  "";
            }

            @Override
            public void onMoneyConfirm(int money) {
                final PayOderInfo payOderInfo = new PayOderInfo(getAccount().uid);
                payOderInfo.price = String.valueOf(money);
                payOderInfo.convertRMBToAiBi();
                payOderInfo.setListener(new SimpleRequestListener(){
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        ULog.out("ChargeCrashActivity:onMoneyConfirm:" + String.valueOf(payOderInfo));
                        // The converted order reaches the host only after the conversion reply,
                        // and only if an IPay is set.
                        if (mIPay != null){
                            mIPay.selectPayWay(payOderInfo, ChargeActivity.PayType.Custom);
                        }
                    }
                });
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        if (i == R.id.love_diamond) {
            showExchangeDialogTip("钻石",diamond_intro);

        } else if (i == R.id.star) {
            showExchangeDialogTip("星星",star_intro);

        }
    }
    /**
     * Opens a tip dialog that fills the screen width minus 24 dp on each side, with the given
     * title and message, and closes on the confirm button. For example, 1080 px at density 3 gives
     * a padding of 72 px and a width of 936 px. The window size is set after show().
     */
    private void  showExchangeDialogTip(String t, String message){

        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_love_diamond_tip, null);
        Dialog dialog = new Dialog(getContext(), R.style.lovediamondtip);
        dialog.setContentView(view);
        dialog.show();
        int padding = DisplayUtils.dip2px(getContext(),24.0F);
        int width = DisplayUtils.getDisplayWidth(getContext())-(padding*2);
        dialog.getWindow().setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
        TextView title = (TextView)view.findViewById(R.id.title);
        TextView konw_bt = (TextView)view.findViewById(R.id.konw_bt);
        TextView tip_content_tv = (TextView)view.findViewById(R.id.tip_content_tv);
        title.setText(t);
        tip_content_tv.setText(message);
        konw_bt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog != null){
                    dialog.dismiss();
                }
            }
        });

    }

    /**
     * Handles only System and Custom payments. Success with an order updates the balance, picks
     * the status text, posts NormalChargeSuccessEvent(2) and shows the result; success with a null
     * order does nothing. Faild shows the exception text, and Cancel shows a toast.
     */
    public void onPayComplete(ChargeActivity.PayType payType, PayOderInfo payOderInfo, ChargeActivity.PayResult payResult) {
        if (payType == ChargeActivity.PayType.System || payType == ChargeActivity.PayType.Custom) {
            switch (payResult) {
                case Success: {
                    if (payOderInfo != null) {
                        // A balance of -1 or lower means none was returned, so the shown balance
                        // is left as it is.
                        if (payOderInfo.balance > -1) {
                            Session.getCurrentAccount().mBalance = payOderInfo.balance;
                            balanceTV.setText(addSplit(""+getAccount().mBalance));
                        }
                        String content = getString(R.string.pay_statu_succuss);
                        // Status 1, 2 or 3 picks the unpaid, success or exception text; any other
                        // status keeps the success text.
                        switch (payOderInfo.payStatus) {
                            case 1:
                                content = getString(R.string.pay_statu_no_pay);
                                break;
                            case 2:
                                content = getString(R.string.pay_statu_succuss);
                                break;
                            case 3:
                                content = getString(R.string.pay_statu_exception);
                                break;
                            default:
                                break;
                        }
                        /**
                         * 支付成功
                         */
                        EventBus.getDefault().post(new NormalChargeSuccessEvent(2));
                        showPayResultDialog(content, payOderInfo);
                    }
                }
                break;
                case Faild: {
                    // payOderInfo may be null here; showPayResultDialog reads its price only on
                    // the first-recharge branch.
                    showPayResultDialog(getString(R.string.pay_statu_exception), payOderInfo);
                }
                break;
                case Cancel: {
                    Toaster.showLongToast("取消支付");
                }
                break;
                default:
                    break;
            }
        }
    }

    private void showPayResultDialog(String content,PayOderInfo payOderInfo){
            // indexOf(...) == 0 is a prefix test; the parameters read here are filled by
            // initBalance.
            if ("1".equals(first_recharge) && !TextUtils.isEmpty(result_url)&&result_url.indexOf("gallavia://")==0) {
                GuangChang.Item item = URLUtils.parseUrlToItem(result_url.replaceFirst("gallavia://", "http://"));
                HashMap<String ,String> formap = new HashMap<>();
                formap.put("money",payOderInfo.price);
                item.url  =  KURL.urlEncode(item.url,formap,true);
                UIUtils.GuangChangItemEntryReal(getActivity(), item, true,false);
            }else {
                MMAlert.showMyAlertDialog(getActivity(), getString(R.string.exit), content, R.string.know, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int which) {

                    }
                }).setOnCancelListener(dialog -> {
                });
            }

    }



    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mHandler != null) {
            // Removes the pending delayed refresh from initData2 so it cannot run against a
            // destroyed fragment.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
    }

    /**
     * Inserts a comma every three characters counted from the right; strings of length 0 or 1 are
     * returned unchanged. Trace for "1234567": with i running from 6 down to 1 and j from 1 to 6,
     * j = 3 at i = 4 gives "1234,567" and j = 6 at i = 1 gives "1,234,567". Inserting at i shifts
     * only characters the loop has already passed, so earlier indices stay valid.
     */
    public String addSplit(String str){
        if (str.length() <= 1){
            return str;
        }
        StringBuilder t = new StringBuilder(str);
        for ( int i = t.length() -1, j = 1; i > 0; i --, j ++){
            if (j % 3 == 0){
                t.insert(i,',');
            }
        }
        return t.toString();
    }

    /**
     * Only onPageSelected acts, keeping the header in line with the visible page.
     */
    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            changeTabHead(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    /**
     * Serves three pages: 0 is coin charge, 1 is diamond exchange and 2 (or any other index) is
     * star exchange. Each page is created once per adapter and cached in mFragments, and each one
     * gets this fragment as its ChargeItemListener.
     */
    class ChargeFragmentAdapter extends FragmentPagerAdapter{
        private int mCount = 3;
        private List<Fragment> mFragments = new ArrayList<>();

        public ChargeFragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public android.support.v4.app.Fragment getItem(int position) {
            // Pads the cache before get/set so that positions 0–2 are valid indices even before
            // any page exists.
            initFragments();
            if (mFragments.get(position) != null){
                return mFragments.get(position);
            }
            Fragment fragment = null;
            if (position == 0){
                fragment = CoinChargeFragment.newInstance(getAccount().uid);
                ((CoinChargeFragment)fragment).setChargeItemListener(MyWalletFragment.this);
            }else if (position == 1) {
                fragment = DiamondExchangeFragment.newInstance(getAccount().uid);
                ((DiamondExchangeFragment)fragment).setChargeItemListener(MyWalletFragment.this);
            }else{
                fragment = StarExchangeFragment.newInstance(getAccount().uid);
                ((StarExchangeFragment)fragment).setChargeItemListener(MyWalletFragment.this);
            }
            mFragments.set(position,fragment);
            return fragment;
        }

        @Override
        public int getCount() {
            return this.mCount;
        }

        private void initFragments(){
            // Pads only once: an empty list gets three nulls, and after that size equals count and
            // this does nothing.
            if (mFragments.size() < getCount()){
                for (int index = 0; index < getCount(); index ++){
                    mFragments.add(null);
                }
            }
        }
    }
    /**
     * Intent extra keys read in onActivityCreated.
     */
    public static final String DEFAULT_TAB_INDEX = "table_index";
    public static final String EXTRA_PUSH = "extra_push";


    /**
     * Request code passed to the exchange confirm dialog and checked in its positive handler.
     */
    private static final int  DIALOG_Buy_OK=101;

    private Account account;
    private IPay mIPay;
    /**
     * Returns the host's account when IPay is set and has one; otherwise it stores and returns the
     * session account, which may be null. Callers such as initData2 and the adapter use the result
     * without a check.
     */
    private Account getAccount() {
        if (mIPay != null && mIPay.getAccount() != null){
            return mIPay.getAccount();
        }
        account = Session.getCurrentAccount();
        return account;
    }

    /**
     * Must be set for item clicks and custom amounts to reach payment; until then getAccount falls
     * back to the session account.
     */
    public  void  setIPay(IPay iPay){
        mIPay = iPay;
    }






}
