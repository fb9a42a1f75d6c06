/*
 * Draws small bitmaps flying along a curve whenever the attached GLScoreView reports a ball hit.
 * Hit and miss reports go through handler h. A hit spawns one FlyObject and posts another hit 100
 * ms later, so a run of hits emits a particle every 100 ms until a miss, a pause or a hidden score
 * view stops the chain. onDraw places each live object on its path by the animator's fraction,
 * shrinks it, removes finished ones and keeps invalidating while the list was non-empty.
 */
package cn.symetix.gallavia.record.realtime;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;

import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.widget.GLScoreView;

import com.nineoldandroids.animation.ValueAnimator;
import com.garretra.kshare.KShareApplication;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

public class ScoreAnimView extends View {
	GLScoreView sv;

	public ScoreAnimView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
	}
	
	/**
	 * Of the three callbacks, only onBallHit is used; a null view just clears sv, after which
	 * messages are ignored.
	 */
	void attach(GLScoreView sv) {
		this.sv = sv;
		
		if(sv != null) {
			sv.setScoreViewCallback(new GLScoreView.ScoreViewCallback() {
				
				@Override
				public void onDrawMusic(float fill, float ratio) {
					
				}
				
				@Override
				public void onDrawHit(float fill, float ratio) {
					
				}
				
				@Override
				public void onBallHit(boolean f) {
					h.sendEmptyMessage(f?MSG_HIT:MSG_MISS);
				}
			});
		}
	}
	
	private final Handler h = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				ScoreAnimView.this.handleMessage(msg);
			} catch(Exception e) {
				
			}
		}
	};
	
	public static final int MSG_HIT = 100;
	public static final int MSG_MISS = 101;
	
	private final List<FlyObject> fly_objs = new LinkedList<FlyObject>();
	BitmapDrawable fly_bmp = null;

	public void setFlyBitmap(Bitmap bmp) {
		this.fly_bmp = (bmp==null)?null:new BitmapDrawable(bmp);
	}
	
	private void showFly() {
		// Removing any pending hit before posting again keeps a single self-repeating chain.
		h.removeMessages(MSG_HIT);
		h.sendEmptyMessageDelayed(MSG_HIT, 100);
		
		GLScoreView.FloatBallView fbv = sv.getFloatBallView();
		if(fbv != null) {
			View v = fbv.tailView;
			if(v==null){
				return;
			}
			
			if(fly_bmp == null) {
				return;
			}
			
			int h = sv.getHeight();
			int h2 = this.getHeight();
			
			
			int w = v.getWidth();
			
			// The start point is just right of the ball's tail, at half the score view's height
			// measured up from this view's bottom: with this view 400 px tall and the score view
			// 200 px, y is 300.
			int x = fbv.initLeft + w;
			int y = h2-h/2;
			
			FlyObject obj = new FlyObject(1000, new LinearInterpolator(), x, y);
			
			fly_objs.add(obj);
			
			this.postInvalidate();
		}
	}

	
	final int dp10 = DisplayUtils.dip2px(KShareApplication.getInstance(), 10);
	final Paint paint = new Paint();
	
	private final float[] pos = new float[2];
	private final float[] tan = new float[2];
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(fly_objs.isEmpty() || sv == null) return;

		BitmapDrawable bmp = this.fly_bmp;
		if(bmp == null) {
			return;
		}
		
		for (Iterator<FlyObject> iterator = fly_objs.iterator(); iterator
				.hasNext();) {
			FlyObject fo = iterator.next();

			// Finished animators are dropped only here, during drawing.
			if (!fo.valueAnimator.isRunning()) {
				iterator.remove();
				continue;
			}
			
			float len = fo.pm.getLength();
			
			float val = (Float)fo.valueAnimator.getAnimatedValue();
			
			fo.pm.getPosTan(len*val, pos, tan);
			
			// Half-size ww shrinks linearly from dp10 to half of dp10; at val 0.5 the factor is
			// 0.75, so the drawn square is 1.5 times dp10 wide.
			float alpha = 1.0F-val*0.5F;
			
			int ww = (int)(dp10*alpha);

			bmp.setBounds((int)pos[0]-ww, (int)pos[1]-ww, (int)pos[0]+ww, (int)pos[1]+ww);
			bmp.draw(canvas);

		}

		
		this.postInvalidate();
	}
	
	private void handleMessage(Message msg) {
		if(sv == null || sv.isPaused() || !sv.isVisible()) {
			return;
		}
		int w = msg.what;
		if(MSG_HIT == w) {
			showFly();
		} else if(MSG_MISS == w){
			h.removeMessages(MSG_HIT);
		}
	}
	
	
	private class FlyObject {
		final Path path;
		final PathMeasure pm;
		final ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
		
		public FlyObject(long duration,Interpolator interpolator,int x,int y) {
			valueAnimator.setDuration(duration);
			valueAnimator.setInterpolator(interpolator);
			valueAnimator.setRepeatCount(0);
			valueAnimator.start();
			
			Random r = new Random();
			
			int w = ScoreAnimView.this.getHeight();
			int h = y;
			
			path = new Path();
			path.moveTo(x, y);
			
			int delta = DisplayUtils.dip2px(KShareApplication.getInstance(), 60);

			int delta2 = DisplayUtils.dip2px(KShareApplication.getInstance(), 50);

			// A quadratic curve from the start point, with its control point at (0, 0.8*y), ending
			// at a fixed point 60 dp right and 50 dp down from the view's top-left.
			path.quadTo(0, (int)(h*0.8F), delta, delta2);
			
			pm = new PathMeasure(path, false);
		}
	}

}
