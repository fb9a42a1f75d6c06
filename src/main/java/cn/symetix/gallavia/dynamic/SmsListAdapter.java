/*
 * Shows private-message conversations as list rows and opens a chat on a tap. getView fills a row
 * from the Sms at its position. onItemClick maps the tapped position back into the list and picks
 * the other party by comparing the signed-in uid with the message's recipient.
 */
package cn.symetix.gallavia.dynamic;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Sms;
import com.garretra.kshare.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The private-message conversations of DynamicSmsFragment, one row a conversation (its latest
 * message); a tap opens the chat with the other user.
 */
public class SmsListAdapter extends ArrayListAdapter<Sms> implements AdapterView.OnItemClickListener {

	public SmsListAdapter(Fragment fragment) {
		super(fragment.getActivity());
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are used as passed in, with no holder, so each bind looks up its three
		// views again.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.sms_list_item, parent, false);
		}
		Sms sms = mList.get(position);
		((TextView) convertView.findViewById(R.id.sms_list_item_name)).setText(sms.mFromNickname);
		((TextView) convertView.findViewById(R.id.sms_list_item_message)).setText(sms.mMessage);
		ImageLoader.getInstance().displayImage(sms.mFromFace, (ImageView) convertView.findViewById(R.id.sms_list_item_face),
				ImageUtil.getOvaledCornerDefaultOption());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped position is shifted by getOffset before indexing mList: with an offset of 1,
		// a tap at 3 reads item 2, and a tap at 0 gives -1 and is ignored.
		position -= getOffset();
		if (position < 0 || position >= mList.size()) {
			return;
		}
		Sms sms = mList.get(position);
		// For a message sent to me, the chat opens with its sender and the sender's nickname;
		// otherwise with its recipient and an empty name.
		boolean toMe = Session.getCurrentAccount().uid.equalsIgnoreCase(sms.mTo);
		SmsChatRoomActivity.launch(mContext, toMe ? sms.mFrom : sms.mTo, toMe ? sms.mFromNickname : "");
	}
}
