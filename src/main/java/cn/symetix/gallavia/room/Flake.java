/*
 * Holds one animated sprite: a bitmap with a position, motion values and a scale lifecycle that
 * FlakeView and FlakeView2 step on each frame. One factory builds a falling sprite at a random
 * spot above the top of a surface of width w. The other builds a gift sprite that grows from zero
 * to a gift-defined size, holds, then shrinks. The scale fields are read and written by the views'
 * drawLayer, so each Flake's state belongs to whichever list holds it.
 */
package cn.symetix.gallavia.room;

import android.graphics.Bitmap;

import com.garretra.kshare.requestobjs.Gift;

public class Flake {
   /**
    * Top-left drawing position in pixels. drawLayer translates to it before scaling.
    */
   float x;
   float y;
   float rotation;
   float speed;
   float rotationSpeed;
   int width;
   int height;
   Bitmap bitmap;

   //为了区分看的见吃的见不见的礼物效果
   float SCALE_SPEED_VALULE = 0.06f;//看的见的礼物缩小速度，


   /**
    * Step added to scaleValue on each frame: positive while growing, 0 while holding, negative
    * while shrinking.
    */
   float scaleSpeed = SCALE_SPEED_VALULE;//不同显示效果，不同的速度
   float scaleMaxValue = 1.0f;//最大的值，有些很小，最大的值不为1
   float scaleValue = 0;//目前缩放的值
   String title = "";//对应的title
   /**
    * Frame time at which growth reached scaleMaxValue. A value of 0 means the hold has not begun.
    */
   long startNoScaleTime = 0;//暂停缩放的时间，
   /**
    * Length of the hold in milliseconds before shrinking starts.
    */
   long noScaleTotalTime = 3000;//暂停缩放的总时间


   // 创建雪花方法
   static Flake createFlake(float w, Bitmap bitmapOrg) {
      Flake flake = new Flake();
      // 雪花宽高取原图大小
      int width = bitmapOrg.getWidth();
      int height = bitmapOrg.getHeight();
      int since = height / width;

      flake.width = bitmapOrg.getWidth();
      flake.height = bitmapOrg.getHeight();
      // 雪花随机出现的位置
      flake.x = (float) Math.random() * (w - flake.width);
      // Starts between one and two bitmap heights above the top edge, e.g. a height of 40 gives y
      // in (-80, -40].
      flake.y = 0 - (flake.height * 1 + ((float) Math.random() * flake.height));
      // 雪花降落的速度随机
      flake.speed = 50 + ((float) Math.random() * 150);
      // 雪花角度和方向
      flake.rotation = ((float) Math.random() * 180 - 90);
      // Rotation starts in [-90, 90) degrees, rotationSpeed in [-45, 45) and speed in [50, 200).
      flake.rotationSpeed = ((float) Math.random() * 90 - 45);

      if (flake.bitmap == null) {
         // 获取缩放后的雪花位图
         flake.bitmap = Bitmap.createScaledBitmap(bitmapOrg, flake.width,
                 flake.height, true);
      }

      return flake;
   }


   /**
    * 根据礼物效果创建礼物
    *
    * @param x
    * @param y
    * @param giftTemp             礼物信息
    * @param bitmapOrg            显示图片内容
    * @param woAddTitle_send_gift 动画内的title，如你送给我 ，用户A 对xxx付出 ##礼物 *x
    * @param effectDelayTime      吃的见延迟时间
    * @return
    */
   public static Flake createFlake(float x, float y, Gift giftTemp, Bitmap bitmapOrg, String woAddTitle_send_gift, long effectDelayTime) {
      //目前x,y的宽度是给出放大后的
      Flake flake = new Flake();
      // Width and height are the gift's target size. The bitmap itself is kept unscaled, and
      // drawLayer enlarges it through the matrix.
      flake.width = giftTemp.width;
      flake.height = giftTemp.height;


      float noScalewidth = bitmapOrg.getWidth();
      float noScaleheight = bitmapOrg.getHeight();


      //放大后的宽度/原图的宽度
      float scale = (float) flake.width / noScalewidth;
      // Example: a gift width of 300 over a 100 px wide bitmap gives a scaleMaxValue of 3.0.
      flake.scaleMaxValue = scale;


      flake.bitmap = bitmapOrg;

      // Shifts by the difference of the half-sizes so the bitmap's center sits at the center of
      // the gift box. With x 10, width 300 and bitmap width 100, x becomes 110, and scaling 3x
      // about the bitmap center then covers 10 to 310.
      flake.x = x + (flake.width / 2 - (int) (noScalewidth / 2));
      flake.y = y + (flake.height / 2 - (int) (noScaleheight / 2));
      // Growth takes about seven frames whatever the size, e.g. a max of 3.0 gives a step of about
      // 0.43.
      flake.SCALE_SPEED_VALULE = flake.scaleMaxValue / 7.0f;


      flake.scaleSpeed = flake.SCALE_SPEED_VALULE;
      flake.title = woAddTitle_send_gift;


      // The hold never drops below the default 3000 ms. Only longer delays replace it.
      if (effectDelayTime > 3000)
         flake.noScaleTotalTime = effectDelayTime;

      return flake;
   }

}
