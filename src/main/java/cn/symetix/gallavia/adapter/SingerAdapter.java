/*
 * Shows singers as rows with an oval picture, the name and the song count, and also serves as the
 * list's click listener. A tap builds a search channel by the singer's name and opens
 * BanzouSimpleActivity with it. The activity kept from the constructor is the one the launch
 * starts from.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BanzouSimpleActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.Channel.ChannelSearchType;
import com.garretra.kshare.requestobjs.Channel.ChannelType;
import com.garretra.kshare.requestobjs.SingerList;
import com.garretra.kshare.utils.ImageUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * The singers list (picture, name, number of songs); a tap opens the accompaniments searched by
 * the singer's name, as the singer row of the song search does.
 */
public class SingerAdapter extends ArrayListAdapter<SingerList.Singer> implements AdapterView.OnItemClickListener {

	private final Activity mActivity;

	public SingerAdapter(Activity activity) {
		super(activity);
		mActivity = activity;
		// This only touches ImageLoaderUtil's instance; the rows load pictures through ImageLoader
		// itself.
		ImageLoaderUtil.getInstance();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.search_head_singer, parent, false);
		}
		SingerList.Singer singer = (SingerList.Singer) getItem(position);
		((TextView) convertView.findViewById(R.id.singer_name)).setText(singer.name);
		((TextView) convertView.findViewById(R.id.song_count)).setText(String.format("%s首", singer.songCount));
		ImageView face = (ImageView) convertView.findViewById(R.id.iv_singer_face);
		ImageLoader.getInstance().displayImage(singer.picURL, face, ImageUtil.getOvalDefaultOption());
		return convertView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is asked of the list rather than this adapter, so a position shifted by header
		// rows still maps to the right item, and header or footer items that are not singers are
		// ignored.
		Object item = parent.getItemAtPosition(position);
		if (!(item instanceof SingerList.Singer)) {
			return;
		}
		SingerList.Singer singer = (SingerList.Singer) item;
		Channel channel = new Channel(ChannelType.Search, ChannelSearchType.BySinger, singer.name);
		// The channel also carries the singer's name as its title for the opened screen.
		channel.title = singer.name;
		BanzouSimpleActivity.launch(mActivity, channel);
	}
}
