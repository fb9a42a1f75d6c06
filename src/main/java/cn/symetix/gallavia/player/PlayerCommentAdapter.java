/*
 * ListView adapter for player comments. Each row shows an avatar, a time, the comment text with an
 * optional reply-to prefix, a reply button and a title line. Rows come from mList: refreshUI
 * replaces it, addItem appends to it and clearItem empties it. tidToName and mRootUid decide which
 * name goes in the reply prefix. Tapping an avatar opens ZoneActivity for that commenter's uid.
 * The reply button uses the listener passed to the constructor, with the row position as its tag.
 */
package cn.symetix.gallavia.player;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.emoji.EmojiTextView;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PlayerCommentAdapter extends BaseAdapter {

    /**
     * getView and the click handler index this list by row position.
     */
    public List<WeiBo> mList = new ArrayList<WeiBo>();
    private FragmentActivity activity;
    private ImageLoader loader;
    private DisplayImageOptions options;
    /**
     * Maps a totid to a display name for the reply prefix. refreshUI swaps in the caller's map, so
     * later addTidToName calls write into that map.
     */
    public Map<String, String> tidToName = new HashMap<String,String>();
    private View.OnClickListener replyOnCl1ickListener;
    /**
     * Compared with each comment's mToUid to decide whether the mapped name or the comment's own
     * toNickName is shown.
     */
    private String mRootUid = "";
    /**
     * textSize and textColor are read once from the theme in the constructor and used for every
     * title line.
     */
    private float textSize;
    private int textColor;

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                // The tag holds the commenter uid that getView sets on the avatar.
                case R.id.comment_img_userphoto: {
                    KShareUtil.hideSoftInputFromActivity(activity);
                    Account a = new Account();
                    a.uid = (String) v.getTag();
                    ZoneActivity.launch(activity, a, v);
                }
                break;
                case R.id.comment_reply: {
                    KShareUtil.hideSoftInputFromActivity(activity);
                    // The tag is the row position; it is checked against the list size because the
                    // list may have shrunk since the row was bound.
                    int position = (Integer) v.getTag();
                    if (position < mList.size()) {
                        WeiBo wb = mList.get(position);
                        SendMessageActivity.launch(activity, wb, WeiBo.WeiBoType.WriteComment, null);
                    }
                }
                break;
            }
        }
    };

    public PlayerCommentAdapter(FragmentActivity c, View.OnClickListener replyOnClickListener, String playUid) {
        activity = c;
        loader = ImageLoaderUtil.getInstance();
        options = ImageUtil.getOvalDefaultOption();
        mRootUid = playUid;
        textSize = AttrsUtils.getValueOfDimensionAttrDefault(
                activity, R.attr.sp_text_size_medium_medium, R.dimen.medium_medium_text_dp);
        textColor = AttrsUtils.getValueOfColorAttrDefault(
                activity, R.attr.second_text_normal_color, R.color.bb_text_normal);
        replyOnCl1ickListener = replyOnClickListener;
    }
    
    public void setPlayUid(String playUid) {
        mRootUid = playUid;
    }

    public void clearItem()
    {
        mList.clear();
        this.notifyDataSetChanged();
    }
    public void addItem(List<WeiBo> list)
    {
        // A null or empty list changes nothing and triggers no redraw.
        if(list!=null && list.size()>0){
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }
    public void refreshUI(List<WeiBo> list,Map<String,String> tids)
    {
        this.tidToName = tids;
        // A null list leaves the rows as they are, but tidToName has already been replaced.
        if(list!=null){
            mList.clear();
            mList.addAll(list);
            this.notifyDataSetChanged();
        }
    }

    public void addTidToName(Map<String, String> tids) {
        tidToName.putAll(tids);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WeiBo wb = (WeiBo) getItem(position);

        ViewHolder holder = null;
        // A recycled view without a holder tag is treated like a new one and inflated again.
        if (convertView == null || convertView.getTag() == null) {
            convertView = LayoutInflater.from(activity).inflate(
                    R.layout.frag_weibocomment_player_item, null);
            holder = createHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        loader.displayImage(wb.getFace(), holder.mImgPortrait, options);
        // Tags and listeners are set on every bind because a holder is reused for different rows.
        holder.mImgPortrait.setOnClickListener(mOnClickListener);
        holder.mImgPortrait.setTag(wb.uid);
        holder.btnReply.setTag(position);
        holder.btnReply.setOnClickListener(replyOnCl1ickListener);
        // addtime must be a numeric string; Long.valueOf throws otherwise.
        holder.mTvCommentTime.setText(DateUtil.converTime(Long
                .valueOf(wb.addtime)));
        String s = tidToName.get(wb.totid);

        // The mapped name is kept only when the comment targets the root tid and is addressed to
        // mRootUid; otherwise toNickName is used. For example, if totid is "a" and roottid is "b",
        // toNickName appears in the prefix. When the result is null, the plain content is shown
        // without a prefix.
        if (!wb.totid.equals(wb.roottid) || !wb.mToUid.equals(mRootUid))
            s=wb.toNickName;
        if(s != null)
            holder.mTvContent.setText("回复" + s + ":　" + wb.real_content);
        else
            holder.mTvContent.setText(wb.real_content);

        // A title controller is built for each row's ll_title view, setting badges, the name in
        // the adapter's text size and color, and the pendant.
        TitleController.getInstance("播放器评论列表", convertView.findViewById(R.id.ll_title))
                .lowKey(wb.getExtension().lowkey, wb.getExtension().peerage_lowkey)
                .titleW(wb.getFullName(), textSize, textColor,  0)
                .pendant(convertView.findViewById(R.id.pv), wb.getExtension());

        return convertView;
    }


    private void setSex(ImageView imgSex, WeiBo wb) {
        // A gender of 1 gives the boy icon; any other value gives the girl icon.
        if (wb.gender == 1)
            imgSex.setImageResource(R.drawable.zone_image_boy);
        else
            imgSex.setImageResource(R.drawable.zone_image_girl);
    }

    private static class ViewHolder {
        public ImageView mImgPortrait;
        public TextView mTvCommentTime;
        public EmojiTextView mTvContent;
        public ImageView btnReply;
    }

    /**
     * The item layout must contain all four ids; each is cast to the view type the holder expects.
     */
    private ViewHolder createHolder(View v) {
        ViewHolder holder = new ViewHolder();
        holder.mImgPortrait = (ImageView) v
                .findViewById(R.id.comment_img_userphoto);
        holder.mTvCommentTime = (TextView) v
                .findViewById(R.id.comment_tv_time);
        holder.mTvContent = (EmojiTextView) v
                .findViewById(R.id.comment_tv_content);
        holder.btnReply = (ImageView) v.findViewById(R.id.comment_reply);

        return holder;
    }
}
