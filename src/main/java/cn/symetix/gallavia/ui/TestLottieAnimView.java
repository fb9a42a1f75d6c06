/*
 * A Lottie animation view that, in each constructor, draws on a hardware layer and turns the
 * drawing cache off with low quality. The same settings therefore apply whether the view is
 * created in code or inflated from XML.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.airbnb.lottie.LottieAnimationView;

public class TestLottieAnimView extends LottieAnimationView {
    public TestLottieAnimView(Context context) {
        super(context);
        /* 硬件加速（自定义View） */
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        /* 缓存质量 */
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        /* 禁用缓存 */
        setDrawingCacheEnabled(false);
    }

    public TestLottieAnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This repeats the one-argument constructor's settings because each constructor calls
        // super directly instead of chaining to another constructor.
        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setDrawingCacheEnabled(false);
    }

    public TestLottieAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setLayerType(View.LAYER_TYPE_HARDWARE, null);
        setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_LOW);
        setDrawingCacheEnabled(false);
    }
}
