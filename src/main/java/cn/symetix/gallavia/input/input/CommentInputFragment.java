/*
 * Comment entry built on the common input bar. A static factory packs the target WeiBo and fixed
 * launch options into the fragment arguments. When the view is created it applies the dark
 * palette, calls show(false) and sends a false cancel notice. It then reports a board height of 0
 * once, after the first layout, and sets the comment hint. show(WeiBo) changes the hint to address
 * a reply before opening, and the fragment adds no side views.
 */
package cn.symetix.gallavia.input.input;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.InputFragment;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

/**
 * 评论入口，继承CommonInputFragment
 */
public class CommentInputFragment extends CommonInputFragment {
    /**
     * Defaults to true, so the dark styling is applied unless the setter is called with false
     * before onViewCreated runs.
     */
    private boolean forceDarkMode = true;
    public void setForceDarkMode(boolean forceDarkMode) {
        this.forceDarkMode = forceDarkMode;
    }
    private WeiBo weiBo;

    /**
     * Fragment.instantiate creates the fragment by class name with the application context and
     * attaches this bundle as its arguments. The string keys must match whatever reads these
     * arguments.
     */
    public static CommentInputFragment getInstance(WeiBo weiBo) {
        Bundle args = new Bundle();
        args.putSerializable("weiBo", weiBo);
        args.putBoolean("isShowFastInput", false);
        args.putBoolean("blankEnable", true);
        args.putSerializable("mCloseMode", InputFragment.CLOSEMODE.CAN_NOT_CLOSE);
        args.putInt("mInputMaxLength", 400);
        return (CommentInputFragment) Fragment.instantiate(KShareApplication.getInstance(), CommentInputFragment.class.getName(), args);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after super.onViewCreated because darkMode restyles views that exist only once
        // the base class has bound them.
        if (forceDarkMode) {
            darkMode();
        }
        show(false);
        if (getOnCancelListener() != null) {
            getOnCancelListener().onCancel(false);
        }
        callOnce();
        // Posted to the handler, so the extra view and first-show flag change on a later
        // message-loop pass rather than in the middle of setup.
        getHander().post(() -> {
            setExtraViewVisible(true);
            setFirstShow(false);
        });
        // Runs last, so the comment hint and the 8dp/4dp padding override whatever the base setup
        // left.
        initHint();
    }

    /**
     * 首次布局变化时通知一次高度为0，之后移除监听
     */
    private void callOnce() {
        // With no view yet, no listener is registered and height 0 is never reported.
        if (getView() == null) {
            return;
        }
        getView().addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                ULog.out("MessageInputFragment.onLayoutChange!!!");
                if (getView() == null) {
                    return;
                }
                // The listener removes itself first, which makes it one-shot: only the first
                // layout change reports height 0.
                getView().removeOnLayoutChangeListener(this);
                if (getBoardListener() != null) {
                    getBoardListener().onBoardHeightChange(0);
                }
            }
        });
    }

    public void initHint() {
        onGetEditText().setHint(R.string.comment_input_hint);
        onGetEditText().setPadding(UIUtil.getInstance().dp2px(8), UIUtil.getInstance().dp2px(4), UIUtil.getInstance().dp2px(8), UIUtil.getInstance().dp2px(4));
    }

    /**
     * weiBo must be non-null because its nickname is read. The hint becomes 回复: followed by the
     * nickname, replacing the comment hint until initHint runs again.
     */
    public void show(WeiBo weiBo) {
        this.weiBo = weiBo;
        onGetEditText().setHint("回复:" + weiBo.nickname);
        show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected View onCreateExtraLeft() {
        return null;
    }

    @Override
    protected View onCreateExtraRight() {
        return null;
    }

    @Override
    public String onGetDraftKey() {
        return null;
    }
}
