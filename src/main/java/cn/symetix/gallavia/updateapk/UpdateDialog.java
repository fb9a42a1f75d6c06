/*
 * Builds its layout in code and only reports the user's choice through ClickListenerInterface; the
 * caller acts on it. When force is true, only the update button is added, back is blocked, and
 * tapping the button leaves the dialog open.
 */
package cn.symetix.gallavia.updateapk;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Asks to update to a new version, showing what changed. "Update" downloads it; unless the update is forced
 * the user may also put it off, or never be asked about this version again. A forced update can't be
 * dismissed otherwise.
 */
public class UpdateDialog extends Dialog {

    /**
     * ok is sent for update, cancel for later or back, and never for do-not-ask-again.
     */
    public interface ClickListenerInterface {
        void ok();

        void cancel();

        void never();
    }

    private final String description;
    private final boolean force;
    /**
     * May be null, in which case the buttons only dismiss. Each click reads it when it happens, so
     * it can be set after show.
     */
    private ClickListenerInterface clickListenerInterface;

    public UpdateDialog(Context context, int theme, String description, boolean force) {
        super(context, theme);
        this.description = description;
        this.force = force;
    }

    public void setClickListenerInterface(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Context c = getContext();
        // Converts 16 dp to pixels; at a density of 2.0 the padding is 32 px.
        int pad = (int) (16 * c.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(c);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView title = new TextView(c);
        title.setText("发现新版本");
        title.setTextColor(0xFF222222);
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        root.addView(title);

        TextView tvDescription = new TextView(c);
        tvDescription.setText(description == null ? "" : description);
        tvDescription.setTextColor(0xFF555555);
        // Change notes are capped at ten lines and scroll inside the view instead of growing the
        // dialog.
        tvDescription.setMaxLines(10);
        tvDescription.setMovementMethod(new ScrollingMovementMethod());
        tvDescription.setPadding(0, pad, 0, pad);
        root.addView(tvDescription);

        LinearLayout buttons = new LinearLayout(c);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        if (!force) {
            buttons.addView(button(c, "不再提示", v -> {
                dismiss();
                if (clickListenerInterface != null) clickListenerInterface.never();
            }));
            buttons.addView(button(c, "以后再说", v -> {
                dismiss();
                if (clickListenerInterface != null) clickListenerInterface.cancel();
            }));
        }
        buttons.addView(button(c, "立即更新", v -> {
            // Forced: the dialog stays up after this tap, so the button can be tapped again.
            if (!force) dismiss();
            if (clickListenerInterface != null) clickListenerInterface.ok();
        }));
        root.addView(buttons);
        setContentView(root);

        // Back only cancels when the update is not forced; touching outside never cancels.
        setCancelable(!force);
        setCanceledOnTouchOutside(false);
        // Back reports cancel, the same as the later button. The buttons call dismiss, which does
        // not fire this listener, so their choice is not reported twice.
        setOnCancelListener(d -> {
            if (clickListenerInterface != null) clickListenerInterface.cancel();
        });
    }

    private static Button button(Context c, String text, View.OnClickListener listener) {
        Button b = new Button(c);
        b.setText(text);
        b.setOnClickListener(listener);
        return b;
    }
}
