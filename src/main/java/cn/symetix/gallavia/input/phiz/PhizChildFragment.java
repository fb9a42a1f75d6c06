/*
 * Base for the emoji board pages, which turn keyboard height changes into a usable board height.
 * Subclasses supply an icon and redraw in refreshUI.
 */
package cn.symetix.gallavia.input.phiz;

import android.support.v4.app.Fragment;

import cn.symetix.gallavia.input.InputFragment;

import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;

public abstract class PhizChildFragment extends Fragment implements InputFragment.KeyboardHeightChange {

    protected int boardHeight;

    public abstract int icon();

    /**创建后刷新界面*/
    public abstract void refreshUI();

    @Override
    public void onHeightChange(int newHeight) {
        ULog.out("PhizChildFragment.onHeightChange.newHeight="+newHeight);
        // 40 dp is taken off the new height before subclasses redraw. For example, 800 px at
        // density 3 gives 800 minus 120, so 680.
        boardHeight  = newHeight - UIUtil.getInstance().dp2px(40f);
        refreshUI();
    }
}
