/*
 * Fakes rounded corners on a RelativeLayout by laying small CornerView squares over its corners,
 * each painted in cornerColor outside a quarter circle. updateCorners removes every child tagged
 * "corner_view" and adds fresh ones placed by margins. It runs from the constructor, from
 * setCornerColor, from each addView of an ordinary child and from a post queued after a bounds
 * change. It returns early while the layout has zero size, so the posted call is what first adds
 * the corners.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import cn.symetix.gallavia.R;

/**
 * 一个可以裁切四个角的相对布局
 */
public class RoundedRelativeLayout extends RelativeLayout {

  /**
   * Z value given to corner views on API 21 and up so they draw above children with a lower
   * elevation.
   */
  private final int kCornerDefaultIndex = 1000;

  private int topLeftRadiusPx;
  private int topRightRadiusPx;
  private int bottomLeftRadiusPx;
  private int bottomRightRadiusPx;
  private int cornerColor;

  public RoundedRelativeLayout(Context context) {
    this(context, null);
  }

  public RoundedRelativeLayout(Context context, AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public RoundedRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(attrs, defStyleAttr);
  }

  private void init(AttributeSet attrs, int defStyleAttr) {
    topLeftRadiusPx = 0;
    topRightRadiusPx = 0;
    bottomLeftRadiusPx = 0;
    bottomRightRadiusPx = 0;
    cornerColor = Color.WHITE;

    if (attrs != null) {
      // Styleable indices: 0 is the color, 1 the bottom-left, 2 the bottom-right, 3 the top-left
      // and 4 the top-right radius, read in pixels.
      TypedArray array = getContext().obtainStyledAttributes(attrs, R.styleable.RoundedRelativeLayout, defStyleAttr, 0);
      try {
        topLeftRadiusPx = array.getDimensionPixelSize(3, 0);
        topRightRadiusPx = array.getDimensionPixelSize(4, 0);
        bottomLeftRadiusPx = array.getDimensionPixelSize(1, 0);
        bottomRightRadiusPx = array.getDimensionPixelSize(2, 0);
        cornerColor = array.getColor(0, Color.WHITE);
      } finally {
        array.recycle();
      }
    }
    setBackgroundColor(Color.TRANSPARENT);
    updateCorners();
  }

  /**
   * Each CornerView copies the color when it is built, so the overlays must be rebuilt to show a
   * new color.
   */
  public void setCornerColor(int color) {
    cornerColor = color;
    updateCorners();
  }

  @Override
  public void addView(View child, int index, ViewGroup.LayoutParams params) {
    super.addView(child, index, params);
    // Adding an ordinary child rebuilds the overlays so they stay last in drawing order; the
    // CornerViews that addCornerView adds take the other branch, which keeps the rebuild from
    // recursing.
    if (!(child instanceof CornerView)) {
      moveCornerViewToFront(child);
    } else if (Build.VERSION.SDK_INT >= 21) {
      child.setZ(kCornerDefaultIndex);
    }
  }

