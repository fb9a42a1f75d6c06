/*
 * Base fragment that builds its view once and reuses it. onCreateView inflates the layout id from
 * preContentView, calls initView on the new view at once and runs initData 300 ms later. When the
 * fragment's view is created again, the same root view is detached from its old parent and
 * returned without running either hook. The lifecycle callbacks log to ULog, and onCreateView and
 * onPause also send display and disappear events to MyLogger. onDestroy drops the cached view and
 * inflater and clears the tasks of KQueue.defaultInstance().
 */
package com.garretra.kshare.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.garretra.kshare.KQueue;
import com.garretra.kshare.log.MyLogger;
import com.garretra.kshare.utils.ULog;

/**
 * 类名：DefaultBaseFragment
 * 功能：Fragment基类
 */

public abstract class DefaultBaseFragment extends Fragment {
    private static final String TAG = "DefaultBaseFragment";
    /**
     * Scroll tracking state; this field and mIsScrollingUp are updated only by onScrollListener.
     */
    private int mLastFirstVisibleItem;
    private boolean mIsScrollingUp;

    protected abstract int preContentView();

    public boolean root = false;
    public int rootId;
    /**
     * Cached root view; it stays set across onDestroyView and is cleared only in onDestroy.
     */
    public View mRootview = null;

    public int getRootId() {
        return rootId;
    }

    public void setRootId(int rootId) {
        this.rootId = rootId;
    }

    public LayoutInflater inflater;

    public LayoutInflater getInflater() {
        return inflater;
    }

    protected abstract void initView(View v);

    protected abstract void initData();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ULog.i(TAG, "onCreateView");
        // Logged on every onCreateView, including the reuse path.
        MyLogger.getLogger().logEvent(getClass(), LOG_RESUME,
                getClass().getSimpleName() + " - appear");
        this.inflater = inflater;
        // initView and initData run only on the first creation after construction or after
        // onDestroy.
        if (mRootview == null) {
            mRootview = inflater.inflate(preContentView(), container, false);
            initView(mRootview);
            delayIninData();
        } else {
            // 复用已创建的视图，先从旧的父容器中移除
            View p = (View) mRootview.getParent();
            // A reused view still attached to a parent must be detached first. Adding a child
            // that has a parent throws IllegalStateException.
            if (p != null) {
                ((ViewGroup) p).removeView(mRootview);
            }
        }
        return mRootview;
    }

    private void delayIninData() {
        // A Handler created without a looper argument uses the current thread's looper, so
        // initData runs on the thread that created the view.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the fragment is detached within the 300 ms, getActivity() is null and
                // initData is skipped.
                if (getActivity() != null) {
                    initData();
                }
            }
        }, 300);
    }

    public static final String LOG_PAUSE = "disappear";
    public static final String LOG_RESUME = "display";

    @Override
    public void onPause() {
        super.onPause();
        ULog.i(TAG, "onPause");
        MyLogger.getLogger().logEvent(getClass(), LOG_PAUSE,
                getClass().getSimpleName() + " - disappear");
    }

    @Override
    public void onResume() {
        super.onResume();
        ULog.i(TAG, "onResume");
    }

    @Override
    public void onDestroy() {
        // Clearing the cache means the next onCreateView inflates the layout afresh.
        inflater = null;
        mRootview = null;
        super.onDestroy();
        ULog.i(TAG, "onDestroy");
        // Calls removeAllTask on the instance from KQueue.defaultInstance() each time any subclass
        // is destroyed.
        KQueue.defaultInstance().removeAllTask();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        ULog.i(TAG, "onAttach");
    }

    @Override
    public void onStart() {
        super.onStart();
        ULog.i(TAG, "onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        ULog.i(TAG, "onStop");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ULog.i(TAG, "onDestroyView");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        ULog.i(TAG, "onDetach");
    }

    public AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
            // Direction is judged only when the scroll state changes: a first visible position of
            // 8 after 5 sets mIsScrollingUp false, 3 after 5 sets it true, and an equal position
            // leaves it as it was.
            final int currentFirstVisibleItem = view.getFirstVisiblePosition();

            if (currentFirstVisibleItem > mLastFirstVisibleItem) {
                mIsScrollingUp = false;
            } else if (currentFirstVisibleItem < mLastFirstVisibleItem) {
                mIsScrollingUp = true;
            }

            mLastFirstVisibleItem = currentFirstVisibleItem;
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

        }
    };
}
