/*
 * Shows a purchase dialog for a car gift where the user picks 1 to 12 thirty-day periods and sees
 * the running total before buying. showDialog builds the window and calls initView to fill it.
 * onClick then updates monthCount and rewrites the same labels, and the buy button sends
 * gift.buyCar with mSimpleRequestListener as its callback. That listener reports a purchase
 * through OnCarBuySuccessListener and closes the dialog via cancelDialog. Any other error number
 * goes to processError, which either offers a top-up for errno 621 or shows a toast.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Dialog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pay.ChargeCashActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;

public class DialogCarBuy implements View.OnClickListener {

    /**
     * Null until showDialog runs and null again after cancelDialog; DialogCarBuyCancelListener
     * reads this field directly.
     */
    Dialog dialog;
    private FragmentActivity activity;
    private Gift gift;
    /**
     * Inflated layout, kept so onClick can rewrite the duration and total labels after initView
     * has filled them.
     */
    private View view;
    /**
     * Number of thirty-day periods chosen, kept between 1 and 12 by the minus and plus buttons;
     * buyCar receives 30 times this value as a day count.
     */
    int monthCount = 1;

    /**
     * Optional; when it is null, a successful purchase only shows a toast and closes the dialog.
     */
    public void setOnCarBuySuccessListener(OnCarBuySuccessListener onCarBuySuccessListener) {
        this.onCarBuySuccessListener = onCarBuySuccessListener;
    }

    private OnCarBuySuccessListener onCarBuySuccessListener;

    public interface OnCarBuySuccessListener{
        void onCarBuySuccess();
    }

    private static final int DIALOG_GO_EXCHANGE = 101;

    /**
     * Only stores references; nothing is inflated until showDialog runs.
     */
    public DialogCarBuy(FragmentActivity activity, Gift gift){
        this.activity = activity;
        this.gift = gift;
    }

    /**
     * Each call builds a new Dialog and view, but monthCount is not reset, so a reused instance
     * starts from the last chosen period count.
     */
    public void showDialog(){
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
        LayoutInflater inflater = dialog.getLayoutInflater();
        // Inflated without a parent; initView fills it before it becomes the dialog's content.
        view = inflater.inflate(R.layout.dialog_buy_car, null);
        initView(view);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(true);
        if (dialog.isShowing()) {
            dialog.cancel();
        } else {
            view.setOnClickListener(this);
            // Hides any open soft keyboard of the activity before the dialog appears.
            KShareUtil.hideSoftInputFromActivity(activity);
            dialog.show();
        }
    }

    /**
     * Cancels only if the dialog is showing, then drops the reference, so further calls do nothing
     * until showDialog builds a new dialog.
     */
    public void cancelDialog(){
        if (dialog != null){
            if (dialog.isShowing()){
                dialog.cancel();
            }
            dialog = null;
        }
    }

    /**
     * Fills the labels from gift and wires the five buttons to this listener.
     */
    private void initView(View contentView) {
        ImageLoaderUtil.getInstance().displayImage(gift.icon, (ImageView) contentView.findViewById(R.id.car_icon), ImageUtil.getDefaultOptionForGift());
        ((TextView) contentView.findViewById(R.id.car_name)).setText(gift.name);
        ((TextView) contentView.findViewById(R.id.car_price)).setText(gift.mShowValue);
        ((TextView) contentView.findViewById(R.id.car_time)).setText(30 * monthCount + "天");
        // gifttype "1" selects the diamond icons and unit; any other value, including null,
        // selects the coin icons and unit.
        if ("1".equals(gift.gifttype)) {
            ((ImageView) contentView.findViewById(R.id.money_type_tag_iv)).setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.ic_diamond));
            ((ImageView) contentView.findViewById(R.id.money_type_tag_iv_2)).setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.ic_diamond));
            ((TextView) contentView.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 钻石");
        } else {
            ((ImageView) contentView.findViewById(R.id.money_type_tag_iv)).setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.icon_charge_coin));
            ((ImageView) contentView.findViewById(R.id.money_type_tag_iv_2)).setImageDrawable(ContextCompat.getDrawable(KShareApplication.getInstance(), R.drawable.icon_charge_coin));
            ((TextView) contentView.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 爱币");
        }
        contentView.findViewById(R.id.dialog_close).setOnClickListener(this);
        contentView.findViewById(R.id.btn_subtract).setOnClickListener(this);
        contentView.findViewById(R.id.btn_add).setOnClickListener(this);
        contentView.findViewById(R.id.car_charge_btn).setOnClickListener(this);
        contentView.findViewById(R.id.car_buy_btn).setOnClickListener(this);
        // The title becomes a confirmation naming the recipient's nickname, but only when touser
        // exists and its room is non-empty.
        if (gift.touser != null && !TextUtils.isEmpty(gift.touser.room))
            ((TextView) contentView.findViewById(R.id.dialog_title)).setText("确认赠送给"+gift.touser.nickname);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.car_buy_btn:
                // The listener is attached on every tap before buyCar so that the reply reaches
                // this dialog.
                gift.setListener(mSimpleRequestListener);
                // Without a touser nothing is sent; the day count is passed as a string, e.g. "90"
                // for three periods.
                if (gift.touser != null)
                    gift.buyCar(gift.touser.uid, 30 * monthCount + "");
                break;
            case R.id.car_charge_btn:
                ChargeCashActivity.launch(activity);
                break;
            case R.id.dialog_close:
                if (dialog.isShowing()){
                    dialog.cancel();
                }
                break;
            // Minus stops at 1, but both labels are rewritten on every tap with the same
            // formatting as initView.
            case R.id.btn_subtract:
                if (monthCount > 1){
                    monthCount -= 1;
                }
                ((TextView) this.view.findViewById(R.id.car_time)).setText(30 * monthCount + "天");
                if (("1").equals(gift.gifttype)) {
                    ((TextView) this.view.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 钻石");
                } else {
                    ((TextView) this.view.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 爱币");
                }
                break;
            // Plus stops at 12, i.e. at most 360 days; at the limit the labels are rewritten
            // unchanged.
            case R.id.btn_add:
                if (monthCount < 12){
                    monthCount += 1;
                }
                ((TextView) this.view.findViewById(R.id.car_time)).setText(30 * monthCount + "天");
                if (("1").equals(gift.gifttype)) {
                    ((TextView) this.view.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 钻石");
                } else {
                    ((TextView) this.view.findViewById(R.id.car_all_price)).setText("合计：  " + monthCount * (Integer.valueOf(gift.price) / 10000) + "万 爱币");
                }
                break;
            default:
                break;
        }
    }

    /**
     * Both callbacks handle the result the same way: errno -1000 counts as a completed purchase,
     * and anything else goes to processError.
     */
    SimpleRequestListener mSimpleRequestListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj ro) {
            if (ro.getErrno() == -1000) {
                Toaster.showShortToast("购买成功");
                // The listener is notified before cancelDialog clears the dialog.
                if (onCarBuySuccessListener != null) {
                    onCarBuySuccessListener.onCarBuySuccess();
                }
                cancelDialog();
            } else {
                processError(ro);
            }
        }

		@Override
		public void onRequestFailed(RequestObj result) {
            if (result.getErrno() == -1000) {
                Toaster.showShortToast("购买成功");
                if (onCarBuySuccessListener != null) {
                    onCarBuySuccessListener.onCarBuySuccess();
                }
                cancelDialog();
            } else {
                processError(result);
            }
		}
	};

    /**
     * Does nothing for a null result, for errno -1000, or when the activity is gone or finishing,
     * since an alert needs a live activity.
     */
    private void processError(RequestObj ro) {
        if (ro != null && ro.getErrno() != -1000 && activity != null && !activity.isFinishing()) {
            // 621: not enough balance for the purchase
            if (ro.getErrno() == 621) {
                // Diamond gifts open the exchange alert and launch ChargeCashActivity with 1; coin
                // gifts open the pay alert and launch it with 0. In both cases the launch happens
                // only when the alert reports choice 102.
                if ("1".equals(gift.gifttype)) {
                    MMAlert.showMyAlertDialog(activity, activity.getString(R.string.no_diamond_title),
                            activity.getString(R.string.no_enough_diamond), R.string.go_exchange, R.string.cancel, new MMAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int which) {
                                    if(which == 102)
                                        ChargeCashActivity.launch(activity, 1);
                                }
                            });
                } else {
                    MMAlert.showMyAlertDialog(activity, activity.getString(R.string.no_enough_coin_title),
                            activity.getString(R.string.no_enough_coin_tips), R.string.go_pay, R.string.cancel, new MMAlert.OnAlertSelectId() {

                                @Override
                                public void onClick(int which) {
                                    if (which == 102)
                                        ChargeCashActivity.launch(activity, 0);
                                }
                            });
                }
                // The purchase dialog is dismissed so that only the alert remains; unlike
                // cancelDialog, this keeps the field set.
                if (dialog != null)
                    dialog.dismiss();
            }
            else
                ToastUtils.show(activity, ContextError.getErrorString(ro.getErrno(), ro.getErrObj()));
        }
    }
}
