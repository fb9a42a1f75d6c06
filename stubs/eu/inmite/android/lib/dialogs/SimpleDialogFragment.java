// Stand-in for android-styled-dialogs 1.x (eu.inmite, not served on Maven Central): only what the app calls.
package eu.inmite.android.lib.dialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;

/**
 * A dialog with title, message and up to two buttons. A button press goes to the
 * {@link ISimpleDialogListener} found as the target fragment, the parent fragment or the activity,
 * and closes the dialog; a cancel goes to the {@link ISimpleDialogCancelListener} found the same way.
 */
public class SimpleDialogFragment extends BaseDialogFragment {

    protected static final String ARG_MESSAGE = "message";
    protected static final String ARG_TITLE = "title";
    protected static final String ARG_POSITIVE_BUTTON = "positive_button";
    protected static final String ARG_NEGATIVE_BUTTON = "negative_button";

    protected int mRequestCode;

    public static SimpleDialogBuilder createBuilder(Context context, FragmentManager fragmentManager) {
        return new SimpleDialogBuilder(context, fragmentManager, SimpleDialogFragment.class);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Fragment target = getTargetFragment();
        if (target != null) {
            mRequestCode = getTargetRequestCode();
        } else if (getArguments() != null) {
            mRequestCode = getArguments().getInt(BaseDialogBuilder.ARG_REQUEST_CODE, 0);
        }
    }

    @Override
    protected Builder build(Builder builder) {
        String title = getTitle();
        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }
        CharSequence message = getMessage();
        if (!TextUtils.isEmpty(message)) {
            builder.setMessage(message);
        }
        String positiveButtonText = getPositiveButtonText();
        if (!TextUtils.isEmpty(positiveButtonText)) {
            builder.setPositiveButton(positiveButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onPositiveButtonClicked(mRequestCode);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        String negativeButtonText = getNegativeButtonText();
        if (!TextUtils.isEmpty(negativeButtonText)) {
            builder.setNegativeButton(negativeButtonText, new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ISimpleDialogListener listener = getDialogListener();
                    if (listener != null) {
                        listener.onNegativeButtonClicked(mRequestCode);
                    }
                    dismissAllowingStateLoss();
                }
            });
        }
        return builder;
    }

    protected CharSequence getMessage() {
        return getArguments() == null ? null : getArguments().getCharSequence(ARG_MESSAGE);
    }

    protected String getTitle() {
        return getArguments() == null ? null : getArguments().getString(ARG_TITLE);
    }

    protected String getPositiveButtonText() {
        return getArguments() == null ? null : getArguments().getString(ARG_POSITIVE_BUTTON);
    }

    protected String getNegativeButtonText() {
        return getArguments() == null ? null : getArguments().getString(ARG_NEGATIVE_BUTTON);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        ISimpleDialogCancelListener listener = getCancelListener();
        if (listener != null) {
            listener.onCancelled(mRequestCode);
        }
    }

    /** The target fragment, else the parent fragment, else the activity, if it listens. */
    protected ISimpleDialogListener getDialogListener() {
        Object owner = findOwner(ISimpleDialogListener.class);
        return (ISimpleDialogListener) owner;
    }

    protected ISimpleDialogCancelListener getCancelListener() {
        Object owner = findOwner(ISimpleDialogCancelListener.class);
        return (ISimpleDialogCancelListener) owner;
    }

    private Object findOwner(Class<?> type) {
        Fragment target = getTargetFragment();
        if (target != null) {
            return type.isInstance(target) ? target : null;
        }
        if (type.isInstance(getParentFragment())) {
            return getParentFragment();
        }
        return type.isInstance(getActivity()) ? getActivity() : null;
    }

    /** Builds a SimpleDialogFragment (or the subclass given) from texts or string ids. */
    public static class SimpleDialogBuilder extends BaseDialogBuilder<SimpleDialogBuilder> {

        private String mTitle;
        private CharSequence mMessage;
        private String mPositiveButtonText;
        private String mNegativeButtonText;

        protected SimpleDialogBuilder(Context context, FragmentManager fragmentManager, Class<? extends SimpleDialogFragment> clazz) {
            super(context, fragmentManager, clazz);
        }

        @Override
        protected SimpleDialogBuilder self() {
            return this;
        }

        public SimpleDialogBuilder setTitle(int titleResourceId) {
            mTitle = mContext.getString(titleResourceId);
            return this;
        }

        public SimpleDialogBuilder setTitle(String title) {
            mTitle = title;
            return this;
        }

        public SimpleDialogBuilder setMessage(int messageResourceId) {
            mMessage = mContext.getText(messageResourceId);
            return this;
        }

        public SimpleDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(int textResourceId) {
            mPositiveButtonText = mContext.getString(textResourceId);
            return this;
        }

        public SimpleDialogBuilder setPositiveButtonText(String text) {
            mPositiveButtonText = text;
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(int textResourceId) {
            mNegativeButtonText = mContext.getString(textResourceId);
            return this;
        }

        public SimpleDialogBuilder setNegativeButtonText(String text) {
            mNegativeButtonText = text;
            return this;
        }

        @Override
        protected Bundle prepareArguments() {
            Bundle args = new Bundle();
            args.putCharSequence(SimpleDialogFragment.ARG_MESSAGE, mMessage);
            args.putString(SimpleDialogFragment.ARG_TITLE, mTitle);
            args.putString(SimpleDialogFragment.ARG_POSITIVE_BUTTON, mPositiveButtonText);
            args.putString(SimpleDialogFragment.ARG_NEGATIVE_BUTTON, mNegativeButtonText);
            return args;
        }
    }
}
