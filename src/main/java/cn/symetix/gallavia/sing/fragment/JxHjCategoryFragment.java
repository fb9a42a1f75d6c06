/*
 * Adds nothing to BaseFragment: its view comes unchanged from the base onCreateView, and clicks
 * are ignored.
 */
package cn.symetix.gallavia.sing.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;

public class JxHjCategoryFragment extends BaseFragment implements View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    /**
     * Accepts clicks and does nothing with them.
     */
    @Override
    public void onClick(View v) {

    }
}
