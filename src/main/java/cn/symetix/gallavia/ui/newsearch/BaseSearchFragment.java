/*
 * Base class for the search tabs. It holds the tab's search type and the owning activity, reads
 * the query from the activity's text field, and leaves doSearch to subclasses; the activity calls
 * doSearch on the fragment of the current tab.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;

public abstract class BaseSearchFragment extends BaseFragment {
	public static final String TAG = "_aaa";
	protected ViewGroup rootView;
	final NewSearchAdapter.SearchType search_type;
	final NewSearchActivity act;

	public BaseSearchFragment(NewSearchAdapter.SearchType search_type, NewSearchActivity act) {
		super();
		this.search_type = search_type;
		this.act = act;
	}

	protected View findViewById(int id) {
		// Looks in this fragment's rootView first, and falls back to the activity's views when
		// rootView is unset or has no view with this id.
		View view = rootView == null ? null : rootView.findViewById(id);
		return view == null ? act.findViewById(id) : view;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView view = new TextView(container.getContext());
		view.setText(search_type.res);
		return view;
	}

	protected String getSearchContent() {
		return act.search_edit_text.getText().toString();
	}

	protected abstract void doSearch(boolean new_search);
	protected void onClearSearch() {}

}
