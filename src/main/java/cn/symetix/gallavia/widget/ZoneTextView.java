/*
 * Keeps a companion TextView placed just right of this text view inside a ConstraintLayout, and
 * moves it to the parent's right edge when it would overflow. After each layout of this view,
 * onLayoutChange adds the companion's measured width to this view's right edge and compares that
 * with the parent's measured width. It then rewrites the companion's constraints. New params are
 * posted only when that computed edge differs from the last one.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ZoneTextView extends AppCompatTextView implements View.OnLayoutChangeListener {
   /**
    * Last computed companion edge, starting at 0; an unchanged edge skips re-posting the params.
    */
   private int record = 0;
   private TextView notifiTextView;

    public ZoneTextView(Context context) {
        super(context);
        initView();
    }

    public ZoneTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ZoneTextView(Context context, AttributeSet attrs,
                        int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        addOnLayoutChangeListener(this);
    }

    public void setNotifiTextView(TextView textView){
        notifiTextView=textView;
    }

    public TextView getNotifiTextView(){
        return notifiTextView;
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        if(notifiTextView == null){
            return;
        }
        // Only ConstraintLayout params carry leftToRight and rightToRight, so companions in other
        // parents are left alone.
        if(!(notifiTextView.getLayoutParams() instanceof ConstraintLayout.LayoutParams)){
            return;
        }
        final ConstraintLayout.LayoutParams fansCountLp= (ConstraintLayout.LayoutParams) notifiTextView.getLayoutParams();
        // Example: a parent 300px wide, right=220 and a companion 100px wide give 320 > 300, so
        // the companion is pinned to the parent's right edge.
        int maxWidth=((ViewGroup)v.getParent()).getMeasuredWidth();
        int currentPointX=right+notifiTextView.getMeasuredWidth();
        if(currentPointX>maxWidth){
            fansCountLp.leftToRight=ConstraintLayout.LayoutParams.UNSET;
            fansCountLp.rightToRight=ConstraintLayout.LayoutParams.PARENT_ID;
        }else{
            fansCountLp.leftToRight=this.getId();
            fansCountLp.rightToRight=ConstraintLayout.LayoutParams.UNSET;
        }
        if(currentPointX!=record){
            record=currentPointX;
            // The params object is already changed above; the posted setLayoutParams runs after
            // this callback returns and makes the companion lay out again.
            post(new Runnable() {
                @Override
                public void run() {
                    notifiTextView.setLayoutParams(fansCountLp);
                }
            });
        }
    }
}
