/*
 * Owns a KeyboardProvider, creating a new one each time the view is created and closing any
 * earlier one. It registers itself as the observer, starts the provider on a posted task and
 * closes it in onDestroy; the keyboard callbacks are empty here.
 */
package cn.symetix.gallavia.input;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class KeyBoardFragment extends BaseFragment implements KeyboardProvider.KeyboarObserver {

    private KeyboardProvider mProvider;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run more than once for the same instance, so the earlier provider is
        // closed before it is replaced.
        if (mProvider != null) {
            mProvider.close();
        }
        mProvider = new KeyboardProvider(getActivity());
        mProvider.setKeyboardObserver(this);
        // start() runs on a later pass of the current thread's looper rather than inside
        // onCreateView.
        new Handler().post(() -> {
            mProvider.start();
        });
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onKeyboardShow(int vis, int height) {

    }

    @Override
    public void onKeyboardHide() {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mProvider != null) {
            mProvider.close();
        }
    }
}
