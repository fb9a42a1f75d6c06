/*
 * Keeps its own reference to the host Context from onAttach until onDetach and logs both events
 * under the subclass's simple name. The four empty hooks are no-op defaults for subclasses to
 * override.
 */
package cn.symetix.gallavia.room.livehall;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.garretra.kshare.utils.ULog;

public class BaseFragment extends Fragment {
    private Context mContext;
    public void refreshData() {}
    public void startUmengEvent() {}
    public void startUmeng() {}
    public void endUmeng() {}

    @Override
    public void onAttach(Context context) {
        mContext = context;
        super.onAttach(context);
        ULog.d(getClass().getSimpleName(), "onAttach: "+context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mContext = null;
        ULog.d(getClass().getSimpleName(), "onDetach");
    }

    /**
     * Returns the framework's context when it is set and falls back to the cached one when super
     * returns null.
     */
    @Override
    public Context getContext() {
        Context context = super.getContext();
        return context == null ? mContext : context;
    }
}
