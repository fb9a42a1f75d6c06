/*
 * Backs a ListView of accounts, each row showing a title bar, an avatar, an optional add/delete
 * button and a follow button. getView reuses rows through a ViewHolder stored in the view tag. The
 * public flags isMe, showRelation, isShowAllowedMicBtn and hasline decide which parts appear.
 * Tapping the follow button sends a follow or unfollow request, re-queries the relationship,
 * rewrites Account.relation and refreshes the list; tapping a row opens that account's zone page.
 */
package cn.symetix.gallavia.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.edit.WhiteListAcitivity;
import cn.symetix.gallavia.ui.SearchCommonActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

public class SimplePeopleAdapter extends ArrayListAdapter<Account>
        implements AdapterView.OnItemClickListener {
    private static final String TAG = "SimplePeopleAdapter";

    public boolean isMe, isShowAllowedMicBtn;// isMe 设置显示隐藏 关注粉丝相关控件
    /**
     * Options for the avatar load; rows whose holder has mBusy set show the default drawable
     * instead.
     */
    DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private ImageLoader imgLoader;
    /**
     * Copied into each holder on bind; while it is true, avatars are not loaded.
     */
    private boolean mBusy = false;
    public boolean showRelation = false;

    /**
     * Selects the title setup. True uses the search-user title; false uses the fans-and-following
     * title, which also adds a pendant view.
     */
    public boolean hasline;

    public SimplePeopleAdapter(Activity context, boolean hasline) {
        super(context);
        this.hasline = hasline;
        imgLoader = ImageLoaderUtil.getInstance();
        activity = context;
    }

    @Override
    public int getCount() {
        // getCount, getItem and getItemId read mList directly, and the item id is just the
        // position.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Account account = (Account) getItem(position);
        ViewHolder holder;
        // A recycled view that arrives without a holder tag is treated like no view and inflated
        // anew.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_simple_user_v3,
                    null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        if (hasline) {
            TitleController.getInstance("搜索用户", convertView.findViewById(R.id.ll_title)).
                    lowKey(account.getExtension().lowkey, account.getExtension().peerage_lowkey).
                    titleW(account.getFullName(), R.style.bb_medium_medium_dp_text_view).level(account.mLevel).auth(account.authIcon);
        } else {
            TitleController.getInstance("粉丝和关注", convertView.findViewById(R.id.ll_title)).
                    lowKey(account.getExtension().lowkey, account.getExtension().peerage_lowkey).
                    titleW(account.getFullName(), R.style.bb_medium_medium_dp_text_view).level(account.mLevel).auth(account.authIcon).pendant(convertView.findViewById(R.id.pv), account.getExtension());
        }

        holder.mBusy = mBusy;
        holder.mImageUrl = account.getFace();
        if (holder.mBusy) {
            holder.mImgUserPortrait.setImageResource(R.drawable.default_my);
        } else {
            imgLoader.displayImage(account.getFace(), holder.mImgUserPortrait, options);
        }
        // The button's click target depends on the host activity. In SearchCommonActivity its
        // label depends on isAddedWhiteList; in WhiteListAcitivity it reads delete. The account
        // goes into the tag for the listener to read, and any other activity gets a visible button
        // with no listener.
        if (isShowAllowedMicBtn) {
            holder.addBtn.setVisibility(View.VISIBLE);
            holder.addBtn.setTag(account);
            if (activity instanceof SearchCommonActivity) {
                holder.addBtn
                        .setOnClickListener((SearchCommonActivity) activity);
                if (account.isAddedWhiteList) {
                    holder.addBtn.setText(R.string.has_added);
                } else {
                    holder.addBtn.setText(R.string.setting_account_add);
                }
            }

            if (activity instanceof WhiteListAcitivity) {
                holder.addBtn
                        .setOnClickListener((WhiteListAcitivity) activity);
                holder.addBtn.setText(R.string.delete);
            }
        } else {
            holder.addBtn.setVisibility(View.GONE);
        }
        // followText must exist in the layout, and isMe and showRelation must both be set;
        // otherwise the button is hidden.
        if (null != holder.followText && isMe && showRelation) {
            holder.followText.setVisibility(View.VISIBLE);

            // Maps relation to a label code: follow gives 1, friend gives 2, and fan or none give
            // 0. Any other string hides the button, and a null relation makes this switch throw.
            switch (account.relation) {
                case "follow":
                    updateFollowText(holder.followText, 1);
                    break;
                case "friend":
                    updateFollowText(holder.followText, 2);
                    break;
                case "fan":
                case "none":
                    updateFollowText(holder.followText, 0);
                    break;
                default:
                    holder.followText.setVisibility(View.GONE);
                    break;
            }

            holder.followText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dropping a follow (follow or friend) asks for confirmation first, while
                    // following back (fan or none) is sent at once.
                    switch (account.relation) {
                        case "follow":
                        case "friend":
                            MMAlert.showMyAlertDialog(activity,
                                    activity.getResources().getString(R.string.tip),
                                    activity.getResources().getString(R.string.dialog_zone_cancel_attention_title),
                                    R.string.ok, R.string.cancel,
                                    new MMAlert.OnAlertSelectId() {

                                        @Override
                                        public void onClick(int which) {
                                            // Only selection id 102 runs the request; any other id
                                            // does nothing.
                                            if (which == 102) {
                                                attentionOrCancelAttention(account);
                                            }
                                        }
                                    });
                            break;
                        case "fan":
                        case "none":
                            attentionOrCancelAttention(account);
                            break;
                        default:
                            break;
                    }
                }
            });
        } else {
            if (holder.followText != null) {
                holder.followText.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * Chains two requests on one UserRelationship: first follow or unfollow, then a relationship
     * query whose result becomes the new relation value.
     */
    private void attentionOrCancelAttention(final Account account) {
        final UserRelationship userRelationship = new UserRelationship();
        userRelationship.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj reqObj) {
                super.onRequestFinished(reqObj);
                userRelationship.getRelationShipWithMe(account.uid);
                // Replaces the listener so that the relationship reply, not the follow reply,
                // drives this mapping.
                userRelationship.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObj) {
                        super.onRequestFinished(reqObj);
                        // Both flags give friend and neither gives none; isFollow alone gives
                        // follow and isFollowed alone gives fan. For example, isFollow false with
                        // isFollowed true ends in fan.
                        if (userRelationship.isFollow && userRelationship.isFollowed) {
                            account.relation = "friend";
                        } else if (!userRelationship.isFollow && !userRelationship.isFollowed) {
                            account.relation = "none";
                        } else if (userRelationship.isFollow && !userRelationship.isFollowed) {
                            account.relation = "follow";
                        } else if (userRelationship.isFollowed) {
                            account.relation = "fan";
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        });
        ULog.d("====account.relation", account.relation + "===之前====");
        // A relation of fan or none sends follow; follow, friend or any other value sends
        // unfollow.
        if ("fan".equals(account.relation) || "none".equals(account.relation)) {// do attention
            userRelationship.follow(account.uid);
        } else {
            userRelationship.unFollow(account.uid);
        }
    }

    /**
     * Code 0 shows the accent follow button, 1 the followed label and 2 the mutual label; other
     * codes leave the view unchanged.
     */
    private void updateFollowText(TextView followText, int i) {
        switch (i) {
            case 0:
                followText.setText(R.string.do_follow);
                followText.setTextColor(mContext.getResources().getColor(R.color.bb_text_normal));
                followText.setBackgroundResource(R.drawable.bb_medium_accent_btn_bg_shape);
                break;
            case 1:
                followText.setText(R.string.isfollowed);
                followText.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_dark_color, R.color.bb_text_dark));
                followText.setBackgroundResource(R.drawable.bb_medium_dark_circle_btn_bg_shape);
                break;
            case 2:
                followText.setText(R.string.follow_followed);
                followText.setTextColor(AttrsUtils.getValueOfColorAttrDefault(mContext, R.attr.bb_text_dark_color, R.color.bb_text_dark));
                followText.setBackgroundResource(R.drawable.bb_medium_dark_circle_btn_bg_shape);
                break;
        }
    }

    /**
     * Looks up the three child views once per inflated row. followText may be absent from the
     * layout, which getView checks for.
     */
    private ViewHolder createHolder(View view) {
        ViewHolder holder = new ViewHolder();
        holder.mImgUserPortrait = (ImageView) view
                .findViewById(R.id.useritem_img_usericon);
        holder.addBtn = (TextView) view
                .findViewById(R.id.useritem_add_or_del_btn);
        holder.followText = (TextView) view.findViewById(R.id.tv_follow);
        return holder;
    }

    /**
     * Host activity, used as the dialog owner and tested by type for the add button.
     */
    private Activity activity;

    @Override
    public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
        // The ListView position is treated as one past the data index: position 0 opens nothing
        // and position 1 opens mList[0]. Out-of-range positions are ignored.
        final int pos = position - 1;
        if (pos > -1 && pos < getCount()) {
            final Account account = mList.get(pos);
            ZoneActivity.launch(mContext, account);
        }
    }

    /**
     * mImageUrl records the face URL bound to the row.
     */
    public static class ViewHolder {
        public TextView addBtn;
        public TextView followText;
        public ImageView mImgUserPortrait;
        public boolean mBusy;
        public String mImageUrl;

    }

}