  @Override
  protected void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // changed is true only when this layout's own bounds changed, so the relayout caused by adding
    // corners does not post again; posting keeps the child changes out of the running layout pass.
    if (changed) {
      post(new Runnable() {
        @Override
        public void run() {
          updateCorners();
        }
      });
    }
  }

  private void moveCornerViewToFront(View child) {
    if (!(child instanceof CornerView)) {
      updateCorners();
    }
  }

  private void updateCorners() {
    int width = getWidth();
    int height = getHeight();
    if (width == 0 || height == 0) {
      return;
    }
    // Walks backwards so each removal leaves the indices still to visit unchanged.
    for (int i = getChildCount() - 1; i >= 0; i--) {
      View v = getChildAt(i);
      Object tag = v.getTag();
      if ("corner_view".equals(tag)) {
        removeViewAt(i);
      }
    }
    if (topLeftRadiusPx > 0) {
      addCornerView(0, 0, CornerType.TOP_LEFT, topLeftRadiusPx);
    }
    if (topRightRadiusPx > 0) {
      // Right and bottom corners sit one radius in from the edge: width 300 and radius 20 give a
      // view spanning x 280 to 300.
      addCornerView(width - topRightRadiusPx, 0, CornerType.TOP_RIGHT, topRightRadiusPx);
    }
    if (bottomLeftRadiusPx > 0) {
      addCornerView(0, height - bottomLeftRadiusPx, CornerType.BOTTOM_LEFT, bottomLeftRadiusPx);
    }
    if (bottomRightRadiusPx > 0) {
      addCornerView(width - bottomRightRadiusPx, height - bottomRightRadiusPx, CornerType.BOTTOM_RIGHT, bottomRightRadiusPx);
    }
  }

  private void addCornerView(int x, int y, CornerType cornerType, int radiusPx) {
    CornerView cornerView = new CornerView(getContext(), radiusPx, cornerColor, cornerType);
    // Neither clickable nor focusable, so touches and focus pass to the content beneath.
    cornerView.setClickable(false);
    cornerView.setFocusable(false);
    // A square one radius on a side, so in onDraw getWidth() and getHeight() both equal radius.
    LayoutParams lp = new LayoutParams(radiusPx, radiusPx);
    lp.leftMargin = x;
    lp.topMargin = y;
    cornerView.setLayoutParams(lp);
    cornerView.setTag("corner_view");
    addView(cornerView);
    bringChildToFront(cornerView);
  }

  private enum CornerType {
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT
  }

  private static class CornerView extends View {

    private int radius;
    private int color;
    private CornerType cornerType;
    private Paint paint;
    private Path path;

    public CornerView(Context context, int radius, int color, CornerType cornerType) {
      super(context);
      this.radius = radius;
      this.color = color;
      this.cornerType = cornerType;

      paint = new Paint();
      paint.setColor(color);
      paint.setStyle(Paint.Style.FILL);
      paint.setAntiAlias(true);
      path = new Path();
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      path.reset();
      // Each case traces the two edges that meet at the outer corner, then on API 21 and up arcTo
      // adds the quarter circle back to the start. TOP_LEFT with radius 20 goes (20,0), (0,0),
      // (0,20), then the arc of oval (0,0,40,40) from 180 to 270 degrees ends at (20,0). Below API
      // 21 only the right triangle of the three points is filled.
      switch (cornerType) {
        case TOP_LEFT:
          path.moveTo(radius, 0);
          path.lineTo(0, 0);
          path.lineTo(0, radius);
          if (Build.VERSION.SDK_INT >= 21) {
            path.arcTo(0, 0, radius * 2, radius * 2, 180f, 90f, false);
          }
          break;
        case TOP_RIGHT:
          path.moveTo(getWidth(), 0);
          path.lineTo(getWidth() - radius, 0);
          path.lineTo(getWidth() - radius, radius);
          if (Build.VERSION.SDK_INT >= 21) {
            path.arcTo(getWidth() - radius * 2, 0, getWidth(), radius * 2, 270f, 90f, false);
          }
          break;
        case BOTTOM_LEFT:
          path.moveTo(0, getHeight() - radius);
          path.lineTo(0, getHeight());
          path.lineTo(radius, getHeight());
          if (Build.VERSION.SDK_INT >= 21) {
            path.arcTo(0, getHeight() - radius * 2, radius * 2, getHeight(), 90f, 90f, false);
          }
          break;
        case BOTTOM_RIGHT:
          path.moveTo(radius, radius);
          path.lineTo(radius, 0);
          path.lineTo(0, 0);
          if (Build.VERSION.SDK_INT >= 21) {
            path.arcTo(-radius, -radius, radius, radius, 0f, 90f, false);
          }
          break;
      }
      canvas.drawPath(path, paint);
    }
  }
}
