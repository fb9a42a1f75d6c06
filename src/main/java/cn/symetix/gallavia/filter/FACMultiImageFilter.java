package cn.symetix.gallavia.filter;

import android.content.Context;
import android.graphics.Bitmap;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A colour filter with its own vertex and fragment shaders (raw resources) and lookup images
 * handed over as decoded bitmaps (setBitmap), which the GL side uploads as extra textures.
 */
public class FACMultiImageFilter extends BasicFilter {
    protected final Context context;
    protected final int fragmentShaderRes;
    protected final int vertexShaderRes;
    protected Bitmap[] bitmaps = new Bitmap[0];

    public FACMultiImageFilter(Context context, int fragmentShaderRes, int vertexShaderRes) {
        this.context = context;
        this.fragmentShaderRes = fragmentShaderRes;
        this.vertexShaderRes = vertexShaderRes;
    }

    public void setBitmap(Bitmap[] bitmaps) {
        this.bitmaps = bitmaps == null ? new Bitmap[0] : bitmaps;
    }

    @Override
    public void destroy() {
        super.destroy();
        for (Bitmap b : bitmaps) {
            if (b != null) {
                b.recycle();
            }
        }
        bitmaps = new Bitmap[0];
    }
}
