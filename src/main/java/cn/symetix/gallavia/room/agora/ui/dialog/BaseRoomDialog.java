package cn.symetix.gallavia.room.agora.ui.dialog;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import cn.gallavia.blackbeauty.utils.ThemeUtils;

/**
 * Base of the room's full-window dialogs (user card, song list, mic invitations ...): the
 * subclass builds its content in createView; the status bar text follows the app theme (dark
 * text on the light theme) through setStatusBarDarkFont(getBarDarkFont()).
 */
public abstract class BaseRoomDialog extends DialogFragment {

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    /** Set by the opener (setBarDarkFont); null follows the theme. */
    private Boolean mBarDarkFontSet;

    /** The opener's choice of dark (true) or light status bar text, over the theme's. */
    public void setBarDarkFont(boolean dark) {
        mBarDarkFontSet = dark;
    }

    /** Whether the status bar text should be dark: as the opener set it, else on the light theme. */
    protected boolean getBarDarkFont() {
        return mBarDarkFontSet != null ? mBarDarkFontSet : ThemeUtils.getInstance().isLightTheme();
    }

    /** Dark (true) or light status bar text over this dialog's window (from API 23). */
    protected void setStatusBarDarkFont(boolean dark) {
        if (getDialog() == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = getDialog().getWindow();
        if (window == null) {
            return;
        }
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (dark) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
