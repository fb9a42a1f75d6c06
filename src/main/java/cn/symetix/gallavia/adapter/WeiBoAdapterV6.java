/*
 * Binds WeiBo posts to list rows. Each row has an author header (portrait, name, gender, level,
 * auth badge, relative time and text) followed by either the post's own song card or a forwarded
 * block. The forwarded block shows the replied-to post's author and a second song card. getView
 * takes a ViewHolderV3 from the row tag, resets shared visibility with initHanlder, and then
 * dispatches on getWeiBoType. FIRST goes through showFirstView; FORWARD, COMMENT and BOTH go
 * through showForwardView. Both call showHeadLayout to choose which card mSongView points at
 * before showWeiboSong fills it. Item clicks open the player for the post at the offset-adjusted
 * position, and clicks on either portrait open the zone for the uid stored in that portrait's tag.
 */
package cn.symetix.gallavia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.adapter.ArrayListAdapter;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.Level;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ULog;

public class WeiBoAdapterV6 extends ArrayListAdapter<WeiBo> implements AdapterView.OnItemClickListener, View.OnClickListener {
    final String TAG = "WeiBoAdapter";
    int inflateCount;
    int i;

    public WeiBoAdapterV6(Activity context) {
        super(context);
        // loader has no initializer, so this assignment is not overwritten by the field
        // initializers, which run before the constructor body.
        loader = ImageLoaderUtil.getInstance();
    }

    /**
     * The oval option is used for the forwarded author's portrait, the normal option for song
     * posters, and levelOptions for the level and auth badges.
     */
    private DisplayImageOptions options = ImageUtil.getOvalDefaultOption();
    private DisplayImageOptions optionsNormal = ImageUtil.getDefaultOption();
    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();
    private ImageLoader loader;

    @SuppressLint("InflateParams")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ULog.d(TAG, "getView start " + position);
        WeiBo weibo = (WeiBo) getItem(position);
        ViewHolderV3 holder = null;

        // Views without a holder tag are inflated again, so the cast below only sees holders
        // created by createHolderV3.
        if (convertView == null || convertView.getTag() == null) {
            convertView = mInflater.inflate(R.layout.item_weibolist_v6, null);
            holder = createHolderV3(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolderV3) convertView.getTag();
        }
        // This reset is needed because a recycled holder may still have the forwarded text shown
        // and the forwarded author hidden from an earlier deleted-forward row.
        initHanlder(holder);
        ULog.d(TAG, "getView start " + position + " 001");
        WeiBo.TypeWeibo type = weibo.getWeiBoType();

        // addtime arrives as a string; setForTime turns it into display text.
        setForTime(holder.mWeiboAddTime, weibo.addtime);
        ULog.d(TAG, "getView start " + position + " 002");
        if (PreferencesUtils.loadPrefBoolean(mContext, "r_" + weibo.tid, false)) {
        }

        holder.mWeiboUserName.setText(weibo.getFullName());

        // The main author's portrait uses the ovaled-corner option, while the forwarded portrait
        // uses the oval one.
        loader.displayImage(weibo.getFace(), holder.mWeiboUserImage, ImageUtil.getOvaledCornerDefaultOption());

        showUserIcon(holder.mWeiboUserGender, holder.mWeiboUserGrade, holder.mWeiboUserAuth, weibo);

