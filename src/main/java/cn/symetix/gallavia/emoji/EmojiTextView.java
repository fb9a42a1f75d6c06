package cn.symetix.gallavia.emoji;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/** A TextView that shows the emoji codes of its text as images (setGameText lets them move). */
public class EmojiTextView extends TextView {

	/** With true, the emoji of texts set later move (as in chat messages). */
	public boolean isShowGif;

	public EmojiTextView(Context context) {
		super(context);
	}

	public EmojiTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public EmojiTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (!TextUtils.isEmpty(text) && !isInEditMode()) {
			text = isShowGif ? EmojiParser.getInstance().addEmojiGifSpans(text, getContext(), this, true)
					: EmojiParser.getInstance().addEmojiSpans(text, getContext());
		}
		super.setText(text, type);
	}

	/** Sets a game message's text, its animated emoji running. */
	public void setGameText(CharSequence text) {
		boolean showGif = isShowGif;
		isShowGif = true;
		try {
			setText(text);
		} finally {
			isShowGif = showGif;
		}
	}
}
