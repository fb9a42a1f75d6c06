/*
 * Renders rows of gift records, each showing the giving user's avatar, a title line and the gift
 * description, in one of two modes chosen by whether a Room was passed in. Without a room, the
 * title is numbered by position and tapping opens the user's zone page. With a room, the title
 * adds room VIP and noble details, and tapping opens a user info dialog. Rows are recycled through
 * a ViewHolder kept as the view's tag. Clickable views carry their list position as a tag so the
 * shared click listener can look up the Gift again.
 */
package cn.symetix.gallavia.room.gift;

import android.app.Activity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.LiveDialogUtil;
import cn.symetix.gallavia.room.agora.ui.dialog.UserInfoDialog;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;
import cn.symetix.gallavia.room.test.RoomUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.Session;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;

/**
 * Items are Gift records. The Room, Activity and FragmentManager are assigned only in the
 * constructor, so the adapter's mode never changes after it is created.
 */
public class ConsumerAdapter extends ArrayListAdapter<Gift> {

    /**
     * Caches the row's child views so findViewById runs once per inflated row rather than on every
     * bind.
     */
    class ViewHolder {
        View gift_item_layout;
        ImageView left;
        ImageView right;
        TextView consumer;
    }

    private ImageLoader imgLoader;

    private Room mRoom;
    private Activity activity;
    private FragmentManager mFragmentManager;

    /**
     * Oval display options used for every avatar load in getView.
     */
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private DisplayImageOptions optionsLevel = ImageUtil.getDefaultLevelOption();

