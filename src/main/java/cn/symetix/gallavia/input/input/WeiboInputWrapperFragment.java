/*
 * Full-window dialog that hosts the weibo input panel in a child fragment container. getInstance
 * stores the post, type and name directly on the instance. onViewCreated builds the inner
 * WeiboInputFragment from them, wires its cancel signal to dismissal and reports it through
 * OnRealFragmentCreated. onStart sizes the window and routes the back key to the inner fragment,
 * and dismissal is forwarded to an optional external listener.
 */
package cn.symetix.gallavia.input.input;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.ULog;

public class WeiboInputWrapperFragment extends DialogFragment {

    /**
     * Lets a caller reach the inner input fragment as soon as it is created. The listener must be
     * set before onViewCreated runs, since it is only read there.
     */
    public interface OnRealFragmentCreated {
        void onCreated(WeiboInputFragment wiFrg);
    }

    protected WeiboInputFragment mRealFragment;
    protected WeiBo weibo;//orgin weibo
    protected WeiboInputFragment.TYPE mType;
    protected String mName;

    private WeiboInputWrapperFragment.OnRealFragmentCreated onRealFragmentCreated;
    DialogInterface.OnDismissListener onDismissListener;

    public static WeiboInputWrapperFragment getInstance(WeiBo weibo, WeiboInputFragment.TYPE type, String name) {
        WeiboInputWrapperFragment instance = new WeiboInputWrapperFragment();
        instance.weibo = weibo;
        instance.mType = type;
        instance.mName = name;
        return instance;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getContext(), R.style.Dialog_Input);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_weibo_input_wrapper, null);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The inner fragment is placed in R.id.container through the child fragment manager, so it
        // lives and dies with this dialog.
        mRealFragment = WeiboInputFragment.getInstance(weibo, mType, mName);
        mRealFragment.prepare(getChildFragmentManager(), R.id.container);
        // A cancel with cleanup set dismisses the whole dialog, allowing state loss so it still
        // works after state is saved. A cancel without cleanup leaves the dialog open.
        mRealFragment.setOnCancelListener((cleanup) -> {
            if (cleanup)
                dismissAllowingStateLoss();
        });
        if (null != onRealFragmentCreated)
            onRealFragmentCreated.onCreated(mRealFragment);
    }

    @Override
    public void onStart() {
        super.onStart();
        initDialog();
    }

    private void initDialog() {
        // The window takes the visible frame of the activity content. For example, a 1080x2340
        // screen with a 72-pixel status bar gives 1080x2268.
        View decorView = getActivity().findViewById(android.R.id.content);
        Rect rect = new Rect();
        decorView.getWindowVisibleDisplayFrame(rect);
        ULog.out("initDialog.rect=" + rect);
        Dialog dialog = getDialog();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = rect.width();
        params.height = rect.height();
        dialog.getWindow().setAttributes(params);
        dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
        // The dialog itself is not cancelable. The key listener consumes back key events and hands
        // them to the inner fragment, while other keys pass through.
        dialog.setCancelable(false);
        dialog.setOnKeyListener((DialogInterface dialogInterface, int keyCode, KeyEvent event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                if (mRealFragment != null)
                    mRealFragment.onBackPressed();
                return true;
            }
            return false;
        });
    }

    public WeiboInputFragment getRealFragment() {
        return mRealFragment;
    }

    public void setOnRealFragmentCreated(WeiboInputWrapperFragment.OnRealFragmentCreated onRealFragmentCreated) {
        this.onRealFragmentCreated = onRealFragmentCreated;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The external listener fires after the DialogFragment's own dismissal handling.
        super.onDismiss(dialog);
        if (onDismissListener != null)
            onDismissListener.onDismiss(dialog);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }
}
