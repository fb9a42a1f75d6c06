/*
 * Binds a list of User entries, each carrying a Room, into numbered rows for an AdapterView.
 * getView reuses the ViewHolder kept in a row's tag, or inflates item_family_ramk and builds one.
 * It then fills in the room name, the ranked user name, a stripe colour that cycles by position,
 * the portrait loaded through the shared ImageLoader, the online count and a lock icon for
 * password rooms. The rows come from mList, which the ArrayListAdapter base holds.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;

public class FarmilyRankAdapter extends ArrayListAdapter<User>{
    DisplayImageOptions options = ImageUtil.getDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private ImageLoader imgLoader;

    /**
     * Palette for the left stripe; getColor cycles through these five colours by row position.
     */
    int [] colorvalues = new int[] {
            0xFFFE8595,
            0XFFF7D072,
            0XFF8EE1C9,
            0XFFB3E954,
            0XFFE5A1E3
    };

    private int lockIcon = R.drawable.bb_icon_lock;

    int i=0;
    /**
     * Wraps the position with a modulo so every row gets a colour: position 7 gives 7 % 5 = 2, the
     * third entry, and position 12 gets that same colour.
     */
    private int getColor(int position) {
        return colorvalues[position%colorvalues.length];
    }

    public FarmilyRankAdapter(Activity ctx) {
        super(ctx);
        imgLoader = ImageLoaderUtil.getInstance();
        // Replaces the default lock drawable with the resource AttrsUtils returns for
        // R.attr.icon_lock, passing bb_icon_lock as the fallback.
        lockIcon = AttrsUtils.getValueOfResourceIdAttr(ctx,R.attr.icon_lock,R.drawable.bb_icon_lock);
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
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item when the list changes order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User item = (User)getItem(position);
        ViewHolder holder = null;
        // A view without a tag is inflated afresh rather than cast, so only views built here,
        // carrying a ViewHolder, are reused.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_family_ramk,null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Nothing is bound for a null user or a user without a room.
        if(item != null && item.mRoom != null){
            final Room room = item.mRoom;
            holder.mTvRoomNotice.setText(room.name);
            // Ranks start at one: position 0 shows as "1." followed by the user's full name.
            holder.mTvUserName.setText((position+1) + "." + item.getFullName());
            holder.mLeftView.setBackgroundColor(getColor(position));

            imgLoader.displayImage(item.getFace(null),holder.mImgUserPortrait, options);
            holder.mImgUserPortrait.setTag(position);
            holder.mTvRoomUserNum.setText(room.onlineusers + "人");

            // Both branches set the image, so a recycled row never keeps the lock from an earlier
            // password room.
            if (room.needpwd) {
                holder.mRoomIsNeedPassword.setImageResource(lockIcon);
            } else {
                holder.mRoomIsNeedPassword.setImageDrawable(null);
            }

        }
        return convertView;
    }

    private ViewHolder createHolder(View rootView) {
        ViewHolder holder = new ViewHolder();
        holder.mLeftView = rootView.findViewById(R.id.item_left_back);
        holder.mImgUserPortrait = (ImageView)rootView.findViewById(R.id.room_img_usericon);
        holder.mRoomIsNeedPassword = (ImageView)rootView.findViewById(R.id.room_is_need_password);
        holder.mTvRoomNotice = (TextView)rootView.findViewById(R.id.room_tv_user_notice);
        holder.mTvUserName = (TextView)rootView.findViewById(R.id.room_user_name);
        holder.mTvRoomUserNum = (TextView)rootView.findViewById(R.id.room_tv_user_num);
        return holder;
    }
    private static class ViewHolder {
        public ImageView mImgUserPortrait,mRoomIsNeedPassword;
        public TextView mTvRoomNotice,mTvUserName,mTvRoomUserNum;
        public View mLeftView;
    }
}
