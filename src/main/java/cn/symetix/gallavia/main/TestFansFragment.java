/*
 * Placeholder fragment that only inflates the frag_test_fansclub layout with the activity's
 * inflater and a null parent, ignoring the container it is given.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;

public class TestFansFragment extends BaseFragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.frag_test_fansclub, null);
    }
}
