/*
 * Sizes an SVGA animation view from a message's "WxH" size string in dip and sets its loop count.
 * Before a text replacement is laid out, it shortens a "NickName" value to about five glyphs of
 * the paint's width, then passes it to the superclass builder.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;

/**
 * 老虎机特效
 */
public class SlotSVGAImageViewWrap extends SVGAImageViewWrap {

	float density = 3f;

	public SlotSVGAImageViewWrap(Context context) {
		super(context);
		density = context.getResources().getDisplayMetrics().density;
	}

	public SlotSVGAImageViewWrap(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlotSVGAImageViewWrap(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	public void setSizeAndAttri(SvgaMessage message) {
		// Both sizes stay 0 unless the size string splits on "x" into exactly two parts, so an
		// empty or malformed size gives a 0x0 view. "120x80" becomes dip2px(120) by dip2px(80),
		// and a non-numeric part makes Integer.valueOf throw.
		int width = 0;
		int height = 0;
		if (!TextUtils.isEmpty(message.getSize())) {
			String[] sizes = message.getSize().split("x");
			if (sizes != null && sizes.length == 2) {
				width = DisplayUtils.dip2px(KShareApplication.getInstance(),
						Integer.valueOf(sizes[0]));
				height = DisplayUtils.dip2px(KShareApplication.getInstance(),
						Integer.valueOf(sizes[1]));
			}
		}
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		animationView.setLayoutParams(params);
		animationView.setLoops(message.getLoops());
	}

	@Override
	protected StaticLayout buildStaticLayout(SvgaBean.ReplacesItem replacesItem, String replacesStr,
	                                         int width, int height, TextPaint paint, int textSize,
	                                         Layout.Alignment align, float lineSpace, float lineAdd, boolean includePad) {
		String showStr = replacesStr;
		// 昵称超出约五个字的宽度时截断并追加省略号
		if ("NickName".equals(replacesItem.getKey())) {
			// A prefix is kept only if it is narrower than the five-glyph sample width minus the
			// width of "...". The loop keeps the last such prefix, which is the longest that fits
			// while widths grow with length.
			int nickNamelimit = (int) paint.measureText("昵称昵称昵");
			int elli = (int) paint.measureText("...");
			int strLength = replacesStr.length();

			// Names over five characters always get "..." even if they would fit. If no prefix of
			// three or more characters fits, the whole name is kept with "..." added.
			if (strLength > 5) {
				for (int i = 3; i < strLength; i++) {
					String cur = replacesStr.substring(0, i);
					if (paint.measureText(cur) < nickNamelimit - elli) {
						showStr = cur;
					}
				}
				showStr = showStr + "...";
			} else {
				float strWidth = paint.measureText(replacesStr);
				if (nickNamelimit < strWidth) {
					for (int i = 2; i < strLength; i++) {
						String cur = replacesStr.substring(0, i);
						if (paint.measureText(cur) < nickNamelimit - elli) {
							showStr = cur;
						}
					}
					showStr = showStr + "...";
				}
			}
		}

		return super.buildStaticLayout(replacesItem, showStr, width, height, paint, textSize, align, lineSpace, lineAdd, includePad);
	}
}
