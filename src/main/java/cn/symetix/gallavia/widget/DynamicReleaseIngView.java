/*
 * Frame layout that inflates item_downing_tip, binds its views into the text and image fields and
 * adds it as its child. It also holds an arbitrary object, set through upViewData or setmObj and
 * read through getmObj; this class does not show that object.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;

public class DynamicReleaseIngView extends FrameLayout {

    private Object mObj;
    TextView song_name;
    ImageView closeIv;
    TextView cancelTv;
    TextView progressTv;
    TextView stateTipTv;

    public DynamicReleaseIngView(Context context) {
        super(context);
        initView(context);
    }

    public DynamicReleaseIngView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DynamicReleaseIngView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    protected void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_downing_tip, null);
        // The ids are looked up in the inflated view itself, so binding can come before addView.
        ButterKnife.bind(this, view);
        addView(view);
    }

    /**
     * Only stores the object, exactly like setmObj; no view is updated.
     */
    public void upViewData(Object obj) {
        this.mObj = obj;
    }

    public Object getmObj() {
        return mObj;
    }

    public void setmObj(Object mObj) {
        this.mObj = mObj;
    }
}
