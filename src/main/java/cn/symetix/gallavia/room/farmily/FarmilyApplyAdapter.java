/*
 * Binds a list of User join requests to rows of item_farmily_apply_v3, showing an avatar, a styled
 * title line and a status label per row. Row, status and avatar taps go to an
 * IFamilyUserItemClick. getView stores each row's position in the tags of the tappable views, and
 * onClick reads it back, checks it against the current list and hands the matching User to the
 * listener. Taps are ignored until setUserItemClick supplies a listener.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IFamilyUserItemClick;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.UIUtil;

public class FarmilyApplyAdapter extends ArrayListAdapter<User> implements View.OnClickListener {

    private Room mRoom;
    /**
     * When true, getView prefixes each name with its position, except the first row; for example,
     * position 3 shows "3. name" while position 0 shows just the name.
     */
    private boolean showPos = false;
    private boolean hasAdmin = false;

    int index = 0;
    private IFamilyUserItemClick mUserItemClick = null;

    public FarmilyApplyAdapter(Activity activity, Room room) {
        super(activity);
        this.mRoom = room;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int index) {
        return mList.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        User object = (User) getItem(position);
        // A new row is inflated when there is nothing to recycle or the recycled view has no tag;
        // a recycled view whose tag is some other type is returned as it is, without binding.
        if(convertView == null || convertView.getTag() == null){
            convertView = mInflater.inflate(R.layout.item_farmily_apply_v3, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        }else if(convertView.getTag() instanceof ViewHolder) {
            holder = (ViewHolder) convertView.getTag();
        }else{
            return convertView;
        }

        String name;
        if(showPos){
            name = position == 0 ? object.getFullName() : position + ". " + object.getFullName();
        }else {
            name = object.getFullName();
        }

        int padding = UIUtil.getInstance().dp2px(25);

        holder.mUserStatus.setVisibility(View.VISIBLE);
        // applyStatu picks the label: 0 shows an agree button whose tag carries the position for
        // onClick, while 1 (agreed) and 2 (refused) show a plain label with its click listener
        // removed, so a recycled row cannot fire.
        switch (object.applyStatu) {
            case 0:
                holder.mUserStatus.setText(R.string.agree);
                holder.mUserStatus.setTag(Integer.valueOf(position));
                holder.mUserStatus.setOnClickListener(this);
                break;
            case 1:
                holder.mUserStatus.setText(R.string.has_agree);
                holder.mUserStatus.setOnClickListener(null);
                break;
            case 2:
                holder.mUserStatus.setText(R.string.has_refuse);
                holder.mUserStatus.setOnClickListener(null);
                break;
        }

        // The same default drawable serves as the placeholder while loading and as the fallback on
        // failure, and it is cropped to a circle like the loaded face.
        GlideApp.with(this.mContext).load(object.getFace(null)).
                error(R.drawable.default_ovaled).placeholder(R.drawable.default_ovaled).
                circleCrop().into(holder.mImgUserPortrait);

        // Tags hold the row position, not the User, so onClick looks the User up in mList at tap
        // time.
        holder.mImgUserView.setTag(position);
        holder.mImgUserView.setOnClickListener(this);

        holder.itemView.setTag(position);
        holder.itemView.setOnClickListener(this);

        // TitleController builds the title row from the user's extension data, level, identity and
        // auth icon; name already includes the optional position prefix.
        TitleController.getInstance("家族成员", convertView.findViewById(R.id.ll_title))
                .lowKey(object.getExtension().lowkey, object.getExtension().peerage_lowkey)
                .centerTextView("", 10, 0, 0, 8, 0, padding)
                .titleW(name, R.style.bb_medium_medium_dp_text_view)
                .level(object.mLevel)
                .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, object, true)
                .auth(object.authIcon)
                .extensionImage(object.getExtension().iconlist);
        return convertView;
    }

    private ViewHolder createHolder(View view) {
        ViewHolder h = new ViewHolder();

        h.mImgUserPortrait = (ImageView) view.findViewById(R.id.useritem_img_usericon);

        h.itemView = view.findViewById(R.id.item_layout);

        h.mUserStatus = (TextView) view.findViewById(R.id.mic_process_btn);

        h.mImgUserView = view.findViewById(R.id.pv);

        return h;
    }

    private static class ViewHolder {
        public ImageView mImgUserPortrait;

        public TextView mUserStatus;

        public View itemView;

        public View mImgUserView;
    }

    @Override
    public void onClick(View v) {
        // All three cases unbox the Integer tag set in getView and skip the call when the position
        // is no longer inside mList or no listener is set.
        switch (v.getId()) {

            case R.id.item_layout:
                int position1 = (Integer) v.getTag();
                if (position1 < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onItemClick(mList.get(position1), position1);
                }
                break;
            case R.id.mic_process_btn:
                int position2 = (Integer) v.getTag();
                if (position2 < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onUserProcessClick(mList.get(position2), position2);
                }
                break;
            case R.id.pv:

                int position = (Integer)v.getTag();
                if (position < mList.size() && mUserItemClick != null) {
                    mUserItemClick.onUserIconClick(mList.get(position), position);
                }
                break;
            default:
                break;
        }

    }

    public IFamilyUserItemClick getUserItemClick() {
        return mUserItemClick;
    }

    public void setUserItemClick(IFamilyUserItemClick userItemClick) {
        this.mUserItemClick = userItemClick;
    }

    public boolean isHasAdmin() {
        return hasAdmin;
    }

    public void setHasAdmin(boolean hasAdmin) {
        this.hasAdmin = hasAdmin;
    }
}
