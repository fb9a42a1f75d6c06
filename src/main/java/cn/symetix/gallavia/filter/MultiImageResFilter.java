package cn.symetix.gallavia.filter;

import android.content.Context;

import project.android.imageprocessing.filter.BasicFilter;

/**
 * A colour filter made of a fragment shader (a raw resource) and lookup images, also raw
 * resources (setRawRes), which the GL side loads as extra input textures when it draws.
 */
public class MultiImageResFilter extends BasicFilter {
    protected final Context context;
    protected final int fragmentShaderRes;
    protected final boolean rawImages;
    protected int[] rawRes = new int[0];
    /** A vertex shader raw resource, or -1 for the default one. */
    protected int vertexShaderRes = -1;

    /** rawImages: the lookup images are raw resources given by setRawRes. */
    public MultiImageResFilter(Context context, int fragmentShaderRes, boolean rawImages) {
        this.context = context;
        this.fragmentShaderRes = fragmentShaderRes;
        this.rawImages = rawImages;
    }

    /** vertexShaderRes: -1 for the default vertex shader; the lookup images are raw resources (setRawRes). */
    public MultiImageResFilter(Context context, int vertexShaderRes, int fragmentShaderRes) {
        this(context, fragmentShaderRes, true);
        this.vertexShaderRes = vertexShaderRes;
    }

    public void setRawRes(int[] res) {
        rawRes = res == null ? new int[0] : res;
    }
}
