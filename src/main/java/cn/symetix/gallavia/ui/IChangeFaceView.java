/*
 * Contract for a face-swap view built from fragments: callers supply a FragmentManager, set column
 * count, orientation and the star ranking, register a click listener, and clear data with clean.
 */
package cn.symetix.gallavia.ui;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public interface IChangeFaceView {

	/**
	 * 初始化
	 */
	void init();

	/**
	 * 设置用于加载 fragment 的 FragmentManager
	 */
	void setFragmentManager(FragmentManager fm);

	/**
	 * 设置列表列数
	 */
	void setSpanCount(int spanCount);

	/**
	 * 设置换脸布局方向
	 */
	void setFaceViewOrientation(int orientatation);

	/**
	 * 是否显示明星榜，true显示，否则不显示
	 */
	void isUseStarTop(boolean isUseStartop);

	/**
	 * 在fragment实现类将其他fragment隐藏
	 */
	void hideFragments(FragmentTransaction transaction);

	/**
	 * 设置换脸点击事件监听
	 */
	void setFaceChangeClick(ChangeFaceView.ChangeFaceClick click);

	/**
	 * 清空数据
	 */
	void clean();
}