    public ConsumerAdapter(Activity context, Room room, FragmentManager fManager) {
        super(context);
        mRoom = room;
        activity = context;
        imgLoader = ImageLoaderUtil.getInstance();
        mFragmentManager = fManager;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view = convertView;

        Gift gift = (Gift)getItem(i);

        ViewHolder holder = null;
        // A recycled view with no tag has no holder to reuse, so a fresh row is inflated and given
        // one.
        if (null == view || null == view.getTag()) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_consumer_user_v4, null);
            holder = createViewHolder(view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // In room mode the right image gets the send-message listener, which expects a User in
        // that view's tag.
        if (mRoom != null) {
            holder.right.setVisibility(View.GONE);
            holder.right.setOnClickListener(sendMessgeClickListener);
        } else {
            holder.right.setVisibility(View.GONE);
        }

        // When the gift has no user, the row's avatar, name and click targets are cleared.
        if (gift.user != null) {
            view.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

            String userFullName = "";
            if (!TextUtils.isEmpty(gift.user.face)) {
                imgLoader.displayImage(gift.user.face, holder.left, options);
            }
            // The position is stored as an Integer tag and read back by itemImageClickListener
            // through getItem. It has to be rewritten on each bind because a recycled row may now
            // stand for a different position.
            holder.left.setTag(Integer.valueOf(i));
            holder.left.setOnClickListener(itemImageClickListener);
            holder.gift_item_layout.setTag(Integer.valueOf(i));
            holder.gift_item_layout.setOnClickListener(itemImageClickListener);
            // userFullName stays "" when the user has no full name, so the title never shows null.
            if (!TextUtils.isEmpty(gift.user.getFullName())) {
                imgLoader.displayImage(gift.user.face, holder.left, options);
                userFullName = gift.user.getFullName();
            }
            holder.consumer.setVisibility(View.VISIBLE);
            holder.consumer.setText(gift.desc);

            if (mRoom == null) { // 贡献榜
                // The title is numbered from one, so position 0 with the name "Ann" shows "1.Ann".
                TitleController.getInstance("个人空间礼物(贡献)", view.findViewById(R.id.ll_title))
                               .lowKey(gift.user.getExtension().lowkey, gift.user
                                       .getExtension().peerage_lowkey)
                               .titleW((i + 1) + "." + userFullName,
                                       R.style.bb_medium_medium_dp_text_view)
                               .level(gift.user.level)
                               .auth(gift.user.icon)
                               .pendant(view.findViewById(R.id.pv),
                                        gift.user.getExtension());
            } else { // 富豪榜
                // Room mode also passes the room VIP lowkey flag, and decides the pendant's VIP
                // state from RoomUtils.isVipUser with the user's uid.
                TitleController.getInstance("房间更多(富豪榜)", view.findViewById(R.id.ll_title))
                               .lowKey(gift.user.getExtension().lowkey, gift.user
                                       .getExtension().peerage_lowkey, gift.user
                                       .getExtension().roomvip_lowkey)
                               .title(userFullName, R.style.bb_medium_medium_dp_text_view)
                               .auth(gift.user.icon)
                               .identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, Gift.getUser(gift.user), true)
                               .pendant(view.findViewById(R.id.pv), gift.user
                                       .getExtension(), RoomUtils.isVipUser(mRoom,
                                        gift.user != null ? gift.user.uid : null), false);
            }
        } else {
            // Cancelling the pending load keeps an earlier asynchronous avatar request for this
            // recycled row from drawing over the cleared image.
            imgLoader.cancelDisplayTask(holder.left);
            holder.left.setImageDrawable(null);
            holder.left.setOnClickListener(null);
            holder.gift_item_layout.setOnClickListener(null);
            holder.consumer.setText(gift.desc);
            // INVISIBLE rather than GONE keeps the title's space, so rows without a user keep the
            // same height.
            view.findViewById(R.id.ll_title).setVisibility(View.INVISIBLE);
        }
        return view;
    }

    /**
     * Looks up the four child views once, when the row is inflated.
     */
    private ViewHolder createViewHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.gift_item_layout = view.findViewById(R.id.gift_item_layout);
        holder.left = (ImageView)view.findViewById(R.id.gift_item_image_left);
        holder.right = (ImageView)view.findViewById(R.id.gift_item_image_right);
        holder.consumer = (TextView)view.findViewById(R.id.gift_item_text);
        return holder;
    }

    /**
     * Reads a User from the tapped view's tag; a tag of another type would fail the cast.
     */
    View.OnClickListener sendMessgeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onSendMessageClick((User)v.getTag());
        }
    };

    /**
     * Returns quietly when the user or uid is missing, or when the uid is the current account's
     * own. Anonymous sessions get a login prompt instead. The message is sent only when the host
     * activity implements ILiveRoomActivity.
     */
    public void onSendMessageClick(User user) {
        if (user == null || user.mUid == null)
            return;
        if (user.mUid != null && user.mUid.equals(Session.getCurrentAccount().uid)) {
            return;
        }
        if (Session.getCurrentAccount().isAnonymous()) {
            KShareUtil.tipLoginDialog(activity);
            return;
        }
        if (activity != null && activity instanceof ILiveRoomActivity) {
            ((ILiveRoomActivity)activity).sendMessage(user, true);
        }
    }

    /**
     * Resolves the tapped row through its Integer position tag. With no room it opens the zone
     * page; with a room it shows the user dialog. Rows whose gift has no user do nothing.
     */
    View.OnClickListener itemImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Account account = new Account();
            // Unboxing assumes getView set an Integer tag; a view with no tag would throw here.
            int postion = (Integer) v.getTag();
            Gift gift = (Gift)getItem(postion);
            Gift.SimpleUser user = gift.user;
            if (user != null) {

                if (mRoom == null) {
                    // A uid is required before launching the zone. Nickname and face are copied
                    // only when non-empty, so the new Account keeps its own defaults otherwise.
                    if (!TextUtils.isEmpty(user.uid)) {
                        account.uid = user.uid;
                        if (!TextUtils.isEmpty(user.nickname)) {
                            account.nickname = user.nickname;
                        }
                        if (!TextUtils.isEmpty(user.face)) {
                            account.setFace(user.face);
                        }
                        account.setFullName(user.getFullName());
                        ZoneActivity.launch(activity, account);
                    }
                } else {
                    showUserDialog(user);
                }
            }
        }
    };

    /**
     * Returning false leaves the long press unconsumed, so normal handling goes on.
     */
    public View.OnLongClickListener mOnItemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * Skips the current user, copies the SimpleUser's fields into a User, and then chooses a
     * dialog path by room class.
     */
    private void showUserDialog(Gift.SimpleUser suser) {

        if (suser.uid != null && suser.uid.equals(Session.getCurrentAccount().uid)) { // 自己
            return;
        }

        User user = new User();
        user.mUid = suser.uid;
        user.mNickname = suser.nickname;
        user.mGender = suser.gender;
        user.setFace(suser.face);
        user.setFullName(suser.mFullName);
        user.mLevel = suser.level;
        user.authIcon = suser.icon;
        user.auth_info = suser.auth_info;
        user.mLevelImage = suser.mLevelImage;

        if (mRoom != null) {
            // Multi rooms add UserInfoDialog through a fragment transaction.
            // commitAllowingStateLoss lets the commit go through even after state is saved, at the
            // cost of the dialog being dropped on restore.
            if (mRoom.getRoomClass() == Room.RoomClass.Multi) {
                UserInfoDialog dialog = UserInfoDialog.newInstance(user, mRoom);
                // Without a FragmentManager, no dialog is shown for multi rooms.
                if(mFragmentManager != null){
                    FragmentTransaction ft = mFragmentManager.beginTransaction();
                    ft.add(dialog, UserInfoDialog.TAG);
                    ft.commitAllowingStateLoss();
                }
                
            } else {
                LiveDialogUtil.showUserDialog(mContext, user, mRoom);
            }
        }
    }
}
