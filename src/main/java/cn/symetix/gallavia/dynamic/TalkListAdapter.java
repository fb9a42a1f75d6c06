/*
 * Binds Talk items into rows of talk_list_item. A row is inflated, and its four child views found
 * and cached in a ViewHolder, only when no recycled view is passed in. Each call then overwrites
 * every field of the row, so nothing from a previous item remains.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.Talk;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Conversation rows (face, name, last message, unread count) of the local talk list; each row's
 * tag is its ViewHolder, so a screen can hide the unread count of a tapped row.
 */
public class TalkListAdapter extends ArrayListAdapter<Talk> {

	public TalkListAdapter(Activity activity) {
		super(activity);
	}

	public TalkListAdapter(Activity activity, boolean isMyFriendPage) {
		super(activity);
	}

	public static class ViewHolder {
		public ImageView avatar;
		public TextView name;
		public TextView summary;
		public TextView messagenum;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no row is available for reuse; only then is the layout inflated
		// and the ids looked up.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.talk_list_item, parent, false);
			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.talk_list_item_face);
			holder.name = (TextView) convertView.findViewById(R.id.talk_list_item_name);
			holder.summary = (TextView) convertView.findViewById(R.id.talk_list_item_summary);
			holder.messagenum = (TextView) convertView.findViewById(R.id.talk_list_item_unread);
			convertView.setTag(holder);
		} else {
			// A recycled row already carries its holder in the tag, so the view lookups are not
			// repeated.
			holder = (ViewHolder) convertView.getTag();
		}
		Talk talk = mList.get(position);
		holder.name.setText(talk.getName());
		holder.summary.setText(talk.getSummary());
		// The count is written even when it is zero, and the next line decides visibility: unread
		// 3 shows "3", unread 0 hides the badge, so a reused row that showed a count does not keep
		// it.
		holder.messagenum.setText(String.valueOf(talk.getUnread()));
		holder.messagenum.setVisibility(talk.getUnread() > 0 ? View.VISIBLE : View.GONE);
		ImageLoader.getInstance().displayImage(talk.getFaceUrl(), holder.avatar, ImageUtil.getOvaledCornerDefaultOption());
		return convertView;
	}
}
