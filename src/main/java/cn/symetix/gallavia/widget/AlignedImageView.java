/*
 * Computes its own image matrix, but only while the scale type is MATRIX. It recomputes after
 * every frame change and every new drawable, so the crop follows both size and image.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView that, with the MATRIX scale type, fills itself like centerCrop but keeps the chosen
 * edge of the picture in view (TOP keeps the top of a cover).
 */
public class AlignedImageView extends ImageView {

	public enum AlignType {
		TOP, CENTER, BOTTOM
	}

	private AlignType mAlignType = AlignType.CENTER;

	public AlignedImageView(Context context) {
		super(context);
	}

	public AlignedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAlignType(AlignType alignType) {
		mAlignType = alignType == null ? AlignType.CENTER : alignType;
		updateMatrix();
	}

	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		boolean changed = super.setFrame(l, t, r, b);
		updateMatrix();
		return changed;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateMatrix();
	}

	private void updateMatrix() {
		Drawable drawable = getDrawable();
		// With any other scale type, ImageView's own placement is left untouched.
		if (getScaleType() != ScaleType.MATRIX || drawable == null) {
			return;
		}
		int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int viewHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		int dWidth = drawable.getIntrinsicWidth();
		int dHeight = drawable.getIntrinsicHeight();
		// Before layout the sizes are zero, and a drawable without intrinsic size cannot be
		// fitted.
		if (viewWidth <= 0 || viewHeight <= 0 || dWidth <= 0 || dHeight <= 0) {
			return;
		}
		// The larger ratio makes the picture cover the whole view. Example: a 100x100 view and a
		// 200x400 drawable give scale 0.5, so the picture is drawn 100x200.
		float scale = Math.max((float) viewWidth / dWidth, (float) viewHeight / dHeight);
		float dx = (viewWidth - dWidth * scale) / 2f;
		float dy;
		// In that example dx is 0, and dy is 0 for TOP, -50 for CENTER and -100 for BOTTOM.
		switch (mAlignType) {
		case TOP:
			dy = 0;
			break;
		case BOTTOM:
			dy = viewHeight - dHeight * scale;
			break;
		default:
			dy = (viewHeight - dHeight * scale) / 2f;
			break;
		}
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		// The offsets are rounded to whole pixels.
		matrix.postTranslate(Math.round(dx), Math.round(dy));
		setImageMatrix(matrix);
	}
}
