/*
 * Shows a dialog anchored at the bottom of the screen. In it the user can mark the given WeiBo's
 * user and/or topic as disliked, add an optional reason, and submit it through NoLikeObject. The
 * constructor binds views, watches the text to refresh the send state and the remaining-character
 * count, and registers a layout listener that raises the dialog when much of the screen is
 * covered; dismiss() removes that listener. cancel_tv serves as both cancel and confirm, depending
 * on checkCanSend.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.agora.utils.ImmerseUtils;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ScreenUtils;

import com.bumptech.glide.Glide;
import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Toaster;

public class NoLikeFragment extends AbsBaseDialog implements ViewTreeObserver.OnGlobalLayoutListener {
    public SizeChangedLinearLayout root;
    TextView cancel_tv;
    TextView input_extra_area;
    TextView tv_count;
    final WeiBo weibo;

    @Override
    protected void init(Window window) {
        super.init(window);
    }

    public ImageView iv_icon;

    public View tv_name;

    public View tv_content;

    @Override
    public void show() {
        super.show();
        Glide.with(iv_icon).load(weibo.getCoverImageUrl()).into(iv_icon);
    }
    public NoLikeFragment(Context context, WeiBo weibo) {
        super(context);
        this.weibo = weibo;
        ImmerseUtils.immerse21(getWindow());
        // Binding must come before the watcher and the first checkCanSend/updateCount calls, which
        // read input_extra_area, tv_count and cancel_tv.
        ButterKnife.bind(this, root_view);
        input_extra_area.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                checkCanSend();
                updateCount();
            }
        });
        // Run once up front so the button label and counter match the empty starting text.
        checkCanSend();
        updateCount();
        root_view.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    /**
     * Shows characters left out of 200, floored at 0: 150 typed gives "(50/200)", and 230 typed
     * gives "(0/200)".
     */
    private void updateCount() {
        int lengh = input_extra_area.getText().toString().length();
        if(lengh > 200){
            lengh = 0;
        }else{
            lengh = 200 - lengh;
        }
        tv_count.setText(String.format("(%d/200)",lengh));
    }

    @Override
    public void dismiss() {
        super.dismiss();
        root_view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    private boolean checkCanSend() {
        String content = input_extra_area.getText().toString().trim();
        // Either toggle being selected is enough to send even with no text; text made only of
        // spaces counts as empty because of trim().
        boolean at_flag = tv_name.isSelected() || tv_content.isSelected();
        if(!TextUtils.isEmpty(content) || at_flag){
            cancel_tv.setText(R.string.ok);
            cancel_tv.setTextColor(0xffec2d64);
            return true;
        }else{
            cancel_tv.setText(R.string.cancel);
            cancel_tv.setTextColor(0xffffffff);
            return false;
        }
    }

    void submit() {
        // With nothing to send the button acts as cancel and just closes the dialog.
        if(!checkCanSend()){
            NoLikeFragment.this.dismiss();
            return;
        }

        // Each toggle is sent as 1 when selected and 0 otherwise, along with the trimmed reason.
        new NoLikeObject(weibo.tid,tv_name.isSelected()?1:0,tv_content.isSelected()?1:0,input_extra_area.getText().toString().trim()){
            @Override
            public void parseOut(APIKey request, Object result) {
                Toaster.showShort(NoLikeFragment.this.getContext(),R.string.feedback_success);
            }
        }.doAPI();
        // The dialog closes right after the request is issued, without waiting for the reply; the
        // success toast appears only when parseOut runs.
        NoLikeFragment.this.dismiss();
    }

    public void onClick(View view) {
        if(cancel_tv == view){
            submit();
            return;
        }
        // tv_name and tv_content act as toggles, and the button state is re-evaluated after each
        // flip.
        view.setSelected(!view.isSelected());
        checkCanSend();
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        // Compares the visible frame's bottom with the screen height. On a 1920px screen with
        // r.bottom at 1100, the gap is 820, above 1920/4 = 480, so the bottom margin becomes 820
        // plus 25dp in pixels. A gap of 480 or less sets the margin back to 0.
        getWindow().getDecorView().getWindowVisibleDisplayFrame(r);
        int screenHeight = ScreenUtils.getScreenHeight(getContext());
        int heightDifference = Math.abs(screenHeight - r.bottom);
        boolean visible = heightDifference > screenHeight / 4;
        int bottom = 0;
        if (visible) {
            bottom = heightDifference + DisplayUtils.dip2px(getContext(), 25);
        }
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) root_view.getLayoutParams();
        // Returning on an unchanged margin avoids a layout request that would call this listener
        // again.
        if(lp.bottomMargin == bottom){
            return;
        }
        lp.bottomMargin = bottom;
        root_view.setLayoutParams(lp);
    }

    @Override
    protected int getGravity() {
        return Gravity.BOTTOM;
    }

    @Override
    protected int getViewRes() {
        return R.layout.fragment_nolike;
    }

}
