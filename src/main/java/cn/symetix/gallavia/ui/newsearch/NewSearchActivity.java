/*
 * Search screen with a text field above a tab pager whose pages are the adapter's search
 * fragments. The search button and the keyboard's search action both send the query to the
 * fragment on the current tab through doSearch(true). Emptying the field hides the clear icon and
 * calls that fragment's onClearSearch. The view fields are filled by ButterKnife.bind, so it must
 * run before any of them is used.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.widgets.HomeSlideTabLayout;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.JX2HomeViewPager;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ULog;

public class NewSearchActivity extends BaseFragmentActivity implements View.OnClickListener {

	public HomeSlideTabLayout home_tab_layout;
	public JX2HomeViewPager pager;

	public View search_input;
	public EditText search_edit_text;
	public View search_close_btn;
	public View search_btn;
	// 搜索界面的叉号按钮，点击后清空搜索框内容
	public View iv_search_cancel;
	NewSearchAdapter adapter;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_new_search);
		ButterKnife.bind(this);
		adapter = new NewSearchAdapter(getSupportFragmentManager(), this);
		pager.setAdapter(adapter);
		// The offscreen limit equals the number of tabs, so switching tabs does not tear down the
		// pages already created.
		pager.setOffscreenPageLimit(adapter.getCount());
		home_tab_layout.init(0);
		home_tab_layout.setViewPager(pager);
		search_close_btn.setOnClickListener(this);
		search_btn.setOnClickListener(this);
		iv_search_cancel.setOnClickListener(this);
		search_edit_text.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				final boolean empty1 = search_edit_text.getText().length() == 0;
				iv_search_cancel.setVisibility(empty1 ? View.GONE : View.VISIBLE);
				if (empty1) {
					try {
						// Any exception here, including a tab whose fragment is not cached yet, is
						// logged so that typing carries on.
						adapter.frags[pager.getCurrentItem()].onClearSearch();
					} catch (Exception e) {
						ULog.e("BaseFragmentActivity", "", e);
					}
				}
			}
		});
		search_edit_text.setFocusable(true);
		search_edit_text.requestFocus();
		search_edit_text.setFocusableInTouchMode(true);

		search_edit_text.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				switch (actionId) {
				case EditorInfo.IME_ACTION_SEARCH:
					doSearch();

					break;

				default:
					break;
				}
				// Returning false lets the editor run its default handling of the action as well.
				return false;
			}
		});
		// The keyboard is raised 500 ms later, once focus has been requested above.
		search_edit_text.postDelayed(() -> {
			KShareUtil.showSoftInput(NewSearchActivity.this);
		}, 500);
	}

	private void doSearch() {
		try {
			// Blank or whitespace-only input stops here, so this path never sends an empty query
			// to a fragment.
			if (TextUtils.isEmpty(search_edit_text.getText().toString().trim())) {
				return;
			}
			adapter.frags[pager.getCurrentItem()].doSearch(true);
		} catch (Exception e) {
			ULog.e("BaseFragmentActivity", "", e);
		}
	}


	@Override
	public void onClick(View v) {
		int vid = v.getId();
		if (R.id.search_btn == vid) {
			doSearch();
		} else if (R.id.iv_search_cancel == vid) {
			// Clearing the text fires afterTextChanged, which hides this icon and calls
			// onClearSearch on the current tab.
			search_edit_text.setText(null);
		} else if (R.id.search_close_btn == vid) {
			finish();
		}
	}
}
