/*
 * Builds a themed message dialog with an optional title, content text and up to two buttons. The
 * Builder constructor creates the dialog with a style for the current orientation and inflates a
 * light or dark layout. It then binds the views and hides the title and both buttons. Setters
 * change those views directly, and create applies cancel behaviour and window size before
 * returning the same dialog instance. ContextClickSpan gives clickable text the accent colour
 * without an underline.
 */
package cn.symetix.gallavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;

import com.garretra.kshare.KShareApplication;

public class SimpleDialog extends Dialog {
    public SimpleDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * Subclasses supply onClick; drawing takes its colour from the application instance's
     * resources, not from the dialog's context.
     */
    public static abstract class ContextClickSpan extends ClickableSpan {

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(KShareApplication.getInstance().getResources().getColor(R.color.bb_accent));
            ds.setUnderlineText(false);
        }
    }

    static public class Builder {

        // bound by SimpleDialog$Builder_ViewBinding
        TextView mTitle;
        TextView mContent;
        Button mButton1;
        Button mButton2;
        /**
         * Stored here and applied to the dialog only in create.
         */
        private boolean isCanceledOnTouchOutside = false;
        /**
         * Width and height reach the window only in create, so later changes do not affect an
         * already created dialog.
         */
        private int width = ViewGroup.LayoutParams.WRAP_CONTENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;
        private View mLayout;
        /**
         * Created up front so button listeners can hand this same instance to callers; create
         * returns it.
         */
        private SimpleDialog mDialog;

        public Builder(Context context) {
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mDialog = new SimpleDialog(context, R.style.MyDialogStyle_Landspace);
            } else {
                mDialog = new SimpleDialog(context, R.style.MyDialogStyle);
            }

            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen from the theme at construction time, so a later theme change
            // does not affect this builder.
            if (ThemeUtils.getInstance().isLightTheme()) {
                mLayout = inflater.inflate(R.layout.dialog_sample_light, null, false);
            } else {
                mLayout = inflater.inflate(R.layout.dialog_sample, null, false);
            }
            mDialog.addContentView(mLayout, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // Must run after inflation: binding fills mTitle, mContent and both buttons, which the
            // next lines and every setter dereference.
            ButterKnife.bind(this, mLayout);

            // The title and buttons start hidden, and only setTitle or setButton1 and setButton2
            // reveal them, so unset parts stay hidden.
            mTitle.setVisibility(View.GONE);
            mButton1.setVisibility(View.GONE);
            mButton2.setVisibility(View.GONE);
        }

        public Builder setTitle(String title) {
            mTitle.setText(title);
            mTitle.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setContent(String content) {
            mContent.setText(content);
            return this;
        }

        public Builder setContent(Spanned content) {
            mContent.setText(content);
            return this;
        }

        public Builder setContentGravity(int gravity) {
            mContent.setGravity(gravity);
            return this;
        }

        /**
         * A SpannableString argument picks this overload over the Spanned one, and only this
         * overload enables LinkMovementMethod so ClickableSpans such as ContextClickSpan respond
         * to taps.
         */
        public Builder setContent(SpannableString style) {
            mContent.setText(style);
            // Set to LinkMovementMethod
            mContent.setMovementMethod(LinkMovementMethod.getInstance());
            return this;
        }

        public Builder setButton1(String text, final OnButtonClick listener) {
            mButton1.setText(text);
            // The listener gets the dialog and the clicked view; nothing here dismisses the
            // dialog, so the listener must do that if needed.
            mButton1.setOnClickListener(view -> listener.OnButtonClick(mDialog, view));
            mButton1.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setButton2(String text, final OnButtonClick listener) {
            mButton2.setText(text);
            mButton2.setOnClickListener(view -> listener.OnButtonClick(mDialog, view));
            mButton2.setVisibility(View.VISIBLE);
            return this;
        }

        public Builder setContentPadding(int left, int top, int right, int bottom) {
            mContent.setPadding(left, top, right, bottom);
            return this;
        }

        public Builder hideTitle() {
            // Hides the title even after setTitle; a later setTitle shows it again.
            mTitle.setVisibility(View.GONE);
            return this;
        }

        /**
         * Passed straight to Window.setLayout, so either pixels or a LayoutParams constant such as
         * MATCH_PARENT.
         */
        public Builder setDialogWidth(int width) {
            this.width = width;
            return this;
        }

        public Builder setDialogHeight(int height) {
            this.height = height;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean isCanceledOnTouchOutside) {
            this.isCanceledOnTouchOutside = isCanceledOnTouchOutside;
            return this;
        }

        public SimpleDialog create() {
            // The layout was already added in the constructor; this sets it again as the dialog's
            // content.
            mDialog.setContentView(mLayout);
            mDialog.setCancelable(false);
            // Order matters: on the platform Dialog, passing true here also makes the dialog
            // cancelable again, so the back key cancels it too despite the line above.
            mDialog.setCanceledOnTouchOutside(isCanceledOnTouchOutside);
            // The size is set on the window after the content, so the dialog takes the builder's
            // width and height, both WRAP_CONTENT by default.
            mDialog.getWindow().setLayout(width, height);
            return mDialog;
        }
    }

    /**
     * Callback for a button tap, given the owning dialog and the tapped view.
     */
    public interface OnButtonClick {

        public void OnButtonClick(Dialog dialog, View view);
    }
}
