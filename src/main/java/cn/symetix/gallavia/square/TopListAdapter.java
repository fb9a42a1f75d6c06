package cn.symetix.gallavia.square;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.GuangChang;

import java.util.List;

/**
 * The rows of TopListActivity: each top list's image and title; a tap opens the list's entry. The
 * adapter shows the list it is given, which the screen fills in place.
 */
public class TopListAdapter extends ArrayListAdapter<GuangChang.Item> implements AdapterView.OnItemClickListener {

	public TopListAdapter(Activity activity, List<GuangChang.Item> items) {
		super(activity);
		mList = items;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.top_list_item, parent, false);
		}
		GuangChang.Item item = mList.get(position);
		((TextView) convertView.findViewById(R.id.top_list_item_title)).setText(item.title);
		ImageLoaderUtil.getInstance().displayImage(item.image, (ImageView) convertView.findViewById(R.id.top_list_item_image));
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		UIUtils.GuangChangItemEntry(mContext, mList.get(position), true);
	}
}
