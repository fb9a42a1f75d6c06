/*
 * Shows a one-line tip with a song list's name and count, filled in after show() requests the list
 * page for the given id.
 */
package cn.symetix.gallavia.widget;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SongList;

public class SongListTipView extends LinearLayout {
	TextView songlist_name_tv;
	private SongList mSongList = new SongList();
	public SongListTipView(Context context) {
		super(context);
		initView(context);
	}

	public SongListTipView(Context context, AttributeSet attrs) {
		super(context,attrs);
		initView(context);
	}

	public SongListTipView(Context context, AttributeSet attrs, int defStyle) {
		super(context,attrs,defStyle);
		initView(context);
	}

	public void initView(Context context){
		// Inflating with a null root drops the layout's own root params; addView supplies
		// match-parent width and wrap-content height instead.
		View view = LayoutInflater.from(context).inflate(R.layout.view_songlist_tip, null);
		songlist_name_tv = (TextView)view.findViewById(R.id.songlist_name_tv);
		addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void show(String slid, FragmentManager fragmentManager){
		// The same SongList object is reused, so each call overwrites its id and replaces its
		// listener.
		mSongList.slid = slid;
		mSongList.getSongListPrePage(true);
		mSongList.setListener(new SimpleRequestListener(){

			@Override
			public void onRequestFinished(RequestObj reqObj) {
				super.onRequestFinished(reqObj);

				// -1000 表示请求正常返回
				if (reqObj.getErrno() == -1000) {
					// Any other errno leaves the text as it was.
					refreshViewData(mSongList);
				}
			}});
	}

	private void refreshViewData(SongList list){
		// A list named "A" with a count of 12 shows "A·共12集".
		songlist_name_tv.setText(String.format("%s·共%s集",list.name,list.count));
	}
}
