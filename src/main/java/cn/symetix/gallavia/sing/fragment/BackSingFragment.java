/*
 * Shows the inherited back button in the sing page header and pushes the search field and its
 * container right by 52dp so they clear the button.
 */
package cn.symetix.gallavia.sing.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.garretra.kshare.utils.UIUtil;

/** 
 * 
 * 带返回键的唱歌Fragment
 */
public class BackSingFragment extends SingFragment{
	/** 搜索栏左边距 */
	private int dp52 = UIUtil.getInstance().dp2px(52);//52dp
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		head_back.setVisibility(View.VISIBLE);
		// Both casts need the views' parent to be a RelativeLayout; another parent type throws
		// ClassCastException. The same margin goes on both views so they stay aligned.
		RelativeLayout.LayoutParams listLp1 = (RelativeLayout.LayoutParams)search_edit_text.getLayoutParams();
		listLp1.leftMargin = dp52;
		search_edit_text.setLayoutParams(listLp1);

		RelativeLayout.LayoutParams listLp2 = (RelativeLayout.LayoutParams)search_ll.getLayoutParams();
		listLp2.leftMargin = dp52;
		search_ll.setLayoutParams(listLp2);
	}
}
