/*
 * Builds a multi-image filter from two raw resources and four bitmaps decoded from raw resources.
 * setRes hands the bitmaps to the parent as one array, and the array order fixes each bitmap's
 * slot.
 */
package cn.symetix.gallavia.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.ImageUtil;

public class FACYiZhouFilter extends FACMultiImageFilter {

	public FACYiZhouFilter(Context paramContext) {
		super(paramContext, R.raw.ac_yizhou_filter,
				R.raw.ac_yizhou_vertex_filter);
		setRes();
	}

	private void setRes() {
		Bitmap[] bitmaps = new Bitmap[4];
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// With inScaled off, each bitmap keeps its stored pixel size and is not scaled to the
		// screen density.
		opts.inScaled = false;
		bitmaps[0] = ImageUtil.decodeFromRaw(context, R.raw.filter75, opts);
		bitmaps[1] = ImageUtil.decodeFromRaw(context, R.raw.filter74, opts);
		bitmaps[2] = ImageUtil.decodeFromRaw(context, R.raw.filter17, opts);
		bitmaps[3] = ImageUtil.decodeFromRaw(context, R.raw.filter31, opts);
		setBitmap(bitmaps);
	}

}
