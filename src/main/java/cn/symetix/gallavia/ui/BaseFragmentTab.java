/*
 * Base tab fragment that runs application data setup if it has not run yet, sizes the status-bar
 * placeholder view once its activity exists, and tracks through isRunningInBg whether it is
 * paused. It also offers empty refresh and notify hooks for subclasses to override.
 */
package cn.symetix.gallavia.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.symetix.gallavia.utils.DisplayUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.utils.ULog;

public abstract class BaseFragmentTab extends Fragment {
    public String TAG = BaseFragmentActivity.TAG;
    /**
     * Starts true, so the fragment counts as in the background until its first onResume.
     */
    public boolean isRunningInBg = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replaces the shared default with the subclass's simple name for its log lines.
        TAG = getClass().getSimpleName();
        if(!KShareApplication.getInstance().isInitData){
            KShareApplication.getInstance().initData();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Done here because both the host activity and this fragment's view must already exist.
        DisplayUtils.setStatusBarHolderViewHeight(getActivity(), getView());
    }

    public void refreshData(){}

    @Override
    public void onPause() {
        super.onPause();
        isRunningInBg = true;
    }

    public void updateNotify(){}

    @Override
    public void onResume() {
        super.onResume();
        isRunningInBg = false;
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        ULog.i(TAG, "onDestroy");
    }
}
