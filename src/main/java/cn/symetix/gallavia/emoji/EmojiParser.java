package cn.symetix.gallavia.emoji;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.widget.TextView;

import com.garretra.kshare.KShareApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The emoji table and the parser that turns emoji codes in a text (such as "[smile]") into their
 * images. Code i of mEmojiTexts shows the drawable DEFAULT_EMOJI_RES_IDS[i]; an emoji whose drawable
 * is an animation-list is a "gif" emoji, which moves when put in a TextView by addEmojiGifSpans.
 * The table is read from the app's resources: the string-array "emoji_texts" and the drawables
 * "emoji_0", "emoji_1" ...; without them it is empty and texts stay as they are.
 */
public class EmojiParser {

	public static String[] mEmojiTexts = new String[0];
	public static Integer[] DEFAULT_EMOJI_RES_IDS = new Integer[0];

	private static EmojiParser sInstance;

	// callers read the table straight from the fields above: it is loaded when the class is
	static {
		if (KShareApplication.getInstance() != null) {
			getInstance();
		}
	}

	private final Context mContext;
	private Pattern mPattern;

	public static synchronized EmojiParser getInstance() {
		if (sInstance == null) {
			sInstance = new EmojiParser(KShareApplication.getInstance());
		}
		return sInstance;
	}

	private EmojiParser(Context context) {
		mContext = context;
		Resources res = context.getResources();
		String pkg = context.getPackageName();
		int arrayId = res.getIdentifier("emoji_texts", "array", pkg);
		List<String> texts = new ArrayList<>();
		List<Integer> ids = new ArrayList<>();
		if (arrayId != 0) {
			String[] all = res.getStringArray(arrayId);
			for (int i = 0; i < all.length; i++) {
				int drawableId = res.getIdentifier("emoji_" + i, "drawable", pkg);
				if (drawableId == 0) {
					break;
				}
				texts.add(all[i]);
				ids.add(drawableId);
			}
		}
		mEmojiTexts = texts.toArray(new String[0]);
		DEFAULT_EMOJI_RES_IDS = ids.toArray(new Integer[0]);
		mPattern = buildPattern();
	}

	private Pattern buildPattern() {
		if (mEmojiTexts.length == 0) {
			return null;
		}
		StringBuilder patternString = new StringBuilder("(");
		for (int i = 0; i < mEmojiTexts.length; i++) {
			if (i > 0) {
				patternString.append('|');
			}
			patternString.append(Pattern.quote(mEmojiTexts[i]));
		}
		return Pattern.compile(patternString.append(')').toString());
	}

	private int indexOf(String emojiText) {
		for (int i = 0; i < mEmojiTexts.length; i++) {
			if (mEmojiTexts[i].equals(emojiText)) {
				return i;
			}
		}
		return -1;
	}

	/** True when emoji pos is an animated one. */
	public boolean isGifDrawable(int pos) {
		if (pos < 0 || pos >= DEFAULT_EMOJI_RES_IDS.length) {
			return false;
		}
		return mContext.getResources().getDrawable(DEFAULT_EMOJI_RES_IDS[pos]) instanceof AnimationDrawable;
	}

	/** The text with each emoji code replaced by its still image, sized to the text. */
	public CharSequence addEmojiSpans(CharSequence text, Context context) {
		return addSpans(text, context, null, false);
	}

	/**
	 * As addEmojiSpans; with animate set, animated emoji run in the given view (which redraws as they
	 * move).
	 */
	public CharSequence addEmojiGifSpans(CharSequence text, Context context, TextView view, boolean animate) {
		return addSpans(text, context, view, animate);
	}

	private CharSequence addSpans(CharSequence text, Context context, final TextView view, boolean animate) {
		if (TextUtils.isEmpty(text) || mPattern == null) {
			return text;
		}
		SpannableStringBuilder builder = new SpannableStringBuilder(text);
		Matcher matcher = mPattern.matcher(text);
		int size = view != null ? (int) (view.getTextSize() * 1.3f)
				: (int) (16 * context.getResources().getDisplayMetrics().density * 1.3f);
		while (matcher.find()) {
			int index = indexOf(matcher.group());
			if (index < 0) {
				continue;
			}
			Drawable drawable = context.getResources().getDrawable(DEFAULT_EMOJI_RES_IDS[index]).mutate();
			drawable.setBounds(0, 0, size, size);
			if (animate && view != null && drawable instanceof AnimationDrawable) {
				// the drawable keeps its callback only weakly; the text holds it as a span so it lives with the text
				Drawable.Callback callback = new Drawable.Callback() {
					@Override
					public void invalidateDrawable(Drawable who) {
						view.invalidate();
					}

					@Override
					public void scheduleDrawable(Drawable who, Runnable what, long when) {
						view.postDelayed(what, when - android.os.SystemClock.uptimeMillis());
					}

					@Override
					public void unscheduleDrawable(Drawable who, Runnable what) {
						view.removeCallbacks(what);
					}
				};
				drawable.setCallback(callback);
				builder.setSpan(callback, matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				((AnimationDrawable) drawable).start();
			}
			builder.setSpan(new VerticalImageSpan(drawable), matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return builder;
	}
}
