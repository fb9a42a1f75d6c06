/*
 * Converts dp and sp to pixels, reads display and status-bar sizes from the context's display
 * metrics and system resources, and makes round bitmaps with a ring. Every method is static and
 * keeps no state. getAppHeight, getStatusBarHeight and setStatusBarHolderViewHeight all build on
 * getStatusHeight, which falls back to a 25dp estimate when the system dimension is absent.
 */
package cn.symetix.gallavia.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;

/** dp/sp/px conversion and the sizes of the display and its bars. */
public class DisplayUtils {

    /**
     * Adding 0.5 before the int cast rounds to the nearest pixel for non-negative values: 25dp at
     * density 2.75 gives 68.75 + 0.5 = 69.25, so 69 px.
     */
    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Same rounding as dip2px, but scaledDensity also carries the user's font-size setting, so
     * text sizes follow it.
     */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getDisplayHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * The shorter side whatever the orientation: 1080x1920 gives 1080 in portrait and in
     * landscape, while getDisplayWidth follows the current orientation.
     */
    public static int getScreenWidthPix(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.min(dm.widthPixels, dm.heightPixels);
    }

    /**
     * The longer side, likewise the same in either orientation.
     */
    public static int getScreenHeightPix(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return Math.max(dm.widthPixels, dm.heightPixels);
    }

    /** Height available to the app: the display less the status bar. */
    public static int getAppHeight(Context context) {
        return getDisplayHeight(context) - getStatusHeight(context);
    }

    public static int getStatusHeight(Context context) {
        // Looks up the framework's own status_bar_height dimension by name; id 0 means it was not
        // found, so 25dp converted by dip2px stands in.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : dip2px(context, 25);
    }

    public static int getStatusBarHeight(Activity activity) {
        return getStatusHeight(activity);
    }

    /** Sizes the status-bar placeholder view (R.id.status_bar) inside root to the status bar's height. */
    public static void setStatusBarHolderViewHeight(Activity activity, View root) {
        // Any missing piece (activity, root, holder view or its layout params) makes this a no-op
        // rather than a crash.
        if (activity == null || root == null) return;
        View holder = root.findViewById(R.id.status_bar);
        if (holder == null) return;
        ViewGroup.LayoutParams lp = holder.getLayoutParams();
        if (lp == null) return;
        // Setting the params again is what makes the view lay out with the new height.
        lp.height = getStatusHeight(activity);
        holder.setLayoutParams(lp);
    }

    /** A round copy of src with a ring of the given colour and width (px) around it. */
    public static Bitmap makeRoundBitmap(Bitmap src, int ringWidth, int ringColor) {
        if (src == null) return null;
        // The output is a square of the shorter side; a 200x300 source gives size 200 and, below,
        // left 0 and top 50, so the middle square is cropped.
        int size = Math.min(src.getWidth(), src.getHeight());
        Bitmap out = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        float r = size / 2f;
        // This circle is a mask: it is inset by ringWidth, then SRC_IN keeps only the source
        // pixels that land on it.
        canvas.drawCircle(r, r, r - ringWidth, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int left = (src.getWidth() - size) / 2, top = (src.getHeight() - size) / 2;
        canvas.drawBitmap(src, new Rect(left, top, left + size, top + size), new Rect(0, 0, size, size), paint);
        Paint ring = new Paint(Paint.ANTI_ALIAS_FLAG);
        ring.setStyle(Paint.Style.STROKE);
        ring.setStrokeWidth(ringWidth);
        ring.setColor(ringColor);
        // A stroke is centred on its path, so radius r - ringWidth/2 makes the ring cover exactly
        // from the mask's edge out to the bitmap's edge.
        canvas.drawCircle(r, r, r - ringWidth / 2f, ring);
        return out;
    }
}
