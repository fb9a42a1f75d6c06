/*
 * Feeds a two-section pinned-header list of club rooms. Section 0 always has one row, the current
 * Club itself. Section 1 has the clubs in mList. addItem(Club) replaces the current club and
 * appends its recommended clubs, while the other mutators insert into mList or replace it.
 * getItemView draws a room card when the row's club has a room. For section 0 without a room, it
 * shows a prompt when hasClub() is false and otherwise an empty row, and section 1 rows without a
 * room are empty. Header titles come from the current club, with string resources as fallbacks.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.pinnedheaderlistview.SectionedBaseAdapter;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;

import java.util.ArrayList;
import java.util.List;

public class FarmilyRoomSectionedAdapter extends SectionedBaseAdapter {

    private final static String TAG = FarmilyRoomSectionedAdapter.class.getName();

    /**
     * These display options are used for the room pictures loaded in getItemView.
     */
    DisplayImageOptions options = ImageUtil.getDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private List<Club> mList = new ArrayList<Club>();

    /**
     * Starts as an empty Club, so section 0 and both headers have an object to read before
     * addItem(Club) is called.
     */
    private Club mClub = new Club();

    int i = 0;

    private ImageLoader imgLoader;


    public FarmilyRoomSectionedAdapter(Activity activity) {
        imgLoader = ImageLoaderUtil.getInstance();
    }

    /**
     * Only section 1 data is cleared; mClub is kept. No change notification is sent, so the list
     * keeps drawing old rows until a later call notifies.
     */
    public void clearItem() {
        mList.clear();
    }

    /**
     * Recommended clubs are appended, not swapped in. Passing a club with 4 recommendations twice
     * without clearItem leaves 8 rows in section 1. The adapter notifies even when nothing was
     * appended, because section 0 and the headers now read the new club.
     */
    public void addItem(Club newList) {
        mClub = newList;
        if (mClub.mTuijianClubs != null && mClub.mTuijianClubs.mClubs.size() > 0) {
            mList.addAll(mClub.mTuijianClubs.mClubs);
        }
        this.notifyDataSetChanged();
    }

    /**
     * pos must be between 0 and the current size, or addAll throws. A null list does nothing; an
     * empty list still notifies.
     */
    public void addItem(int pos, List<Club> list) {
        if (list != null) {
            if (list.size() > 0) {
                mList.addAll(pos, list);
            }
            this.notifyDataSetChanged();
        }
    }

    /**
     * A null list is ignored. Otherwise section 1 is replaced wholesale, and mClub is untouched.
     */
    public void refreshUI(List<Club> list) {
        if (list != null) {
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Section 0 yields mClub. Section 1 yields null for positions past the end of mList.
        Club club = (Club) getItem(section, position);

        // A recycled view without a holder tag is inflated afresh, so the holder cast only ever
        // sees views this adapter created.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_farmily_room_hot, null);
            holder = this.createHolder(convertView);
            convertView.setTag(holder);
        }

        if (club != null && club.mRoom != null) {
            holder.layout2.setVisibility(View.GONE);
            holder.layout1.setVisibility(View.VISIBLE);
            Room room = club.mRoom;
            holder.mTvRoomNotice.setText(room.welcome);

            /* 推荐房间显示圈名称 */
            holder.mTvClubName.setText(club.mName);

            imgLoader.displayImage(club.mRoom.pic_mid, holder.mImgUserPortrait, options);
            holder.mImgUserPortrait.setTag(position);

            holder.mTvRoomUserNum.setText(room.onlineusers + "人");

            // The lock icon is explicitly cleared when no password is needed, so a recycled row
            // does not keep a previous room's icon.
            if (room.needpwd) {
                holder.mRoomIsNeedPassword.setImageResource(R.drawable.icon_livehall_needpwd);
            } else {
                holder.mRoomIsNeedPassword.setImageDrawable(null);
            }

            holder.videoIcon.setVisibility(View.GONE);
        } else {
            // The prompt text is replaced only when mMsg is non-empty. Otherwise the TextView
            // keeps whatever text it already has.
            if (section == 0 && !club.hasClub()) {
                holder.layout1.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(club.mMsg))
                    ((TextView) holder.layout2.findViewById(R.id.farmily_creat_text)).setText(club.mMsg);
            } else {
                // A row with no room that does not get the prompt collapses both layouts and
                // renders as an empty row.
                holder.layout1.setVisibility(View.GONE);
                holder.layout2.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public ImageView mImgUserPortrait;
        public ImageView mRoomIsNeedPassword;
        public TextView mTvRoomNotice;
        public TextView mTvClubName;
        public TextView mTvRoomUserNum;
        public ImageView videoIcon;
        public View layout1, layout2;
    }

    private ViewHolder createHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) v.findViewById(R.id.room_img_usericon);
        holder.mRoomIsNeedPassword = (ImageView) v.findViewById(R.id.room_is_need_password);
        holder.mTvRoomNotice = (TextView) v.findViewById(R.id.room_tv_user_notice);
        holder.mTvClubName = (TextView) v.findViewById(R.id.room_user_name);
        holder.mTvRoomUserNum = (TextView) v.findViewById(R.id.room_tv_user_num);
        holder.videoIcon = (ImageView) v.findViewById(R.id.icon_video);
        holder.layout1 = v.findViewById(R.id.item_layout1);
        holder.layout2 = v.findViewById(R.id.item_layout2);
        return holder;
    }

    @Override
    public Object getItem(int section, int position) {
        // Negative positions and any section other than 0 or 1 return null.
        if (position >= 0) {
            switch (section) {
                case 0:
                    return mClub;
                case 1:
                    if (mList != null && mList.size() > position) {
                        return mList.get(position);
                    }
                    break;
                default:
                    break;
            }
        }
        return null;
    }

    @Override
    public long getItemId(int section, int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getCountForSection(int section) {
        int count = 0;
        switch (section) {
            case 0:
                count = 1;
                break;
            case 1:
                // Case 1 falls through to default, which only breaks, so the count is still
                // mList.size().
                count = mList.size();
            default:
                break;
        }

        return count;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
        LinearLayout layout = null;
        // A reused header view is cast to LinearLayout, so the inflated header layout's root must
        // be a LinearLayout.
        if (convertView == null) {
            LayoutInflater inflator = (LayoutInflater) parent.getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            layout = (LinearLayout) inflator.inflate(R.layout.farmily_head_item_v4, null);

        } else {
            layout = (LinearLayout) convertView;
        }
        // Section 1's header uses the recommended clubs' title when present, else
        // farmily_head_item_title2. Section 0's header uses mClub.mTitle, else
        // farmily_head_item_title1.
        if (section > 0) {
            if (mClub.mTuijianClubs != null && !TextUtils.isEmpty(mClub.mTuijianClubs.mTitle)) {
                ((TextView) layout.findViewById(R.id.head_item_title)).setText(mClub.mTuijianClubs.mTitle);
            } else {
                ((TextView) layout.findViewById(R.id.head_item_title)).setText(R.string.farmily_head_item_title2);
            }
        } else {
            if (TextUtils.isEmpty(mClub.mTitle))
                ((TextView) layout.findViewById(R.id.head_item_title)).setText(R.string.farmily_head_item_title1);
            else
                ((TextView) layout.findViewById(R.id.head_item_title)).setText(mClub.mTitle);
        }
        return layout;
    }

}
