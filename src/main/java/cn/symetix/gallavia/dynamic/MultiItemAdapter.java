/*
 * Binds a RecyclerView feed mixing audio and video song posts, rooms, comment and like notices,
 * and daily text, image or video posts. getAdapterItemViewType picks a type from the item's
 * datatype and first media, onCreateViewHolder inflates that type's layout, whose holder looks up
 * only its own views, and onBindViewHolder passes the item to one set*View method. Taps mostly
 * reach onClick, which reads the view id and the bound tag. One inline player at a time is kept,
 * released on pause, detach or broadcast and rebuilt on attach or resume when the play list
 * already plays that row.
 */
package cn.symetix.gallavia.dynamic;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.bean.CommentList;
import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.gallavia.blackbeauty.player.comment.CommentSecondActivity;
import cn.gallavia.blackbeauty.player.comment.api.PlayerApi;
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil;
import cn.gallavia.blackbeauty.utils.AttrsUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.player.PlayerFragmentActivity;
import cn.symetix.gallavia.player.list.PlayerListFragmentActivity;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.farmily.FamilyDynamicFragment;
import cn.symetix.gallavia.room.message.User;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.test.LiveRoomShareObject;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.TitleController;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.CircularCoverLayout;
import cn.symetix.gallavia.widget.IdentityView;
import cn.symetix.gallavia.widget.OnJingXuanTagSpanView;
import cn.symetix.gallavia.widget.PendantView;
import cn.symetix.gallavia.widget.SpannableFoldTextView;
import cn.symetix.gallavia.widget.TextClickSpan;
import cn.symetix.gallavia.zone.ZoneActivity;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.jakewharton.rxbinding2.view.RxView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.CommentLike;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.SimpleUserList;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBoList;
import com.garretra.kshare.requestobjs.WeiBoLiuBean;
import com.garretra.kshare.requestobjs.WeiBoLiuResponse;
import com.garretra.kshare.utils.BgImageViewAware;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.CornerTransform;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.dortevel.fastapi.API;
import org.dortevel.fastapi.extension.SimpleObservable;

import tv.danmaku.ijk.media.DyVideoPlayer;
import tv.danmaku.ijk.media.LttPlayer_DynamicItem;
import tv.danmaku.ijk.media.SquareIjkPlayer;
import tv.danmaku.ijk.media.player.IMediaPlayer;

import static com.garretra.kshare.requestobjs.WeiBo.TypeWeibo.BOTH;
import static com.garretra.kshare.requestobjs.WeiBo.TypeWeibo.FORWARD;

/**
 * Acts as the OnClickListener for most bound views, so a new clickable view needs both a setTag
 * while binding and a case for its id in onClick, or the tap does nothing.
 */
public class MultiItemAdapter extends BaseRecyclerAdapter<MultiItemAdapter.SimpleAdapterViewHolder> implements OnClickListener {

	private static final String TAG = MultiItemAdapter.class.getSimpleName() ;

    /**
     * Feed kind set by the owner; addToPlayList turns it into the "from" label sent with the play
     * list, but only when neither talk_frag nor family_frag is set.
     */
    public WeiBoLiuResponse.Type dyna_type ;

	/**
	 * View type ids returned by getAdapterItemViewType and switched on in onCreateViewHolder,
	 * onBindViewHolder and the player attach, detach and release code; they must stay distinct,
	 * and -1 is returned for items that match none.
	 */
	public static final int TYPE_AUDIO = 0 ;
	public static final int TYPE_VIDEO = 1 ;
	public static final int TYPE_ROOM = 2 ;
	public static final int TYPE_PINGLUN = 3 ;
	private static final int TYPE_ATME_EMPTY = 4 ;
	private static final int TYPE_LIKE = 5 ;
	private static final int TYPE_DYNAMIC_IMAGE = 6 ;
	private static final int TYPE_DYNAMIC_VIDEO = 7 ;
    private static final int TYPE_ONLY_TEXT = 8 ;

	/**
	 * Height-to-width threshold in setViewBefore: a video at least this tall for its width (for
	 * example 720x1280, ratio about 1.78) gets the narrower portrait frame.
	 */
	static final float RATIO_4_3 = 4/3F ;

    private static String curPlayTid ;


    /**
     * With the new API a topic item needs root_topic to be drawn as a post; without it
     * getAdapterItemViewType falls back to the empty card. Set from the constructor.
     */
    private boolean isNewApi = true;

