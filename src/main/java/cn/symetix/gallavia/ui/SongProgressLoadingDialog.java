/*
 * A modal dialog that shows upload progress as a round progress bar with a title and a tip,
 * coloured for the light or dark theme when it is built. Callers pass progress as a fraction from
 * 0 to 1 through setProgress. setStatusImageResource swaps the bar for a status image, and reset
 * brings the bar back at zero.
 */
package cn.symetix.gallavia.ui;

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
import cn.symetix.gallavia.widget.RoundProgressBar;

public class SongProgressLoadingDialog extends Dialog implements View.OnClickListener {

	protected TextView mTitle;
	protected RoundProgressBar mRoundProgressBar;
	protected ImageView mStatusImage;
	protected TextView mTipTextView;
	protected LinearLayout mLayoutBack;

	public SongProgressLoadingDialog(Context context) {
		super(context, R.style.MyDialog);

		// The content must be set before ButterKnife.bind, because binding looks up the views in
		// this layout.
		setContentView(R.layout.dialog_record_layout);
		ButterKnife.bind(this, this);

		// Sets FLAG_FULLSCREEN and clears FLAG_FORCE_NOT_FULLSCREEN.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
		// Default tip text; setTips can replace it later.
		mTipTextView.setText(R.string.uploading_tips);

		// The theme is read once here, so a theme change after construction does not recolour this
		// dialog.
		if (ThemeUtils.getInstance().isLightTheme()) {
			mLayoutBack.setBackgroundResource(R.drawable.wb_dialog_back);
			mTipTextView.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
			mTitle.setTextColor(context.getResources().getColor(R.color.wb_text_normal));
			mRoundProgressBar.setCricleColor(
					context.getResources().getColor(R.color.wb_widget_background));
			mRoundProgressBar
					.setTextColor(context.getResources().getColor(R.color.wb_text_normal));

		} else {
			mLayoutBack.setBackgroundResource(R.drawable.bb_dialog_back);
			mTipTextView.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
			mTitle.setTextColor(context.getResources().getColor(R.color.bb_text_normal));
			mRoundProgressBar.setCricleColor(
					context.getResources().getColor(R.color.bb_btn_background));
			mRoundProgressBar
					.setTextColor(context.getResources().getColor(R.color.bb_text_normal));

		}

	}

	public void setProgress(float progress) {
		// Returns without effect once the fields have been cleared by unbind.
		if (mRoundProgressBar == null)
			return;

		// Values outside 0..1 are ignored and the old progress stays. With max 100: 0.25 gives 25,
		// 0.999 truncates to 99, and 1.5 changes nothing.
		if (progress >= 0 && progress <= 1) {
			mRoundProgressBar.setProgress((int) (progress * mRoundProgressBar.getMax()));
			return;

		}

	}

	public void setTitle(String title) {
		mTitle.setText(title);

	}

	@Override
	public void onClick(View v) {
		// Only the cancel button id is handled; the dialog is made cancelable before cancel() is
		// called.
		if (v.getId() == R.id.dialog_cancel_button) {
			this.setCancelable(true);
			cancel();
		}
	}

	public void setTips(String tips) {
		mTipTextView.setText(tips);

	}

	public void setStatusImageResource(int rid) {
		// Hides the bar so only the image shows, until reset is called.
		mRoundProgressBar.setVisibility(View.GONE);
		mStatusImage.setVisibility(View.VISIBLE);
		mStatusImage.setImageResource(rid);

	}

	public void reset() {
		mRoundProgressBar.setVisibility(View.VISIBLE);
		mStatusImage.setVisibility(View.GONE);
		// The status image is hidden but keeps its resource; only the bar is set back to zero.
		mRoundProgressBar.setProgress(0);

	}

}
