/*
 * Shows a room page inside the player list using the parent JX2RoomFragment's view. When that view
 * has a head_back button, it is pushed below the status bar, made visible, and set to finish the
 * host activity on click.
 */
package cn.symetix.gallavia.player.list;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.main.jingxuan2.IBasePVH;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2RoomFragment;

import com.garretra.kshare.KShareApplication;

public class PlayerListRoomFragment extends JX2RoomFragment {

    /**
     * Keeps the whole ADWeibo, while only its item is passed to the parent constructor.
     */
    protected final ADWeibo weibo;

    public PlayerListRoomFragment(ADWeibo weibo, IBasePVH pvh) {
        super(weibo.item, null, pvh);
        this.weibo = weibo;
    }

    @Override
    public View onCreateView(LayoutInflater infalter, ViewGroup container, Bundle savedInstanceState) {

        View view = super.onCreateView(infalter, container, savedInstanceState);

        if (head_back != null) {
            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) head_back.getLayoutParams();
            // ImmersionBar's value is tried first. If it is not positive, the platform
            // "status_bar_height" dimension is used. If both fail, the non-positive value is still
            // applied as the margin.
            int status_high = ImmersionBar.getStatusBarHeight(getActivity());

            if (status_high <= 0) { // fall back to the system status bar dimension
                try {
                    Resources res = KShareApplication.getInstance().getResources();
                    int result = res.getIdentifier("status_bar_height", "dimen", "android");
                    if (result > 0) {
                        status_high = KShareApplication.getInstance().getResources().getDimensionPixelSize(result);
                    }
                } catch (Exception e) {
                }
            }

            // Layout params are reassigned only when the margin actually changes, since
            // setLayoutParams requests a new layout.
            if (params.topMargin != status_high) {
                params.topMargin = status_high;
                head_back.setLayoutParams(params);
            }

            head_back.setVisibility(View.VISIBLE);
            head_back.setOnClickListener(v -> {
                getActivity().finish();
            });
        }
        return view;
    }

    @Override
    public void doFinish() {
        super.doFinish();
    }
}
