/*
 * Shows a red bag the same way as RedBagItemFragment, except that after the parent's view setup
 * the user head image is resized to a 32 dp square.
 */
package cn.symetix.gallavia.room.gift;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import cn.symetix.gallavia.room.model.RedBag;

import com.garretra.kshare.utils.UIUtil;

public class GroupRedBagItemFragment extends RedBagItemFragment {
	
	/**
	 * 32 dp converted to pixels, computed once for each instance when the fragment is constructed.
	 */
	private int dp32 = UIUtil.getInstance().dp2px(32);
	
	public static GroupRedBagItemFragment newInstance(RedBag b) {
		GroupRedBagItemFragment sf = new GroupRedBagItemFragment();
		sf.redBag = b;
		return sf;
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		ViewGroup.LayoutParams layoutParams = userHeadImg.getLayoutParams();
		layoutParams.width = dp32;
		layoutParams.height = dp32;
		userHeadImg.setLayoutParams(layoutParams);
	}

}
