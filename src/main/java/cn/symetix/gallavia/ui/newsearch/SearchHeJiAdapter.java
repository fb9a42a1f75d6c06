/*
 * List adapter for song collection search results that reuses the room search row layout and the
 * room adapter's view holder. Each row shows the collection name, cover image and work count, and
 * tapping a row opens the collection's detail page by its id.
 */
package cn.symetix.gallavia.ui.newsearch;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.livehall.SearchRoomAdapter;
import cn.symetix.gallavia.songlist.activity.SongListDetailActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.utils.ImageUtil;

public class SearchHeJiAdapter extends ArrayListAdapter<SongList> {

    private static final String TAG = "PeopleAdapter";
    DisplayImageOptions options = ImageUtil.getDefaultRoomOption2();
    int i = 0;
    private ImageLoader imgLoader = null;

    public SearchHeJiAdapter(Activity context) {
        super(context);
        imgLoader = ImageLoaderUtil.getInstance();
    }

    @Override
    public int getCount() {
        // Count and items come straight from the base adapter's backing list.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the item id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SongList songList = (SongList) getItem(position);
        SearchRoomAdapter.ViewHolder holder = null;
        // Rows without a holder tag are inflated fresh and tagged; recycled rows reuse their
        // holder.
        if (convertView == null || (convertView.getTag() == null)) {
            convertView = mInflater.inflate(R.layout.item_search_room_new, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (SearchRoomAdapter.ViewHolder) convertView.getTag();
        }

        // The click listener is set again on each bind, so a recycled row opens the collection it
        // now shows.
        convertView.setOnClickListener(v -> SongListDetailActivity.launch(mContext, songList.slid));

        holder.mTvRoomName.setText(songList.name);
        imgLoader.displayImage(songList.pic, holder.mImgUserPortrait, options);
        // Tags the cover view with the row position it was last bound to.
        holder.mImgUserPortrait.setTag(position);
        // Shows the count as an integer followed by a fixed suffix; for example, 12 gives "12个作品".
        holder.mTvRoomId.setText(String.format("%d个作品", songList.count));
        // The room layout's video icon is hidden on every collection row.
        holder.videoIcon.setVisibility(View.GONE);
        return convertView;
    }


    /**
     * Looks up the row's views by id and stores them in the shared holder type.
     */
    private SearchRoomAdapter.ViewHolder createHolder(View convertView) {
        SearchRoomAdapter.ViewHolder holder = new SearchRoomAdapter.ViewHolder();
        holder.mImgUserPortrait = (ImageView) convertView.findViewById(R.id.room_img_usericon);
        holder.mTvRoomName = (TextView) convertView.findViewById(R.id.room_user_name);
        holder.mTvRoomId = (TextView) convertView.findViewById(R.id.room_tv_id);
        holder.mTvRoomCreator = (TextView) convertView.findViewById(R.id.room_user_sysadmin);
        holder.videoIcon = (ImageView) convertView.findViewById(R.id.icon_video);
        return holder;
    }

}