	/**
	 * Binds a text-only daily post. Header, avatar and time come from the posting item; for a
	 * forward the counters and gift rank come from the original in replyTo, while every button tag
	 * keeps the posting item, so listeners receive the forward itself.
	 */
	private void setOnlyTextView(SimpleAdapterViewHolder holder1, WeiBo data){

	    boolean isZhuanfa = data.isZhuanfa() ;
	    WeiBo fsong = data;
	    WeiBo old = fsong.replyTo;
	    // Empty unless this is a forward whose original still exists, so a recycled row never
	    // shows a stale original author.
	    String origin_anchor_name = isZhuanfa && fsong.replyTo != null? old.getFullName() : "";

	    // Avatar is rounded with a 24dp corner; on a failed load the default oval drawable is
	    // shown instead.
	    GlideApp.with(mContext).load(fsong.getFace()).transform(new CornerTransform(mContext,UIUtil.getInstance().dp2px(24))).error(R.drawable.default_ovaled).into(holder1.iv_dy_text_face);
        holder1.iv_dy_text_face.setOnClickListener(this);
        // The uid string tag is what goAccountPage reads when the avatar is tapped.
        holder1.iv_dy_text_face.setTag(fsong.uid);

            // TitleController fills the name row: name, level parsed by getLevel (0 when not a
            // number), noble identity, auth icon and the pendant frame around the avatar.
            TitleController.getInstance("动态文本", holder1.ll_dy_text_title1).
                    lowKey(fsong.getExtension().lowkey, fsong.getExtension().peerage_lowkey).
                    titleW(fsong.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    level(getLevel(fsong.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, fsong.getUser() , false).
                    auth(fsong.authIcon).
                    pendant(holder1.pv, fsong.getExtension(), false, false);

        // The forward tip row is shown only for forwards and hidden otherwise, so recycled rows
        // reset.
        holder1.text_zhuanfa_tip_ll.setVisibility(isZhuanfa?View.VISIBLE:View.GONE);
        holder1.dy_text_origin_anchor_name_tv.setText(origin_anchor_name);

	    setForTime(holder1.tv_dy_text_time, fsong.addtime);
	    // isForward false makes parseActivity move a #tag# chip to the front of the text.
	    holder1.tv_dy_text_desc.setText(parseActivity(mContext, fsong.real_content, false, fsong.atUsers));

        // Counts come from replyTo when present, so a forward shows the original's numbers;
        // setTextViewNum shows the plain label when the count is zero, negative or not a number.
        setTextViewNum(holder1.tv_dy_text_zhuanfa_btn, fsong.replyTo != null ? fsong.replyTo.forwards : fsong.forwards, getString(R.string.forword));
        holder1.tv_dy_text_zhuanfa_btn.setOnClickListener(this);
        holder1.tv_dy_text_zhuanfa_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_text_seng_gift_btn, fsong.replyTo != null ? fsong.replyTo.liked_count : fsong.liked_count, getString(R.string.send_gift));
        holder1.tv_dy_text_seng_gift_btn.setOnClickListener(this);
        holder1.tv_dy_text_seng_gift_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_text_pinglun_btn, fsong.replyTo != null ? fsong.replyTo.replys : fsong.replys, getString(R.string.comment));
        holder1.tv_dy_text_pinglun_btn.setOnClickListener(this);
        holder1.tv_dy_text_pinglun_btn.setTag(data);

        // Gift rank reads the original for forwards; setDynamicGiftRank returns early on a null
        // argument, leaving the row as it was.
        setDynamicGiftRank(holder1.ll_dy_text_gift_parent, holder1.iv_dy_text_gift_one, holder1.iv_dy_text_gift_two, holder1.iv_dy_text_gift_three, isZhuanfa?fsong.replyTo:fsong);

        holder1.ll_dy_text_gift_parent.setOnClickListener(this);
        holder1.ll_dy_text_gift_parent.setTag(data);

	    if(isZhuanfa){
            fsong =  fsong.replyTo;
	    }else{
            fsong =  data;
        }

	    // Tapping anywhere on the card opens the full player page over a play list built from the
	    // whole feed.
	    holder1.ll_dy_text_root.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                addToPlayList(data, true, false);
            }
        });

        // The follow button shows only for recommended authors not yet followed; see
        // setRecommentGuanZhuStatue.
        setRecommentGuanZhuStatue(holder1.tv_dy_text_guanzhu, data);
	}

	/**
	 * Binds a daily post with one image: the same header and counters as the text card, then sizes
	 * the image frame from the first media item's resolution and loads the picture into it.
	 */
	private void setDynamicImageView(SimpleAdapterViewHolder holder1, WeiBo data, int index){

	    boolean isZhuanfa = data.isZhuanfa() ;
	    WeiBo fsong = data;
        WeiBo old = fsong.replyTo;
        String origin_anchor_name = isZhuanfa && fsong.replyTo != null? old.getFullName() : "";

        GlideApp.with(mContext).load(fsong.getFace()).transform(new CornerTransform(mContext,UIUtil.getInstance().dp2px(24))).error(R.drawable.default_ovaled).into(holder1.iv_dy_image_face);
        holder1.iv_dy_image_face.setOnClickListener(this);
        holder1.iv_dy_image_face.setTag(fsong.uid);
            TitleController.getInstance("动态音频", holder1.ll_dy_image_title1).
                    lowKey(fsong.getExtension().lowkey, fsong.getExtension().peerage_lowkey).
                    titleW(fsong.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    level(getLevel(fsong.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, fsong.getUser(), false).
                    auth(fsong.authIcon).
                    pendant(holder1.pv, fsong.getExtension(), false, false);

        setForTime(holder1.tv_dy_image_time, fsong.addtime);

		holder1.image_zhuanfa_tip_ll.setVisibility(isZhuanfa?View.VISIBLE:View.GONE);
	    holder1.dy_image_origin_anchor_name_tv.setText(origin_anchor_name);

	    // The description line collapses when there is no text, so an image-only post has no blank
	    // gap.
	    if(!TextUtils.isEmpty(fsong.real_content)){
	        holder1.tv_dy_image_desc.setVisibility(View.VISIBLE);
	    }else{
	        holder1.tv_dy_image_desc.setVisibility(View.GONE);
	    }
        holder1.tv_dy_image_desc.setText(parseActivity(mContext, fsong.real_content, false, fsong.atUsers));

        setTextViewNum(holder1.tv_dy_image_zhuanfa_btn, fsong.replyTo != null ? fsong.replyTo.forwards : fsong.forwards, getString(R.string.forword));
        holder1.tv_dy_image_zhuanfa_btn.setOnClickListener(this);
        holder1.tv_dy_image_zhuanfa_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_image_seng_gift_btn, fsong.replyTo != null ? fsong.replyTo.liked_count : fsong.liked_count, getString(R.string.send_gift));
        holder1.tv_dy_image_seng_gift_btn.setOnClickListener(this);
        holder1.tv_dy_image_seng_gift_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_image_pinglun_btn, fsong.replyTo != null ? fsong.replyTo.replys : fsong.replys, getString(R.string.comment));
        holder1.tv_dy_image_pinglun_btn.setOnClickListener(this);
        holder1.tv_dy_image_pinglun_btn.setTag(data);

        setDynamicGiftRank(holder1.ll_dy_image_gift_parent, holder1.iv_dy_image_gift_one, holder1.iv_dy_image_gift_two, holder1.iv_dy_image_gift_three, isZhuanfa?fsong.replyTo:fsong);

        holder1.ll_dy_image_gift_parent.setOnClickListener(this);
        holder1.ll_dy_image_gift_parent.setTag(data);

	    if(isZhuanfa){
            fsong =  fsong.replyTo;
	    }else{
            fsong =  data;
        }

	    // Sizing, loading, the card click and the follow button are all bound inside this check,
	    // so they happen only when the post carries media.
	    if(fsong.mediaContent!=null && fsong.mediaContent.size()>0){
            DynamicMediaBean media = fsong.mediaContent.get(0);
            if ("image".equals(media.getType())) {
                int width = 0;
                int height = 0;
                try {
                // Resolution is read as "WxH". Taller than wide: width is the screen width minus
                // 120dp and height is 4/3 of that, so a 1080px screen at density 3 gives 720x960.
                // Otherwise width is the screen minus 32dp and height keeps the aspect:
                // "1920x1080" on that screen gives 984 wide and 553 high.
                String[] ress = media.getResolution().split("x");
                int w = Integer.parseInt(ress[0]);
                int h = Integer.parseInt(ress[1]);
                if (h > w) {
                    width = UIUtil.getDisplayWidth(mContext) - dp120;
                    height = (int) (width * 4 * 1.0f / 3);
                } else {
                    width = UIUtil.getDisplayWidth(mContext) - dp32;
                    height = (int) (h * (width * 1.0f / w));
                }
                } catch (Exception e) {
                    width = 0;
                    height = 0;
                }
                // The cast requires the frame's parent in the image layout to be a LinearLayout.
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder1.dy_image_parent_cl.getLayoutParams();
                params.width = width;
                params.height = height;
                holder1.dy_image_parent_cl.setLayoutParams(params);
                // Loaded into a SimpleTarget and set by hand, so the drawable goes into
                // iv_dy_image while the size was set on its parent frame.
                GlideApp.with(mContext).load(media.getUrl()).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder1.iv_dy_image.setImageDrawable(resource);
                    }
                });
            }

            holder1.ll_dy_image_root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addToPlayList(data, true, false) ;
                }
            });

            setRecommentGuanZhuStatue(holder1.tv_dy_image_guanzhu, data);
        }
	}

    /**
     * Binds a daily post with one video: header and counters as in the other daily cards, a cover
     * sized from the resolution, and a play button that builds an inline DyVideoPlayer after
     * re-fetching the post.
     */
    private void setDynamicVideoView(SimpleAdapterViewHolder holder1, WeiBo data, int index){

	    boolean isZhuanfa = data.isZhuanfa() ;
	    WeiBo fsong = data;
        WeiBo old = fsong.replyTo;
        String origin_anchor_name = isZhuanfa && fsong.replyTo != null? old.getFullName() : "";

        GlideApp.with(mContext).load(fsong.getFace()).transform(new CornerTransform(mContext,UIUtil.getInstance().dp2px(24))).error(R.drawable.default_ovaled).into(holder1.iv_dy_video_face);
        holder1.iv_dy_video_face.setOnClickListener(this);
        holder1.iv_dy_video_face.setTag(fsong.uid);
            TitleController.getInstance("动态音频", holder1.ll_dynamic_video_title1).
                    lowKey(fsong.getExtension().lowkey, fsong.getExtension().peerage_lowkey).
                    titleW(fsong.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    level(getLevel(fsong.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, fsong.getUser(), false).
                    auth(fsong.authIcon).
                    pendant(holder1.pv, fsong.getExtension(), false, false);

		holder1.dynamic_video_zhuanfa_tip_ll.setVisibility(isZhuanfa?View.VISIBLE:View.GONE);
	    holder1.dy_video_origin_anchor_name_tv.setText(origin_anchor_name);

        setForTime(holder1.tv_dy_video_time, fsong.addtime);

        if(!TextUtils.isEmpty(fsong.real_content)){
            holder1.tv_dy_video_desc.setVisibility(View.VISIBLE);
        }else{
            holder1.tv_dy_video_desc.setVisibility(View.GONE);
        }
        holder1.tv_dy_video_desc.setText(parseActivity(mContext, fsong.real_content, false, fsong.atUsers));

        setTextViewNum(holder1.tv_dy_video_zhuanfa_btn, fsong.replyTo != null ? fsong.replyTo.forwards : fsong.forwards, getString(R.string.forword));
        holder1.tv_dy_video_zhuanfa_btn.setOnClickListener(this);
        holder1.tv_dy_video_zhuanfa_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_video_seng_gift_btn, fsong.replyTo != null ? fsong.replyTo.liked_count : fsong.liked_count, getString(R.string.send_gift));
        holder1.tv_dy_video_seng_gift_btn.setOnClickListener(this);
        holder1.tv_dy_video_seng_gift_btn.setTag(data);

        setTextViewNum(holder1.tv_dy_video_pinglun_btn, fsong.replyTo != null ? fsong.replyTo.replys : fsong.replys, getString(R.string.comment));
        holder1.tv_dy_video_pinglun_btn.setOnClickListener(this);
        holder1.tv_dy_video_pinglun_btn.setTag(data);

        setDynamicGiftRank(holder1.ll_dy_video_gift_parent, holder1.iv_dy_video_gift_one, holder1.iv_dy_video_gift_two, holder1.iv_dy_video_gift_three, isZhuanfa?fsong.replyTo:fsong);

        holder1.ll_dy_video_gift_parent.setOnClickListener(this);
        holder1.ll_dy_video_gift_parent.setTag(data);

		// From here fsong is the original for a forward, so the media, the refresh and the player
		// below all use the original.
		if(isZhuanfa){
	        fsong =  fsong.replyTo;
		}else{
	        fsong =  data;
        }

		if(fsong.mediaContent!=null && fsong.mediaContent.size()>0){
            DynamicMediaBean media = fsong.mediaContent.get(0);
            if ("video".equals(media.getType())) {
                int width = 0;
                int height = 0;
                try {
                    // Unlike the image card, an empty resolution is skipped without throwing and
                    // leaves the frame at 0x0; otherwise the same portrait and landscape rules
                    // apply.
                    String res = media.getResolution();
                    if (!TextUtils.isEmpty(res)) {
                        String[] ress = res.split("x");
                        int w = Integer.parseInt(ress[0]);
                        int h = Integer.parseInt(ress[1]);
                        int dp2 = UIUtil.getInstance().dp2px(120);
                        int dp1 = UIUtil.getInstance().dp2px(32);
                        if (h > w) {
                            width = UIUtil.getDisplayWidth(mContext) - dp2;
                            height = (int) (width * 4 * 1.0f / 3);
                        } else {
                            width = UIUtil.getDisplayWidth(mContext) - dp1;
                            height = (int) (h * (width * 1.0f / w));
                        }
                    }
                } catch (Exception e) {
                    width = 0;
                    height = 0;
                }
                // The cast requires dy_video_parent_rl to sit in a RelativeLayout.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.dy_video_parent_rl.getLayoutParams();
                params.width = width;
                params.height = height;
                holder1.dy_video_parent_rl.setLayoutParams(params);
                GlideApp.with(mContext).load(media.getCover()).placeholder(R.drawable.default_my).error(R.drawable.default_my).into(new SimpleTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        holder1.iv_dy_video_cover.setImageDrawable(resource);
                    }
                });
            }

            // A recycled row may still hold an old player view, so the play button is shown and
            // the container emptied before any tap.
            holder1.iv_dy_video_play_status.setVisibility(View.VISIBLE) ;
            holder1.dy_video_container_cl.removeAllViews();

            // Effectively final copy of the original for use inside the click listener and its
            // request callback.
            WeiBo mWeibo = fsong;
            holder1.iv_dy_video_play_status.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Without a network the tap only shows a toast; nothing is fetched or
                    // released.
                    if(!NetWorkUtil.isNetworkState(mContext)){
                        Toaster.showLong(mContext, R.string.neterror);
                        return;
                    }

                    // The listener is installed before refresh() starts the request, and playback
                    // starts only in its callback.
                    mWeibo.setListener(new SimpleRequestListener(){

                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            // A fcid of "-1" after the refresh is treated as a deleted post: a
                            // toast and no player.
                            if("-1".equalsIgnoreCase(mWeibo.fcid)){
                                Toaster.showLong(mContext, R.string.song_have_delete);
                                return;
                            }
                            holder1.iv_dy_video_play_status.setVisibility(View.GONE) ;

                            // Only one inline player may exist, so any current one is detached and
                            // destroyed before a new one is made.
                            releaseCurrentPlayingLttPlayer();
                            // initDyVideoPlayer also broadcasts cur_play_weibo with this post; it
                            // returns null only for a post without media, which this block has
                            // already ruled out.
                            CurrentPlayingLttPlayer = initDyVideoPlayer(mContext, mWeibo, holder1.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                            if (holder1.dy_video_container_cl.getChildCount() != 0) {
                                holder1.dy_video_container_cl.removeAllViews();
                            }

                            holder1.dy_video_container_cl.addView(CurrentPlayingLttPlayer);

                            // Runs once the player's service is connected: if the play list
                            // already plays this url it resumes, otherwise the feed is queued
                            // without opening the player page and playback starts from the url.
                            CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->{
                                if (PlayListContorller.getInstance().isPlaying(media.getUrl())) {
                                    CurrentPlayingLttPlayer.continuePlay();
                                } else {
                                    addToPlayList(data, false, true);
                                    CurrentPlayingLttPlayer.setUrl(media.getUrl());
                                    CurrentPlayingLttPlayer.play(true);
                                }
                            });
                        }

                    });
                    mWeibo.refresh();
                }
            });

            // Card taps outside the play button open the player page over the feed's play list.
            holder1.ll_dynamic_video_root.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    addToPlayList(data, true, false) ;
                }
            });

            setRecommentGuanZhuStatue(holder1.tv_dy_video_guanzhu, data);
        }
	}

    /**
     * Shows up to three top-gift avatars, circle-cropped and set as view backgrounds. All three
     * are hidden first, then the first one, two or three are shown to match the list size, so a
     * row recycled from a post with more givers keeps no extras. An empty or null list hides the
     * whole row.
     */
    private void setDynamicGiftRank(ViewGroup ll_dy_text_gift_parent, ImageView iv_dy_text_gift_one, ImageView iv_dy_text_gift_two, ImageView iv_dy_text_gift_three, WeiBo fsong) {
        if(fsong==null){
            return;
        }
        if(fsong.topgift!=null && fsong.topgift.size()>0){
            ll_dy_text_gift_parent.setVisibility(View.VISIBLE);
            iv_dy_text_gift_one.setVisibility(View.GONE);
            iv_dy_text_gift_two.setVisibility(View.GONE);
            iv_dy_text_gift_three.setVisibility(View.GONE);
            if(fsong.topgift.size()>0){
                iv_dy_text_gift_one.setVisibility(View.VISIBLE);
                // asBitmap with a SimpleTarget lets the image be set as the view's background
                // rather than its source.
                GlideApp.with(mContext).asBitmap().load(fsong.topgift.get(0).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv_dy_text_gift_one.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
            if(fsong.topgift.size()>1){
                iv_dy_text_gift_two.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).asBitmap().load(fsong.topgift.get(1).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv_dy_text_gift_two.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
            if(fsong.topgift.size()>2){
                iv_dy_text_gift_three.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).asBitmap().load(fsong.topgift.get(2).face).apply(new RequestOptions().circleCrop()).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                        iv_dy_text_gift_three.setBackground(new BitmapDrawable(resource));
                    }
                });
            }
        }else{
            ll_dy_text_gift_parent.setVisibility(View.GONE);
        }
    }

    /**
     * Binds the placeholder card used when a topic's original is gone or it has no root_topic: the
     * poster's text, time, avatar and name row; a tap on the body only reports that the song was
     * deleted.
     */
    private void setAtMeEmptyView(SimpleAdapterViewHolder holder1, WeiBo data, int index) {
        holder1.tv_empty_desc.setText(data.real_content);

        setForTime(holder1.tv_empty_time, data.addtime);
        setImageViewFace(holder1.iv_empty_face, data.getFace());

        holder1.rl_empty_top_parent.setOnClickListener(this);
        // The uid tag lets onClick open the poster's space through goAccountPage.
        holder1.rl_empty_top_parent.setTag(data.uid);

        // No tag is needed: onClick handles this id with a deleted-song toast.
        holder1.ll_empty_buttom.setOnClickListener(this);

            View liner_title = holder1.itemView.findViewById(R.id.empty_title_liner);
            TitleController.getInstance("", liner_title).
                    lowKey(data.getExtension().lowkey, data.getExtension().peerage_lowkey).
                    titleW(data.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    level(Integer.parseInt(data.level)).
                    auth(data.authIcon).
                    pendant(holder1.itemView.findViewById(R.id.pv_weibo_user_head), data.getExtension());
    }

    /**
     * Binds a like notice: the liker's name row with the notice title after it, avatar, liked
     * text, time and song name. Tapping the avatar opens the liker's space; tapping the row opens
     * the liked comment.
     */
    private void setLikeView(SimpleAdapterViewHolder holder1, CommentLike data, int index) {

            TitleController.getInstance("获赞", holder1.mItemView.findViewById(R.id.ll_title)).
                    lowKey(data.fromUser.getExtension().lowkey, data.fromUser.getExtension().peerage_lowkey).
                    titleW(data.fromUser.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    string(data.title, 16, ContextCompat.getColor(KShareApplication.getInstance(), R.color.color_9b9b9b), UIUtil.getInstance().dp2px(5), 0).
                    pendant(holder1.itemView.findViewById(R.id.pv_weibo_user_head), data.fromUser.getExtension());

        ImageView ivUserIcon = (ImageView) holder1.itemView.findViewById(R.id.weibo_user_head);
        // Faces here go through Universal Image Loader with the oval default option rather than
        // Glide.
        loader.displayImage(data.fromUser.getFace(User.FACE_SIZE.MID), ivUserIcon,
                ImageUtil.getOvalDefaultOption());
        String topic = data.topic;

        TextView tvContent = (TextView) holder1.itemView.findViewById(R.id.tv_content);
        tvContent.setText(topic);

        TextView tvTime = (TextView) holder1.itemView.findViewById(R.id.tv_time);
        tvTime.setText(data.time);

        TextView tvReplyTo = (TextView) holder1.itemView.findViewById(R.id.tv_reply_to);
        tvReplyTo.setText(data.songname);

        ivUserIcon.setOnClickListener(v -> {
            if (data.fromUser == null) {
                return;
            }

            Account account = new Account();
            account.uid = data.fromUser.mUid ;
            ZoneActivity.launch(mContext, account);
        });

        // throttleFirst passes the first tap and drops further taps for the next second, so a
        // quick double tap opens one page.
        RxView.clicks(holder1.itemView).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object value) {
                // Without a comment tid there is nothing to open.
                if (TextUtils.isEmpty(data.tid)) {
                    return ;
                }

                // An id_max that is missing or not a number stays 0, which below means open the
                // player rather than a reply thread.
                int idmax = 0 ;
                try {
                    idmax = Integer.parseInt(data.id_max) ;
                } catch (Exception e) {
                }

                // Only notices with a root post do anything; the root is fetched first to learn
                // whether it still exists and what kind it is.
                if(!TextUtils.isEmpty(data.roottid)) {
                    WeiBo wb = new WeiBo();
                    wb.tid = data.roottid;
                    wb.refresh();
                    int finalIdMax = idmax;
                    wb.setListener(new SimpleRequestListener(){

                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            // A "-1" fcid means the root post is gone: toast and stop.
                            if("-1".equals(wb.fcid)){
                                Toaster.showShortToast(getString(R.string.song_have_delete));
                                return;
                            }
                            // The comment is fetched first; navigation happens only on success,
                            // and a failure shows the server's message.
                            API.get(mContext, PlayerApi.class).
                                    getCommentSecond(data.tid, null).
                                    success((SimpleObservable.Success<CommentList>)list->{
                                        // With no reply id the floating player is closed and the
                                        // player page opens on the root post at this comment. With
                                        // a reply id its thread is fetched and the second-level
                                        // comment page opens, for a daily post (fctype 3) or for a
                                        // song.
                                        if (finalIdMax <=0){
                                            mContext.sendBroadcast(new Intent("float_player_close"));
                                            PlayerFragmentActivity.launch(mContext, wb, data.tid);
                                        }else{
                                            API.get(mContext, PlayerApi.class).
                                                    getCommentSecond(data.id_max, null).
                                                    success(list1 -> {
                                                        if (wb.fctype == 3){
                                                            CommentSecondActivity.launchWithDynamic(mContext, wb, data.tid, data.id_max, null);
                                                        }else{
                                                            CommentSecondActivity.launchWithSong(mContext, wb, data.tid, data.id_max, null);
                                                        }
                                                    }).toastError();
                                        }
                                    }).
                                    faild(e->Toaster.showShortToast(e.getMsg()));
                        }

                        @Override
                        public void onRequestFailed(RequestObj obj) {
                        }
                    });
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Binds a comment notice. The main line is the comment text, prefixed with who it replies to;
     * a quote box shows the comment it answers; the song-name line says what the comment was left
     * on. Tap, long press, the reply marker and the like button each get a handler.
     */
    private void setPingLunView(SimpleAdapterViewHolder holder1, WeiBo data, int index) {

        // Resets the quote box and reply marker that a recycled row may carry before this item's
        // state is applied.
        holder1.mForwardedWeiboContent.setVisibility(View.GONE);

        holder1.mHadReply.setSelected(false);
        setForTime(holder1.mWeiboAddTime, data.addtime);

        loader.displayImage(data.getFace(), holder1.mWeiboUserImage,
                ImageUtil.getOvalDefaultOption());

            TitleController.getInstance("评论我", holder1.mItemView.findViewById(R.id.ll_title)).
                    lowKey(data.getExtension().lowkey, data.getExtension().peerage_lowkey).
                    titleW(data.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    level(Integer.parseInt(data.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, data.getUser(), false).
                    auth(data.authIcon).
                    pendant(holder1.itemView.findViewById(R.id.pv_weibo_user_head), data.getExtension());

        String mWeiboContent;
        mWeiboContent = data.real_content;
        // A comment with no text but with media shows a placeholder label for video, or another
        // for gif and image, taken from the first media entry.
        if (TextUtils.isEmpty(mWeiboContent) && data.media_content != null && !data.media_content.isEmpty()) {
            ResInfo info = data.media_content.get(0);
            if ("video".equals(info.getType())) {
                mWeiboContent = "[视频]";
            } else if ("gif".equals(info.getType()) || "image".equals(info.getType())) {
                mWeiboContent = "[图片]";
            }
        }
        holder1.mWeiboContent.setText(mWeiboContent);

        // A stored preference keyed by "r_" plus the tid marks comments already replied to; the
        // marker is selected when it is true.
        if (PreferencesUtils.loadPrefBoolean(mContext, "r_" + data.tid, false)) {
            holder1.mHadReply.setSelected(true);
        }

        // A reply to someone else: the answered comment exists, is not deleted and its author
        // differs from the addressed uid. A comment addressed to uid 7 on a comment by uid 9
        // counts; one addressed to 9 does not.
        boolean isReply = !(data.replyTo == null
                || data.replyTo.isDeleted() || data.mToUid.equals(data.replyTo.uid)) ;
        boolean isForwarded = false ;

        // totid differing from roottid means the comment answers another comment rather than the
        // root; the quote box then shows the answered text with a prefix from getCommentContent,
        // or a deleted notice.
        if (!data.totid.equals(data.roottid)) {// 转发
            holder1.mForwardedWeiboContent.setVisibility(View.VISIBLE);
            holder1.mWeiboContentLayout.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.dynamic_forward_bg2, R.color.bb_dynamic_forward_bg));
            if (data.replyTo == null || data.replyTo.isDeleted()) {
                holder1.mForwardedWeiboContent.setText("原评论已删除~");
            } else {
                holder1.mForwardedWeiboContent.setText(getCommentContent(data.type, data.replyTo.real_content));
            }
            isForwarded = true ;
        } else {
            holder1.mForwardedWeiboContent.setVisibility(View.GONE);
            holder1.mWeiboContentLayout.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(mContext, R.attr.dynamic_widget_bg, R.color.bb_dynamic_widget_bg));
            // When answering the root, the reply prefix names the current user as "me" when the
            // addressed uid is the signed-in account, and the addressed nickname otherwise.
            if (isReply) {
                if (data.mToUid.equals(Session.getCurrentAccount().uid)) {
                    holder1.mWeiboContent.setText("回复我: " + mWeiboContent);
                } else {
                    holder1.mWeiboContent.setText("回复" + data.toNickName + ": " + mWeiboContent);
                }
            }
        }

        // fctype 3 marks a daily post: its text, or a video or picture label when it has none, is
        // quoted in the song-name line. Any other root is a song, and its name is shown in title
        // marks.
        if (data.root_topic != null) {
            if( data.root_topic.fctype == 3){
                if (data.root_topic.mediaContent!=null && data.root_topic.mediaContent.size()>0){
                    DynamicMediaBean media = data.root_topic.mediaContent.get(0);
                    String content = data.root_topic.real_content;
                    if (TextUtils.isEmpty(content)){
                        if ("video".equals(media.getType())){
                            content = "[视频]";
                        }else if ("image".equals(media.getType())){
                            content = "[图片]";
                        }
                    }
                    holder1.mSongName.setText("评论给日常"+"\""+content+"\"");
                }else{
                    holder1.mSongName.setText("评论给日常");
                }
            }else
                holder1.mSongName.setText("评论给《" + data.root_topic.song_name + "》");

        } else {
            // With no root post the reply prefix is still added unless the quote box was used; the
            // song-name line shows the feedback label for one fixed roottid and the deleted label
            // for everything else.
            if (!isForwarded) {
                if (data.mToUid.equals(Session.getCurrentAccount().uid)) {
                    holder1.mWeiboContent.setText("回复我: " + mWeiboContent);
                } else {
                    holder1.mWeiboContent.setText("回复" + data.toNickName + ": " + mWeiboContent);
                }
            }
            if ("19960561".equals(data.roottid)) {
                holder1.mSongName.setText("来自于意见反馈");
            } else {// 一般为删除
                holder1.mSongName.setText(R.string.song_have_delete);
            }
        }

        holder1.weibo_head_layout.setOnClickListener(this);
        holder1.weibo_head_layout.setTag(data.uid);

        // The whole row carries the item for onClick, which routes by the answered comment's type.
        holder1.item_pinglun_parent.setOnClickListener(this);
        holder1.item_pinglun_parent.setTag(data);

        holder1.mHadReply.setOnClickListener(this);
        holder1.mHadReply.setTag(data);

        // Long press goes to mPingLunListener when set and is always consumed, so no click follows
        // it.
        holder1.item_pinglun_parent.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mPingLunListener != null) {
                    mPingLunListener.OnLongClickListener(data);
                }
                return true;
            }
        });

        TextView mCommentCount = (TextView) holder1.itemView.findViewById(R.id.tv_like_count);
        ImageView mLikeImage = (ImageView) holder1.itemView.findViewById(R.id.iv_like);

        // A like count that is missing or not a number is shown as 0.
        int liked = 0;
        try {
            liked = Integer.parseInt(data.like);
        } catch (Exception e) {
        }

        mCommentCount.setText(PlayerCommentUtil.Companion.toLikeCountStr(liked));
        PlayerCommentUtil.Companion.like(mLikeImage, data, mCommentCount);
    }

    /**
     * Loads url with Glide and, only if that fails, loads url2 through Universal Image Loader
     * instead. Returning true from onLoadFailed tells Glide the failure is handled, so it does not
     * set its own error drawable over the fallback.
     */
    public static void setImageViewAndErrorSongBg(ImageView mImageView, String url, String url2) {
        RequestListener listener = new RequestListener<Drawable>(){
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                setImageViewSongBg(mImageView, url2);
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                return false;
            }
        };
        GlideApp.with(mImageView).load(url).listener(listener).into(mImageView);
    }

    /**
     * Adjusts backgrounds and padding after binding, keyed on whether the forwarded-header view is
     * visible. Hidden: the card background is cleared and the gift row loses its padding. Visible:
     * the card takes the dynamic_forward_bg attribute, inner rows lose their own backgrounds and
     * the gift row gets 16dp side padding. Types other than audio and video are left untouched.
     */
    public static void setViewAfter(int type, IVideoAdapterViewHolder vh, Context context) {
        int dp16 = DisplayUtils.dip2px(context, 16);
        switch (type) {
            case TYPE_AUDIO:
            {
                View liner_zhuanfa = vh.ll_audio_zhuanfa_top();
                // A holder built for another layout has no such view and stops here.
                if (liner_zhuanfa == null){
                    return;
                }
                // For audio the card is two levels above the header; for video it is the direct
                // parent. Both depend on the layout nesting.
                View parent = (View) liner_zhuanfa.getParent().getParent();
                if (liner_zhuanfa.getVisibility() != View.VISIBLE){
                    parent.setBackground(null);
                    View gift_parent = parent.findViewById(R.id.ll_audio_gift_parent);
                    if (gift_parent != null){
                        gift_parent.setPadding(0,0,0,0);
                    }
                }else{
                    parent.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(context, R.attr.dynamic_forward_bg, 0));
                    liner_zhuanfa.setBackground(null);
                    View gift_parent = parent.findViewById(R.id.ll_audio_gift_parent);
                    if (gift_parent != null){
                        gift_parent.setPadding(dp16,0,dp16,0);
                        gift_parent.setBackground(null);
                    }
                    View rl_buttom = parent.findViewById(R.id.rl_audio_buttom);
                    if (rl_buttom != null){
                        rl_buttom.setBackground(null);
                    }
                }
            }
            break;
            case TYPE_VIDEO:
            {
                View liner_zhuanfa = vh.ll_video_zhuanfa_top();
                if (liner_zhuanfa == null){
                    return;
                }
                View parent = (View) liner_zhuanfa.getParent();
                if (liner_zhuanfa.getVisibility() != View.VISIBLE){
                    parent.setBackground(null);
                    vh.ll_video_gift_parent().setPadding(0,0,0,0);
                }else{
                    parent.setBackgroundResource(AttrsUtils.getValueOfResourceIdAttr(context, R.attr.dynamic_forward_bg, 0));
                    liner_zhuanfa.setBackground(null);
                    vh.rl_video_buttom().setBackground(null);
                    vh.ll_video_gift_parent().setBackground(null);
                    vh.ll_video_gift_parent().setPadding(dp16,0,dp16,0);
                }
            }
            break;
        }
    }

    /**
     * Sizes the video area from the post's video size, using ratio = height / width. At or above
     * 4:3 the frame is the screen width minus 120dp and the image height 4/3 of that; below, the
     * frame is the screen width minus 32dp and the height is width times ratio. On a 1080px screen
     * at density 3, 1280x720 gives ratio 0.5625, width 984 and height 553.
     */
    public static void setViewBefore(int type, WeiBo firstWeibo, IVideoAdapterViewHolder vh, Context context) {
        switch (type) {
            case TYPE_VIDEO:
            {
                Pair<Integer, Integer> result = firstWeibo.getVideoSize() ;
                // With no known size both sides are -1, so the ratio is 1.0 and the landscape rule
                // yields a square frame.
                int width = result==null?-1:result.first ;
                int height = result==null?-1:result.second ;
                float ratio = (float)height/(float)width ;

                View rl_video_song_bg_parent = vh.rl_video_song_bg_parent();
                // The width goes on the parent of the song background, the height on the
                // background itself.
                ViewGroup.LayoutParams parentParams = ((View) rl_video_song_bg_parent.getParent()).getLayoutParams();
                ViewGroup.LayoutParams layoutParams = rl_video_song_bg_parent.getLayoutParams();

                int dp120 = UIUtil.getInstance().dp2px(120);
                int padding_32dp = DisplayUtils.dip2px(context, 16)*2;
                if (ratio >= RATIO_4_3) {
                    parentParams.width = UIUtil.getInstance().getmScreenWidth() - dp120;
                    layoutParams.height = parentParams.width * 4/3;
                }else{
                    parentParams.width = UIUtil.getInstance().getmScreenWidth() - padding_32dp;
                    layoutParams.height = (int) (parentParams.width*ratio);
                }
            }
            break;
        }
    }




    /**
     * Binds a song post shown as a video: cover, name row, counters, join control, top gifts and a
     * play button that builds an inline player for the song's video. setViewBefore runs first to
     * size the video area and setViewAfter last to settle backgrounds.
     */
    protected void setVideoView(SimpleAdapterViewHolder holder1, WeiBo data, int index){
        setViewBefore(TYPE_VIDEO, data, holder1, mContext);
        if (data.getFanchangWeibo()!=null) {
            // Animated WebP cover when VideoUtils allows it, falling back to the still image if
            // that load fails; otherwise the still image with the fcid cache-time suffix.
            if (VideoUtils.isUseCoverAnimal(data.getFanchangWeibo().hasWebP)){
                String webpUrl = data.getFanchangWeibo().getCoverWebPUrl();
                String imgUrl = data.getFanchangWeibo().getCoverImageUrl();
                setImageViewAndErrorSongBg(holder1.iv_video_song_bg, webpUrl, imgUrl);
            }else{
                String url = data.getFanchangWeibo().getCoverImageUrl();
                setImageViewSongBg(holder1.iv_video_song_bg, url, data.fcid);
            }
        }

            // The uid tag plus the click make the name row open the poster's space through
            // goAccountPage.
            TitleController.getInstance("动态视频", holder1.mItemView.findViewById(R.id.ll_video_title1)).
                    lowKey(data.getExtension().lowkey, data.getExtension().peerage_lowkey).
                    titleW(data.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    tag(data.uid).
                    click(view -> goAccountPage(view)).
                    level(getLevel(data.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, data.getUser(), false).
                    auth(data.authIcon).
                    pendant(holder1.pv, data.getExtension(), false,false);

        setImageViewFace(holder1.iv_video_face, data.getFace());
        setRecommentGuanZhuStatue(holder1.tv_video_guanzhu, data);
        setForTime(holder1.tv_video_time, data.addtime);

        if (data.is_private == 1) {
            holder1.iv_privite.setVisibility(View.VISIBLE);
        } else {
            holder1.iv_privite.setVisibility(View.GONE);
        }
        WeiBo fsong;
        // FORWARD and BOTH are the forward kinds; fsong is then the original in replyTo.
        boolean isForward = data.getWeiBoType() == FORWARD || data.getWeiBoType() == BOTH;
        fsong = isForward?data.replyTo:data;
        // isForward true keeps a #tag# chip where it stands in the text.
        holder1.tv_video_desc.setText(parseActivity(mContext, data.real_content, isForward, data.atUsers));

        holder1.tv_video_song_name.setText(data.getFanchangWeibo().song_name);
        // Listen, forward and gift counts come from replyTo whenever it is set.
        holder1.tv_video_song_listen_num.setText(data.replyTo != null ? data.replyTo.listend_count : data.listend_count);
        setTextViewNum(holder1.tv_video_zhuanfa_btn, data.replyTo != null ? data.replyTo.forwards : data.forwards, getString(R.string.forword));
        setTextViewNum(holder1.tv_video_song_gift_num, data.replyTo != null ? data.replyTo.liked_count : data.liked_count, getString(R.string.send_gift));
        setTextViewNum(holder1.tv_video_song_reply_num, isForward ? fsong.replys : fsong.replys, getString(R.string.comment));

        // The red bag badge follows the song's hongbao; showRedBagTag hides it when there is none.
        showRedBagTag(holder1.video_redb_bag_bg_rl, holder1.video_red_bag_photo, data.getFanchangWeibo().hongbao);

        setVideoTopgiftListIcon(isForward ? data.replyTo : data, holder1);
        setVideoImageViewHeChangIcon(
            holder1.rl_video_center_right,
            holder1.tv_video_song_type, holder1.tv_video_join,
            data.getFanChangType()) ;
            holder1.tv_video_join.setOnClickListener(this);
            // The plain tag carries the original for forwards, which is what onClick passes to
            // onClickJoinHechang; the keyed tag keeps the feed item.
            holder1.tv_video_join.setTag(isForward?data.replyTo:data);
            holder1.tv_video_join.setTag(R.id.key_weiboliu, data);

        // Forwards with an original show the forward tip naming the original author. The header
        // row is hidden in both branches, so setViewAfter later takes its hidden path.
        if (isForward && data.replyTo != null) {
            holder1.video_zhuanfa_tip_ll.setVisibility(View.VISIBLE);
            holder1.video_origin_anchor_name_tv.setText(data.replyTo.getFullName());
            holder1.ll_video_zhuanfa_top.setVisibility(View.GONE);
        } else {
            holder1.video_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder1.video_origin_anchor_name_tv.setText("") ;
            holder1.ll_video_zhuanfa_top.setVisibility(View.GONE);
            holder1.ll_video_zhuanfa_top.setBackground(null);
            holder1.ll_video_gift_parent.setBackground(null);
            holder1.rl_video_buttom.setBackground(null);
        }

        holder1.rl_video_buttom.setOnClickListener(this);
        holder1.rl_video_buttom.setTag(data);

        holder1.tv_video_zhuanfa_btn.setOnClickListener(this);
        holder1.tv_video_zhuanfa_btn.setTag(data);

        holder1.tv_video_pinglun_btn.setOnClickListener(this);
        holder1.tv_video_pinglun_btn.setTag(data);

        holder1.tv_video_seng_gift_btn.setOnClickListener(this);
        holder1.tv_video_seng_gift_btn.setTag(data);

        holder1.rl_video_top_parent.setOnClickListener(this);
        holder1.rl_video_top_parent.setTag(data);

        holder1.iv_video_face.setOnClickListener(this);
        holder1.iv_video_face.setTag(data.uid);

        holder1.video_card_view.setOnClickListener(this);
        holder1.video_card_view.setTag(data);

        holder1.rl_video_info_parent.setOnClickListener(this);
        holder1.rl_video_info_parent.setTag(data);

        // Tap to play: hide the button, destroy any current inline player, build a new one over
        // video_area_rl and add it to the container. On service connect it resumes if the play
        // list already plays this song's url, otherwise it queues the feed and plays the url.
        holder1.iv_video_play_status.setOnClickListener(view -> {
            holder1.iv_video_play_status.setVisibility(View.GONE) ;

            releaseCurrentPlayingLttPlayer() ;
            ULog.out("climaxplay.multiitemAdapter.new LttPlayer 1");
            CurrentPlayingLttPlayer = initVideoPlayer(mContext, data.getFanchangWeibo(), holder1.video_area_rl) ;
            if(holder1.video_view_container.getChildCount()!=0) {
                holder1.video_view_container.removeAllViews();
            }

            holder1.video_view_container.addView(CurrentPlayingLttPlayer) ;
            CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->{
                if (PlayListContorller.getInstance().isPlaying(data.getFanchangSong().baseURL)) {
                    CurrentPlayingLttPlayer.continuePlay();
                } else {
                    addToPlayList(data, false, true);
                    CurrentPlayingLttPlayer.setUrl(data.getFanchangSong().baseURL);
                    CurrentPlayingLttPlayer.play();
                }
            });
        });

        ULog.out("weibo:"+data);
        holder1.tv_grade.setText(data.grade);

        setViewAfter(TYPE_VIDEO, holder1, mContext);
    }

    /**
     * Shows a count or the fallback label: "2500" becomes UIUtils.numberChange3(2500), while "0",
     * "-3", "" or null show def, the last two through the caught parse error.
     */
    private void setTextViewNum(TextView tv, String source, String def) {
        try {
            int num = Integer.parseInt(source);
            if (num > 0) {
                tv.setText(UIUtils.numberChange3(num));
            } else {
                tv.setText(def);
            }
        } catch (Exception e) {
            tv.setText(def);
        }
    }

    private String getString(int resId) {
        return mContext.getString(resId);
    }

    /**
     * Builds the audio inline player, filling its FrameLayout container, with the progress bar
     * hidden.
     */
    public static SquareIjkPlayer newSquarePlayer(Context mContext) {
        SquareIjkPlayer player = new SquareIjkPlayer(mContext);
        player.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        player.showProgress(false);
        return player;
    }

    /**
     * Binds a song post shown as audio, with the same header, counters and tags as the video card;
     * a square player is added over the cover when the cover is tapped.
     */
    private void setAudioView(SimpleAdapterViewHolder holder1, WeiBo data, int position) {
        setImageViewFace(holder1.iv_audio_face, data.getFace());
        setRecommentGuanZhuStatue(holder1.tv_audio_guanzhu, data);
        setForTime(holder1.tv_audio_time, data.addtime);
        if (data.is_private == 1) {
            holder1.iv_privite.setVisibility(View.VISIBLE);
        } else {
            holder1.iv_privite.setVisibility(View.GONE);
        }
        WeiBo fsong;
        boolean isForward = data.getWeiBoType() == FORWARD || data.getWeiBoType() == BOTH;
        fsong = isForward?data.replyTo:data;

            TitleController.getInstance("动态音频", holder1.mItemView.findViewById(R.id.ll_audio_title1)).
                    lowKey(data.getExtension().lowkey, data.getExtension().peerage_lowkey).
                    titleW(data.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    tag(data.uid).
                    click(view -> goAccountPage(view)).
                    level(getLevel(data.level)).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, data.getUser(), false).
                    auth(data.authIcon).
                    pendant(holder1.pv, data.getExtension(), false,false);

        holder1.tv_audio_desc.setText(parseActivity(mContext, data.real_content, isForward, data.atUsers));
        holder1.tv_audio_song_name.setText(data.getFanchangWeibo().song_name);
        holder1.tv_audio_song_listen_num.setText(data.replyTo != null ? data.replyTo.listend_count : data.listend_count );
        setTextViewNum(holder1.tv_audio_zhuanfa_btn, data.replyTo != null ? data.replyTo.forwards : data.forwards, getString(R.string.forword));
        setTextViewNum(holder1.tv_audio_song_gift_num, data.replyTo != null ? data.replyTo.liked_count : data.liked_count, getString(R.string.send_gift));
        setTextViewNum(holder1.tv_audio_song_reply_num, isForward ? fsong.replys : fsong.replys, getString(R.string.comment));

        holder1.tv_audio_join.setOnClickListener(this);
        // The plain tag carries the original for forwards for onClickJoinHechang; the keyed tag
        // keeps the feed item.
        holder1.tv_audio_join.setTag(isForward?data.replyTo:data);
        holder1.tv_audio_join.setTag(R.id.key_weiboliu, data);

        // For forwards the cover comes from getFanchangWeibo(); otherwise from the post's own
        // cover url. No cache-time suffix is added here.
        setImageViewSongBg(holder1.iv_audio_song_bg, isForward?data.getFanchangWeibo().getCoverImageUrl():data.getCoverImageUrl());

        // Shows either the red bag badge or the join controls; see setAudioImageViewHeChangIcon.
        setAudioImageViewHeChangIcon(holder1.audio_redb_bag_bg_rl, holder1.audio_red_bag_photo,holder1.rl_audio_center_right, holder1.tv_audio_song_type, holder1.tv_audio_join, data);

        setAudioTopgiftListIcon(isForward ? data.replyTo : data, holder1);

        holder1.rl_audio_info_parent.setOnClickListener(this);
        holder1.rl_audio_info_parent.setTag(data);

        if (isForward && data.replyTo != null) {
            holder1.audio_zhuanfa_tip_ll.setVisibility(View.VISIBLE);
            holder1.audio_origin_anchor_name_tv.setText(data.replyTo.getFullName());
            holder1.ll_audio_zhuanfa_top.setVisibility(View.GONE);
        } else {
            holder1.audio_zhuanfa_tip_ll.setVisibility(View.GONE);
            holder1.audio_origin_anchor_name_tv.setText("") ;
            holder1.ll_audio_zhuanfa_top.setVisibility(View.GONE);
            holder1.tv_grade.setText(data.grade);
            holder1.ll_audio_parent.setBackground(null);
            holder1.ll_audio_gift_parent.setBackground(null);
            holder1.rl_audio_buttom.setBackground(null);
        }

        holder1.rl_audio_buttom.setOnClickListener(this);
        holder1.rl_audio_buttom.setTag(data);

        holder1.tv_audio_zhuanfa_btn.setOnClickListener(this);
        holder1.tv_audio_zhuanfa_btn.setTag(data);

        holder1.tv_audio_pinglun_btn.setOnClickListener(this);
        holder1.tv_audio_pinglun_btn.setTag(data);

        holder1.tv_audio_seng_gift_btn.setOnClickListener(this);
        holder1.tv_audio_seng_gift_btn.setTag(data);

        holder1.rl_audio_top_parent.setOnClickListener(this);
        holder1.rl_audio_top_parent.setTag(data);

        holder1.iv_audio_face.setOnClickListener(this);
        holder1.iv_audio_face.setTag(data.uid);

        holder1.audio_card_view.setOnClickListener(this);
        holder1.audio_card_view.setTag(data);

        holder1.iv_audio_song_bg.setOnClickListener(view -> {
            // The cover is disabled until the service-connect callback re-enables it, so repeated
            // taps cannot stack players while one is starting.
            holder1.iv_audio_song_bg.setEnabled(false);
            holder1.iv_audio_play_status.setVisibility(View.GONE) ;

            releaseCurrentPlayingLttPlayer() ;
            CurrentSquareIjkPlayer = newSquarePlayer(mContext) ;
            if(holder1.audio_view_container.getChildCount()!=0) {
                holder1.audio_view_container.removeAllViews();
            }

            holder1.audio_view_container.addView(CurrentSquareIjkPlayer) ;
            CurrentSquareIjkPlayer.setOnServiceConnectedListener(()->{
                if (PlayListContorller.getInstance().isPlaying(data.getFanchangSong().baseURL)) {
                    CurrentSquareIjkPlayer.continuePlay();
                } else {
                    addToPlayList(data, false, true);
                    CurrentSquareIjkPlayer.setUrl(data.getFanchangSong().baseURL);
                    CurrentSquareIjkPlayer.play();
                }
                holder1.iv_audio_song_bg.setEnabled(true) ;
            });
        });


        setViewAfter(TYPE_AUDIO, holder1, mContext);
    }

    /**
     * Binds a recommended live room: square cover, recommender name row, label chip, name, note,
     * online and mic counts, a status line and a media-type icon. Taps on the card, cover or top
     * row open the room; the avatar opens the recommender's space.
     */
    private void setRoomView(SimpleAdapterViewHolder holder1, Room data) {
        Room room = data;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder1.iv_room_bg.getLayoutParams();
        // The cover is square, its side the screen width minus 32dp (984px on a 1080px screen at
        // density 3).
        params.width = UIUtil.getInstance().getmScreenWidth() - DisplayUtils.dip2px(mContext, 32);
        params.height = params.width;
        GlideApp.with(holder1.iv_room_bg.getContext()).load(room.pic_mid).apply(new RequestOptions().placeholder(R.drawable.default_room_touxiang)).into(holder1.iv_room_bg);
        setImageViewFace(holder1.iv_room_face, room.recommender.getFace(null));

            TitleController.getInstance("推荐房间", holder1.mItemView.findViewById(R.id.ll_room_title1)).
                    lowKey(room.recommender.getExtension().lowkey, room.recommender.getExtension().peerage_lowkey).
                    titleW(room.recommender.getFullName(), R.style.bb_medium_medium_sp_text_view).
                    tag(room.recommender.mUid).
                    click(view -> goAccountPage(view)).
                    level(room.recommender.mLevel).
                    identity(IdentityView.SHOW.SHOW_ONLY_NOBLE, room.recommender, false).
                    auth(room.recommender.authIcon).
                    pendant(holder1.pv, room.recommender.getExtension(), false,false);

        // The label chip is styled by showRoomType, which swallows its own errors.
        showRoomType(room, holder1.iv_room_status, holder1);
        holder1.tv_room_desc.setText(room.note);
        holder1.tv_room_biaoqian.setVisibility(View.GONE);
        holder1.tv_room_name.setText(room.name);
        holder1.tv_room_people_number.setText("" + room.onlineusers);
        holder1.tv_room_mic_number.setText("" + room.micnt);

        // Multi-mic rooms hide the mic count and its icon.
        if (room.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic) {
            holder1.tv_room_mic_number.setVisibility(View.GONE);
            holder1.iv_room_mic_number.setVisibility(View.GONE);
        } else {
            holder1.tv_room_mic_number.setVisibility(View.VISIBLE);
            holder1.iv_room_mic_number.setVisibility(View.VISIBLE);
        }

        // The status text is chosen in steps, each later check overriding the earlier: with nobody
        // on the mic, an idle or chatting label by mic count; otherwise the song name, then
        // chatting for long-mic rooms whose song is the live label, a phone-accompaniment label
        // for the unknown name outside long mic, and chatting for either name in multi-mic rooms.
        if (room.micUser ==null || room.micUser.mBanzou == null) {
            if (room.mics.size() == 0) {
                holder1.tv_status.setText("无人唱歌");
            } else {
                holder1.tv_status.setText("聊天中");
            }
        } else {
            holder1.tv_status.setText("在唱:" + room.micUser.mBanzou.name);
            if (room.isLongMic() && "直播中".equals(room.micUser.mBanzou.name)) {
                holder1.tv_status.setText("聊天中");
            }

            if (!room.isLongMic() && "未知".equals(room.micUser.mBanzou.name)) {
                holder1.tv_status.setText("在唱:手机伴奏");
            }

            if (room.mOnMicMediaType == Room.RoomOnMicMediaType.Multi_Mic) {
                if ("直播中".equals(room.micUser.mBanzou.name) || "未知".equals(room.micUser.mBanzou.name)) {
                    holder1.tv_status.setText("聊天中");
                }
            }
        }

        // Audio rooms show no media-type icon; video, multi-mic and multi-call rooms each show
        // their own; other values leave the icon as the recycled row had it.
        switch (room.mOnMicMediaType) {
            case Audio:
                holder1.iv_media_type.setVisibility(View.GONE);
                break;
            case Video:
                holder1.iv_media_type.setVisibility(View.VISIBLE);
                holder1.iv_media_type.setImageResource(R.drawable.icon_online_video);
                break;
            case Multi_Mic:
                holder1.iv_media_type.setVisibility(View.VISIBLE);
                holder1.iv_media_type.setImageResource(R.drawable.icon_online_mic);
                break;
            case Multi_Call:
                holder1.iv_media_type.setVisibility(View.VISIBLE);
                holder1.iv_media_type.setImageResource(R.drawable.multi_call);
                break;
            default:
                break;
        }

        holder1.iv_room_bg.setOnClickListener(this);
        holder1.iv_room_bg.setTag(room);

        holder1.card_view.setOnClickListener(this);
        holder1.card_view.setTag(room);

        holder1.rl_room_top_parent.setOnClickListener(this);
        holder1.rl_room_top_parent.setTag(room);

        holder1.iv_room_face.setOnClickListener(this);
        holder1.iv_room_face.setTag(room.recommender.mUid);

        showRedBagTag(holder1.room_redb_bag_bg_rl, holder1.room_red_bag_photo, room.hongbao);

        setViewAfter(TYPE_ROOM, holder1, mContext);

        // The time line is shown only for rooms with a red bag, using the bag's creation time.
        if (room.hongbao != null) {
            holder1.tv_room_time.setVisibility(View.VISIBLE);
            setForTime(holder1.tv_room_time, String.valueOf(room.hongbao.getCtime()));
        } else {
            holder1.tv_room_time.setVisibility(View.GONE);
        }
    }

    /**
     * Set by the owning list; when present its AtMe type labels play lists "at_me", and its
     * presence alone keeps the other labels from being used.
     */
    public TalkListFragmentNew talk_frag;

    /**
     * When set, and talk_frag is not, play lists are labelled "family_topic".
     */
    public FamilyDynamicFragment family_frag;

    /**
     * Prefix for the quoted comment in comment notices, by type: "first" and unknown types give
     * the text as is, the others add a fixed prefix; for "reply" and "hi" the result is "我: hi".
     */
    private String getCommentContent(String commentType,String content) {
        StringBuilder sb = new StringBuilder();
        if ("first".equals(commentType)) {
            return content;
        } else if ("reply".equals(commentType)) {
            return sb.append("我: ").append(content).append("").toString();
        } else if ("forward".equals(commentType)) {
            return sb.append("转发我的歌曲: ").append(content).append("").toString();
        } else if ("both".equals(commentType)) {
            return sb.append("回复并转发我的歌曲: ").append(content).append("").toString();
        } else {
            return content;
        }
    }

    /**
     * Parses the time string as a long for DateUtil.converTime; null, empty or non-numeric input
     * is passed as 0.
     */
    private void setForTime(TextView tv_dy_video_time, String strTime) {
        long time = 0;
        try {
            time = Long.parseLong(strTime);
        } catch (Exception e) {
        }
        tv_dy_video_time.setText(DateUtil.converTime(time));
    }

    private void setImageViewFace(ImageView view, String face) {
        loader.displayImage(face, view,
                ImageUtil.getOvalDefaultOption());
    }

    /**
     * Draws the face into the view's background through BgImageViewAware with the oval-cornered
     * background option; used for the gift-rank icons of song cards.
     */
    private void setImageViewFaceIsBackground(ImageView view, String face) {
        loader.displayImage(face, new BgImageViewAware(view),
            ImageUtil.getOvaledCornerDefaultOptionBackground());
    }

    /**
     * Appends "&" and the time stored for this fcid in CoverImgSp, so the url, and with it the
     * image loader's cache key, changes whenever that stored time changes.
     */
    public static void setImageViewSongBg(ImageView view, String uri, String fcid) {
        setImageViewSongBg(view, uri + "&" + ISp.BaseSp.getSp(KShareApplication.getInstance(), CoverImgSp.class).getTime(fcid)) ;
    }

    public static void setImageViewSongBg(ImageView view, String url) {
        ImageLoader.getInstance().displayImage(url, view);
    }

    /**
     * Shows either a red bag badge or the join controls for an audio card. With a hongbao the
     * badge wins: the join button is hidden and the method returns with the container visible.
     * HECHANG shows the type label, INVITE the join button, anything else hides all of them and
     * drops the container's click.
     */
    public static void setAudioImageViewHeChangIcon(RelativeLayout redb_bag_bg_rl, ImageView red_bag_photo, View v, TextView tvSongType, TextView tvJion, WeiBo data) {
        v.setVisibility(View.VISIBLE) ;
        if(showRedBagTag(redb_bag_bg_rl, red_bag_photo, data.getFanchangWeibo().hongbao)){
            tvJion.setVisibility(View.GONE);
            return ;
        }

        switch (data.getFanChangType()) {
            case HECHANG:
                tvSongType.setVisibility(View.VISIBLE) ;
                tvJion.setVisibility(View.GONE);
                tvSongType.setText(R.string.songtype_hechang);
                break;
            case INVITE:
                tvSongType.setVisibility(View.GONE);
                tvJion.setVisibility(View.VISIBLE);
                tvSongType.setText(R.string.songtype_invite);
                break;
            default:
                v.setVisibility(View.GONE) ;
                v.setOnClickListener(null);
                tvSongType.setVisibility(View.GONE) ;
                tvJion.setVisibility(View.GONE);
        }

		// 同步button
		if(tvJion.getId() == R.id.tv_audio_join){
			// For the audio join view the container ends with the join button's visibility: INVITE
			// keeps it visible, while HECHANG hides it along with the label just set.
			v.setVisibility(tvJion.getVisibility()) ;
		}
	}

    /**
     * Same switch as the audio version without the red bag check. The closing id check matches
     * only the audio join view, so for video views the container keeps the visibility set by the
     * switch.
     */
    public static void setVideoImageViewHeChangIcon(View v, TextView tvSongType, TextView tvJion, WeiBo.FanchangType fanChangType) {
        v.setVisibility(View.VISIBLE) ;
        switch (fanChangType) {
            case HECHANG:
                tvSongType.setVisibility(View.VISIBLE) ;
                tvJion.setVisibility(View.GONE);
                tvSongType.setText(R.string.songtype_hechang);
                break;
            case INVITE:
                tvSongType.setVisibility(View.GONE);
                tvJion.setVisibility(View.VISIBLE);
                tvSongType.setText(R.string.songtype_invite);
                break;
            default:
                v.setVisibility(View.GONE) ;
                v.setOnClickListener(null);
                tvSongType.setVisibility(View.GONE) ;
                tvJion.setVisibility(View.GONE);
        }

        // 同步button
        if(tvJion.getId() == R.id.tv_audio_join){
            v.setVisibility(tvJion.getVisibility()) ;
        }
    }

    /**
     * Shows the red bag badge: cash bags use one background with the photo hidden, other bags
     * another background plus the bag icon from Glide. Returns true when a badge is shown, and
     * false with the badge hidden for a null bag.
     */
    public static boolean showRedBagTag(RelativeLayout redb_bag_bg_rl, ImageView red_bag_photo, RedBag bag){
        if(bag!=null){
            redb_bag_bg_rl.setVisibility(View.VISIBLE);
            if (bag.isCashRedBag()) {
                redb_bag_bg_rl.setBackgroundResource(R.drawable.cash_small_red_bag_bg);
                red_bag_photo.setVisibility(View.GONE);
            } else {
                redb_bag_bg_rl.setBackgroundResource(R.drawable.other_small_red_bag_bg);
                GlideApp.with(red_bag_photo.getContext()).load(bag.getHbicon()).apply(new RequestOptions().placeholder(R.drawable.default_my)).into(red_bag_photo);
                red_bag_photo.setVisibility(View.VISIBLE);
            }
            return true;
        }else{
            redb_bag_bg_rl.setVisibility(View.GONE);
            return false;
        }
    }

    /**
     * Follow button rule: hidden when the author is already in SimpleUserList's follow set; shown
     * only when the post is recommended and isFow is false. Only the visible case gets the click
     * and the tag.
     */
    private void setRecommentGuanZhuStatue(TextView tv_video_guanzhu, WeiBo data) {
        if(SimpleUserList.isMyFollow(data.uid)){
            tv_video_guanzhu.setVisibility(View.GONE);
        }else if(data.recomment){
            if(!data.isFow) {
                tv_video_guanzhu.setVisibility(View.VISIBLE);
                tv_video_guanzhu.setOnClickListener(this);
                tv_video_guanzhu.setTag(data);
            }else{
                tv_video_guanzhu.setVisibility(View.GONE);
            }
        }else{
            tv_video_guanzhu.setVisibility(View.GONE);
        }
    }


    //TOPGIFT
    private void setAudioTopgiftListIcon(WeiBo fsong, SimpleAdapterViewHolder holder1) {
    	// Same three-slot rule as setDynamicGiftRank, but faces load through Universal Image
    	// Loader into backgrounds, and the row itself takes the click with the post as tag so
    	// onClick can open the gift board.
    	if(fsong.topgift!=null && fsong.topgift.size()>0){
    	    holder1.ll_audio_gift_parent.setVisibility(View.VISIBLE);
    	    holder1.ll_audio_gift_parent.setOnClickListener(this);
    	    holder1.ll_audio_gift_parent.setTag(fsong);
    	    holder1.iv_audio_gift_one.setVisibility(View.GONE);
    	    holder1.iv_audio_gift_two.setVisibility(View.GONE);
    	    holder1.iv_audio_gift_three.setVisibility(View.GONE);
    	    if(fsong.topgift.size()>0){
        	    holder1.iv_audio_gift_one.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_audio_gift_one, fsong.topgift.get(0).face);
    	    }
    	    if(fsong.topgift.size()>1){
        	    holder1.iv_audio_gift_two.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_audio_gift_two, fsong.topgift.get(1).face);
    	    }
    	    if(fsong.topgift.size()>2){
        	    holder1.iv_audio_gift_three.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_audio_gift_three, fsong.topgift.get(2).face);
    	    }
        }else{
        	holder1.ll_audio_gift_parent.setVisibility(View.GONE);
        }
    }

	//TOPGIFT
	private void setVideoTopgiftListIcon(WeiBo fsong, SimpleAdapterViewHolder holder1) {
    	// Video-card twin of setAudioTopgiftListIcon over the video gift views.
    	if(fsong.topgift!=null && fsong.topgift.size()>0){
    	    holder1.ll_video_gift_parent.setVisibility(View.VISIBLE);
    	    holder1.ll_video_gift_parent.setOnClickListener(this);
    	    holder1.ll_video_gift_parent.setTag(fsong);
    	    holder1.iv_video_gift_one.setVisibility(View.GONE);
    	    holder1.iv_video_gift_two.setVisibility(View.GONE);
    	    holder1.iv_video_gift_three.setVisibility(View.GONE);
    	    if(fsong.topgift.size()>0){
        	    holder1.iv_video_gift_one.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_video_gift_one, fsong.topgift.get(0).face);
    	    }
    	    if(fsong.topgift.size()>1){
        	    holder1.iv_video_gift_two.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_video_gift_two, fsong.topgift.get(1).face);
    	    }
    	    if(fsong.topgift.size()>2){
        	    holder1.iv_video_gift_three.setVisibility(View.VISIBLE);
        	    setImageViewFaceIsBackground(holder1.iv_video_gift_three, fsong.topgift.get(2).face);
    	    }
        }else{
        	holder1.ll_video_gift_parent.setVisibility(View.GONE);
        }
	}

    /**
     * Styles the room label chip: hidden when label is empty; the background is a translucent
     * default or a left-to-right gradient built from label_bg, a comma list of hex colours without
     * '#'; the corner icon loads from cicon or is hidden. Any exception, such as a bad colour,
     * silently stops the rest.
     */
    private void showRoomType(Room info, TextView iv_room_status, SimpleAdapterViewHolder holder1) {
        if (info != null && iv_room_status != null) {
            try {
                if (TextUtils.isEmpty(info.label)) {
                    holder1.ll_room_type_bg_01.setVisibility(View.GONE);
                } else {
                    holder1.ll_room_type_bg_01.setVisibility(View.VISIBLE);
                }
                holder1.tv_room_type_01.setText(info.label);
                if (TextUtils.isEmpty(info.label_bg)) {
                    holder1.ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg);
                } else {
                    // For example "FF5A5A,FFA05A" gives two colours parsed as #FF5A5A and #FFA05A,
                    // drawn as a gradient with 12dp corners.
                    String[] split = info.label_bg.split(",");
                    if (split != null) {
                        GradientDrawable gd = new GradientDrawable();
                        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
                        gd.setCornerRadius(UIUtil.getInstance().dp2px(12));// 弧度
                        gd.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
                        int[] colors = new int[split.length];
                        for (int i =0; i < split.length; i++) {
                            colors[i] = Color.parseColor("#" + split[i]);
                        }
                        // One colour alone is a plain fill: a gradient needs two.
                        if (colors.length == 1) gd.setColor(colors[0]); else gd.setColors(colors);
                        holder1.ll_room_type_bg_01.setBackground(gd);
                    } else {
                        holder1.ll_room_type_bg_01.setBackgroundResource(R.drawable.room_item_label_translucent_bg);
                    }
                }

                if (TextUtils.isEmpty(info.cicon)) {
                    holder1.iv_room_type_icon_01.setVisibility(View.GONE);
                } else {
                    holder1.iv_room_type_icon_01.setVisibility(View.VISIBLE);
                    GlideApp.with(holder1.itemView.getContext()).load(info.cicon).into(holder1.iv_room_type_icon_01);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Host activity for toasts, launches, strings, Glide and the broadcast receiver; cleared in
     * onDetachedFromRecyclerView.
     */
    protected Activity mContext;
    /**
     * The list this adapter serves; its layout manager is walked to find laid-out rows when
     * players are released or resumed.
     */
    private RecyclerView recyclerView;

    /**
     * Chooses the "from" label for the play list, then delegates. talk_frag wins when set ("at_me"
     * for its AtMe type, empty otherwise), then family_frag, then dyna_type; with none of them the
     * label stays empty.
     */
    private void addToPlayList(Object obj, boolean startPlayerActivity, boolean playNow) {
        String from = "" ;
        if (talk_frag != null){
            if (talk_frag.getType() == WeiBoList.WeiBoListType.AtMe){
                from="at_me";
            }
        }else if(family_frag!=null){
            from ="family_topic";
        }else if(dyna_type == WeiBoLiuResponse.Type.All){
            from ="friend_daily";
        }else if(dyna_type == WeiBoLiuResponse.Type.Friend){
            from ="friend_topic";
        }else if(dyna_type == WeiBoLiuResponse.Type.Dynamic){
            from ="friend_news";
        }else if(dyna_type == WeiBoLiuResponse.Type.HongBao){
            from ="friend_hongbao";
        }
        addToPlayList(obj, startPlayerActivity, playNow, from);
    }

    /**
     * Only WeiBo items start the player; null and other kinds such as rooms are ignored.
     */
    private void addToPlayList(Object obj, boolean startPlayerActivity, boolean playNow, String from) {
        if (obj == null) {
            return;
        }

        if (obj instanceof WeiBo) {
            WeiBo mp = (WeiBo) obj;
            lunchPlayer(mp, startPlayerActivity, from);
        }
    }

	/**
	 * Adopts the caller's list as the backing list, without copying, and redraws everything.
	 */
	public void setData(List<WeiBoLiuBean> list) {
        this.mList = list ;
		notifyDataSetChanged() ;
	}

	public void insert(WeiBoLiuBean object, int index) {
		insert(this.mList, object, index) ;
	}

	/**
	 * Appends to the backing list; null or empty input changes nothing and skips the redraw.
	 */
	public void addList(List<WeiBoLiuBean> list) {
		if (list == null) {
			return;
		}
		if (list.size() == 0){
		    return;
		}
		this.mList.addAll(list);
		notifyDataSetChanged();
	}

    /**
     * Marks every post as "topic" so getAdapterItemViewType routes it by its media; the mark is
     * written onto the passed objects.
     */
    public void addListWeibo(List<WeiBo> list) {
        if (list == null) {
            return;
        }
        if (list.size() == 0){
            return;
        }

        for (int i = 0; i < list.size(); i++) {
             list.get(i).datatype = "topic";

        }

        this.mList.addAll(list);
        notifyDataSetChanged();
    }

	/**
	 * Marks every post as "pinglun" so it binds as a comment notice.
	 */
	public void addListPingLunWeibo(List<WeiBo> list) {
		if (list == null) {
			return;
		}
		if (list.size() == 0){
		    return;
		}

		for (int i = 0; i < list.size(); i++) {
			 list.get(i).datatype = "pinglun";

		}

		this.mList.addAll(list);
		notifyDataSetChanged();
	}

	public void clearItem() {
		mList.clear() ;
		notifyDataSetChanged();
	}

	public void remove(int index) {
		remove(this.mList, index) ;
	}

	public void clear() {
		clear(this.mList) ;
	}

	/**
	 * Returns null for an index past the end instead of throwing.
	 */
	public WeiBoLiuBean getItem(int index) {
        if (index < mList.size()) {
            return mList.get(index);
        }
        return null;
	}

    public List<WeiBoLiuBean> getmList() {
        return mList;
    }

    /**
     * Backing list shared by binding, getAdapterItemViewType, lunchPlayer and the list helpers;
     * items are WeiBo, Room or CommentLike, told apart by datatype.
     */
    private List<WeiBoLiuBean> mList = new ArrayList<>();

    /**
     * Callbacks fired from onClick for the follow, join, forward, comment and gift buttons; each
     * fires only when a listener is set and the view's tag is a WeiBo.
     */
    public static interface OnClickWeiboliuAdapterListener {

		void onClickPinglunBtn(WeiBo fsong);
		void onClickZhuanfaBtn(WeiBo fsong);
		void onClickSendGiftBtn(WeiBo fsong);
		void onClickJoinHechang(WeiBo fsong);
		void onClickGuzhuanBtn(WeiBo fsong);
    }

    /**
     * Pixel sizes taken when the adapter is built, used by the daily image card's sizing.
     */
    private int dp120 = UIUtil.getInstance().dp2px(120);
	private int dp32 = UIUtil.getInstance().dp2px(32);

    private boolean isFavouriteList = false;

    int key = (int) Math.pow(2.0, 25.0);

	public void setIsFavouriteList(boolean isFavouriteList) {
			this.isFavouriteList = isFavouriteList;
	}

    public void setOnClickWeiboliuAdapterListener(
			OnClickWeiboliuAdapterListener mListener) {
        this.mListener = mListener ;
    }

    public void setOnPingLunListener(OnPingLunListener mListener) {
        this.mPingLunListener = mListener ;
    }

	public OnClickWeiboliuAdapterListener	mListener ;

	/**
	 * Long-press callback for comment notices.
	 */
	public interface OnPingLunListener {
		void OnLongClickListener(WeiBo fsong);
	}

	public OnPingLunListener	mPingLunListener ;

	/**
	 * Inline audio player; only one inline player of either kind is kept, and
	 * releaseCurrentPlayingLttPlayer destroys and clears both.
	 */
	private SquareIjkPlayer	CurrentSquareIjkPlayer ;

	/**
	 * Inline video player for song videos and daily videos; created in a click, in
	 * onViewAttachedToWindow or in onResume.
	 */
	private LttPlayer_DynamicItem CurrentPlayingLttPlayer ;

    DisplayImageOptions levelOptions = ImageUtil.getDefaultLevelOption();

    /**
     * Universal Image Loader instance used for avatars, song covers and gift icons; Glide handles
     * the rest.
     */
    private ImageLoader         loader         = ImageLoaderUtil.getInstance();
    private DisplayImageOptions optionsNormal  = ImageUtil.getDefaultOption();
    DisplayImageOptions optionsRoom    = ImageUtil.getDefaultPlayerImageAminOption(1);

    /**
     * Picks the view type. room, pinglun and like map straight to their types. topic follows the
     * original for forwards: a missing original gives the empty card, fctype 3 picks by first
     * media (video, image, or text only when there is none or it is another kind), and anything
     * else is audio or video by media type. Null items, empty lists and unknown datatypes give -1.
     */
    @Override
    public int getAdapterItemViewType(int position) {
        if (mList!=null && mList.size()>0 && mList.get(position)!=null) {
            if(("room").equals(mList.get(position).datatype)){
                return TYPE_ROOM ;
            }else if(("pinglun").equals(mList.get(position).datatype)){
                return TYPE_PINGLUN ;
            }else if(("like").equals(mList.get(position).datatype)){
                return TYPE_LIKE ;
            }else if(("topic").equals(mList.get(position).datatype)) {
                WeiBo data = (WeiBo) mList.get(position);
                if(isNewApi) {
                    if(data.root_topic!=null) {
                        // A forward whose replyTo is null cannot be drawn as a post and becomes
                        // the empty card.
                        data = (data.getWeiBoType() == FORWARD || data.getWeiBoType() == BOTH) ? data.replyTo : data;
                        if (data == null) {
                            return TYPE_ATME_EMPTY;
                        }
                        // fctype 3 marks a daily post; its layout depends only on the first media
                        // entry.
                        if (data.fctype == 3) {
                            if (data.mediaContent != null && data.mediaContent.size() > 0) {
                                DynamicMediaBean media = data.mediaContent.get(0);
                                if ("video".equals(media.getType())) {
                                    return TYPE_DYNAMIC_VIDEO;
                                } else if ("image".equals(media.getType())) {
                                    return TYPE_DYNAMIC_IMAGE;
                                }
                            }
                            return TYPE_ONLY_TEXT;

                        } else {
                            // Song posts split by media type: Audio gives the audio card, anything
                            // else the video card.
                            return data.getMediaType() == WeiBo.MediaType.Audio ? TYPE_AUDIO : TYPE_VIDEO;
                        }
                    }else{
                        return TYPE_ATME_EMPTY;
                    }
                }else {
                    data = (data.getWeiBoType() == FORWARD || data.getWeiBoType() == BOTH) ? data.replyTo : data;
                    if (data == null) {
                        return TYPE_ATME_EMPTY;
                    }
                    if (data.fctype == 3) {
                        if (data.mediaContent != null && data.mediaContent.size() > 0) {
                            DynamicMediaBean media = data.mediaContent.get(0);
                            if ("video".equals(media.getType())) {
                                return TYPE_DYNAMIC_VIDEO;
                            } else if ("image".equals(media.getType())) {
                                return TYPE_DYNAMIC_IMAGE;
                            }
                        }
                        return TYPE_ONLY_TEXT;

                    } else {
                        return data.getMediaType() == WeiBo.MediaType.Audio ? TYPE_AUDIO : TYPE_VIDEO;
                    }
                }
            }
        }
        return -1 ;
    }
	
	@Override
	public int getAdapterItemCount() {
		return mList.size() ;
	}

	public View getHeaderView() {
		return customHeaderView;
	}

	@Override
	public SimpleAdapterViewHolder getViewHolder(View view) {
		// Holder for non-item views; false makes init skip the per-type lookups.
		return new SimpleAdapterViewHolder(view, false);
	}

	/**
	 * The type switch must match getAdapterItemViewType. Audio, song-video and daily-video rows
	 * put the item on the item view's tag, which onViewAttachedToWindow and onResume read to
	 * restore playback.
	 */
	@Override
	public void onBindViewHolder(SimpleAdapterViewHolder holder, int position,
			boolean isItem) {
		 WeiBoLiuBean data = mList.get(position) ;
		switch (getAdapterItemViewType(position)) {
		case TYPE_AUDIO:
			setAudioView(holder, (WeiBo) data, position);
			holder.mItemView.setTag(data);
			break;
		case TYPE_VIDEO:
			setVideoView(holder, (WeiBo) data, position);
			holder.mItemView.setTag(data);
			break;
		case TYPE_ROOM:
			setRoomView(holder, (Room) data);
			break;
        case TYPE_PINGLUN:
            setPingLunView(holder, (WeiBo) data, position);
            break;
        case TYPE_LIKE:
            setLikeView(holder, (CommentLike) data, position);
            break;
        case TYPE_ATME_EMPTY:
            setAtMeEmptyView(holder, (WeiBo) data, position);
            break;
        case TYPE_DYNAMIC_IMAGE:
            setDynamicImageView(holder, (WeiBo) data, position);
            break;
        case TYPE_DYNAMIC_VIDEO:
            setDynamicVideoView(holder, (WeiBo) data, position);
            holder.mItemView.setTag(data);
            break;
        case TYPE_ONLY_TEXT:
            setOnlyTextView(holder, (WeiBo) data);
            break;
        default:
            break;
		}
	}

	/**
	 * Inflates one layout per type; the trailing true, named headerView in the holder, is what
	 * makes init look up that layout's views.
	 */
	@Override
	public SimpleAdapterViewHolder onCreateViewHolder(ViewGroup parent,
			int viewType, boolean isItem) {

		View view = null;

		if(viewType == TYPE_AUDIO) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_weibo_recylerview_audio, parent, false);
		} else if (viewType == TYPE_VIDEO) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_weibo_recylerview_video, parent, false);
		} else if (viewType == TYPE_ROOM) {
			view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_weibo_recylerview_room, parent, false);
		} else if (viewType == TYPE_PINGLUN) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_weibolist_v7, parent, false);
        } else if (viewType == TYPE_LIKE) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_comment_like, parent, false);
        } else if (viewType == TYPE_ATME_EMPTY) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_weibo_recylerview_empty, parent, false);
        } else if (viewType == TYPE_DYNAMIC_IMAGE) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_dynamic_image, parent, false);
        } else if (viewType == TYPE_DYNAMIC_VIDEO) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_dynamic_video, parent, false);
        } else if (viewType == TYPE_ONLY_TEXT) {
            view = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.item_dynamic_only_content, parent, false);
        }
		return new SimpleAdapterViewHolder(view, viewType, true);
	}

	/**
	 * Holds the views of every layout type in one class; only the fields of the type it was
	 * created for are looked up and the rest stay null, so code reading them must first check
	 * getItemViewType, as the release, attach and detach methods do.
	 */
	public class SimpleAdapterViewHolder extends RecyclerView.ViewHolder implements IVideoAdapterViewHolder {

		public SimpleAdapterViewHolder(View view, boolean headerView) {
			super(view);
			init(view, -1,headerView) ;
		}

        public SimpleAdapterViewHolder(View view, int viewType, boolean headerView) {
		    super(view);
			init(view, viewType, headerView) ;
        }
		
		private void init(View view, int viewType, boolean headerView) {
			mItemView = view ;
			// The flag is true for rows made by onCreateViewHolder and false for rows made by
			// getViewHolder.
			if (headerView) {
				switch (viewType) {
					case TYPE_AUDIO:
						audio_card_view =  view.findViewById(R.id.audio_card_view);
						iv_privite = (ImageView) view.findViewById(R.id.iv_private);
                        rl_audio_top_parent = view.findViewById(R.id.rl_audio_top_parent);
                        pv = (PendantView) view.findViewById(R.id.pv);
						iv_audio_face = (ImageView) view.findViewById(R.id.iv_audio_face);
						tv_audio_time = (TextView) view.findViewById(R.id.tv_audio_time);
						tv_audio_guanzhu = (TextView) view.findViewById(R.id.tv_audio_guanzhu);
						tv_audio_desc = (SpannableFoldTextView)view.findViewById(R.id.tv_audio_desc);
						ll_audio_parent =  view.findViewById(R.id.rl_audio_parent);
						pv_zhuanfa = (PendantView) view.findViewById(R.id.pv_zhuanfa);
						ll_audio_zhuanfa_top = view.findViewById(R.id.ll_audio_zhuanfa_top);
						iv_audio_face_zhuanfa = (ImageView) view.findViewById(R.id.iv_audio_face_zhuanfa);
						audio_zhuanfa_tip_ll = view.findViewById(R.id.audio_zhuanfa_tip_ll) ;
						audio_origin_anchor_name_tv = (TextView) view.findViewById(R.id.audio_origin_anchor_name_tv) ;

						rl_audio_center_right = view.findViewById(R.id.rl_audio_center_right);
						rl_audio_info_parent = (CircularCoverLayout)view.findViewById(R.id.rl_audio_info_parent);
						iv_audio_song_bg = (ImageView) view.findViewById(R.id.iv_audio_song_bg);
						iv_audio_play_status = (ImageView) view.findViewById(R.id.iv_audio_play_status);
						audio_view_container = (FrameLayout) view.findViewById(R.id.audio_view_container);
						tv_audio_song_name = (TextView) view.findViewById(R.id.tv_audio_song_name);
						tv_audio_song_listen_num = (TextView) view.findViewById(R.id.tv_audio_song_listen_num);
						// The gift and comment count views are the same views as the gift and
						// comment buttons, so counts are written into the buttons.
						tv_audio_song_gift_num = (TextView) view.findViewById(R.id.tv_audio_seng_gift_btn);
						tv_audio_song_reply_num = (TextView) view.findViewById(R.id.tv_audio_pinglun_btn);
						tv_audio_song_type = (TextView) view.findViewById(R.id.tv_audio_song_type);
						tv_audio_join = (TextView) view.findViewById(R.id.tv_audio_join);
						ll_audio_gift_parent = view.findViewById(R.id.ll_audio_gift_parent);
						iv_audio_gift_one = (ImageView) view.findViewById(R.id.iv_audio_gift_one);
						iv_audio_gift_two = (ImageView) view.findViewById(R.id.iv_audio_gift_two);
						iv_audio_gift_three = (ImageView) view.findViewById(R.id.iv_audio_gift_three);
						rl_audio_buttom = view.findViewById(R.id.rl_audio_buttom) ;
						tv_audio_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_audio_zhuanfa_btn);
						tv_audio_pinglun_btn = (TextView) view.findViewById(R.id.tv_audio_pinglun_btn);
						tv_audio_seng_gift_btn = (TextView) view.findViewById(R.id.tv_audio_seng_gift_btn);
					    tv_grade = (TextView) view.findViewById(R.id.tv_grade);
                        audio_redb_bag_bg_rl = (RelativeLayout) view.findViewById(R.id.audio_redb_bag_bg_rl);
                        audio_red_bag_photo = (ImageView)view.findViewById(R.id.audio_red_bag_photo);
						break;
					case TYPE_VIDEO:
						video_card_view = view.findViewById(R.id.video_card_view);
						iv_privite = (ImageView) view.findViewById(R.id.iv_private);
						pv = (PendantView) view.findViewById(R.id.pv);
						pv_zhuanfa = (PendantView) view.findViewById(R.id.pv_zhuanfa);
						rl_video_top_parent = view.findViewById(R.id.rl_video_top_parent);
						video_view_container = (RelativeLayout) view.findViewById(R.id.video_view_container);
						rl_video_song_bg_parent = view.findViewById(R.id.rl_video_song_bg_parent);
						rl_video_right_top = view.findViewById(R.id.rl_video_right_top);
						video_zhuanfa_tip_ll = view.findViewById(R.id.video_zhuanfa_tip_ll) ;
						video_origin_anchor_name_tv = (TextView) view.findViewById(R.id.video_origin_anchor_name_tv) ;
						ll_video_zhuanfa_top = view.findViewById(R.id.ll_video_zhuanfa_top);
						rl_video_info_parent = view.findViewById(R.id.rl_video_info_parent);
						rl_video_info_song_parent = view.findViewById(R.id.rl_video_info_song_parent);
						rl_video_center_right = view.findViewById(R.id.rl_video_center_right);
						ll_video_gift_parent = view.findViewById(R.id.ll_video_gift_parent);
						tv_video_time = (TextView) view.findViewById(R.id.tv_video_time);
						tv_video_desc = (SpannableFoldTextView)view.findViewById(R.id.tv_video_desc);
						tv_video_song_name = (TextView) view.findViewById(R.id.tv_video_song_name);
						tv_video_song_listen_num = (TextView) view.findViewById(R.id.tv_video_song_listen_num);
						tv_video_song_gift_num = (TextView) view.findViewById(R.id.tv_video_seng_gift_btn);
						tv_video_song_reply_num = (TextView) view.findViewById(R.id.tv_video_pinglun_btn);
						tv_video_song_type = (TextView) view.findViewById(R.id.tv_video_song_type);
						rl_video_buttom = view.findViewById(R.id.rl_video_buttom) ;
						tv_video_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_video_zhuanfa_btn);
						tv_video_pinglun_btn = (TextView) view.findViewById(R.id.tv_video_pinglun_btn);
						tv_video_seng_gift_btn = (TextView) view.findViewById(R.id.tv_video_seng_gift_btn);
						iv_video_face = (ImageView) view.findViewById(R.id.iv_video_face);
						tv_video_guanzhu = (TextView) view.findViewById(R.id.tv_video_guanzhu);
						iv_video_face_zhuanfa = (ImageView) view.findViewById(R.id.iv_video_face_zhuanfa);
						iv_video_song_bg = (ImageView) view.findViewById(R.id.iv_video_song_bg);

						iv_video_play_status = (ImageView) view.findViewById(R.id.iv_video_play_status);

						tv_video_join = (TextView) view.findViewById(R.id.tv_video_join);
						tv_video_join = (TextView) view.findViewById(R.id.tv_video_join);
						iv_video_gift_one = (ImageView) view
								.findViewById(R.id.iv_video_gift_one);
						iv_video_gift_two = (ImageView) view.findViewById(R.id.iv_video_gift_two) ;
						iv_video_gift_three = (ImageView) view.findViewById(R.id.iv_video_gift_three) ;
                        tv_grade = (TextView) view.findViewById(R.id.tv_grade);
						video_area_rl = (RelativeLayout) view.findViewById(R.id.video_area_rl);
                        video_redb_bag_bg_rl = (RelativeLayout) view.findViewById(R.id.video_redb_bag_bg_rl);
                        video_red_bag_photo = (ImageView) view.findViewById(R.id.video_red_bag_photo);

						break;
					case TYPE_ROOM:
						card_view = view.findViewById(R.id.card_view) ;
						pv = (PendantView) view.findViewById(R.id.pv);
						rl_room_top_parent = view.findViewById(R.id.rl_room_top_parent);
						iv_room_face = (ImageView) view.findViewById(R.id.iv_room_face);
						tv_room_biaoqian = (TextView) view.findViewById(R.id.tv_room_biaoqian);
						tv_room_desc = (TextView) view.findViewById(R.id.tv_room_desc);
						iv_room_bg = (ImageView) view.findViewById(R.id.iv_room_bg);
						iv_room_status = (TextView) view.findViewById(R.id.iv_room_status);
						tv_room_name = (TextView) view.findViewById(R.id.tv_room_name);
						tv_room_time = (TextView) view.findViewById(R.id.tv_room_time);
						tv_room_people_number = (TextView) view.findViewById(R.id.tv_room_people_number);
						tv_room_mic_number = (TextView) view.findViewById(R.id.tv_room_mic_number);
						iv_room_mic_number = (ImageView) view.findViewById(R.id.iv_room_mic_number);
						iv_media_type = (ImageView) view.findViewById(R.id.iv_media_type);
						tv_status = (TextView) view.findViewById(R.id.tv_status);
						tv_room_type_01 = (TextView) view.findViewById(R.id.tv_room_type_01);
						iv_room_type_icon_01 = (ImageView) view.findViewById(R.id.iv_room_type_icon_01);
						ll_room_type_bg_01 = (LinearLayout) view.findViewById(R.id.ll_room_type_bg_01);
						ll_room_title1 = (LinearLayout) view.findViewById(R.id.ll_room_title1);

						room_redb_bag_bg_rl = (RelativeLayout) view.findViewById(R.id.room_redb_bag_bg_rl);
						room_red_bag_photo = (ImageView) view.findViewById(R.id.room_red_bag_photo);
						break;

                    case TYPE_PINGLUN:
                        item_pinglun_parent = view.findViewById(R.id.item_pinglun_parent);
                        weibo_head_layout = view.findViewById(R.id.weibo_head_layout);
                        mWeiboUserImage = (ImageView) view
                                .findViewById(R.id.weibo_user_head);
                        mWeiboUserAuth = (ImageView) view
                                .findViewById(R.id.weibo_img_auth);
                        mWeiboContent = (TextView) view.findViewById(R.id.weibo_content);
                        mWeiboContentLayout = view.findViewById(R.id.forwarded_weibo_view_layout);
                        mWeiboAddTime = (TextView) view.findViewById(R.id.weibo_add_time);
                        mHadReply = view.findViewById(R.id.weibo_had_reply);
                        mForwardedWeiboContent = (TextView) view.findViewById(R.id.forwarded_weibo_content);
                        mSongName = (TextView) view.findViewById(R.id.forwarded_weibo_song_name);
                        break;

				case TYPE_ATME_EMPTY:
					rl_empty_top_parent = view.findViewById(R.id.rl_empty_top_parent);
					ll_empty_buttom = view.findViewById(R.id.ll_empty_buttom) ;
					iv_empty_face = (ImageView)view.findViewById(R.id.iv_empty_face) ;
					tv_empty_time = (TextView)view.findViewById(R.id.tv_empty_time) ;
					tv_empty_desc = (TextView) view.findViewById(R.id.tv_empty_desc) ;
					break;
				case TYPE_DYNAMIC_IMAGE:
					pv = (PendantView) view.findViewById(R.id.pv);
					tv_dy_image_guanzhu = (TextView) view.findViewById(R.id.tv_dy_image_guanzhu);
					ll_dy_image_gift_parent = (LinearLayout) view.findViewById(R.id.ll_dy_image_gift_parent);
					iv_dy_image_gift_one = (ImageView) view.findViewById(R.id.iv_dy_image_gift_one);
					iv_dy_image_gift_two = (ImageView) view.findViewById(R.id.iv_dy_image_gift_two) ;
					iv_dy_image_gift_three = (ImageView) view.findViewById(R.id.iv_dy_image_gift_three) ;
					tv_dy_image_time = (TextView) view.findViewById(R.id.tv_dy_image_time);
					ll_dy_image_root = (LinearLayout) view.findViewById(R.id.ll_dy_image_root);
					ll_dy_image_title1 = (LinearLayout) view.findViewById(R.id.ll_dy_image_title1);
					tv_dy_image_desc = (SpannableFoldTextView)view.findViewById(R.id.tv_dy_image_desc);
					iv_dy_image_face = (ImageView) view.findViewById(R.id.iv_dy_image_face);
					iv_dy_image = (ImageView) view.findViewById(R.id.iv_dy_image);
					tv_dy_image_pinglun_btn = (TextView) view.findViewById(R.id.tv_dy_image_pinglun_btn);
					tv_dy_image_seng_gift_btn = (TextView) view.findViewById(R.id.tv_dy_image_seng_gift_btn);
					tv_dy_image_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_dy_image_zhuanfa_btn);
					dy_image_parent_cl = (CircularCoverLayout) view.findViewById(R.id.dy_image_parent_cl);

					image_zhuanfa_tip_ll = (LinearLayout) view.findViewById(R.id.image_zhuanfa_tip_ll) ;
					dy_image_origin_anchor_name_tv = (TextView) view.findViewById(R.id.dy_image_origin_anchor_name_tv) ;
					break;
				case TYPE_DYNAMIC_VIDEO:
					pv = (PendantView) view.findViewById(R.id.pv);
					tv_dy_video_guanzhu = (TextView) view.findViewById(R.id.tv_dy_video_guanzhu);
					ll_dy_video_gift_parent = (LinearLayout) view.findViewById(R.id.ll_dy_video_gift_parent);
					iv_dy_video_gift_one = (ImageView) view.findViewById(R.id.iv_dy_video_gift_one);
					iv_dy_video_gift_two = (ImageView) view.findViewById(R.id.iv_dy_video_gift_two) ;
					iv_dy_video_gift_three = (ImageView) view.findViewById(R.id.iv_dy_video_gift_three) ;
					tv_dy_video_time = (TextView) view.findViewById(R.id.tv_dy_video_time);
					ll_dynamic_video_root = (LinearLayout) view.findViewById(R.id.ll_dynamic_video_root);
					ll_dynamic_video_title1 = (LinearLayout) view.findViewById(R.id.ll_dynamic_video_title1);
					tv_dy_video_desc = (SpannableFoldTextView)view.findViewById(R.id.tv_dy_video_desc);
					iv_dy_video_face = (ImageView) view.findViewById(R.id.iv_dy_video_face);
					tv_dy_video_pinglun_btn = (TextView) view.findViewById(R.id.tv_dy_video_pinglun_btn);
					tv_dy_video_seng_gift_btn = (TextView) view.findViewById(R.id.tv_dy_video_seng_gift_btn);
					tv_dy_video_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_dy_video_zhuanfa_btn);
					dy_video_parent_rl = (RelativeLayout) view.findViewById(R.id.dy_video_parent_rl);
					iv_dy_video_cover = (ImageView) view.findViewById(R.id.iv_dy_video_cover);
					dy_video_container_cl = (RelativeLayout) view.findViewById(R.id.dy_video_container_cl);
					rl_dy_video_content_wrap = (RelativeLayout) view.findViewById(R.id.rl_dy_video_content_wrap);
					iv_dy_video_play_status = (ImageView) view.findViewById(R.id.iv_dy_video_play_status);

					dynamic_video_zhuanfa_tip_ll = (LinearLayout) view.findViewById(R.id.dynamic_video_zhuanfa_tip_ll) ;
					dy_video_origin_anchor_name_tv = (TextView) view.findViewById(R.id.dy_video_origin_anchor_name_tv) ;

					break;
				case TYPE_ONLY_TEXT:
					pv = (PendantView) view.findViewById(R.id.pv);
					ll_dy_text_root = (LinearLayout) view.findViewById(R.id.ll_dy_text_root);
					tv_dy_text_guanzhu = (TextView) view.findViewById(R.id.tv_dy_text_guanzhu);
					ll_dy_text_gift_parent = (LinearLayout) view.findViewById(R.id.ll_dy_text_gift_parent);
					iv_dy_text_gift_one = (ImageView) view.findViewById(R.id.iv_dy_text_gift_one);
					iv_dy_text_gift_two = (ImageView) view.findViewById(R.id.iv_dy_text_gift_two) ;
					iv_dy_text_gift_three = (ImageView) view.findViewById(R.id.iv_dy_text_gift_three) ;
					tv_dy_text_time = (TextView) view.findViewById(R.id.tv_dy_text_time);
					ll_dy_text_title1 = (LinearLayout) view.findViewById(R.id.ll_dy_text_title1);
					tv_dy_text_desc = (SpannableFoldTextView)view.findViewById(R.id.tv_dy_text_desc);
					iv_dy_text_face = (ImageView) view.findViewById(R.id.iv_dy_text_face);
					tv_dy_text_pinglun_btn = (TextView) view.findViewById(R.id.tv_dy_text_pinglun_btn);
					tv_dy_text_seng_gift_btn = (TextView) view.findViewById(R.id.tv_dy_text_seng_gift_btn);
					tv_dy_text_zhuanfa_btn = (TextView) view.findViewById(R.id.tv_dy_text_zhuanfa_btn);

					text_zhuanfa_tip_ll = (LinearLayout) view.findViewById(R.id.text_zhuanfa_tip_ll) ;
					dy_text_origin_anchor_name_tv = (TextView) view.findViewById(R.id.dy_text_origin_anchor_name_tv) ;
					break;
				default:
					break;
				}
			} else { // 推荐
				// Only the adapter's custom header gets its recommend row looked up; other
				// non-item views get no fields.
				if(mItemView == customHeaderView) {
					ll_recomment = (LinearLayout) customHeaderView
							.findViewById(R.id.ll_recomment);
				}

			}

		}

		/**
		 * Accessors for IVideoAdapterViewHolder, letting the static setViewBefore and setViewAfter
		 * work on any holder that implements it.
		 */
		@Override
		public View rl_video_buttom() {
			return rl_video_buttom;
		}
		@Override
		public View ll_video_gift_parent() {
			return ll_video_gift_parent;
		}
		@Override
		public View rl_video_song_bg_parent() {
			return rl_video_song_bg_parent;
		}
		@Override
		public View ll_video_zhuanfa_top() {
			return ll_video_zhuanfa_top;
		}
		@Override
		public View ll_audio_zhuanfa_top() {
			return ll_audio_zhuanfa_top;
		}

		private View mItemView ;

		public View audio_card_view, video_card_view, card_view;
		public TextView audio_origin_anchor_name_tv, video_origin_anchor_name_tv;
		public ImageView audio_red_bag_photo, room_red_bag_photo, video_red_bag_photo;
		public RelativeLayout audio_redb_bag_bg_rl, room_redb_bag_bg_rl, video_redb_bag_bg_rl;
		public FrameLayout audio_view_container;
		public View audio_zhuanfa_tip_ll, video_zhuanfa_tip_ll;
		LinearLayout dynamic_video_zhuanfa_tip_ll, image_zhuanfa_tip_ll, text_zhuanfa_tip_ll;
		TextView dy_image_origin_anchor_name_tv, dy_text_origin_anchor_name_tv, dy_video_origin_anchor_name_tv;
		CircularCoverLayout dy_image_parent_cl;
		RelativeLayout dy_video_container_cl;
		RelativeLayout dy_video_parent_rl;
		RelativeLayout rl_dy_video_content_wrap;

		View item_pinglun_parent;
		View weibo_head_layout;
		/**
		 * 头像
		 */
		ImageView mWeiboUserImage, mWeiboUserAuth;
		TextView mForwardedWeiboContent;
		TextView mSongName;
		TextView mWeiboAddTime;
		TextView mWeiboContent;
		View mWeiboContentLayout;
		View mHadReply;

		View rl_empty_top_parent;
		View ll_empty_buttom;
		ImageView iv_empty_face;
		TextView tv_empty_desc, tv_empty_time;

        public PendantView pv;
        public PendantView pv_zhuanfa;
        public ImageView iv_privite;

		public View rl_audio_top_parent;
		public ImageView iv_audio_face, iv_audio_face_zhuanfa;
		public TextView tv_audio_time;
		public TextView tv_audio_guanzhu;
		public SpannableFoldTextView tv_audio_desc;
		public View ll_audio_parent;
		public View ll_audio_zhuanfa_top;
		public View rl_audio_center_right ;
		public CircularCoverLayout rl_audio_info_parent;
		public ImageView iv_audio_song_bg;
		public ImageView iv_audio_play_status;
		public TextView tv_audio_song_name;
		public TextView tv_audio_song_listen_num;
		public TextView tv_audio_song_gift_num, tv_audio_song_reply_num;
		public TextView tv_audio_song_type;
		public TextView tv_audio_join;
		public View ll_audio_gift_parent;
		public ImageView iv_audio_gift_one, iv_audio_gift_two, iv_audio_gift_three;
		public View rl_audio_buttom;
		public TextView tv_audio_zhuanfa_btn, tv_audio_pinglun_btn, tv_audio_seng_gift_btn;

		public View rl_video_top_parent;
		public RelativeLayout video_view_container;
		public RelativeLayout video_area_rl;
		public View rl_video_song_bg_parent;
		public View rl_video_right_top;
		public View ll_video_zhuanfa_top;
		public View rl_video_info_parent, rl_video_info_song_parent;
		public View rl_video_center_right;
		public View ll_video_gift_parent;
		public TextView tv_video_time;
		public SpannableFoldTextView tv_video_desc;
		public TextView tv_video_song_name;
		public TextView tv_video_song_listen_num;
		public TextView tv_video_song_gift_num, tv_video_song_reply_num;
		public TextView tv_video_song_type, tv_video_join;
		public View rl_video_buttom;
		public TextView tv_video_zhuanfa_btn, tv_video_pinglun_btn, tv_video_seng_gift_btn;
		public ImageView iv_video_face, iv_video_face_zhuanfa;
		public TextView tv_video_guanzhu;
		public ImageView iv_video_song_bg;
		public ImageView iv_video_play_status;
		public ImageView iv_video_gift_one, iv_video_gift_two, iv_video_gift_three;

		public View rl_room_top_parent;
		public ImageView iv_room_bg, iv_room_face;
		public TextView iv_room_status;
		public TextView tv_room_biaoqian, tv_room_desc, tv_room_people_number, tv_room_name, tv_room_mic_number, tv_room_time;
		public ImageView iv_room_mic_number;
		public ImageView iv_media_type;
		public TextView tv_status;
		public TextView tv_room_type_01;
		public ImageView iv_room_type_icon_01;
		public LinearLayout ll_room_type_bg_01;
		public LinearLayout ll_room_title1;

		LinearLayout ll_dy_image_root;
		LinearLayout ll_dy_text_root;
        LinearLayout ll_dynamic_video_root;
		LinearLayout ll_dy_image_title1, ll_dy_text_title1, ll_dynamic_video_title1;

		SpannableFoldTextView tv_dy_image_desc;
		SpannableFoldTextView tv_dy_text_desc;
        SpannableFoldTextView tv_dy_video_desc;
		TextView tv_dy_image_guanzhu, tv_dy_text_guanzhu, tv_dy_video_guanzhu;
		TextView tv_dy_image_zhuanfa_btn, tv_dy_image_pinglun_btn, tv_dy_image_seng_gift_btn;
		TextView tv_dy_text_zhuanfa_btn, tv_dy_text_pinglun_btn, tv_dy_text_seng_gift_btn;
        TextView tv_dy_video_zhuanfa_btn, tv_dy_video_pinglun_btn, tv_dy_video_seng_gift_btn;

		LinearLayout ll_dy_image_gift_parent, ll_dy_text_gift_parent;
        LinearLayout ll_dy_video_gift_parent;

		ImageView iv_dy_image_gift_one, iv_dy_image_gift_two, iv_dy_image_gift_three, iv_dy_image;
        ImageView iv_dy_text_gift_one, iv_dy_text_gift_two, iv_dy_text_gift_three;
        ImageView iv_dy_video_gift_one, iv_dy_video_gift_two, iv_dy_video_gift_three;

        ImageView iv_dy_image_face, iv_dy_text_face, iv_dy_video_face;
		ImageView iv_dy_video_cover;
		ImageView iv_dy_video_play_status;
		TextView tv_dy_image_time, tv_dy_text_time, tv_dy_video_time;

        private LinearLayout ll_recomment;
        /**
         * Grade text shared by the audio and video layouts.
         */
        private TextView tv_grade;
	}

	/**
	 * Minimal view access needed by the static layout helpers.
	 */
	public interface IVideoAdapterViewHolder {
		View ll_audio_zhuanfa_top();
		View ll_video_gift_parent();
		View ll_video_zhuanfa_top();
		View rl_video_buttom();
		View rl_video_song_bg_parent();
	}

	/**
	 * Registers a receiver on the activity for the floating player's close and song-change
	 * broadcasts; the owner must later call onDestroy or let the adapter be detached from the list
	 * so it is unregistered.
	 */
	public MultiItemAdapter(List<WeiBoLiuBean> list, Activity c, RecyclerView listView, boolean isNewApi) {
		this.mList = list;
		this.mContext = c;
		this.recyclerView = listView;
        this.isNewApi = isNewApi;
        mBroadcastReceiver = new Receiver() ;
        IntentFilter filter = new IntentFilter() ;
        filter.addAction("float_player_close") ;
        filter.addAction("floatijkplayer_set_song_message") ;
        mContext.registerReceiver(mBroadcastReceiver, filter) ;
	}

    /**
     * Close: release the inline player. Song change: release it and redraw all rows so each row's
     * play state is bound again.
     */
    public class Receiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case "float_player_close":
                    releaseCurrentPlayingLttPlayer();
                    break;
                case "floatijkplayer_set_song_message":

                    ULog.out("climaxplay.multiitemAdapter.releaseCurrentPlayingLttPlayer");
                    releaseCurrentPlayingLttPlayer() ;
                    notifyDataSetChanged();

                        break;
            }
        }
    }
    
    /**
     * Walks the rows currently laid out; in each audio, video or daily-video row whose container
     * holds the current player, the player view is removed and the play button shown again. Then
     * both players are destroyed and cleared.
     */
    public void releaseCurrentPlayingLttPlayer() {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // getChildCount counts only laid-out rows, so rows already scrolled away are not scanned.
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            SimpleAdapterViewHolder itemViewHolder = (SimpleAdapterViewHolder) recyclerView.getChildViewHolder(view);
            if (itemViewHolder.getItemViewType() == TYPE_DYNAMIC_VIDEO) {
                if (itemViewHolder.dy_video_container_cl.getChildAt(0) != null && itemViewHolder.dy_video_container_cl.getChildAt(0) == CurrentPlayingLttPlayer) {
                    // The daily-video player also detaches its own view from the container before
                    // it is removed.
                    CurrentPlayingLttPlayer.removePlayerView(itemViewHolder.dy_video_container_cl);
                    itemViewHolder.dy_video_container_cl.removeView(CurrentPlayingLttPlayer);
                    itemViewHolder.iv_dy_video_play_status.setVisibility(View.VISIBLE);
                }
            }

            if (itemViewHolder.getItemViewType() == TYPE_VIDEO) {
                if (itemViewHolder.video_view_container.getChildAt(0) != null && itemViewHolder.video_view_container.getChildAt(0) == CurrentPlayingLttPlayer) {
                    itemViewHolder.video_view_container.removeView(CurrentPlayingLttPlayer);
                    itemViewHolder.iv_video_play_status.setVisibility(View.VISIBLE);
                }
            }

            if (itemViewHolder.getItemViewType() == TYPE_AUDIO) {
                if (itemViewHolder.audio_view_container.getChildAt(0) != null && itemViewHolder.audio_view_container.getChildAt(0) == CurrentSquareIjkPlayer) {
                    itemViewHolder.audio_view_container.removeView(CurrentSquareIjkPlayer);
                    itemViewHolder.iv_audio_play_status.setVisibility(View.VISIBLE);
                }
            }
        }
        // Destroyed even when no laid-out row held it.
        if (CurrentPlayingLttPlayer != null) {
            CurrentPlayingLttPlayer.onDestroy();
            CurrentPlayingLttPlayer = null;
        }

        if(CurrentSquareIjkPlayer != null){
            CurrentSquareIjkPlayer.onDestroy();
            CurrentSquareIjkPlayer = null;
        }
    }

    /**
     * Builds the inline player for a song video with cover, media type and full-size layout
     * params. Aspect ratio 1 is applied once from a posted task and again when the media is
     * prepared.
     */
    public static LttPlayer_DynamicItem initVideoPlayer(Context mContext, WeiBo data, ViewGroup video_view_container) {
        LttPlayer_DynamicItem mCurrentLttPlayer_DynamicItem = new LttPlayer_DynamicItem(mContext) {
            @Override
            public void onPrepared(IMediaPlayer player) {
                super.onPrepared(player);
                if(videoView == null){
                    return;
                }
                videoView.setAspectRatio(1);
            }
        };
        mCurrentLttPlayer_DynamicItem.showProgress(false);
        // Posted to the video view's message queue, so the ratio is set after the current work
        // finishes; onPrepared sets it again when the media is ready.
        mCurrentLttPlayer_DynamicItem.getVideoView().post(()->{
            if(mCurrentLttPlayer_DynamicItem != null){
                mCurrentLttPlayer_DynamicItem.setAspectRatio(1);
            }
        });
        mCurrentLttPlayer_DynamicItem.getVideoView().getmImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCurrentLttPlayer_DynamicItem.setMediaType(data.getMediaType());
        mCurrentLttPlayer_DynamicItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mCurrentLttPlayer_DynamicItem.setBottomControlAllShow(true);
        // Animated WebP cover when VideoUtils allows it, otherwise the still cover.
        if (VideoUtils.isUseCoverAnimal(data.hasWebP)) {
            mCurrentLttPlayer_DynamicItem.setImageView(data.getCoverWebPUrl());
        } else {
            mCurrentLttPlayer_DynamicItem.setImageView(data.getCoverImageUrl());
        }
        return mCurrentLttPlayer_DynamicItem;
    }

    /**
     * Builds the inline player for a daily video from the first media item, with its cover;
     * returns null when there is no media.
     */
    public static LttPlayer_DynamicItem initDyVideoPlayer(Context mContext, WeiBo data, ViewGroup video_view_container, int dynamic_video_parent_id) {
        if (data==null || data.mediaContent==null || data.mediaContent.size()==0){
            return null;
        }
        DynamicMediaBean media = data.mediaContent.get(0);
        LttPlayer_DynamicItem mCurrentLttPlayer_DynamicItem = new DyVideoPlayer(mContext) {
            @Override
            public void onPrepared(IMediaPlayer player) {
                super.onPrepared(player);
                if(videoView == null){
                    return;
                }
                videoView.setAspectRatio(1);
            }
        };
        mCurrentLttPlayer_DynamicItem.showProgress(false);
        mCurrentLttPlayer_DynamicItem.getVideoView().post(()->{
            if(mCurrentLttPlayer_DynamicItem != null){
                mCurrentLttPlayer_DynamicItem.setAspectRatio(1);
            }
        });
        mCurrentLttPlayer_DynamicItem.getVideoView().getmImageView().setScaleType(ImageView.ScaleType.CENTER_CROP);
        mCurrentLttPlayer_DynamicItem.setMediaType(WeiBo.MediaType.Video);
        mCurrentLttPlayer_DynamicItem.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mCurrentLttPlayer_DynamicItem.setBottomControlAllShow(true);
        mCurrentLttPlayer_DynamicItem.setImageView(media.getCover());

        // Every daily-video player built here announces its post with a cur_play_weibo broadcast
        // to the whole app.
        Intent intent = new Intent("cur_play_weibo");
        intent.putExtra("cur_play_weibo", data);
        KShareApplication.getInstance().sendBroadcast(intent);

        return mCurrentLttPlayer_DynamicItem;
    }

    /**
     * Rebuilds the inline player when a row comes on screen while the play list is already playing
     * its media. Skipped when the list is shifted sideways or the adapter is paused.
     */
    @Override
    public void onViewAttachedToWindow(SimpleAdapterViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if(!isShowingInScreen()) {
            return;
        }
        // 如果Fragment 不在最前面则不予显示
        if (onPause) return;

        // Both player fields must be null and the row must carry a WeiBo tag: a row never takes
        // over while another inline player exists.
        if(CurrentPlayingLttPlayer == null && CurrentSquareIjkPlayer == null && holder.mItemView.getTag()!=null && holder.mItemView.getTag() instanceof WeiBo) {
            WeiBo data = (WeiBo) holder.mItemView.getTag();
            WeiBo w = PlayListContorller.getInstance().getCurrPlayWeibo();
            // lunchPlayer stores each listed post's feed tid in o_tid; a row whose tid differs
            // from the playing post's o_tid is left alone. With nothing playing or an empty o_tid
            // every row passes.
            String reference = w!=null?w.o_tid:"";
            if(!TextUtils.isEmpty(reference) && !TextUtils.equals(reference, data.tid)){
                return;
            }

            WeiBo fsong = data.getFanchangWeibo();
            if(fsong == null){
                return;
            }
            if("-1".equals(fsong.fcid)) {
                return;
            }

            // Daily-video path: if the first media entry is a video the play list reports as
            // playing, the post is refreshed and the player is built and resumed in the callback,
            // unless the post is now deleted or the holder is not a daily-video row.
            if ( fsong.mediaContent!=null && fsong.mediaContent.size()>0){
                DynamicMediaBean media = fsong.mediaContent.get(0);//单视频
                if (PlayListContorller.getInstance().isPlaying(media.getUrl()) && "video".equals(media.getType())) {
                    WeiBo finalFsong = fsong;
                    fsong.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj obj) {
                            super.onRequestFinished(obj);
                            if("-1".equals(finalFsong.fcid)) {
                             return;
                            }
                            if (holder.iv_dy_video_play_status == null){
                                return;
                            }
                            holder.iv_dy_video_play_status.setVisibility(View.GONE);
                            CurrentPlayingLttPlayer = initDyVideoPlayer(mContext, finalFsong, holder.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                            // Resumes only if the player has not been cleared by the time the
                            // service connects.
                            CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->{
                                if(CurrentPlayingLttPlayer != null) {
                                    CurrentPlayingLttPlayer.continuePlay();
                                }
                            });
                            if (holder.dy_video_container_cl.getChildCount() != 0) {
                                holder.dy_video_container_cl.removeAllViews();
                            }
                            holder.dy_video_container_cl.addView(CurrentPlayingLttPlayer);
                        }
                    });
                    fsong.refresh();
                }
            }

            // Song path: a video song in a song-video row or an audio song in an audio row gets a
            // new player that resumes on service connect.
            boolean isPlaying = PlayListContorller.getInstance().isPlaying(data.getFanchangSong().baseURL) ;

            if(isPlaying && fsong.getMediaType()==WeiBo.MediaType.Video && holder.getItemViewType() == MultiItemAdapter.TYPE_VIDEO) {
                if (holder.iv_video_play_status == null){
                    return;
                }
                holder.iv_video_play_status.setVisibility(View.GONE);
                ULog.out("climaxplay.multiitemAdapter.new LttPlayer 2");
                CurrentPlayingLttPlayer = initVideoPlayer(mContext, fsong, holder.video_area_rl);
                CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->{
                    CurrentPlayingLttPlayer.continuePlay() ;
                });
                if(holder.video_view_container.getChildCount()!=0) {
                    holder.video_view_container.removeAllViews();
                }
                holder.video_view_container.addView(CurrentPlayingLttPlayer) ;
            }
            if(isPlaying && fsong.getMediaType() == WeiBo.MediaType.Audio && holder.getItemViewType() == MultiItemAdapter.TYPE_AUDIO) {
                if (holder.iv_audio_play_status == null){
                    return;
                }
                holder.iv_audio_play_status.setVisibility(View.GONE);
                CurrentSquareIjkPlayer = newSquarePlayer(mContext) ;
                CurrentSquareIjkPlayer.setOnServiceConnectedListener(()->{
                    CurrentSquareIjkPlayer.continuePlay() ;
                });
                if(holder.audio_view_container.getChildCount()!=0) {
                    holder.audio_view_container.removeAllViews();
                }
                holder.audio_view_container.addView(CurrentSquareIjkPlayer) ;
            }
        }
    }

    /**
     * A row leaving the screen takes the current player with it: play button restored, player
     * removed and destroyed, field cleared so a later attach or resume can build a fresh one.
     */
    @Override
    public void onViewDetachedFromWindow(SimpleAdapterViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
        if(holder.getItemViewType() == MultiItemAdapter.TYPE_DYNAMIC_VIDEO) {
            if (holder.dy_video_container_cl.getChildAt(0) != null && holder.dy_video_container_cl.getChildAt(0) == CurrentPlayingLttPlayer) {
                if (holder.iv_dy_video_play_status == null){
                    return;
                }
                holder.iv_dy_video_play_status.setVisibility(View.VISIBLE);
                holder.dy_video_container_cl.removeView(CurrentPlayingLttPlayer);
                CurrentPlayingLttPlayer.onDestroy();
                CurrentPlayingLttPlayer = null;
            }
        }
        if(holder.getItemViewType() == MultiItemAdapter.TYPE_VIDEO) {
            if (holder.video_view_container.getChildAt(0) != null && holder.video_view_container.getChildAt(0) == CurrentPlayingLttPlayer) {
                if (holder.iv_video_play_status == null){
                    return;
                }
                holder.iv_video_play_status.setVisibility(View.VISIBLE);
                holder.video_view_container.removeView(CurrentPlayingLttPlayer);
                CurrentPlayingLttPlayer.onDestroy();
                CurrentPlayingLttPlayer = null;
            }
        }
        if(holder.getItemViewType() == MultiItemAdapter.TYPE_AUDIO) {
            if (holder.audio_view_container.getChildAt(0) != null && holder.audio_view_container.getChildAt(0) == CurrentSquareIjkPlayer) {
                if (holder.iv_audio_play_status == null){
                    return;
                }
                holder.iv_audio_play_status.setVisibility(View.VISIBLE);
                holder.audio_view_container.removeView(CurrentSquareIjkPlayer);
                CurrentSquareIjkPlayer.onDestroy();
                CurrentSquareIjkPlayer = null;
            }
        }
    }

    /**
     * Clears the pause flag and scans the laid-out rows with the same checks as
     * onViewAttachedToWindow, stopping at the first row that gets a player or whose daily-video
     * refresh is started.
     */
    public void onResume() {
        onPause = false;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            View view = layoutManager.getChildAt(i);
            SimpleAdapterViewHolder holder = (SimpleAdapterViewHolder) recyclerView.getChildViewHolder(view);
            if(holder.mItemView.getTag()!=null && holder.mItemView.getTag() instanceof WeiBo) {
                WeiBo data = (WeiBo) holder.mItemView.getTag();
                WeiBo w = PlayListContorller.getInstance().getCurrPlayWeibo();
                String reference = w!=null?w.o_tid:"";
                if(!TextUtils.isEmpty(reference) && !TextUtils.equals(reference, data.tid)){
                    continue;
                }

                WeiBo fsong = data.getFanchangWeibo();
                if(fsong == null){
                    continue;
                }
                if("-1".equals(fsong.fcid)) {
                    continue;
                }

                if ( fsong.mediaContent!=null && fsong.mediaContent.size()>0){
                    DynamicMediaBean media = fsong.mediaContent.get(0);//单视频
                    if (PlayListContorller.getInstance().isPlaying(media.getUrl()) && "video".equals(media.getType())) {
                        WeiBo finalFsong = fsong;
                        fsong.setListener(new SimpleRequestListener() {
                            @Override
                            public void onRequestFinished(RequestObj obj) {
                                super.onRequestFinished(obj);
                                // Here the deletion check reads the refreshed object handed to the
                                // callback.
                                if("-1".equals(((WeiBo)obj).fcid)) {
                                    return;
                                }
                                if (holder.iv_dy_video_play_status == null){
                                    return;
                                }
                                holder.iv_dy_video_play_status.setVisibility(View.GONE);
                                CurrentPlayingLttPlayer = initDyVideoPlayer(mContext, finalFsong, holder.rl_dy_video_content_wrap, R.id.dy_video_parent_rl);
                                CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->CurrentPlayingLttPlayer.continuePlay());
                                if (holder.dy_video_container_cl.getChildCount() != 0) {
                                    holder.dy_video_container_cl.removeAllViews();
                                }
                                holder.dy_video_container_cl.addView(CurrentPlayingLttPlayer);
                            }
                        });
                        fsong.refresh();
                        // break leaves the row loop once a daily-video refresh is started; the
                        // player appears later in the callback.
                        break;
                    }
                }

                boolean isPlaying = PlayListContorller.getInstance().isPlaying(data.getFanchangSong().baseURL) ;

                if(isPlaying && fsong.getMediaType()==WeiBo.MediaType.Video && holder.getItemViewType() == MultiItemAdapter.TYPE_VIDEO) {
                    if (holder.iv_video_play_status == null){
                        return;
                    }
                    holder.iv_video_play_status.setVisibility(View.GONE);
                    ULog.out("climaxplay.multiitemAdapter.new LttPlayer 3");
                    CurrentPlayingLttPlayer = initVideoPlayer(mContext, fsong, holder.video_area_rl);
                    CurrentPlayingLttPlayer.setOnServiceConnectedListener(()->CurrentPlayingLttPlayer.continuePlay());
                    if(holder.video_view_container.getChildCount()!=0) {
                        holder.video_view_container.removeAllViews();
                    }
                    holder.video_view_container.addView(CurrentPlayingLttPlayer) ;
                    // A row that gets a song player ends the scan, so at most one row is restored.
                    return;
                }

                if(isPlaying && fsong.getMediaType() == WeiBo.MediaType.Audio && holder.getItemViewType() == MultiItemAdapter.TYPE_AUDIO) {
                    if (holder.iv_audio_play_status == null){
                        return;
                    }
                    holder.iv_audio_play_status.setVisibility(View.GONE);
                    CurrentSquareIjkPlayer = newSquarePlayer(mContext) ;
                    CurrentSquareIjkPlayer.setOnServiceConnectedListener(()->CurrentSquareIjkPlayer.continuePlay());
                    if(holder.audio_view_container.getChildCount()!=0) {
                        holder.audio_view_container.removeAllViews();
                    }
                    holder.audio_view_container.addView(CurrentSquareIjkPlayer) ;
                    return;
                }
            }
        }
    }

    public boolean onPause = false;
    /**
     * Releases the inline player and sets onPause, which makes onViewAttachedToWindow skip
     * restoring playback until onResume.
     */
    public void onPause() {
        ULog.d(TAG, "onPause");
        releaseCurrentPlayingLttPlayer();
        onPause = true;
    }

    /**
     * Unregisters the receiver, destroys both players and drops the activity reference when the
     * list lets go of the adapter.
     */
    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if(mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver) ;
        }
        if (CurrentPlayingLttPlayer != null) {
            CurrentPlayingLttPlayer.onDestroy();
        }
        CurrentPlayingLttPlayer = null;
        if (CurrentSquareIjkPlayer != null) {
            CurrentSquareIjkPlayer.onDestroy();
        }
        CurrentSquareIjkPlayer = null;

        if (mContext != null) {
            mContext = null;
        }
    }
    
    private BroadcastReceiver mBroadcastReceiver ;

    public void onDestroy() {
        if (mContext != null && mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver) ;
        }
    }
    

    /**
     * Builds the display text for a post. The part between the first two '#' becomes a tag chip
     * from OnJingXuanTagSpanView: kept in place when isForward, moved to the front otherwise. Each
     * user id in userids preceded by '@' and lying wholly before or after the tag gets a
     * TextClickSpan. Text without '#' is returned plain with no mention spans; a single '#' or any
     * other exception also gives plain text.
     */
    public static SpannableStringBuilder parseActivity(Context context, String text,
                                                       boolean isForward, HashMap<String, String> userids) {
        if (TextUtils.isEmpty(text)) {
            return new SpannableStringBuilder();
        }
        try {
            if(text.contains("#")) {
                SpannableStringBuilder ssb = new SpannableStringBuilder();

                // Example: "hi #fun# @abc ok" has firstHash 3 and secondHash 7, so middle is
                // "fun", left "hi " and right " @abc ok"; when not forwarded, ssb is the chip,
                // then "hi ", then " @abc ok".
                int total = text.length();
                int firstHash = text.indexOf("#");
                int secondHash = text.indexOf("#", firstHash+1);
                String middle = text.substring(firstHash+1, secondHash);
                String left = text.substring(0, firstHash);
                String right = text.substring(secondHash+1, total);
                if(isForward) {
                    ssb.append(left).append(OnJingXuanTagSpanView.getTagSpan(context, middle)).append(right);
                }else {
                    ssb.append(OnJingXuanTagSpanView.getTagSpan(context, middle)).append(left).append(right);
                }
                // tagLen is the length of the chip as it stands in ssb.
                int tagLen = ssb.length() - left.length() - right.length();

                if(userids != null && !userids.isEmpty()) {
                    for (String userid : userids.keySet()) {
                        int next;
                        // Scans each occurrence of the id in text: next is the id's index, and the
                        // next search starts one past it. An id at index 0 has no room for '@' and
                        // ends the scan for that id.
                        for (int from = -1; from <= text.lastIndexOf(userid); from = next + 1) {
                            // start points at the character before the user id, expected to be '@'
                            int start = text.indexOf(userid, from) - 1;
                            if(start < 0)
                                break;
                            int end = text.indexOf(userid, from) + userid.length();
                            boolean tomax = end < 0;
                            if(end < 0){
                                end = text.length();
                            }
                            next = start + 1;

                            String at = text.substring(start, next);
                            if ("@".equals(at) && (end <= firstHash || start > secondHash)) {
                                // start and end are measured in text and are mapped onto ssb,
                                // where the tag chip may stand elsewhere. A mention overlapping
                                // the tag gets no span.
                                ssb.setSpan(new TextClickSpan(context, userid, userids.get(userid)),
                                        toSsbIndex(start, firstHash, secondHash, tagLen, isForward),
                                        toSsbIndex(end, firstHash, secondHash, tagLen, isForward), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            }
                            if (tomax) {
                                break;
                            }
                        }
                    }
                }
                return ssb;
            }
        } catch (Exception ignored) {
        }
        return new SpannableStringBuilder(text);
    }

    /**
     * Maps a text index to ssb. Up to firstHash the index is unchanged for forwards and shifted by
     * the chip otherwise; after the tag both layouts put left and the chip first, so the index
     * becomes tagLen + firstHash + (i - secondHash - 1). In the example above with chip length T,
     * the '@' at text index 9 maps to T + 4, after "hi " and the space.
     */
    private static int toSsbIndex(int i, int firstHash, int secondHash, int tagLen, boolean isForward) {
        if (i <= firstHash) {
            return isForward ? i : tagLen + i;
        }
        return tagLen + firstHash + i - secondHash - 1;
    }

    /**
     * Parses a level string; null or non-numeric input gives 0.
     */
    private int getLevel(String level) {
        try {
            return Integer.parseInt(level);
        } catch (Exception ignored) {
        }
        return 0;
    }

    /**
     * Treats the list as on screen only when its visible part starts at its own left edge; a list
     * shifted sideways fails, and onViewAttachedToWindow then skips restoring playback.
     */
    private boolean isShowingInScreen() {
		Rect rect = new Rect();
		recyclerView.getLocalVisibleRect(rect);
		// 当前窗口的左侧距离屏幕左侧的距离
		return rect.left == 0;
	}
    
    /**
     * Builds the play list from every WeiBo in the feed and launches PlayerListFragmentActivity
     * with the tapped post, the list, the from label and whether the player page opens. Forwards
     * are replaced by their originals; a forward-type item with no original is left out.
     */
    private void lunchPlayer(WeiBo fsong, boolean startPlayerActivity,String from) {
        List<WeiBo> list = new LinkedList<>() ;
        for (WeiBoLiuBean data : mList) {
            if (data != null && data instanceof WeiBo) {
                WeiBo data_temp = (WeiBo) data;
                String _id = data_temp.tid;
	            if (data_temp.isZhuanfa() && data_temp.replyTo != null){
		            data_temp = data_temp.replyTo;
	            }
                if((data_temp.getWeiBoType() == FORWARD || data_temp.getWeiBoType() == BOTH) && data_temp.replyTo == null){

                }else{
                    // o_tid records the feed item's tid on the listed post, which is the original
                    // for forwards; onViewAttachedToWindow and onResume compare it with row tids
                    // to find the playing row.
                    data_temp.o_tid = _id;
                    list.add(data_temp);
                }
            }
        }

        PlayerListFragmentActivity.LaunchInfo laucher = new PlayerListFragmentActivity.LaunchInfo();
        laucher.c = mContext;
        laucher.weibo = fsong;
        laucher.weiBoList = list;
        laucher.from = from;
        laucher.launchPlayer = startPlayerActivity;

        PlayerListFragmentActivity.launch(laucher);
    }

    /**
     * Dispatches taps by view id using the tag set during binding: comment notices open the player
     * or a reply thread, song card areas open the player page, room areas open the room, avatars
     * and name rows open a user's space, gift rows open the gift board page, and the follow, join,
     * forward, comment and gift buttons go to mListener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.item_pinglun_parent:
                if(v.getTag() instanceof WeiBo) {
                    // Anonymous users get the login prompt before anything else.
                    if(Session.getCurrentAccount().isAnonymous()){
                        KShareUtil.tipLoginDialog(mContext);
                        return;
                    }
                    WeiBo weibo = (WeiBo) v.getTag();
                    // Checks run in order: the fixed feedback roottid shows a settings hint, then
                    // a missing root post or a missing answered comment shows a deleted toast.
                    if("19960561".equals(weibo.roottid)) {
                        ToastUtils.show(mContext,"请在设置中查看意见反馈");
                        return ;
                    }
                    if(weibo.root_topic == null) {
                        ToastUtils.show(mContext, R.string.song_have_delete);
                        return;
                    }
                    if(weibo.replyTo == null) {
                        ToastUtils.show(mContext, R.string.default_weibo_delete);
                        return;
                    }
                    // root_topic's tid is overwritten with its roottid on the shared object before
                    // launching.
                    weibo.root_topic.tid = weibo.root_topic.roottid;
                    switch (weibo.replyTo.getWeiBoType()) {
                        // A first-level comment: the floating player is closed and the player page
                        // opens on the root post at this comment's tid; from is "comment_me" only
                        // inside MainHostActivity.
                        case FIRST:
                            mContext.sendBroadcast(new Intent("float_player_close"));
                            PlayerListFragmentActivity.LaunchInfo launcher = new PlayerListFragmentActivity.LaunchInfo();
                            launcher.c = mContext;
                            launcher.weibo = weibo.root_topic;
                            launcher.tid = weibo.tid;
                            try {
                                if (v.getContext() instanceof MainHostActivity){
                                    launcher.from = "comment_me";
                                }
                            } catch (Exception e) {
                                launcher.from = null;
                            }
                            PlayerListFragmentActivity.launch(launcher);
                            break;
                        default:
                            // A reply: the thread id is the answered comment's ptid, or its own
                            // tid when ptid is 0 or below; a non-numeric value leaves 0. For ptid
                            // "0" and tid "88" the thread is 88.
                            int tid = 0;
                            try {
                                tid = Integer.parseInt(weibo.replyTo.ptid);
                                if (tid <= 0){
                                    tid = Integer.parseInt(weibo.replyTo.tid);
                                }
                            } catch (Exception e) {
                            }
                            final int _tid = tid;
                            API.get(mContext, PlayerApi.class).
                                    getCommentSecond2(String.valueOf(tid), null).
                                    success(list->{
                                        Comment comment = new Comment();
                                        comment.setUid(weibo.uid);
                                        comment.setContent(weibo.content);
                                        if(weibo.replyTo.fctype ==3){
                                            CommentSecondActivity.launchWithDynamic(mContext, weibo.root_topic, String.valueOf(_tid), weibo.tid, null,weibo);
                                        }else{
                                            CommentSecondActivity.launchWithSong(mContext, weibo.root_topic, String.valueOf(_tid), weibo.tid, null,weibo);
                                        }
                                    })
                                    .faild(e->Toaster.showShortToast(e.getMsg()));
                            break;
                    }
                }
                break;
            case R.id.audio_card_view:
    		case R.id.rl_audio_info_parent:
    		case R.id.rl_audio_top_parent:
			case R.id.video_card_view:
			case R.id.rl_video_info_parent:
			case R.id.rl_video_top_parent:
            case R.id.rl_audio_buttom:
            case R.id.rl_video_buttom:
            	// These tags hold the post; addToPlayList ignores anything else.
            	addToPlayList(v.getTag(), true, false);
                break;

            case R.id.card_view:
            case R.id.iv_room_bg:
            case R.id.rl_room_top_parent:
	            if (v.getTag() != null && v.getTag() instanceof Room){
		            LiveRoomShareObject.launch(mContext, (Room)v.getTag());
	            }

                break;

            case R.id.iv_audio_face:
            case R.id.iv_video_face:
        	case R.id.ll_video_zhuanfa_top:
        	case R.id.ll_audio_zhuanfa_top:
            case R.id.weibo_head_layout:
            case R.id.iv_dy_text_face:
            case R.id.iv_dy_video_face:
            case R.id.iv_dy_image_face:
            case R.id.rl_empty_top_parent:
        	case R.id.iv_room_face:
        		goAccountPage(v);
        		break;

    		case R.id.ll_audio_gift_parent:
            case R.id.ll_video_gift_parent:
            case R.id.ll_dy_image_gift_parent:
            case R.id.ll_dy_text_gift_parent:
            case R.id.ll_dy_video_gift_parent:
    			{
    				// The tag is the post given to the gift row while binding, the original for
    				// forwards in song cards; its fcid is appended as a query parameter to the
    				// configured gift board url.
    				WeiBo fsong = (WeiBo)v.getTag();
    				SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams()
					        .title("礼物榜").url(UrlConfig.getConfigUrl("url_richnecks") + "?fcid="+fsong.fcid).showTitle(true).titleTransparent(true));
    			}
    			break;

            case R.id.ll_empty_buttom:
            	Toaster.showShortToast(getString(R.string.song_have_delete));
            	break;

            case R.id.tv_video_guanzhu:
            case R.id.tv_audio_guanzhu:
            case R.id.tv_dy_text_guanzhu:
            case R.id.tv_dy_image_guanzhu:
            case R.id.tv_dy_video_guanzhu:
                if (mListener != null && v.getTag()!=null&& v.getTag() instanceof WeiBo) {
                    mListener.onClickGuzhuanBtn((WeiBo) v.getTag());
                }
                break;

            case R.id.tv_video_join:
            case R.id.tv_audio_join:
            	if (mListener != null && v.getTag()!=null&& v.getTag() instanceof WeiBo) {
        			mListener.onClickJoinHechang((WeiBo) v.getTag()) ;
                }
            	break;

    		case R.id.tv_audio_zhuanfa_btn:
			case R.id.tv_video_zhuanfa_btn:
            case R.id.tv_dy_text_zhuanfa_btn:
            case R.id.tv_dy_image_zhuanfa_btn:
            case R.id.tv_dy_video_zhuanfa_btn:
    			if (mListener != null && v.getTag()!=null && v.getTag() instanceof WeiBo) {
    				// Forward passes getFanchangWeibo() of the tagged post rather than the post
    				// itself.
    				mListener.onClickZhuanfaBtn(((WeiBo) v.getTag()).getFanchangWeibo()) ;
                }
            	break;

    		case R.id.tv_audio_pinglun_btn:
			case R.id.tv_video_pinglun_btn:
            case R.id.tv_dy_text_pinglun_btn:
            case R.id.tv_dy_image_pinglun_btn:
            case R.id.tv_dy_video_pinglun_btn:
            case R.id.weibo_had_reply:
    			if (mListener != null && v.getTag()!=null && v.getTag() instanceof WeiBo) {
    				mListener.onClickPinglunBtn((WeiBo) v.getTag());
                }
            	break;

    		case R.id.tv_audio_seng_gift_btn:
			case R.id.tv_video_seng_gift_btn:
            case R.id.tv_dy_text_seng_gift_btn:
            case R.id.tv_dy_image_seng_gift_btn:
            case R.id.tv_dy_video_seng_gift_btn:
    			if (mListener != null && v.getTag()!=null && v.getTag() instanceof WeiBo) {
    				mListener.onClickSendGiftBtn((WeiBo) v.getTag()) ;
                }
            	break;
            default:
                break;
        }
    }

	/**
	 * Opens a user's space from a view's tag, falling back to the tag keyed by the view's own id;
	 * only a non-empty String is used, so views tagged with a post do nothing here.
	 */
	private void goAccountPage(View v) {
		Account account = null;
		Object userIdTag = v.getTag();
		if (userIdTag == null) {
			userIdTag = v.getTag(v.getId());
		}
		// 跳转到个人空间
		if (userIdTag != null && userIdTag instanceof String) {
			String hostAccountId = userIdTag.toString();
			if (TextUtils.isEmpty(hostAccountId)) {
				return;
			}
			account = new Account();
			account.uid = hostAccountId ;
			ZoneActivity.launch(mContext, account);
		}
	}
}
