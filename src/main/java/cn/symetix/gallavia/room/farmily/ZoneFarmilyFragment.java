/*
 * Reuses FarmilyRoomFragment2's layout but moves the create-family action from its button to the
 * header's right-hand text, which opens CreateFarmilyRoomActivity.
 */
package cn.symetix.gallavia.room.farmily;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class ZoneFarmilyFragment extends FarmilyRoomFragment2 {

    public static ZoneFarmilyFragment newInstance() {
        return new ZoneFarmilyFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = super.onCreateView(inflater, container, savedInstanceState);
        // Relies on the parent layout containing both farmily_creat_btn and head_right.
        view.findViewById(R.id.farmily_creat_btn).setVisibility(View.GONE);
        TextView head_right = (TextView) view.findViewById(R.id.head_right);
        head_right.setVisibility(View.VISIBLE);
        head_right.setText(getString(R.string.farmily_creat));
        // A bare number in setTextSize is taken as sp.
        head_right.setTextSize(14);
        head_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 防止短时间内重复点击
                head_right.setEnabled(false);
                // The header is re-enabled after 2000 ms through the view's own post queue, so
                // taps in that window are ignored.
                head_right.postDelayed(() -> head_right.setEnabled(true), 2000);

                CreateFarmilyRoomActivity.launch(ZoneFarmilyFragment.this.getActivity());
            }
        });
        return view;
    }
}
