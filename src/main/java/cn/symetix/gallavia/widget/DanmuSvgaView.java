/*
 * Plays an SVGA animation for a danmu message at full screen width, less 16dp on each side, with
 * height taken from the message's aspect ratio. When the entity is built, each key of the message
 * is registered as a click area, and the entity's private mClickMap is read by reflection into
 * rectHash. On each frame step whose rectangles changed since the last computation, the widest one
 * becomes the centre. It then measures how far other rectangles cut into it from either side of
 * its midpoint. The rectangle, its visible width and the left cut are passed to StepCallBack.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.DanmuSvgaMsg;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.opensource.svgaplayer.SVGADynamicEntity;
import com.garretra.kshare.KShareApplication;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class DanmuSvgaView extends SVGAImageViewWrap {
  public StepCallBack getStepCallBack() {
    return stepCallBack;
  }

  public void setStepCallBack(StepCallBack stepCallBack) {
    this.stepCallBack = stepCallBack;
  }

  private StepCallBack stepCallBack;

  /**
   * Height of the animation view in pixels, or WRAP_CONTENT when the message gives no usable size.
   */
  private int mHight;
  private int mWidth;

  private int dp16;

  //SVGADynamicEntity.mClickMap
  private HashMap<String, int[]> rectHash = null;
   /**
    * Snapshot of the rectangles used in the last computation, compared against rectHash to skip
    * frames where nothing changed.
    */
   private  HashMap<String, int[]> rectHashCopy=new HashMap<>();

  /**
   * Message whose keys become click areas in defaultReplaceWay.
   */
  private DanmuSvgaMsg danmuSvgaMsg;

  public DanmuSvgaView(Context context) {
    super(context);
    initView(context);
  }

  public DanmuSvgaView(Context context, AttributeSet attrs) {
    super(context, attrs);
    initView(context);
  }

  public DanmuSvgaView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView(context);
  }
  private void initView(Context context) {
    dp16 =DisplayUtils.dip2px(context, 16);
    // Screen width minus 32dp in pixels, the fixed width of the animation view.
    mWidth =DisplayUtils.getDisplayWidth(context)-dp16*2;


  }


  /**
   * Keeps the message for defaultReplaceWay, which reads its keys.
   */
  public void show(DanmuSvgaMsg svgaMessage) {

    if(svgaMessage instanceof DanmuSvgaMsg)
      this.danmuSvgaMsg= svgaMessage;

    super.show(svgaMessage);

  }

  @Override
  public void setSizeAndAttri(SvgaMessage svgaMessage) {
    int w = 0;
    int h = 0;

    // The size reads as "WxH" in dp; anything that is not two parts leaves w at 0 and the height
    // at WRAP_CONTENT.
    if(!TextUtils.isEmpty(svgaMessage.getSize())){
      String[] strings = svgaMessage.getSize().split("x");
      if(strings != null && strings.length == 2){
        w = DisplayUtils.dip2px(KShareApplication.getInstance(),Integer.valueOf(strings[0]));
        h = DisplayUtils.dip2px(KShareApplication.getInstance(),Integer.valueOf(strings[1]));
      }
    }
    // Keeps the aspect ratio at the fixed width: with mWidth 1000 px and "300x100" at density 2,
    // w=600 and h=200, so the height is 1000*200/600 = 333.
    mHight = w > 0 ? (int) (mWidth * h * 1.0f / w) : LinearLayout.LayoutParams.WRAP_CONTENT;
    LinearLayout.LayoutParams layoutParams_child = new LinearLayout.LayoutParams(mWidth, mHight);
    animationView.setLayoutParams(layoutParams_child);
    animationView.setLoops(svgaMessage.getLoops());
  }

  @Override
  public SVGADynamicEntity defaultReplaceWay(SvgaBean bean) {
    SVGADynamicEntity dynamicEntity = super.defaultReplaceWay(bean);

    try {
      if(danmuSvgaMsg!=null){
        if (danmuSvgaMsg.keys != null && danmuSvgaMsg.keys.size() > 0) {


          for (Iterator iterator = danmuSvgaMsg.keys.iterator(); iterator.hasNext(); ) {
            String key = (String) iterator.next();

            dynamicEntity.setClickArea(key);
            Log.e("FlySvgaImageView","clickarea="+iterator.hasNext());
          }
        }
      }
      // The registered click rectangles are read from the entity's private field; if this fails,
      // the error is swallowed and rectHash keeps its earlier value.
      Field clickMap = SVGADynamicEntity.class.getDeclaredField("mClickMap");
      clickMap.setAccessible(true);
      rectHash = (HashMap<String, int[]>) clickMap.get(dynamicEntity);

    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }catch (Exception e){

    }
    return dynamicEntity;
  }

  @Override
  public void onStep(int i, double v) {
    super.onStep(i, v);

    if (rectHash != null && !rectHash.isEmpty()) {

      // If the rectangles match the last snapshot, the callback is not called again.
      if(isQuealWithRectHash()){
        return;
      }
      rectHashCopy.clear();
      rectHashCopy .putAll(rectHash);
      int[] bigRect = null;
      int bigWidth = 0;
      Collection<int[]> infos = rectHash.values();

      if(infos==null)
        return ;
      Iterator<int[]> iterator = infos.iterator();
      if(iterator==null)
        return ;
      // Keeps the widest rectangle with four entries (left, top, right, bottom); on a tie the
      // first one found wins, and zero or negative widths are never chosen.
      while (iterator.hasNext()) {
        int[] temp = iterator.next();

        if(temp==null||temp.length!=4)
          continue;
        int width = temp[2] - temp[0];
        if (width > bigWidth) {

          //找出最宽的数据做中心
          bigWidth = width;
          bigRect = temp;
        }
      }
      if (bigRect == null)
        return;
      int left = bigRect[0];
      int right = bigRect[2];

      int mid = bigRect[0] + (bigRect[2] - bigRect[0]) / 2;
      int leftFu = 0;
      int rightFu = 0;
      for (int[] temp : infos) {
        if(temp==null||temp.length!=4)
          continue;
        // Trace with bigRect [100,0,500,50] and mid 300: a rectangle ending at 150 adds 50 to
        // leftFu and moves left to 150, and one starting at 420 adds 80 to rightFu and moves right
        // to 420. Because the edges move, later overlaps are measured from the new edges.
        if (left < temp[2] && temp[2] < mid) {
          leftFu += (temp[2] - left);

          left = temp[2];
        }
        if (right > temp[0] && mid < temp[0]) {
          rightFu += (right - temp[0]);
          right = temp[0];
        }

      }

      // In the trace above, 400 - (50 + 80) = 270.
      int visibleWidth = (bigRect[2] - bigRect[0]) - (leftFu + rightFu);

      if(stepCallBack!=null){
        stepCallBack.onStep(bigRect,visibleWidth,leftFu);
      }

    }
  }

  /**
   * Returns true only if every key in the snapshot maps to the same four values in rectHash; an
   * empty snapshot gives false, so the first frame always computes.
   */
  private boolean isQuealWithRectHash() {
    if(rectHashCopy==null)
      return false;
    Set<String> strings = rectHashCopy.keySet();
    if(strings==null||strings.size()==0)
      return false;
    Iterator<String> iterator = strings.iterator();
    if(iterator==null)
      return false;
    int i=0;
    while (iterator.hasNext()){
      String next = iterator.next();
      int[] ints1 = rectHashCopy.get(next);
      int[] ints = rectHash.get(next);
      if(ints1[0]==ints[0]&&ints1[1]==ints[1]&&ints1[2]==ints[2]&&ints1[3]==ints[3]){
        i++;
      }else {
        return false;
      }
    }
    if(i==strings.size())
      return true;
    return false;
  }

  //对外告知动画信息
  public interface StepCallBack{

    /**
     * Gets the widest rectangle, its width left after the side overlaps, and the overlap from its
     * left edge.
     */
    void onStep(int[] bigRect, int visibleWidth, int leftFu);
      void selfHight(int selfHight);
  }
}
