/*
 * Shows one red bag in a full-screen translucent dialog whose content is a child fragment picked
 * by the bag's kind: cash bags get CashGroupRedBagItemFragment and the rest get
 * GroupRedBagItemFragment. launche creates the dialog, stores the bag and shows it through the
 * activity's support fragment manager. The root view is a FrameLayout with a fixed id that is both
 * the child fragment's container and a full-area tap target that dismisses the dialog. The child
 * fragment is added in onActivityCreated, only on a fresh creation.
 */
package cn.symetix.gallavia.room.gift;

import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.model.RedBag;

public class SingleRedBagDialog extends DialogFragment {
    public static void launche(FragmentActivity activity, RedBag redBag){
        SingleRedBagDialog singleRedBagDialog = new SingleRedBagDialog();
        singleRedBagDialog.mRedBag = redBag;
        // The class's simple name is used as the fragment tag.
        singleRedBagDialog.show(activity.getSupportFragmentManager(), SingleRedBagDialog.class.getSimpleName());
    }

    private RedBag mRedBag = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.AlphaInOutFragment);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout frameLayout = new FrameLayout(getActivity());
        // This id is what the child transaction in onActivityCreated uses to find its container.
        frameLayout.setId(R.id.key_red_bag);
        frameLayout.setBackgroundResource(R.color.translucent_black_60);
        frameLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The isAdded check means a tap that arrives after the fragment has detached does
                // not call dismiss.
                if (SingleRedBagDialog.this.isAdded()) {
                    SingleRedBagDialog.this.dismiss();
                }
            }
        });
        return frameLayout;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getDialog() != null && getDialog().getWindow() != null) {
            // The transparent window background, the full-size layout and the translucent format
            // together let the frame's own background fill the screen in place of the default
            // dialog window.
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setFormat(PixelFormat.TRANSLUCENT);
        }

        // After recreation the child fragment manager restores the red bag fragment itself.
        if (savedInstanceState == null && getActivity() != null && !getActivity().isFinishing()) {
            Fragment fragment;
            // The bag's cash flag alone decides which fragment type shows it.
            if (mRedBag.isCashRedBag()){
                fragment = CashGroupRedBagItemFragment.newInstance(mRedBag);
            } else {
                fragment = GroupRedBagItemFragment.newInstance(mRedBag);
            }

            // The add runs synchronously, and the state-loss variant does not throw if the host
            // state has already been saved.
            getChildFragmentManager().beginTransaction().add(R.id.key_red_bag, fragment).commitNowAllowingStateLoss();
        }
    }
}
