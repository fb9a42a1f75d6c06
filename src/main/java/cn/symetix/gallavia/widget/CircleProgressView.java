/*
 * Draws a red circle outline, 5 dp thick, sized to the view's width.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.util.AttributeSet;
import android.view.View;

import cn.symetix.gallavia.R;

import com.garretra.kshare.utils.UIUtil;

public class CircleProgressView extends View {
	
	private Paint paint = new Paint();
	
	public CircleProgressView(Context context) {
		super(context);
		initView();
	}
	
	public CircleProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initView();
	}
	
	private void initView() {
		paint.setColor(getResources().getColor(R.color.red_ff));
		paint.setStyle(Style.STROKE);
		paint.setStrokeWidth(UIUtil.getInstance().dp2px(5));
	}
	
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		// The center and the radius both come from the width alone, so the view is expected to be
		// square. The integer division halves an odd width downward, so 101 gives 50. The stroke
		// is centered on the radius.
		float centerPoint = getWidth() / 2;
		canvas.drawCircle(centerPoint, centerPoint, centerPoint, paint);
	}

}
