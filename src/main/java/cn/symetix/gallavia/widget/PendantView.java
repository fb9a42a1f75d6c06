/*
 * Overlays an avatar frame on the children of a RelativeLayout. Each child added through the
 * two-argument addView gets a PendantSvgaImageView stacked above it, sized from the layout_width
 * and layout_height this view was inflated with. Callers set the frame SVGA, size, guibin and
 * peerage flags and privilege first, then call show(String). That call picks between a guibin
 * frame, a peerage frame, an SVGA animation, a static photo hoop or hiding the frame.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.garretra.kshare.requestobjs.Pendant;

/**
 * 头像框
 * */
public class PendantView extends RelativeLayout {
	/**
	 * The frame's image view, taken from the wrapper; its visibility is what every show path
	 * toggles.
	 */
	protected ImageView pendant;
	private String frame_svga;
	private int frame_size;
	private boolean is_showing = true;
	/**
	 * Built in the constructor from the XML attributes, so width and height may be the
	 * MATCH_PARENT or WRAP_CONTENT constants, which pass straight into the frame's RelativeLayout
	 * params.
	 */
	protected ViewGroup.LayoutParams layoutParams;
	protected PendantSvgaImageView pendantSvgaImageView;
	boolean isGuibin;
	boolean isShowGuiBinByUrl = false;
	boolean onlyGuibin;// 只允许鬼宾显示
	boolean guibinLowkey;// 鬼宾低调
	boolean peerageLowkey;// 贵族低调
	Pendant.Privilege privilege;

	public PendantView(Context context, AttributeSet attrs) {
		super(context, attrs);
		layoutParams = new ViewGroup.LayoutParams(context, attrs);
	}

	/**
	 * 是否显示头像框
	 * @param is_showing
	 */
	public void show(boolean is_showing) {
		this.is_showing = is_showing;
		// Both views stay null until addPendant has run, so calling this earlier only records the
		// flag.
		if (pendantSvgaImageView != null) {
			pendantSvgaImageView.setVisibility(is_showing ? VISIBLE : GONE);
		}
		if (pendant != null) {
			pendant.setVisibility(is_showing ? VISIBLE : GONE);
		}
	}

	/**
	 * Toggles only the wrapper, leaving the pendant's own visibility and the stored flag
	 * untouched.
	 */
	public void show2(boolean is_showing) {
		if (pendantSvgaImageView != null) {
			pendantSvgaImageView.setVisibility(is_showing ? VISIBLE : GONE);
		}
	}

	public void setFrame_svga(String svga) {
		this.frame_svga = svga;
	}

	public void setFrame_size(int size) {
		this.frame_size = size;
	}

	@Override
	public void addView(View child, android.view.ViewGroup.LayoutParams params) {
		// super.addView(View, LayoutParams) does not route back into this override, so the frame
		// added inside addPendant creates no further frame; each outside call does create a new
		// one and replaces both fields.
		super.addView(child, params);
		addPendant();
	}

	protected void addPendant() {
		pendantSvgaImageView = new PendantSvgaImageView(getContext());
		pendant = pendantSvgaImageView.getAnimationView();
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(layoutParams.width, layoutParams.height);
		super.addView(pendantSvgaImageView, params);
		// The wrapper itself stays visible, so nothing appears until a show path sets the pendant
		// VISIBLE.
		pendant.setVisibility(View.INVISIBLE);
	}

	/**
	 * 设置头像框
	 * 
	 * @param avatar svga
	 */
	public void show(String avatar) {
		// Creates the frame lazily when no child has gone through addView yet.
		if (pendantSvgaImageView == null) {
			addPendant();
		}
		// Resets the wrapper's SVGA message to null before each decision.
		pendantSvgaImageView.setSvgaMessage(null);
		// showGuibin returns true only when the regular frame logic should still run; Peerage
		// privilege then applies the peerage low-key rule, while any other privilege shows the
		// frame as forceShow decides.
		if (showGuibin(avatar)) {
			switch (privilege) {
				case Peerage:
					showGuizu(avatar);
					break;
				default:
					forceShow(avatar);
					break;
			}
		}
	}

	public void forceShow(String avatar) {
		// The SVGA frame wins over the avatar, and the literal string "null" counts as no SVGA;
		// with frame_svga "null" and a non-empty avatar, the static hoop is drawn at frame_size.
		if (!TextUtils.isEmpty(frame_svga) && !("null").equals(frame_svga)) {
			pendant.setVisibility(View.VISIBLE);
			pendantSvgaImageView.show(frame_svga);
		} else if (!TextUtils.isEmpty(avatar)) {
			pendant.setVisibility(View.VISIBLE);
			pendantSvgaImageView.showStaticPhotoHoop(avatar, frame_size);
		} else {
			pendant.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Returns false when it has settled the frame itself: after showing the guibin frame, or after
	 * hiding it for a non-guibin while onlyGuibin is set. A low-key guibin is hidden here yet
	 * returns true, so the caller's privilege branch may still show a regular frame.
	 */
	private boolean showGuibin(String avatar) {
		if (isGuibin) {
			if (guibinLowkey) {
				pendant.setVisibility(View.INVISIBLE);
				return true;
			}
			pendant.setVisibility(View.VISIBLE);
			pendantSvgaImageView.showGuibin(avatar, isShowGuiBinByUrl);
		} else if (onlyGuibin) {
			pendant.setVisibility(View.INVISIBLE);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * Same precedence as forceShow, SVGA before avatar, but peerageLowkey hides the frame in
	 * either case instead of showing it.
	 */
	private void showGuizu(String avatar) {
		if (!TextUtils.isEmpty(frame_svga)) {
			if (peerageLowkey) {
				pendant.setVisibility(View.INVISIBLE);
			} else {
				pendant.setVisibility(View.VISIBLE);
				pendantSvgaImageView.show(frame_svga);
			}
		} else if (!TextUtils.isEmpty(avatar)) {
			if (peerageLowkey) {
				pendant.setVisibility(View.INVISIBLE);
			} else {
				pendant.setVisibility(View.VISIBLE);
				pendantSvgaImageView.showStaticPhotoHoop(avatar, frame_size);
			}
		} else {
			pendant.setVisibility(View.INVISIBLE);
		}
	}

	public void setGuibin(boolean isGuibin) {
		this.isGuibin = isGuibin;
	}

	public void setShowGuiBinByUrl(boolean isShowGuiBinByUrl) {
		this.isShowGuiBinByUrl = isShowGuiBinByUrl;
	}

	/**
	 * 设置只允许鬼宾显示
	 *
	 * @param guibin
	 */
	public void setOnlyGuibin(boolean guibin) {
		this.onlyGuibin = guibin;
	}

	/**
	 * 设置鬼宾低调
	 *
	 * @param lowkey
	 */
	public void setGuibinLowkey(boolean lowkey) {
		this.guibinLowkey = lowkey;
	}

	/**
	 * 设置贵族低调
	 *
	 * @param lowkey
	 */
	public void setPeerageLowkey(boolean lowkey) {
		this.peerageLowkey = lowkey;
	}

	public ImageView getPendant() {
		return pendant;
	}

	public void setPrivilege(Pendant.Privilege privilege) {
		this.privilege = privilege;
	}

	public int getFrame_size() {
		return frame_size;
	}

	/**
	 * Stops the wrapper's SVGA animation and drops the pendant's bitmap; visibility is left as it
	 * was.
	 */
	public void clearPendant() {
		if (pendantSvgaImageView != null) {
			pendantSvgaImageView.stopSvgaAnim(true);
		}
		if (pendant != null) {
			pendant.setImageBitmap(null);
		}
	}
}
