/*
 * Shows a privacy prompt that cannot be cancelled and whose tip text contains two tappable policy
 * titles. Each title opens PrivacyWebView with a configured URL and a local asset path. onCreate
 * builds the styled SpannableString from a string resource. onViewCreated binds views through
 * ButterKnife, and onActivityCreated locks the dialog and installs the text. onClick is wired by
 * the generated binding: it launches TransparentWxLoginActivity only for the agree button and
 * dismisses on every click.
 */
package cn.symetix.gallavia.dialogs;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.TransparentWxLoginActivity;
import cn.symetix.gallavia.ui.PrivacyWebView;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.UrlConfig;

public class LoginPrivacyDialog extends DialogFragment {
    /**
     * Both titles must appear verbatim in the tip resource, because their indexOf positions mark
     * where the spans start.
     */
    private final String servicePolicy="《用户服务协议》";
    private final String privacyPolicy="《用户隐私政策》";
    TextView content;

    private SpannableString contentSpan;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NORMAL, R.style.MyDialogStyle);

        String tip = getString(R.string.privacy_tip_one_key_login);
        // indexOf returns -1 when a title is absent, and setSpan rejects a negative start, so a
        // resource edit that drops a title makes onCreate throw.
        int servicePolicePosition=tip.indexOf(servicePolicy);
        int privacyPolicyPosition=tip.indexOf(privacyPolicy);

        contentSpan = new SpannableString(tip);
        // Span range example: if the service title starts at index 3, its 8 characters give the
        // range 3 to 11, with the end exclusive.
        contentSpan.setSpan(new StrClick() {
            @Override
            public void onClick(View view) {
                PrivacyWebView.launch(getActivity(), getString(R.string.setting_default_agreement),
                        UrlConfig.getConfigUrl("common_acallow"),false,
                        "file:///android_asset/html/agreement.html");
            }
        }, servicePolicePosition, servicePolicePosition + servicePolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        contentSpan.setSpan(new StrClick() {
            @Override
            public void onClick(View view) {
                PrivacyWebView.launch(getActivity(), getString(R.string.setting_privacy_tip),
                        UrlConfig.getConfigUrl("common_privacy"), false,
                        "file:///android_asset/html/privacy.html");
            }
        }, privacyPolicyPosition, privacyPolicyPosition + privacyPolicy.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
    }

    /**
     * Base span that draws link text in the accent colour with no underline; each anonymous
     * subclass supplies only its own onClick target.
     */
    private abstract class StrClick extends ClickableSpan {
        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(KShareApplication.getInstance().getResources().getColor(R.color.bb_accent));
            ds.setUnderlineText(false);
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated with no parent; the dialog framework attaches the returned view itself.
        View view = inflater.inflate(R.layout.dialog_login_privacy,null,false);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ButterKnife.bind(this,view);
        // A transparent highlight hides the selection flash that a tapped ClickableSpan would
        // otherwise paint.
        content.setHighlightColor(Color.TRANSPARENT);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        getDialog().setCanceledOnTouchOutside(false);
        // With both cancel paths disabled, the user can leave only through one of the bound
        // buttons.
        getDialog().setCancelable(false);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans, so the
        // titles would not respond.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setText(contentSpan);
    }

    /**
     * Any other bound view, such as the no-agree text, skips the switch and only dismisses.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agree_bt:
                TransparentWxLoginActivity.launche(getActivity());
                break;
        }
        dismiss();
    }
}
