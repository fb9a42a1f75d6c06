/*
 * Turns a text label into a single image span. It inflates a layout, sets the label, measures it
 * at its natural width and a fixed 27dp height, draws it into a bitmap, and wraps the bitmap in a
 * VerticalImageSpan that covers the whole label. The FrameLayout constructors add nothing; the
 * static getTagSpan does all the work.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.VerticalImageSpan;

import com.garretra.kshare.utils.UIUtil;

public class OnJingXuanTagSpanView extends FrameLayout {

    public OnJingXuanTagSpanView(@NonNull Context context) {
        super(context);
    }

    public OnJingXuanTagSpanView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public OnJingXuanTagSpanView(@NonNull Context context, @Nullable AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public static SpannableString getTagSpan(Context context, String label) {
        return getTagSpan(context, label, R.layout.layout_on_jingxun_span);
    }

    /**
     * The layout must contain a TextView with id activity_tv. Any exception is caught and ignored,
     * so the caller then gets the plain label with no span.
     */
    public static SpannableString getTagSpan(Context context, String label, int layoutId) {
        SpannableString ss = new SpannableString(label);
        try {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            TextView txt = (TextView) view.findViewById(R.id.activity_tv);
            txt.setText(label);
            // UNSPECIFIED width lets the tag grow with the text length, while EXACTLY fixes the
            // height at 27dp.
            int width = (View.MeasureSpec.makeMeasureSpec(0,
                    View.MeasureSpec.UNSPECIFIED));
            int height = View.MeasureSpec.makeMeasureSpec(UIUtil.getInstance().dp2px(27),
                    View.MeasureSpec.EXACTLY);
            view.measure(width, height);
            // A detached view has no position until layout runs, so layout must come before draw
            // for the children to be placed.
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            // RGB_565 has no alpha channel, so the tag image is fully opaque.
            Bitmap bmp = Bitmap.createBitmap(view.getMeasuredWidth(),
                    view.getMeasuredHeight(),
                    Bitmap.Config.RGB_565);
            Canvas canvas = new Canvas(bmp);
            view.draw(canvas);
            // Detaches the bitmap from the canvas once drawing is done.
            canvas.setBitmap(null);
            Drawable drawable = new BitmapDrawable(context.getResources(), bmp);
            drawable.setBounds(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            ImageSpan span = new VerticalImageSpan(drawable);
            ss.setSpan(span, 0, ss.length(), Spanned.SPAN_MARK_MARK);

        } catch (Exception e) {
        }
        return ss;
    }

}
