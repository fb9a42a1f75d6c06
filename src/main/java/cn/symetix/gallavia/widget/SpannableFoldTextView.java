package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text (with spans) folded to a few lines and an ellipsis when longer; a tap on a folded text
 * shows it whole, another folds it again.
 */
public class SpannableFoldTextView extends TextView {

	private static final int FOLD_LINES = 5;
	private boolean mExpanded;

	public SpannableFoldTextView(Context context) {
		this(context, null);
	}

	public SpannableFoldTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setMaxLines(FOLD_LINES);
		setEllipsize(TextUtils.TruncateAt.END);
		setOnClickListener(v -> {
			if (mExpanded || (getLayout() != null && getLayout().getEllipsisCount(getLineCount() - 1) > 0)) {
				setExpanded(!mExpanded);
			}
		});
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		mExpanded = false;
		setMaxLines(FOLD_LINES);
		super.setText(text, type);
	}

	private void setExpanded(boolean expanded) {
		mExpanded = expanded;
		setMaxLines(expanded ? Integer.MAX_VALUE : FOLD_LINES);
	}
}