        holder.mWeiboContent.setText(weibo.real_content);
        ULog.d(TAG, "getView start " + position + " 004");
        // FORWARD, COMMENT and BOTH share the forwarded layout; the song card then comes from the
        // outer post's own fanchang data.
        switch (type) {
            case FIRST:
                showFirstView(weibo, holder);
                break;
            case FORWARD:
            case COMMENT:
            case BOTH:
                showForwardView(weibo, holder);
                break;
            case ERROR:
                showErrorView(weibo, holder);
                break;
            default:
                break;
        }
        ULog.d(TAG, "getView start " + position + " 005");
        // onClick reads this uid tag to open the author's zone.
        holder.mWeiboUserImage.setOnClickListener(this);
        holder.mWeiboUserImage.setTag(weibo.uid);
        ULog.d(TAG, "getView end " + position);
        return convertView;
    }

    private void showErrorView(WeiBo weibo, ViewHolderV3 holder) {
    }

    /**
     * Fills one author's badges. Gender 1 is the boy icon and anything else the girl icon. level
     * is parsed from a string, so text that is not an integer makes Integer.valueOf throw
     * NumberFormatException. The auth badge shows only when auth_info is non-empty.
     */
    private void showUserIcon(ImageView gender, ImageView grade, ImageView auth, WeiBo weibo) {
        if (weibo.gender == 1) {
            gender.setImageResource(R.drawable.zone_image_boy);
        } else {
            gender.setImageResource(R.drawable.zone_image_girl);
        }
        loader.displayImage(Level.getLevelStaticImage(Level.ImageSize.SIM, Integer.valueOf(weibo.level).intValue()), grade, levelOptions);
        if (!TextUtils.isEmpty(weibo.auth_info)) {
            ImageLoaderUtil.displayImageBg(auth, weibo.authIcon, levelOptions);
            auth.setVisibility(View.VISIBLE);
        } else {
            auth.setVisibility(View.GONE);
        }
    }

    /**
     * Any parse failure, including a null or non-numeric string such as "abc", leaves date at 0,
     * which is then passed to DateUtil.converTime like any other value.
     */
    private void setForTime(TextView textview, String time) {
        long date = 0;
        try {
            date = Long.parseLong(time);
        } catch (Exception e) {

        }
        textview.setText(DateUtil.converTime(date));
    }

    /**
     * Switches the holder to the forwarded layout. A missing or deleted replyTo gets the
     * deleted-post placeholder; otherwise the forwarded author header and the song card are
     * filled.
     */
    private void showForwardView(WeiBo weibo, ViewHolderV3 holder) {
        if (weibo != null) {
            showHeadLayout(holder, false);
            if (PreferencesUtils.loadPrefBoolean(mContext, "r_" + weibo.tid, false)) {
            }
            WeiBo forwarded = weibo.replyTo;
            if (forwarded == null || forwarded.isDeleted()) {
                showDeleteForwarded(holder);
            } else {
                holder.mForwardedUserName.setText(forwarded.getFullName());
                loader.displayImage(forwarded.getFace(), holder.mForwardedUserImage, options);
                showUserIcon(holder.mForwardedUserGender, holder.mForwardedUserGrade, holder.mForwardedUserAuth, forwarded);

                showWeiboSong(weibo, holder, true);
                holder.mForwardedUserImage.setOnClickListener(this);
                // Same uid tag convention as the main portrait, so one onClick case handles both
                // head views.
                holder.mForwardedUserImage.setTag(forwarded.uid);
            }
        }
    }

    /**
     * Chooses which of the two song cards is active. isFirst shows the post's own card and hides
     * the forwarded block; false shows the forwarded block and its card. It must run before
     * showWeiboSong, which writes into whichever card mSongView points at.
     */
    private void showHeadLayout(ViewHolderV3 holder, boolean isFirst) {
        if (isFirst) {
            holder.mForwardedWeiboSongLayout.setVisibility(View.GONE);
            holder.mForwardedLayout.setVisibility(View.GONE);
            if (holder.mWeiboSongLayout.getChildCount() == 0) {
            }
            holder.mSongView = holder.mWeiboSongView;
            holder.mWeiboSongLayout.setVisibility(View.VISIBLE);
        } else {
            holder.mWeiboSongLayout.setVisibility(View.GONE);
            holder.mForwardedLayout.setVisibility(View.VISIBLE);
            if (holder.mWeiboSongLayout.getChildCount() == 0) {
            }
            holder.mSongView = holder.mForwardWeiboSongView;
            holder.mForwardedWeiboSongLayout.setVisibility(View.VISIBLE);

        }
    }

    private void showFirstView(WeiBo weibo, ViewHolderV3 holder) {
        showHeadLayout(holder, true);

        showWeiboSong(weibo, holder, false);
    }

    /**
     * FanchangType NONE means there is no song card and the replied-to text is shown instead. Any
     * other type fills the active card from getFanchangWeibo when that post exists and is not
     * deleted; otherwise the deleted placeholder is chosen by isForward.
     */
    private void showWeiboSong(WeiBo weibo, ViewHolderV3 holder, boolean isForward) {
        WeiBo.FanchangType type = weibo.getFanChangType();
        if (type == WeiBo.FanchangType.NONE) {
            showNoneFirst(weibo, holder);
        } else {
            WeiBo song = weibo.getFanchangWeibo();
            if (song != null && !song.isDeleted()) {
                showWeiboSongView(holder.mSongView, song, type, weibo.getInviteWeibo());
            } else {
                if (isForward) {
                    showDeleteForwarded(holder);
                } else {
                    showDeleteFirst(holder);
                }
            }
        }
    }

    private void showDeleteFirst(ViewHolderV3 holder) {
    }

    /**
     * Puts the forwarded block back to its default state: author info visible, forwarded text
     * hidden, reply marker hidden.
     */
    private void initHanlder(ViewHolderV3 holder) {
        holder.mForwardedWeiboContent.setVisibility(View.GONE);
        holder.mForwardedUserInfoLayout.setVisibility(View.VISIBLE);
        holder.mHadReply.setVisibility(View.GONE);
    }

    /**
     * Replaces the forwarded author and song card with a single text line holding the
     * default_weibo_delete string.
     */
    private void showDeleteForwarded(ViewHolderV3 holder) {
        holder.mForwardedUserInfoLayout.setVisibility(View.GONE);
        holder.mForwardedWeiboSongLayout.setVisibility(View.GONE);
        holder.mForwardedWeiboContent.setVisibility(View.VISIBLE);
        holder.mForwardedWeiboContent.setText(R.string.default_weibo_delete);
    }

    /**
     * Shows only the forwarded text line; the text itself is set by the caller.
     */
    private void showCommentForwarded(ViewHolderV3 holder) {
        holder.mForwardedWeiboSongLayout.setVisibility(View.GONE);
        holder.mForwardedWeiboContent.setVisibility(View.VISIBLE);
        holder.mForwardedUserInfoLayout.setVisibility(View.GONE);
    }

    /**
     * When the replied-to post exists and is not deleted, its content is shown as plain text,
     * prefixed according to the outer post's type string.
     */
    private void showNoneFirst(WeiBo weibo, ViewHolderV3 holder) {
        WeiBo reply = weibo.replyTo;
        if (reply == null || reply.isDeleted()) {
            showDeleteFirst(holder);
        } else {
            showCommentForwarded(holder);
            holder.mForwardedWeiboContent.setText(getCommentContent(weibo.type, reply.real_content));
        }
    }

    /**
     * Holds views for the author header, the forwarded block and two song cards. mSongView is only
     * an alias, pointing at mWeiboSongView or mForwardWeiboSongView as chosen by showHeadLayout.
     */
    private class ViewHolderV3 {
        ImageView mWeiboUserImage;
        TextView mWeiboUserName;
        ImageView mWeiboUserGender;
        ImageView mWeiboUserGrade;
        ImageView mWeiboUserAuth;

        TextView mWeiboContent;
        TextView mWeiboAddTime;
        View mHadReply;

        View mForwardedLayout;
        View mForwardedUserInfoLayout;
        ImageView mForwardedUserImage;
        TextView mForwardedUserName;
        ImageView mForwardedUserGender;
        ImageView mForwardedUserGrade;
        ImageView mForwardedUserAuth;
        TextView mForwardedWeiboContent;

        ViewGroup mWeiboSongLayout;
        WeiboSongViewHolder mWeiboSongView;

        ViewGroup mForwardedWeiboSongLayout;
        WeiboSongViewHolder mForwardWeiboSongView;

        WeiboSongViewHolder mSongView;
    }

    /**
     * Fills one song card. The type icon depends on both the fanchang type and whether the song is
     * video. The card stays unchanged when either the song or the holder is null.
     */
    private void showWeiboSongView(WeiboSongViewHolder holder, WeiBo song, WeiBo.FanchangType type, WeiBo invite) {
        if (song != null && holder != null) {
            // The type icon is made visible on every bind; the default audio case hides it by
            // clearing its bitmap instead.
            holder.mType.setVisibility(View.VISIBLE);
            loader.displayImage(song.getCoverImageUrl(), holder.mPoster, optionsNormal);
            String name = song.song_name;
            String song_singer = song.song_singer;
            String like = song.liked_count;
            String listen = song.listend_count;
            String reply = song.replys;

            switch (type) {
                case HECHANG:
                    if (song.getMediaType() == WeiBo.MediaType.Video) {
                        holder.mType.setImageResource(R.drawable.weibo_type_video_hechang);
                    } else {
                        holder.mType.setImageResource(R.drawable.weibo_type_audio_hechang);
                    }
                    // For HECHANG, the shown song name comes from the invite post when there is
                    // one, and from the song post otherwise.
                    if (invite != null) {
                        name = invite.song_name;
                        song_singer = invite.song_singer;
                    }
                    break;
                case INVITE:
                    if (song.getMediaType() == WeiBo.MediaType.Video) {
                        holder.mType.setImageResource(R.drawable.weibo_type_video_invite);
                    } else {
                        holder.mType.setImageResource(R.drawable.weibo_type_invite);
                    }
                    break;
                default:
                    if (song.getMediaType() == WeiBo.MediaType.Video) {
                        holder.mType.setImageResource(R.drawable.weibo_type_video_icon);
                    } else {
                        holder.mType.setImageBitmap(null);
                    }
                    break;
            }
            // The like, listen and reply counts are shown as the raw strings held on the song.
            holder.mName.setText(name);
            holder.mLike.setText(like);
            holder.mListen.setText(listen);
            holder.mReply.setText(reply);
        }
    }

    /**
     * Wraps content in a label that depends on type. "first" and unknown types return the content
     * unchanged. For example, type "reply" with content "hi" gives the reply label followed by the
     * text "hi" in quotes with a trailing "...". "forward" and "both" use their own labels in the
     * same pattern.
     */
    private String getCommentContent(String type, String real_content) {
        StringBuilder sb = new StringBuilder();
        if (!"first".equals(type)) {
            if ("reply".equals(type)) {
                sb.append("回复我:\" ").append(real_content).append("...\" ");
                real_content = sb.toString();
            } else if ("forward".equals(type)) {
                sb.append("转发我的歌曲:\" ").append(real_content).append("...\" ");
                real_content = sb.toString();
            } else if ("both".equals(type)) {
                sb.append("回复并转发我的歌曲:\" ").append(real_content).append("...\" ");
                real_content = sb.toString();
            }
        }
        return real_content;
    }

    /**
     * Views of one song card; one instance exists for the post's own card and one for the
     * forwarded card.
     */
    private class WeiboSongViewHolder {
        ImageView mPoster;
        ImageView mType;
        TextView mName;
        TextView mListen;
        TextView mLike;
        TextView mReply;
    }

    /**
     * Looks up every view once per inflated row. The forwarded views use the same ids as the main
     * ones with a forwarded_ prefix.
     */
    @SuppressLint("InflateParams")
    private ViewHolderV3 createHolderV3(View convertView) {
        ViewHolderV3 holder = new ViewHolderV3();
        holder.mWeiboUserImage = (ImageView) convertView.findViewById(R.id.weibo_user_head);
        holder.mWeiboUserName = (TextView) convertView.findViewById(R.id.weibo_user_name);
        holder.mWeiboUserGender = (ImageView) convertView.findViewById(R.id.weibo_img_gender);
        holder.mWeiboUserGrade = (ImageView) convertView.findViewById(R.id.weibo_img_grade);
        holder.mWeiboUserAuth = (ImageView) convertView.findViewById(R.id.weibo_img_auth);
        holder.mWeiboContent = (TextView) convertView.findViewById(R.id.weibo_content);
        holder.mWeiboSongLayout = (ViewGroup) convertView.findViewById(R.id.weibo_view_layout);
        holder.mWeiboAddTime = (TextView) convertView.findViewById(R.id.weibo_add_time);
        holder.mHadReply = convertView.findViewById(R.id.weibo_had_reply);

        holder.mForwardedLayout = convertView.findViewById(R.id.forwarded_weibo_layout);
        holder.mForwardedUserInfoLayout = convertView.findViewById(R.id.forwarded_weibo_user_layout);
        holder.mForwardedUserImage = (ImageView) convertView.findViewById(R.id.forwarded_weibo_user_head);
        holder.mForwardedUserName = (TextView) convertView.findViewById(R.id.forwarded_weibo_user_name);
        holder.mForwardedUserGender = (ImageView) convertView.findViewById(R.id.forwarded_weibo_img_gender);
        holder.mForwardedUserGrade = (ImageView) convertView.findViewById(R.id.forwarded_weibo_img_grade);
        holder.mForwardedUserAuth = (ImageView) convertView.findViewById(R.id.forwarded_weibo_img_auth);
        holder.mForwardedWeiboContent = (TextView) convertView.findViewById(R.id.forwarded_weibo_content);
        holder.mForwardedWeiboSongLayout = (ViewGroup) convertView.findViewById(R.id.forwarded_weibo_view_layout);

        // Two separate card instances let showHeadLayout switch mSongView between them without
        // looking views up again.
        holder.mWeiboSongView = new WeiboSongViewHolder();
        holder.mWeiboSongView.mPoster = (ImageView) convertView.findViewById(R.id.weibo_poster);
        holder.mWeiboSongView.mName = (TextView) convertView.findViewById(R.id.weibo_song_name);
        holder.mWeiboSongView.mType = (ImageView) convertView.findViewById(R.id.weibo_song_type);
        holder.mWeiboSongView.mListen = (TextView) convertView.findViewById(R.id.weibo_song_listen_num);
        holder.mWeiboSongView.mLike = (TextView) convertView.findViewById(R.id.weibo_song_like_num);
        holder.mWeiboSongView.mReply = (TextView) convertView.findViewById(R.id.weibo_song_reply_num);

        holder.mForwardWeiboSongView = new WeiboSongViewHolder();
        holder.mForwardWeiboSongView.mPoster = (ImageView) convertView.findViewById(R.id.forwarded_weibo_poster);
        holder.mForwardWeiboSongView.mName = (TextView) convertView.findViewById(R.id.forwarded_weibo_song_name);
        holder.mForwardWeiboSongView.mType = (ImageView) convertView.findViewById(R.id.forwarded_weibo_song_type);
        holder.mForwardWeiboSongView.mListen = (TextView) convertView.findViewById(R.id.forwarded_weibo_song_listen_num);
        holder.mForwardWeiboSongView.mLike = (TextView) convertView.findViewById(R.id.forwarded_weibo_song_like_num);
        holder.mForwardWeiboSongView.mReply = (TextView) convertView.findViewById(R.id.forwarded_weibo_song_reply_num);
        return holder;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is shifted by getOffset() and bounds-checked before lookup, so taps outside
        // the list are ignored, e.g. offset 1 and position 0 gives -1.
        if (position - getOffset() > -1 && position - getOffset() < mList.size()) {
            WeiBo weibo = mList.get(position - getOffset());
            PlayerFragmentActivity.launch(mContext, weibo);

        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.weibo_user_head:
            case R.id.forwarded_weibo_user_head:
                // Only a non-empty String tag is used. An Account carrying just that uid is enough
                // to launch ZoneActivity.
                if (v.getTag() instanceof String) {
                    if (!TextUtils.isEmpty((String) v.getTag())) {
                        Account account = new Account();
                        account.uid = (String) v.getTag();
                        ZoneActivity.launch(mContext, account);
                    }
                }
                break;
        }

    }
}
