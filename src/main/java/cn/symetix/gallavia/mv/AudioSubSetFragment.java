/*
 * Shows one caller-chosen layout inside a fixed container fragment. newInstanceWithRes stores the
 * layout id in the arguments and inflates the view at once. onCreate inflates it again from the id
 * only when no view is held. onCreateView makes that view the only child of the bound container,
 * and findViewById searches that view rather than the fragment's root.
 */
package cn.symetix.gallavia.mv;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.symetix.gallavia.R;

public class AudioSubSetFragment extends BaseFragment {

    ViewGroup audioSetLayout;

    View baseView;

    public AudioSubSetFragment() {
        super();
    }

    public static AudioSubSetFragment newInstanceWithRes(Context context, int resId) {
        AudioSubSetFragment fragment = new AudioSubSetFragment();
        Bundle args = new Bundle();
        args.putInt("resId", resId);
        fragment.setArguments(args);
        fragment.setBaseView(View.inflate(context, resId, null));
        return fragment;
    }

    public void setBaseView(View view) {
        this.baseView = view;
    }

    private int resId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 0 is the default passed to the base class helper, and a result of 0 skips inflation.
        resId = getArgumentBundleInt(savedInstanceState, "resId", 0);
        if (resId != 0 && baseView == null) {
            baseView = View.inflate(getContext(), resId, null);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (baseView != null) {
            baseView = null;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_audio_sub_set, container, false);
        ButterKnife.bind(this, root);
        if (baseView != null) {
            // Clearing first keeps the container to a single child when the view is created again.
            audioSetLayout.removeAllViews();
            audioSetLayout.addView(baseView);
        }
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Detaches baseView from the container so the next onCreateView can add it; Android
        // rejects adding a view that still has a parent.
        audioSetLayout.removeAllViews();
    }

    /**
     * Returns null when no layout view is held, for example after onDestroy.
     */
    public View findViewById(int id) {
        if (baseView != null) {
            return baseView.findViewById(id);
        }
        return null;
    }
}
