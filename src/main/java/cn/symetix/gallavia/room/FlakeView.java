/*
 * Draws two layers of gift sprites that grow, hold and shrink, redrawing on every tick of an
 * endlessly repeating animator. Each layer has a pending list, filled by addFlake or
 * addToSecondLayerFlake and capped at maxCount, and a shown list. On each frame, onDraw moves at
 * most one pending sprite per layer into its shown list, steps and draws the shown sprites, then
 * trims both shown lists to maxShow. maxShow shrinks when drawing the first layer is repeatedly
 * slow. Only the second layer draws each sprite's title below it, and pause and resume stop and
 * restart the redraw loop.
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

public class FlakeView extends View {

   // 存放雪花的队列
   ArrayList<Flake> flakes = new ArrayList<Flake>();
   // 存放显示内容的队列
   ArrayList<Flake> showFlakes = new ArrayList<Flake>();
   // 第二层 存放雪花的队列
   ArrayList<Flake> secondLayerShowFlakes = new ArrayList<Flake>();//显示内容的队列
   ArrayList<Flake> secondLayerflakes = new ArrayList<Flake>();
   /**
    * The animated value is never read. The animator only drives invalidate, so sprites advance by
    * one scale step per redraw, not per unit of time.
    */
   ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
   float fps = 0;
   Matrix m = new Matrix();
   Paint textPaint;// 文本画笔
   String fpsString = "";
   String numFlakesString = "";

   private String TAG = FlakeView.class.getName();
   /**
    * Title text size at scale 1. The drawn size is this value times the sprite's current scale.
    */
   private int maxTextSize = 25;//最大的字体
   public FlakeView(Context context) {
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

   /**
    * Cap on each pending list. The oldest entries beyond it are dropped.
    */
   private int maxCount = 50;
   /**
    * Cap on the number of sprites drawn per layer. adjustMaxShow lowers it and nothing raises it.
    */
   private int maxShow = 30;
   /**
    * Count of slow frames. Fast frames do not reset it, so slow frames add up until the count
    * passes 10.
    */
   private int maxCastCount = 0;
   // 上一次最大上限
   private int lastMaxCount = 50;
   // 上一次显示时间
   private long lastTime = System.currentTimeMillis();

   // 优化代码
   public void addFlake(Flake flake) {
      flakes.add(flake);
      if (flakes.size() > maxCount) {

         // Drops from the front, which holds the oldest additions, e.g. 53 entries lose the first
         // 3.
         flakes.subList(0, flakes.size() - maxCount).clear();
      }
   }

   // 增加到第二个图层
   public void addToSecondLayerFlake(Flake flake) {
      secondLayerflakes.add(flake);
      if (secondLayerflakes.size() > maxCount) {
         secondLayerflakes.subList(0, secondLayerflakes.size() - maxCount).clear();
      }
   }

   public void clean() {
      flakes.clear();
      secondLayerflakes.clear();
      showFlakes.clear();
      secondLayerShowFlakes.clear();

   }

   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh) {
      super.onSizeChanged(w, h, oldw, oldh);
      // 当画面大小发生变化是调用，例如旋转屏幕
      flakes.clear();
      // A size change discards the first layer's pending sprites but keeps the shown sprites and
      // the second layer's pending list. Restarting the animator keeps the redraw loop running.
      animator.cancel();
      // 通过启动动画，不断刷新画面，保证界面一直刷新
      animator.start();
   }

   /**
    * Example: starting at 30, every 11th slow frame takes off 5, giving 25, 20, 15 and then 10,
    * where it stops because 10 is not above 10.
    */
   private int adjustMaxShow(long time, int MaxShow1) {
      // 最大显示数量大于10时才调整
      if (MaxShow1 > 10) {
         long crruTime = 30;
         crruTime = time;
         // 如果耗时超过30毫秒，加入计数器
         if (crruTime > 30) {
            maxCastCount++;
         }
         // 超过10次减少数量
         if (maxCastCount > 10) {
            maxCastCount = 0;
            // 每次减5个
            MaxShow1 -= 5;
         }
      }
      return MaxShow1;
   }

   /**
    * Takes from the end of the pending list, so the newest addition is shown first. It moves one
    * sprite per call, and so one per frame per layer.
    */
   private void popFlakeToShow(ArrayList<Flake> flakes1, ArrayList<Flake> showFlakes1, int maxShow) {
      // 如果画面上显示需要显示的小于最大值，并且还有数据
      if (showFlakes1.size() < maxShow && flakes1.size() > 0) {
         // 加入显示，后进先出
         showFlakes1.add(flakes1.remove(flakes1.size() - 1));
      }
   }

   /*
    * 绘制画面
    */
   @Override
   protected void onDraw(Canvas canvas) {
      super.onDraw(canvas);

      int countShowSize = 0;//已经显示的数量
      popFlakeToShow(flakes, showFlakes, maxShow);
      // 获取当前的开始时间
      long startTime = System.currentTimeMillis();

      // Only this first layer's draw time is measured, and that value feeds adjustMaxShow. The
      // second layer is drawn afterwards, so its sprites and titles paint on top.
      countShowSize = drawLayer(showFlakes, canvas, startTime, false);//绘制play1

      // 获取结束时间
      //减去当前时间的时间差，大于30设置次数
      long time = System.currentTimeMillis() - startTime;

      countShowSize = 0;//已经显示的数量

      popFlakeToShow(secondLayerflakes, secondLayerShowFlakes, maxShow);
      countShowSize = drawLayer(secondLayerShowFlakes, canvas, startTime, true);


      // 调用调整最大限制函数
      maxShow = adjustMaxShow(time, maxShow);
      // With maxShow updated, each shown list above it loses its oldest sprites from the front.
      processLimit(showFlakes, maxShow);
      processLimit(secondLayerShowFlakes, maxShow);

   }


   /**
    * @param listLayer1 动画集合
    * @param canvas
    * @param startTime
    * @param isLayer2
    * @return 处理过的数量
    */
   private int drawLayer(ArrayList<Flake> listLayer1, Canvas canvas, long startTime, boolean isLayer2) {
      // Counts every sprite visited, whether removed or kept.
      int countShowSize = 0;//已经处理的数量
      int i = 0;
      while (i < listLayer1.size()) {
         // Each visit advances one step: grow by scaleSpeed, clamp and stamp the hold start on
         // passing scaleMaxValue, switch to shrinking once noScaleTotalTime has passed since the
         // stamp, and remove at zero or below. Example: a max of 1.0 with a step of 0.06 is passed
         // on the 17th frame.
         Flake flake = listLayer1.get(i);//指定礼物
         // 累加缩放值
         flake.scaleValue += flake.scaleSpeed;
         //控制放大停止
         if (flake.scaleValue > flake.scaleMaxValue && flake.scaleSpeed > 0) {
            flake.startNoScaleTime = startTime;
            flake.scaleSpeed = 0;
            flake.scaleValue = flake.scaleMaxValue;//最大值
         }
         // Once the hold ends, this assignment repeats on every frame, keeping the speed negative
         // until removal.
         if (flake.startNoScaleTime > 0 && startTime - flake.startNoScaleTime >= flake.noScaleTotalTime) {//停止缩放的时间到了之后，开始缩小
            //停止缩放这么多秒
            flake.scaleSpeed = -flake.SCALE_SPEED_VALULE;
         }
         // The index is not advanced on removal, because the next sprite slides into position i.
         if (flake.scaleValue <= 0) {//已经缩小到消失
            flake.bitmap = null;
            // 移除已消失的礼物
            listLayer1.remove(i);

            if (isLayer2) {
               // When the second layer empties, the view's background is cleared.
               if (listLayer1.size() == 0) {
                  //自定义控件不显示的时候，
                  setBackgroundDrawable(null);
               }
            }

         } else {//仍在显示

            i++;
            // i is already incremented, so only the first maxShow items are drawn. Items past
            // that still scale and expire.
            if (i <= maxShow) {

               if (isLayer2) {
                  //x,y分别是礼物位置和title位置
                  // 设置文本大小
                  textPaint.setTextSize(maxTextSize * (flake.scaleValue));

                  float textWidth = textPaint.measureText(flake.title);//title的宽度

                  //绘制的标题距离上一个礼物的间隙
                  int widthTemp2 = 20;
                  // The baseline adds a 20 px gap, half the bitmap height and half the height
                  // times the scale. With a 100 px bitmap at scale 1 that is y + 120, 20 px below
                  // the scaled bitmap's bottom at y + 100.
                  float textHeight = widthTemp2 +
                          (flake.bitmap.getHeight() / 2) + (flake.bitmap.getHeight() / 2) * Math.abs(flake.scaleValue);

                  // Centers the title on the bitmap's unscaled center, then clamps it to [0,
                  // playAnimWidth - textWidth]. The right clamp comes last, so a title wider than
                  // playAnimWidth starts at a negative x.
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


               // preScale after setTranslate scales about the bitmap's center in its own
               // coordinates before translating, so growth stays centered on x + width/2, y +
               // height/2.
               m.setTranslate(flake.x, flake.y);

               // 根据图片大小的一半设置缩放中心
               m.preScale(flake.scaleValue, flake.scaleValue, (
                       flake.bitmap.getWidth() / 2), (
                       flake.bitmap.getHeight() / 2));

               // 绘制位图
               canvas.drawBitmap(flake.bitmap, m, null);
            }


         }
         countShowSize++;

      }

      return countShowSize;
   }

   /**
    * Removes the oldest shown sprites from the front, e.g. 33 shown with a maxShow of 30 drops the
    * first 3.
    */
   private void processLimit(ArrayList<Flake> flakes2, int maxShow2) {
      // 在处理多余未显示的值
      if (flakes2.size() > maxShow2) {
         // 超过最大值的数值开始位置
         int removei = flakes2.size() - maxShow2;
         // 移除
         flakes2.subList(0, removei).clear();
      }
   }

   /**
    * Stops the redraw loop, so sprites stay frozen until resume.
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
