package cn.symetix.gallavia.room.edit;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Full-screen page of the room and family edit screens: the host adds it with a fragment transaction
 * and a back-stack entry, so dismiss() returns to the host. The choice goes to mOnEditOperationListener,
 * which a caller sets, or else the host activity when it implements OnEditOperationListener.
 */
public abstract class BaseEditDialogFragment extends DialogFragment {

    protected OnEditOperationListener mOnEditOperationListener;

    public void setmOnEditOperationListener(OnEditOperationListener listener) {
        mOnEditOperationListener = listener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (mOnEditOperationListener == null && context instanceof OnEditOperationListener) {
            mOnEditOperationListener = (OnEditOperationListener) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Light_NoTitleBar);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return createView(inflater, container);
    }

    protected abstract View createView(LayoutInflater inflater, ViewGroup container);

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
    }
}
