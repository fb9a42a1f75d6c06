/*
 * Shows a full-screen, undimmed dialog in the black theme, built from the player_sigture_dialog
 * layout, that closes when its root view is tapped; callers reach its title through tv_title once
 * init has run.
 */
package cn.symetix.gallavia.player.list;

import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.widget.AbsBaseDialog;

public class PlaySigtureDialog extends AbsBaseDialog {
    public TextView tv_title;
    protected View root_view;

    public PlaySigtureDialog(Context context) {
        super(context, ThemeUtils.getBlackThemeId());
    }

    @Override
    protected void init(Window win) {
        super.init(win);
        win.setWindowAnimations(R.style.ChargeDialogWindowAnim2);
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        // Zero dim keeps whatever is behind this full-screen window visible instead of darkening
        // it.
        lp.dimAmount = 0f;
        tv_title = findViewById(R.id.tv_title);
        root_view = findViewById(R.id.root_view);
        // Because the root view fills the window, a tap anywhere in the dialog dismisses it.
        root_view.setOnClickListener(v -> dismiss());
    }

    @Override
    protected int getViewRes() {
        return R.layout.player_sigture_dialog;
    }
}
