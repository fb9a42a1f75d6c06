/*
 * Placeholder page that reuses the pull-list layout only to show its no-result tip. The tip text
 * is set to the fragment's own class name, so each page labels itself.
 */
package cn.symetix.gallavia.main;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.BaseFragment;

import com.garretra.kshare.utils.ULog;

public class TestFragment extends BaseFragment {
    public TestFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ULog.d(getClass().getSimpleName(), "onCreate begin");
        ViewGroup mRoot = (ViewGroup) getActivity().getLayoutInflater().inflate(R.layout.public_pulllistview_v3, null);
        View tip = mRoot.findViewById(R.id.no_result_layout);
        tip.setVisibility(View.VISIBLE);
        TextView tt = (TextView) mRoot.findViewById(R.id.no_result_text_tip);
        // getClass() is the runtime class, so a subclass shows and logs its own name.
        tt.setText(getClass().getSimpleName());
        ULog.d(getClass().getSimpleName(), "onCreate end");
        return mRoot;
    }
}
