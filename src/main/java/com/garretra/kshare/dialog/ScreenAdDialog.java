/*
 * Shows a full-width popup ad picture over the main screen, only while the ad is still running and
 * at most once per ad id. The constructor inflates and binds the layout and wires the clicks.
 * showAfterPrepare loads the picture through Glide. When the drawable is ready, it checks
 * placement, end time and the shown flag, sizes the picture view and shows the dialog. Showing
 * stores the ad id in TempSp, and isShowed reads that on later calls.
 */
package com.garretra.kshare.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.umeng.ChargeRecoder;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.TempSp;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.ScreenAd;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public class ScreenAdDialog extends Dialog {
	ScreenAd ad;
	public View dialog;
	public ImageView iv_pic;
	public ImageView iv_close;
	private Context ctx;

	public ScreenAdDialog(final Context context, ScreenAd ad) {
		super(context, R.style.FullHeightDialog2);
		this.ctx = context;
		LayoutInflater inflater = LayoutInflater.from(context);
		View rootView = inflater.inflate(R.layout.dialog_screen_ad, null, false);
		ButterKnife.bind(this, rootView);
		getWindow().addContentView(rootView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		this.ad = ad;

		iv_pic.setOnClickListener(view -> {
            if (ad == null || ad.ad == null) {
                return;
            }
            // ChargeRecoder.from is a static field, so it is set before the entry opens and
            // anything that reads it from there sees SCREEN_AD.
            ChargeRecoder.from = ChargeRecoder.FROM.SCREEN_AD;
            UIUtils.GuangChangItemEntry(getContext(), ad.ad, true);
            dismiss();
        });
		iv_close.setOnClickListener(view -> {
            dismiss();
        });
		dialog.setOnClickListener(view -> {
            dismiss();
        });
	}

	public void showAfterPrepare(Context context) {
		// Without an ad payload nothing is loaded and the dialog is never shown.
		if (ad == null || ad.ad == null) {
			return;
		}

		GlideApp.with(getContext()).load(ad.ad.image).into(new SimpleTarget<Drawable>() {
			@Override
			public void onResourceReady(final Drawable resource, Transition<? super Drawable> transition) {
				// The checks run only after the picture has arrived, so the tab, the time and the
				// shown flag are judged at display time, not at request time.
				if (isInLocation(context) && isInTime(ad.endTime) && !isShowed(ad.ad.aid)) {
					int ivWidth = UIUtil.getDisplayWidth(getOwnerActivity())
							- UIUtil.getInstance().dp2px(76);
					int picWidth = resource.getIntrinsicWidth();
					int picHeight = resource.getIntrinsicHeight();
					// The height follows the picture's aspect ratio and is then capped at 400dp.
					// Example at density 3: a 1080px display gives a width of 1080 - 228 = 852px.
					// A 600x800 picture then gives 852*800/600 = 1136px, which is under the 1200px
					// cap, so it is kept.
					int ivHeight = ivWidth * picHeight / picWidth;
					if (ivHeight > UIUtil.getInstance().dp2px(400)) {
						ivHeight = UIUtil.getInstance().dp2px(400);
					}

					ULog.out("showAfterPrepare:ivWidth=" + ivWidth + ",ivHeight=" + ivHeight);
					ULog.out("showAfterPrepare:picWidth=" + picWidth + ",picHeight=" + picHeight);

					iv_pic.getLayoutParams().height = ivHeight;
					iv_pic.setLayoutParams(iv_pic.getLayoutParams());
					iv_pic.setImageDrawable(resource);

					ScreenAdDialog.this.show();
					ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class).saveScreenAdShow(ad.ad.aid);
				}
			}
		});
	}

	private static boolean isInLocation(Context ctx) {
		if (ctx != null && ctx instanceof MainHostActivity) {
			MainHostActivity activity = (MainHostActivity) ctx;
			ULog.out("ScreenAd.isInLocation:getCurrTab=" + activity.getCurrTab());
			// Only a MainHostActivity on its "main" tab counts. Any other context, including null,
			// gives false.
			return "main".equals(activity.getCurrTab());
		}
		return false;
	}

	private static boolean isInTime(String endTime) {
		if (TextUtils.isEmpty(endTime)) {
			return false;
		}
		long endTimeLong = 0;
		try {
			endTimeLong = Long.parseLong(endTime);
		} catch (Exception e) {
		}
		// endTime is in seconds and is compared with milliseconds. For example, "2000" becomes
		// 2,000,000 ms, which is far in the past, so the result is false. An unparseable value
		// stays 0 and is likewise treated as expired.
		long adEndTime = endTimeLong * 1000;
		long currTime = System.currentTimeMillis();
		ULog.out("ScreenAd.isInTime:adEndTime=" + adEndTime + ",currTime=" + currTime);
		if (adEndTime > currTime) {
			return true;
		}
		return false;
	}

	private static boolean isShowed(String aid) {
		TempSp sp = ISp.BaseSp.getSp(KShareApplication.getInstance(), TempSp.class);
		ULog.out("ScreenAd.isInTime:isShowed=" + sp.isScreenAdShow(aid));
		return sp.isScreenAdShow(aid);
	}
}
