/*
 * Draws two layers of gift sprites with the same grow, hold and shrink steps as FlakeView, but
 * every added sprite is drawn on each frame, with no pending queue, count cap or frame-time
 * tuning. An endlessly repeating animator calls invalidate on each tick. onDraw then steps and
 * draws the first layer, then the second. Only second-layer sprites get a title below them, and a
 * sprite is removed from its list once its scale falls to zero.
 */
package cn.symetix.gallavia.room;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.view.View;

import cn.symetix.gallavia.room.test.LiveGiftView;

import com.nineoldandroids.animation.ValueAnimator;

import java.util.ArrayList;

public class FlakeView2 extends View {

   // 存放雪花的队列
   ArrayList<Flake> flakes = new ArrayList<Flake>();

   // 第二层 存放雪花的队列
   ArrayList<Flake> secondLayerflakes = new ArrayList<Flake>();//显示内容的队列
   /**
    * Only drives redraws. Its value is never read, so scaling advances per frame.
    */
   ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
   float fps = 0;
   Matrix m = new Matrix();
   Paint textPaint;// 文本画笔

   /**
    * Title size at scale 1, larger here than in FlakeView.
    */
   private int maxTextSize = 30;//最大的字体

   public FlakeView2(Context context) {
      super(context);
      // 实例化画笔，设定画笔参数
      textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
      textPaint.setColor(Color.WHITE);
      // 设置文本大小
      textPaint.setTextSize(24);

      // 为属性动画，监听属性动画的数值变化，做刷新画面操作
      animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
         @Override
         public void onAnimationUpdate(ValueAnimator animation) {
            // 刷新画面
            invalidate();
         }
      });

      // 设置动画重复播放
      animator.setRepeatCount(ValueAnimator.INFINITE);
      // 设置属性动画变化的范围
      int randt = 3000;
      animator.setDuration(randt);
   }


   // 优化代码
   public void addFlake(Flake flake) {
      // No cap: the list grows until sprites shrink to zero and drawLayer removes them.
      flakes.add(flake);
   }

   // 增加到第二个图层
   public void addToSecondLayerFlake(Flake flake) {
      secondLayerflakes.add(flake);
   }


   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // Restarting on a size change keeps the redraw loop alive. Unlike FlakeView, no sprites are
      // dropped.
      animator.cancel();
      // 通过启动动画，不断刷新画面，保证界面一直刷新
      animator.start();
   }

   /*
    * 绘制画面
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);
      // 获取当前的开始时间
      long startTime = System.currentTimeMillis();

      // Both layers share one timestamp, so hold timing is consistent within a frame, and the
      // second layer paints over the first.
      drawLayer(flakes, canvas, startTime, false);//绘制play1

      drawLayer(secondLayerflakes, canvas, startTime, true);
   }


   /**
    * @param listLayer1 动画集合
    * @param canvas
    * @param startTime
    * @param isLayer2
    */
   private void drawLayer(ArrayList<Flake> listLayer1, Canvas canvas, long startTime, boolean isLayer2) {

      int i = 0;
      while (i < listLayer1.size()) {
         // On each visit: add scaleSpeed, clamp to scaleMaxValue and stamp the hold start, start
         // shrinking once noScaleTotalTime has passed, and remove at zero. Example: a gift max of
         // 3.0 with a step of 3/7 reaches the cap after about seven frames, holds at least 3000
         // ms, then takes a similar count of frames to vanish.
         Flake flake = listLayer1.get(i);//指定礼物
         // 累加缩放值
         flake.scaleValue += flake.scaleSpeed;
         //控制放大停止
         if (flake.scaleValue > flake.scaleMaxValue && flake.scaleSpeed > 0) {
            flake.startNoScaleTime = startTime;
            flake.scaleSpeed = 0;
            flake.scaleValue = flake.scaleMaxValue;//最大值
         }
         if (flake.startNoScaleTime > 0 && startTime - flake.startNoScaleTime >= flake.noScaleTotalTime) {//停止缩放的时间到了之后，开始缩小
            //停止缩放这么多秒
            flake.scaleSpeed = -flake.SCALE_SPEED_VALULE;
         }
         if (flake.scaleValue <= 0) {//已经缩小到消失
            flake.bitmap = null;
            // 移除已消失的礼物
            listLayer1.remove(i);

            // Emptying the second layer clears the view's background.
            if (isLayer2) {
               if (listLayer1.size() == 0) {
                  //自定义控件不显示的时候，
                  setBackgroundDrawable(null);
               }
            }

         } else {//仍在显示

            // The index advances only for kept sprites, because a removal shifts the next sprite
            // into slot i.
            i++;

            if (isLayer2) {
               //x,y分别是礼物位置和title位置
               // 设置文本大小
               textPaint.setTextSize(maxTextSize * (flake.scaleValue));

               float textWidth = textPaint.measureText(flake.title);//title的宽度

               //绘制的标题距离上一个礼物的间隙
               int widthTemp2 = 20;
               // The title baseline sits 20 px below the bottom of the scaled bitmap, since the
               // bitmap center is at half its height and its scaled half-height is half the height
               // times the scale.
               float textHeight = widthTemp2 +
                       (flake.bitmap.getHeight() / 2) + (flake.bitmap.getHeight() / 2) * Math.abs(flake.scaleValue);

               // Centered on the bitmap, then clamped to start at 0 and end by playAnimWidth. The
               // right clamp wins when the title is wider than playAnimWidth.
               float xx = flake.x + (flake.bitmap.getWidth() / 2 - textWidth / 2);
               if (xx < 0) {//居中点在负数，从起始位置开始
                  xx = 0;
               }

               if (xx > LiveGiftView.playAnimWidth - textWidth) {//如果右边超出界面
                  xx = LiveGiftView.playAnimWidth - textWidth;
               }
               // 绘制文本
               canvas.drawText(flake.title, xx, flake.y + textHeight, textPaint);
            }


            // Translate first, then preScale about the bitmap center, so the sprite grows around
            // its fixed center.
            m.setTranslate(flake.x, flake.y);

            // 根据图片大小的一半设置缩放中心
            m.preScale(flake.scaleValue, flake.scaleValue, (
                    flake.bitmap.getWidth() / 2), (
                    flake.bitmap.getHeight() / 2));

            // 绘制位图
            canvas.drawBitmap(flake.bitmap, m, null);


         }

      }

   }


   /**
    * Stops invalidation. Sprite state holds still until resume restarts the animator.
    */
   public void pause() {
      // 当休眠时，取消属性动画执行
      animator.cancel();
   }

   public void resume() {
      // 当恢复时，启动属性动画
      animator.start();
   }
}
