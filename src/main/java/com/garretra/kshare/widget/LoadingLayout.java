/*
 * Builds in code a centred row that holds a small spinner and a column of two text lines, then
 * switches the main line among three labels as pull, release and refreshing are entered. Labels
 * start from string resources and can be replaced through the setters, which only store the text,
 * so a new label appears at the next state call. Text colours and background come optionally from
 * a TypedArray that the caller owns and recycles.
 */
package com.garretra.kshare.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.symetix.gallavia.R;

/**
 * The header or footer of a pull-to-refresh view: a spinner and a label that reads "pull", "release"
 * or "refreshing" by the state, and an optional second line (the last update time).
 */
public class LoadingLayout extends FrameLayout {

	private final ProgressBar mHeaderProgress;
	private final TextView mHeaderText;
	private final TextView mSubHeaderText;

	private String mPullLabel;
	private String mRefreshingLabel;
	private String mReleaseLabel;

	public LoadingLayout(Context context, PullToRefreshBase.Mode mode, TypedArray attrs) {
		super(context);
		// 12dp in pixels, used as the row's padding and as the gap between the spinner and the
		// text column (the column's left padding).
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
		LinearLayout row = new LinearLayout(context);
		row.setGravity(Gravity.CENTER);
		row.setPadding(pad, pad, pad, pad);
		mHeaderProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
		// The spinner stays hidden until refreshing(); reset() hides it again.
		mHeaderProgress.setVisibility(View.GONE);
		row.addView(mHeaderProgress);
		LinearLayout texts = new LinearLayout(context);
		texts.setOrientation(LinearLayout.VERTICAL);
		texts.setGravity(Gravity.CENTER_HORIZONTAL);
		texts.setPadding(pad, 0, 0, 0);
		mHeaderText = new TextView(context);
		mSubHeaderText = new TextView(context);
		// GONE so the empty second line takes no space until setSubHeaderText gets text.
		mSubHeaderText.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mSubHeaderText);
		row.addView(texts);
		addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

		mPullLabel = context.getString(R.string.pull_to_refresh_pull_label);
		mRefreshingLabel = context.getString(R.string.pull_to_refresh_refreshing_label);
		mReleaseLabel = context.getString(R.string.pull_to_refresh_release_label);

		// With null attrs, or an attribute that is absent, the TextView defaults and no background
		// are kept.
		if (attrs != null) {
			ColorStateList color = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderTextColor);
			if (color != null) {
				mHeaderText.setTextColor(color);
			}
			ColorStateList subColor = attrs.getColorStateList(R.styleable.PullToRefresh_ptrHeaderSubTextColor);
			if (subColor != null) {
				mSubHeaderText.setTextColor(subColor);
			}
			Drawable background = attrs.getDrawable(R.styleable.PullToRefresh_ptrHeaderBackground);
			if (background != null) {
				setBackgroundDrawable(background);
			}
		}
		// Starts in the pull state: pull label shown, spinner hidden.
		reset();
	}

	public void reset() {
		mHeaderText.setText(mPullLabel);
		mHeaderProgress.setVisibility(View.GONE);
	}

	/**
	 * Leaves the spinner as it is; only reset() hides it.
	 */
	public void releaseToRefresh() {
		mHeaderText.setText(mReleaseLabel);
	}

	public void pullToRefresh() {
		mHeaderText.setText(mPullLabel);
	}

	public void refreshing() {
		mHeaderText.setText(mRefreshingLabel);
		mHeaderProgress.setVisibility(View.VISIBLE);
	}

	/**
	 * Only stores the label; the shown text changes at the next reset, pullToRefresh,
	 * releaseToRefresh or refreshing call.
	 */
	public void setPullLabel(String pullLabel) {
		mPullLabel = pullLabel;
	}

	public void setRefreshingLabel(String refreshingLabel) {
		mRefreshingLabel = refreshingLabel;
	}

	public void setReleaseLabel(String releaseLabel) {
		mReleaseLabel = releaseLabel;
	}

	public void setSubHeaderText(CharSequence label) {
		mSubHeaderText.setText(label);
		// Null or empty text hides the line (GONE), so the row shrinks back to one line.
		mSubHeaderText.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	public CharSequence getHeaderText() {
		return mHeaderText.getText();
	}
}
