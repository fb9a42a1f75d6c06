/*
 * Plays an SVGA message at the screen width less 16dp on each side, with the height scaled from
 * the message's "WxH" size, and ties the animation to its fly message. show stores both messages
 * before delegating to the base class. defaultReplaceWay registers the message's keys as click
 * areas and captures the entity's click-rectangle map. Each onStep reduces that map to the widest
 * rectangle, a trimmed step width and a left offset, and passes them to the StepCallBack. A click
 * on the message's clickKey passes the fly message's actionItem to
 * UIUtils.GuangChangItemEntryReal.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import cn.symetix.gallavia.room.message.FlyMessage;
import cn.symetix.gallavia.room.message.FlySvgaMsg;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.room.svga.SvgaBean;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.opensource.svgaplayer.SVGAClickAreaListener;
import com.opensource.svgaplayer.SVGADynamicEntity;
import com.garretra.kshare.KShareApplication;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

public class FlySvgaImageView extends SVGAImageViewWrap {


    /**
     * Receives layout data from this view. selfHight gets the scaled pixel height after each
     * resize. onStep runs on every animation frame with the widest click rectangle, the width left
     * after trimming, and the left trim.
     */
    public interface StepCallBack {
        void onStep(int[] keyRect, int stepWidth, int leftWidth);

        void selfHight(int hight);
    }

    private int dp16;
    private int mWidth;
    private int mHight;

    private StepCallBack stepCallBack;

    //半边不能中移动的keymap
    private HashMap<String, int[]> rectHash = null;

    public FlySvgaImageView(Context context) {
        super(context);
        initView(context);
    }

    public FlySvgaImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public FlySvgaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // For example, if 16dp is 48px on a 1080px display, mWidth is 984px, and every message is
        // laid out at this width.
        dp16 = DisplayUtils.dip2px(context, 16);

        int w = DisplayUtils.getDisplayWidth(context) - 2 * dp16;
        mWidth = w;
        getAnimationView().setOnAnimKeyClickListener(new SVGAClickAreaListener() {
            @Override
            public void onClick(String clickedKey) {
                // Clicks do nothing until show has stored a FlySvgaMsg, and only the key equal to
                // its clickKey acts.
                if (flySvgaMsg!=null){

                    if (clickedKey.equals(flySvgaMsg.clickKey)){
                        UIUtils.GuangChangItemEntryReal(getContext()
                                , flyMessage.actionItem, true, false);
                    }
                }
            }
        });
    }

    private FlyMessage flyMessage;
    private FlySvgaMsg flySvgaMsg;

    public void show(SvgaMessage msg, FlyMessage flyMessage) {
        this.flyMessage = flyMessage;
        // A message of another type clears any earlier flySvgaMsg.
        if (msg instanceof FlySvgaMsg) {
            flySvgaMsg = (FlySvgaMsg) msg;
        } else {
            flySvgaMsg = null;
        }
        super.show(msg);
    }

    @Override
    public void setSizeAndAttri(SvgaMessage msg) {
        int width = 0;
        int hight = 0;
        // Size is "WxH" in dp. For "375x200", both parts pass through dip2px, so the ratio stays
        // about 200/375, and a 984px width gives (int)(984*200/375) = 524px height. A part that is
        // not a number throws NumberFormatException. An empty size, or one without exactly two
        // parts, leaves width 0, and the layout then uses WRAP_CONTENT height.
        if (!TextUtils.isEmpty(msg.getSize())) {
            String[] split = msg.getSize().split("x");
            if (split != null && split.length == 2) {
                width = Integer.valueOf(split[0]);
                hight = Integer.valueOf(split[1]);
                width = DisplayUtils.dip2px(KShareApplication.getInstance(), width);
                hight = DisplayUtils.dip2px(KShareApplication.getInstance(), hight);
            }
        }
        hight = (int) (mWidth * hight * 1f / width);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mWidth, width > 0 ? hight : LinearLayout.LayoutParams.WRAP_CONTENT);
        animationView.setLayoutParams(params);
        animationView.setLoops(msg.getLoops());

        mHight = hight;
        if (stepCallBack != null) {
            stepCallBack.selfHight(hight);

        }
    }

    @Override
    public SVGADynamicEntity defaultReplaceWay(SvgaBean msg) {
        SVGADynamicEntity dynamicEntity = super.defaultReplaceWay(msg);
        try {
            if (flySvgaMsg != null) {
                if (flySvgaMsg.keys != null&&flySvgaMsg.keys.size()>0) {
                    for (String key : flySvgaMsg.keys) {
                        dynamicEntity.setClickArea(key);
                    }
                }
            }
            // The rectangles are read from the entity's private mClickMap field by reflection. Any
            // failure is only printed or ignored, rectHash keeps its earlier value, and the entity
            // is still returned.
            Class<SVGADynamicEntity> clazz = SVGADynamicEntity.class;
            Field field = clazz.getDeclaredField("mClickMap");
            field.setAccessible(true);
            rectHash= (HashMap<String, int[]>)field.get(dynamicEntity);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
        }
        return dynamicEntity;
    }

    @Override
    public void onStep(int frame, double percentage) {
        super.onStep(frame, percentage);
        if (rectHash==null){
            return;
        }
        if (rectHash.isEmpty()){
            return;
        }
        int[] curr = null;

        Collection<int[]> values = rectHash.values();
        if (values==null){
            return;
        }
        Iterator<int[]> iterator = values.iterator();
        if (iterator==null){
           return;
        }
        int  maxWidth=0;
        //找到最大宽的对象
        while (iterator.hasNext() ){
            int[] rect = iterator.next();
            if (rect==null){
                continue;
            }
            if (rect.length!=4){
                continue;
            }

            // Rectangles are read as left, top, right, bottom. On equal widths, the first one
            // found in map order is kept.
            int width = rect[2]-rect[0];
            if (width>maxWidth){
                curr=rect;
                maxWidth=width;
            }
        }
        if (curr==null){
            return;
        }
        int leftMaxNoMove = curr[0];
        int rightMinNoMove = curr[2];

        // A rectangle whose right edge falls inside the left half of the widest one trims it from
        // the left; one whose left edge falls inside the right half trims it from the right. Each
        // trim adds only the part past the current edge, so the total equals the furthest edge
        // reached, whatever the map order. Example: widest [0,0,100,20] has midpoint 50;
        // [0,0,30,20] trims 30 on the left and [80,0,100,20] trims 20 on the right, giving
        // stepWidth 50 and left margin 30.
        int halfwidth = curr[0]+(curr[2]-curr[0])/2;
        int halhHasMoveLeft=0;
        int halhHasMoveRight=0;
        for (int[]  item:values){
            if (item==null){
                continue;
            }
            if (item.length!=4){
                continue;
            }
           if(leftMaxNoMove<item[2]&&item[2]<halfwidth){
                halhHasMoveLeft+=item[2]-leftMaxNoMove;
               leftMaxNoMove = item[2];
           }
            if(rightMinNoMove>item[0]&& halfwidth<item[0]){
                halhHasMoveRight+=rightMinNoMove-item[0];
                rightMinNoMove = item[0];
            }
        }
        int stepWidth = curr[2]-curr[0]-(halhHasMoveRight+halhHasMoveLeft);
        int stepLeftMargin=halhHasMoveLeft;

        if (stepCallBack != null) {
            stepCallBack.onStep(curr,stepWidth,stepLeftMargin);
        }


    }

    public StepCallBack getStepCallBack() {
        return stepCallBack;
    }

    public void setStepCallBack(StepCallBack stepCallBack) {
        this.stepCallBack = stepCallBack;
    }
}
