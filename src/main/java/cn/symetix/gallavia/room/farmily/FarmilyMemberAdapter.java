/*
 * Binds a mixed list of family entries to a ListView: entries that are FamilyUserIdentity
 * instances render as section titles, and all others render as member rows. getView picks the row
 * kind through getItemViewType and hands off to a title binder or a member binder, each reusing a
 * recycled view through a holder. Member rows show avatar, nickname, gender, role badge and title
 * decorations, and their clickable parts carry their list position as a tag. onClick reads that
 * tag back and forwards the matching User to the IFamilyUserItemClick set through
 * setUserItemClick.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IFamilyUserItemClick;
import cn.symetix.gallavia.room.message.FamilyUserIdentity;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.utils.RoomUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.UserIconView2;

import com.garretra.kshare.GlideApp;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Room;

public class FarmilyMemberAdapter extends ArrayListAdapter<User> implements View.OnClickListener
{
    /**
     * Holds the member-row child views that createHolder looks up once, so rebinding a recycled
     * row skips findViewById.
     */
    private static class ViewHolder
    {
        public ImageView mImgUserPortrait = null;
        public ImageView more_action_iv = null;
        public TextView identity_tv = null;
        public TextView nick_name_tv = null;
        public ImageView sex_iv = null;
        public View mImgUserView = null;
        public UserIconView2 label_uv = null;
        public View item_layout = null;
    }

    private static class ViewTitleHolder
    {
        TextView titleView = null;
    }

    /**
     * Must match the number of distinct values getItemViewType returns; ListView requires every
     * type to lie between 0 and this count minus one, which TitleType 0 and ContentType 1 do.
     */
    private final int ItemCount = 2;
    private final int TitleType = 0;
    private final int ContentType = 1;
    /**
     * Room checked against the signed-in account's uid to decide whether the more-action button is
     * offered on each row.
     */
    private Room mRoom;
    private boolean hasAdmin = false;
    /**
     * Receiver of row clicks; while it is null, onClick ignores every tap.
     */
    private IFamilyUserItemClick mUserItemClick = null;

    public FarmilyMemberAdapter(Activity context, Room room)
    {
        super(context);
        mRoom = room;
    }

    @Override
    public int getCount()
    {
        return mList.size();
    }

    @Override
    public Object getItem(int position)
    {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    public int getViewTypeCount()
    {
        return ItemCount;
    }

    @Override
    public int getItemViewType(int position)
    {
        // The title check comes first; any entry that is not a FamilyUserIdentity is laid out as a
        // member row.
        if (getItem(position) instanceof FamilyUserIdentity)
            return TitleType;
        return ContentType;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        int type = getItemViewType(position);
        switch (type)
        {
            case TitleType:
                convertView = titleIdentityLogic(position, convertView);
                break;
            case ContentType:
                convertView = userInfoLogic(position, convertView);
                break;
            default:
                break;
        }
        return convertView;
    }

    private View titleIdentityLogic(int position, View convertView)
    {
        ViewTitleHolder viewholder = null;
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_title_view, null);
            viewholder = createTitlevViewHoder(convertView);
        }
        else
        {
            viewholder = (ViewTitleHolder) convertView.getTag();
        }
        // The cast holds because getView routes here only when getItemViewType returned TitleType.
        FamilyUserIdentity item = (FamilyUserIdentity) getItem(position);
        viewholder.titleView.setText(item.getIdentity());
        return convertView;
    }

    private View userInfoLogic(int position, View convertView)
    {
        ViewHolder viewholder = null;
        User item = (User) getItem(position);
        if (convertView == null || convertView.getTag() == null)
        {
            convertView = mInflater.inflate(R.layout.item_farmily_member_v3, null);
            viewholder = createHolder(convertView);
            convertView.setTag(viewholder);
        }
        else
        {
            // The instanceof guard keeps the cast below from throwing when the recycled view's tag
            // holds some other object.
            if (convertView.getTag() instanceof ViewHolder)
            {
                viewholder = (ViewHolder) convertView.getTag();
            }
            else
            {
                return convertView;
            }
        }

        int bgid = 0;
        int color = 0;
        String identitystr = "";
        // Admin is tested before vice, so a user with both flags gets the admin badge; a user with
        // neither keeps the empty label and zero resources, which hides the badge further down.
        if (item.isAdmin)
        {
            identitystr = "族长";
            bgid = R.drawable.bb_stroke_bg_red;
            color = mContext.getResources().getColor(R.color.bb_color_red);
        }
        else if (item.isVice)
        {
            identitystr = "副管";
            bgid = R.drawable.bb_stroke_bg_blue_green;
            color = mContext.getResources().getColor(R.color.bb_color_blue_green);
        }

        // Placeholder and error use the same drawable, so a slow or failed avatar load shows the
        // default image, cropped to a circle like a loaded one.
        GlideApp.with(mContext).load(item.getFace(null))
                .error(R.drawable.default_ovaled).placeholder(R.drawable.default_ovaled).circleCrop()
                .into(viewholder.mImgUserPortrait);

        // Position tags let onClick map a tap back to an index in mList; they are reset on every
        // bind because a recycled view may have shown another row before.
        viewholder.mImgUserView.setTag(position);
        viewholder.mImgUserView.setOnClickListener(this);
        // Room admins get the more-action button on every row. For other viewers the admin's row
        // uses INVISIBLE, which keeps its space, and other rows use GONE; every branch sets
        // visibility because a recycled row keeps its last state.
        if (RoomUtil.isAdminUser(mRoom, Session.getCurrentAccount().uid))
        {
            viewholder.more_action_iv.setVisibility(View.VISIBLE);
            viewholder.more_action_iv.setTag(position);
            viewholder.more_action_iv.setOnClickListener(this);
        }
        else
        {
            if (item.isAdmin)
            {
                viewholder.more_action_iv.setVisibility(View.INVISIBLE);
            }
            else
            {
                viewholder.more_action_iv.setVisibility(View.GONE);
            }
        }

        // Both branches run on every bind, so a recycled row that showed a badge loses it when the
        // new user has none.
        if (!TextUtils.isEmpty(identitystr))
        {
            viewholder.identity_tv.setVisibility(View.VISIBLE);
            viewholder.identity_tv.setText(identitystr);
            viewholder.identity_tv.setTextColor(color);
            viewholder.identity_tv.setBackgroundResource(bgid);
        }
        else
        {
            viewholder.identity_tv.setVisibility(View.GONE);
        }

        viewholder.nick_name_tv.setText(item.mNickname);
        // Only gender value 1 maps to the boy icon; any other value shows the girl icon.
        if (item.mGender == 1)
        {
            viewholder.sex_iv.setImageResource(R.drawable.zone_image_boy);
        }
        else
        {
            viewholder.sex_iv.setImageResource(R.drawable.zone_image_girl);
        }
        // Fills the title strip inside the row with low-key flags, level, noble identity, auth
        // icon and extension icons taken from the user's extension data.
        TitleController.getInstance("家族成员", convertView.findViewById(R.id.ll_title))
                .lowKey(item.getExtension().lowkey, item.getExtension().peerage_lowkey)
                .level(item.mLevel).identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, item, true)
                .auth(item.authIcon).extensionImage(item.getExtension().iconlist);
        // 用户点亮设置
        viewholder.label_uv.showLabel(item.familyMemberTag);

        viewholder.item_layout.setTag(position);
        viewholder.item_layout.setOnClickListener(this);
        return convertView;
    }

    private ViewTitleHolder createTitlevViewHoder(View view)
    {
        ViewTitleHolder holder = new ViewTitleHolder();
        holder.titleView = (TextView) view.findViewById(R.id.tite_tv);
        return holder;
    }

    private ViewHolder createHolder(View view)
    {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) view.findViewById(R.id.useritem_img_usericon);
        holder.more_action_iv = (ImageView) view.findViewById(R.id.more_action_iv);
        holder.identity_tv = (TextView) view.findViewById(R.id.identity_tv);
        holder.sex_iv = (ImageView) view.findViewById(R.id.sex_iv);
        holder.nick_name_tv = (TextView) view.findViewById(R.id.nick_name_tv);
        holder.mImgUserView = view.findViewById(R.id.pv);
        holder.label_uv = (UserIconView2) view.findViewById(R.id.label_uv);
        holder.item_layout = view.findViewById(R.id.item_layout);
        return holder;
    }

    @Override
    public void onClick(View v)
    {
        // Each branch reads the position tag set during binding, skips it unless it is still below
        // the list size, and calls the listener only when one is set.
        switch (v.getId())
        {
            case R.id.pv:
                // For example, a tag of 5 while mList holds 5 entries fails the check, since valid
                // indexes run from 0 to 4.
                int iTag = (Integer) v.getTag();
                if (iTag < mList.size())
                {
                    if (mUserItemClick != null)
                    {
                        mUserItemClick.onUserIconClick(mList.get(iTag), iTag);
                    }
                }
                break;
            case R.id.mic_process_btn:
                int t = (Integer) v.getTag();
                if (t < mList.size())
                {
                    if (mUserItemClick != null)
                    {
                        mUserItemClick.onUserProcessClick(mList.get(t), t);
                    }
                }
                break;
            case R.id.more_action_iv:
                int ta = (Integer) v.getTag();
                if (ta < mList.size())
                {
                    if (mUserItemClick != null)
                    {
                        mUserItemClick.moreAction(mList.get(ta), ta);
                    }
                }
                break;
            case R.id.item_layout:
                int it = (Integer) v.getTag();
                if (it < mList.size())
                {
                    if (mUserItemClick != null)
                    {
                        mUserItemClick.onItemClick(mList.get(it), it);
                    }
                }
                break;
            default:
                break;
        }
    }

    public IFamilyUserItemClick getUserItemClick()
    {
        return mUserItemClick;
    }

    public void setUserItemClick(IFamilyUserItemClick userItemClick)
    {
        this.mUserItemClick = userItemClick;
    }

    public boolean isHasAdmin()
    {
        return hasAdmin;
    }

    public void setHasAdmin(boolean hasAdmin)
    {
        this.hasAdmin = hasAdmin;
    }

}
