/*
 * Turns Room objects into result rows showing a cover image, name, owner and room ID. getView
 * reuses a row when the recycled view carries a ViewHolder tag and inflates a new one otherwise.
 * It then sets every field of the holder, so no text or image is left over from a recycled row.
 * Cover images load asynchronously through the shared image loader with the default room display
 * options.
 */
package cn.symetix.gallavia.room.livehall;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;

public class SearchRoomAdapter  extends ArrayListAdapter<Room> implements AdapterView.OnItemClickListener, View.OnClickListener {
    private static final String TAG = "PeopleAdapter";
    DisplayImageOptions options = ImageUtil.getDefaultRoomOption2();
    int index = 0;
    private ImageLoader imgLoader = ImageLoaderUtil.getInstance();
    
    /**
     * Caches a row's child views so findViewById runs only when a row is first inflated.
     */
    public static class ViewHolder {
        public ImageView  mImgUserPortrait;
        public TextView    mTvRoomName;
        public TextView    mTvRoomCreator;
        public TextView    mTvRoomId;
        public ImageView videoIcon;
    }

    public SearchRoomAdapter(Activity context) {
        super(context);
    }

    
    @Override
    public int getCount() {
        return mList.size();
    }

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}
	
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
    	Room item = (Room) getItem(position);

    	ViewHolder holder = null;
    	// A recycled view without a holder tag is treated as missing and inflated fresh.
    	if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_search_room_new, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mTvRoomName.setText(item.name);
        // Rooms without an owner get an empty creator line, which clears text from a reused row.
        if(item.owner != null) {
        	holder.mTvRoomCreator.setText("房主: " + item.owner.getFullName());
        } else {
        	holder.mTvRoomCreator.setText("");
        }
        imgLoader.displayImage(item.pic_mid, holder.mImgUserPortrait, options);
        // The portrait's tag stores this row's position for onClick to read back.
        holder.mImgUserPortrait.setTag(position);
        holder.mImgUserPortrait.setOnClickListener(this);
        // A non-empty roomid_type_good_num is shown in place of rid. For example, an empty value
        // with rid 1024 displays "房间ID: 1024".
        holder.mTvRoomId.setText("房间ID: " + (TextUtils.isEmpty(item.roomid_type_good_num) ? item.rid : item.roomid_type_good_num));
        holder.videoIcon.setVisibility(View.GONE);
        return convertView;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) view.findViewById(R.id.room_img_usericon);
        holder.mTvRoomName = (TextView) view.findViewById(R.id.room_user_name);
        holder.mTvRoomId = (TextView) view.findViewById(R.id.room_tv_id);
        holder.mTvRoomCreator = (TextView) view.findViewById(R.id.room_user_sysadmin);
        holder.videoIcon = (ImageView)view.findViewById(R.id.icon_video);
        return holder;
    }

	@Override
	public void onItemClick(AdapterView<?> adapter, View view, int position,
			long id) {
        ULog.d(TAG, "POSITION:" + position + ",id:" + id);
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.room_img_usericon) {
			int index = (Integer) v.getTag();
			mList.size();
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
