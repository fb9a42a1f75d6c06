/*
 * Fills list rows with ranking entries of type GuangChang.Item, showing each entry's description,
 * title, member count and image, with the image loaded through a shared image loader. getView
 * reuses a recycled row when it carries a holder tag; otherwise it inflates the row layout and
 * caches its child views in a ViewHolder built by createHolder, so later binds skip findViewById.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.ImageUtil;

public class BangDanAdapter extends ArrayListAdapter<GuangChang.Item> {

    /**
     * Display options from ImageUtil's default set, passed to every displayImage call in getView.
     */
    DisplayImageOptions options = ImageUtil.getDefaultOption();
    private ImageLoader imgLoader;

    public BangDanAdapter(Activity c) {
        super(c);
        this.imgLoader = ImageLoaderUtil.getInstance();
    }

    @Override
    public Object getItem(int position) {
        // A missing list or a position past the end yields null instead of an exception, and
        // getView turns that null into an unfilled row.
        if (null != this.mList && this.mList.size() > position)
            return this.mList.get(position);
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        GuangChang.Item item = (GuangChang.Item) getItem(position);
        // Only a row tagged with a holder is reused; any other convertView is replaced by a
        // freshly inflated, tagged row, so the cast on the holder tag holds.
        if (null != convertView && null != convertView.getTag()) {
            viewHolder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.bb_item_bangdan, null);
            viewHolder = createHolder(convertView);
            convertView.setTag(viewHolder);
        }

        // With no item, a recycled row keeps the texts of its previous entry, and a fresh row
        // keeps the layout's defaults.
        if (item == null) {
            return convertView;
        }

        viewHolder.mTvRoomNotice.setText(item.description);// 房间公告
        viewHolder.mTvClubName.setText(item.title);
        this.imgLoader.displayImage(item.image, viewHolder.mImgUserPortrait, options);
        viewHolder.mImgUserPortrait.setTag(position);

        // A member count of 12, for example, shows as "12成员".
        viewHolder.mTvRoomUserNum.setText(item.members + "成员");

        // Only the row at position 2, the third row, hides its divider. Every other row sets the
        // divider visible again, so a recycled third row doesn't carry the hidden divider to
        // another position.
        if (position == 2) {
            viewHolder.divider_line.setVisibility(View.GONE);
        } else {
            viewHolder.divider_line.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    private ViewHolder createHolder(final View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) convertView
                .findViewById(R.id.room_img_usericon);
        holder.mRoomIsNeedPassword = (ImageView) convertView
                .findViewById(R.id.room_is_need_password);

        holder.mTvRoomNotice = (TextView) convertView
                .findViewById(R.id.room_tv_user_notice);
        holder.mTvClubName = (TextView) convertView
                .findViewById(R.id.room_user_name);
        holder.mTvRoomUserNum = (TextView) convertView
                .findViewById(R.id.room_tv_user_num);
        holder.divider_line = (View) convertView
                .findViewById(R.id.divider_line);
        return holder;
    }


    /**
     * Holds one inflated row's child views. It is stored as that row's tag.
     */
    private static class ViewHolder {
        public ImageView mImgUserPortrait;
        public ImageView mRoomIsNeedPassword;

        public TextView mTvRoomNotice;
        public TextView mTvClubName;
        public TextView mTvRoomUserNum;
        public View divider_line;


    }
}
