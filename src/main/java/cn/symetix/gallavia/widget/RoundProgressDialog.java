/*
 * A dialog with a title, a round progress bar, a status image and a tip text, colored for the
 * light or dark theme. The constructor inflates the layout, binds the fields through ButterKnife,
 * then colors them. Callers set progress and texts, and can swap the bar for a status image.
 * reset() brings back the bar at 0.
 */
package cn.symetix.gallavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

public class RoundProgressDialog extends Dialog {
	protected TextView mTitle;
	protected RoundProgressBar mRoundProgressBar;
	protected ImageView mStatusImage;
	protected TextView mTipTextView;
	protected LinearLayout mLayoutBack;
	protected View closeBtn;

	/**
	 * Does nothing while closeBtn is null, as after unbinding. Otherwise it shows or hides the
	 * button and attaches the listener.
	 */
	public void setClose(boolean clickble,View.OnClickListener clickListener) {

		if(closeBtn == null)
			return;
		closeBtn.setVisibility(clickble ? View.VISIBLE : View.GONE);
		closeBtn.setOnClickListener(clickListener);
	}

	public RoundProgressDialog(Context context){
        super(context, R.style.MyDialog);
		
		setContentView(R.layout.dialog_record_layout);
		// The fields colored below stay null until this binding runs, so it has to follow
		// setContentView and come before the theme code.
		ButterKnife.bind(this,this);
		if (ThemeUtils.getInstance().isLightTheme()) {
			mLayoutBack.setBackgroundResource(R.drawable.wb_dialog_back);
			mTipTextView.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
			mTitle.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
			mRoundProgressBar.setCricleColor(context.getResources().getColor(R.color.wb_widget_background));
			mRoundProgressBar.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
		}else{
			mLayoutBack.setBackgroundResource(R.drawable.bb_dialog_back);
			mTipTextView.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
			mTitle.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
			mRoundProgressBar.setCricleColor(context.getResources().getColor(R.color.bb_btn_background));
			mRoundProgressBar.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
		}

		// The mask covers both flags but only FLAG_FULLSCREEN is set, so FLAG_FORCE_NOT_FULLSCREEN
		// ends up cleared.
		if(getWindow()!=null){
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		}
	}
	public void setTitle(String text){
		mTitle.setText(text);
	}
	public void setProgress(int progress){
		mRoundProgressBar.setProgress(progress);
	}

	/**
	 * Returns 0 when the bar is not bound.
	 */
	public int getProgress() {
		return mRoundProgressBar == null ? 0: mRoundProgressBar.getProgress();
	}
	
	public void setTips(String text){
		mTipTextView.setText(text);
	}
	/**
	 * The bar is hidden while the image shows, and reset() reverses this.
	 */
	public void setStatusImageResource(int resId){
		mRoundProgressBar.setVisibility(View.GONE);
		mStatusImage.setVisibility(View.VISIBLE);
		mStatusImage.setImageResource(resId);
	}
	
	public void reset(){
		mRoundProgressBar.setVisibility(View.VISIBLE);
		mStatusImage.setVisibility(View.GONE);
		mRoundProgressBar.setProgress(0);
	}
}
