/*
 * Shows an agreement dialog whose text and two button actions are supplied by the caller. The
 * caller sets the text and both listeners through the setters before the view is created.
 * createView inflates the layout and binds the three text views. onViewCreated installs the text
 * with link handling and forwards refuse and agree taps, filtered by NoDoubleClickListener, to the
 * caller's listeners together with the dialog. onActivityCreated makes the dialog non-cancelable,
 * centred and full width.
 */
package cn.symetix.gallavia.dialogs;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseDialogFragment;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.widget.SimpleDialog;

public class PrivacyAgreementDialog extends BaseDialogFragment {
    TextView contentTv;
    TextView refuse_tv;
    TextView agree_and_login_tv;

    /**
     * Called without a null check, so both listeners must be set before the user can tap a button.
     */
    private SimpleDialog.OnButtonClick reFuseListener;
    private SimpleDialog.OnButtonClick agreeListener;
    private SpannableString content;

    /**
     * Read only in onViewCreated, so a call after the view exists does not change the displayed
     * text.
     */
    public void setContent(SpannableString content) {
        this.content = content;
    }

    @Override
    protected void addStyle() {
        setStyle(STYLE_NORMAL, R.style.MyDialogStyle);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        final View view = inflater.inflate(R.layout.dialog_privacy_agreement, null);
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        getDialog().setCancelable(false);
        // The window can be null before the dialog is shown, so the size change is skipped in that
        // case.
        final Window window = getDialog().getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = Gravity.CENTER;
            // MATCH_PARENT stretches the dialog across the screen width, overriding the style's
            // default width.
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentTv.setText(content);
        // Needed for any ClickableSpan inside the supplied text to receive taps.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        refuse_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // Passes the dialog itself so the listener can dismiss it; the fragment never
                // dismisses on its own.
                reFuseListener.OnButtonClick(getDialog(), v);
            }
        });
        agree_and_login_tv.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                agreeListener.OnButtonClick(getDialog(), v);
            }
        });
    }

    public void setOnRefuseListener(SimpleDialog.OnButtonClick onClick) {
        this.reFuseListener = onClick;
    }

    public void setOnAgreementAndLogin(SimpleDialog.OnButtonClick agreementAndLogin) {
        this.agreeListener = agreementAndLogin;
    }

}
