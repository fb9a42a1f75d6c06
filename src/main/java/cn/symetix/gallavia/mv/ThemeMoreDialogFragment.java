/*
 * Shows a full-screen dialog whose only content is a bare FrameLayout, into which a
 * ThemeClassifyFragment is placed as a child. That fragment is built from the MV catalogue and
 * type held in the arguments. newInstance packs both values into the arguments, and onViewCreated
 * reads them back. The dialog listens on the default EventBus from onCreate to onDestroy and
 * dismisses itself when a ThemeSelectDismissEvent arrives.
 */
package cn.symetix.gallavia.mv;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.ThemeSelectDismissEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * All MV themes by class, full screen (the theme list's "more"): the theme classes of
 * ThemeClassifyFragment; it closes when a theme is chosen there.
 */
public class ThemeMoreDialogFragment extends BaseDialogFragment {
    private static final String EXTRA_MV = "mv";
    private static final String EXTRA_TYPE = "type";
    /**
     * The FrameLayout is built in code and has no layout id, so it is given this fixed id for the
     * child transaction to target.
     */
    private static final int CONTAINER_ID = 1184007;

    public static ThemeMoreDialogFragment newInstance(MV mv, MVActivity.TYPE type) {
        ThemeMoreDialogFragment fragment = new ThemeMoreDialogFragment();
        Bundle args = new Bundle();
        args.putSerializable(EXTRA_MV, mv);
        args.putSerializable(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        EventBus.getDefault().register(this);
    }

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container) {
        FrameLayout root = new FrameLayout(inflater.getContext());
        root.setId(CONTAINER_ID);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only on a fresh creation: after a restore the child manager already holds the
        // ThemeClassifyFragment, and adding it again would stack a second one.
        if (savedInstanceState == null) {
            MV mv = (MV) getArguments().getSerializable(EXTRA_MV);
            MVActivity.TYPE type = (MVActivity.TYPE) getArguments().getSerializable(EXTRA_TYPE);
            getChildFragmentManager().beginTransaction()
                    .add(CONTAINER_ID, ThemeClassifyFragment.newInstance(mv, type))
                    .commit();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThemeSelectDismissEvent(ThemeSelectDismissEvent event) {
        // Allowing state loss lets the dismissal go through even if the event arrives after the
        // host has saved its state.
        dismissAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
