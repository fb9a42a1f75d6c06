/*
 * Draws the friends list's marker rows as plain gray section titles, and leaves every other row to
 * SimplePeopleAdapter. A row is a section when its item is an Account with the placeholder uid.
 * The view type, the enabled state and getView each ask isSection for the position, so all three
 * agree on which rows are titles.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.garretra.kshare.requestobjs.Account;

/**
 * The friends list with the recent contacts on top: the rows RecentContactUtil adds with the uid
 * "user_list_placeholder" ("recent contacts", "all friends") are section titles, the others are
 * users as in SimplePeopleAdapter.
 */
public class SimplePeopleHasRecentContactAdapter extends SimplePeopleAdapter {

	public static final String PLACEHOLDER_UID = "user_list_placeholder";

	public SimplePeopleHasRecentContactAdapter(Activity context) {
		super(context, false);
	}

	private boolean isSection(int position) {
		Object item = getItem(position);
		return item instanceof Account && PLACEHOLDER_UID.equals(((Account) item).uid);
	}

	/**
	 * Two view types keep section TextViews and user rows in separate recycle pools, so a title is
	 * not handed a user row's view to reuse.
	 */
	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		return isSection(position) ? 1 : 0;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isSection(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isSection(position)) {
			return super.getView(position, convertView, parent);
		}
		TextView title = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
		// The padding is 12dp left and right and half that top and bottom; at density 2 this is
		// 24px and 12px.
		int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, parent.getResources().getDisplayMetrics());
		title.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		title.setPadding(pad, pad / 2, pad, pad / 2);
		title.setTextColor(Color.GRAY);
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
		title.setText(((Account) getItem(position)).getFullName());
		return title;
	}
}
