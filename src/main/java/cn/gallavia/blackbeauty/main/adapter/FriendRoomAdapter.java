/*
 * Binds a list of User entries to the rows of a friend-room list. Each row shows the user's name,
 * gender icon, level badge, portrait and optional auth badge, plus the user's room name, online
 * count and lock icon. getView reuses rows through a ViewHolder kept as the row's tag, which
 * createHolder builds once per inflated row. The adapter is also the click listener for each row's
 * send-message view. onClick reads the row position that getView stored in that view's tag, then
 * either prompts an anonymous account to log in or opens messaging with that user's account.
 */
package cn.gallavia.blackbeauty.main.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;

public class FriendRoomAdapter extends ArrayListAdapter<User> implements View.OnClickListener {
    /**
     * Oval option for the portrait; levelOptions is shared by the level badge and the auth badge.
     */
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    /**
     * Default lock drawable; the constructor replaces it with whatever the theme's icon_lock
     * attribute resolves to, keeping bb_icon_lock as the fallback.
     */
    private int lockIcon = R.drawable.bb_icon_lock;

    int i = 0;
    private ImageLoader imgLoader = null;

    public FriendRoomAdapter(Activity context) {
        super(context);
        // One shared loader instance serves every row's image requests.
        imgLoader = ImageLoaderUtil.getInstance();
        lockIcon = AttrsUtils.getValueOfResourceIdAttr(context, R.attr.icon_lock, R.drawable.bb_icon_lock);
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
        // Ids are the positions themselves, so an id is only meaningful for the current list
        // contents.
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        User user = (User) getItem(position);
        ViewHolder holder = null;

        // A recycled view without a holder tag is inflated again instead of being cast, so the
        // cast in the else branch only meets views this adapter tagged.
        if (convertView == null || convertView.getTag() == null) {
            // Inflated with a null parent, which is what the InflateParams suppression on this
            // method covers.
            convertView = mInflater.inflate(R.layout.item_room_friend, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Room room = user.mRoom;
        // Users without a room are bound too; their room fields are left blank.
        if (user != null) {
            // The video icon is hidden on every bind in this list.
            holder.mVideoIcon.setVisibility(View.GONE);
            holder.mTvRoomName.setText(room != null ? room.name : "");
            holder.mTvUserName.setText(user.getFullName());
            // Gender value 1 gets the boy icon; every other value, including 0, gets the girl
            // icon.
            if (user.mGender == 1) {
                holder.mImgGender.setImageResource(R.drawable.zone_image_boy);
            } else {
                holder.mImgGender.setImageResource(R.drawable.zone_image_girl);
            }

            imgLoader.displayImage(Level.getLevelStaticImage(Level.ImageSize.SIM, user.mLevel), holder.mImgGrade, levelOptions);
            imgLoader.displayImage(user.getFace(null), holder.mImgUserPortrait, options);
            holder.mImgUserPortrait.setTag(position);
            // The online count gets a fixed suffix, e.g. onlineusers 12 shows as "12人"; with no
            // room the text is cleared.
            holder.mTvRoomUserNum.setText(room != null ? room.onlineusers + "人" : "");
            // The lock appears only when a room exists and needs a password; otherwise the
            // drawable is cleared so a recycled row does not keep a previous row's lock.
            if (room != null && room.needpwd) {
                holder.mRoomIsNeedPassword.setImageResource(lockIcon);
            } else {
                holder.mRoomIsNeedPassword.setImageDrawable(null);
            }
            // The auth badge is shown only when auth_info has text, and is hidden otherwise so
            // recycled rows reset.
            if (!TextUtils.isEmpty(user.auth_info)) {
                ImageLoaderUtil.displayImageBg(holder.authIcon, user.authIcon, levelOptions);
                holder.authIcon.setVisibility(View.VISIBLE);
            } else {
                holder.authIcon.setVisibility(View.GONE);
            }

            // Tag and listener are set on every bind because a recycled row now stands for a
            // different position, and onClick reads that tag.
            holder.mSendMessage.setTag(position);
            holder.mSendMessage.setOnClickListener(this);
        }

        return convertView;
    }

    /**
     * Looks up each child view once per inflated row. The lock view is made visible here only, so
     * its later state depends only on the drawable getView sets.
     */
    private ViewHolder createHolder(View convertView) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) convertView.findViewById(R.id.room_img_usericon);
        holder.mRoomIsNeedPassword = (ImageView) convertView.findViewById(R.id.room_is_need_password);
        holder.mRoomIsNeedPassword.setVisibility(View.VISIBLE);
        holder.mImgGender = (ImageView) convertView.findViewById(R.id.room_img_gender);
        holder.mTvRoomName = (TextView) convertView.findViewById(R.id.room_tv_room_name);
        holder.mTvUserName = (TextView) convertView.findViewById(R.id.room_user_name);
        holder.mImgGrade = (ImageView) convertView.findViewById(R.id.room_img_grade);
        holder.mTvRoomUserNum = (TextView) convertView.findViewById(R.id.room_tv_user_num);
        holder.authIcon = (ImageView) convertView.findViewById(R.id.room_img_auth);
        holder.mSendMessage = convertView.findViewById(R.id.room_tv_send_message);
        holder.mVideoIcon = convertView.findViewById(R.id.icon_video);
        return holder;
    }

    /**
     * Caches the child views of one row so that getView avoids repeated findViewById calls.
     */
    private static class ViewHolder {
        public ImageView mImgUserPortrait;
        public ImageView mRoomIsNeedPassword;

        public ImageView mImgGender;
        public TextView mTvRoomName;
        public TextView mTvUserName;

        public ImageView mImgGrade;
        public TextView mTvRoomUserNum;
        public ImageView authIcon;
        public View mSendMessage;
        public View mVideoIcon;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.room_img_usericon:
                int pos = (Integer) v.getTag();
                if (pos < mList.size()) {
                }
                break;
            case R.id.room_tv_send_message:
                // Anonymous accounts get the login dialog and no messaging screen.
                if (Session.getCurrentAccount().isAnonymous()) {//未登录
                    KShareUtil.tipLoginDialog(mContext);
                    break;
                } else {
                    int pos1 = (Integer) v.getTag();
                    // The bounds check skips taps whose stored position no longer fits the list,
                    // for example after the list shrank.
                    if (pos1 < mList.size() && pos1 > -1) {
                        User user = mList.get(pos1);
                        MessageActivity.launch(mContext, user.getAccount());
                    }
                }
                break;
            default:
                break;
        }
    }

}
