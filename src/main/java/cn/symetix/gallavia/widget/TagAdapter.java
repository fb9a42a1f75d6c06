package cn.symetix.gallavia.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tags of a TagFlowLayout: one view a data item, made by getView. */
public abstract class TagAdapter<T> {

	private List<T> mTagDatas;
	private TagFlowLayout mLayout;

	public TagAdapter(List<T> datas) {
		mTagDatas = datas == null ? new ArrayList<T>() : datas;
	}

	@SafeVarargs
	public TagAdapter(T... datas) {
		this(new ArrayList<>(Arrays.asList(datas)));
	}

	void attach(TagFlowLayout layout) {
		mLayout = layout;
	}

	public int getCount() {
		return mTagDatas.size();
	}

	public T getItem(int position) {
		return mTagDatas.get(position);
	}

	/** Builds the tags again after the data changed. */
	public void notifyDataChanged() {
		if (mLayout != null) {
			mLayout.changeAdapter();
		}
	}

	public abstract View getView(FlowLayout parent, int position, T t);
}
