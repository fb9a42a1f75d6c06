package cn.symetix.gallavia.player.list;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.main.PlayListActivity;
import cn.symetix.gallavia.player.PlayImageListener;
import cn.symetix.gallavia.player.PlayerFragment;
import cn.symetix.gallavia.playlist.PlayListContorller;
import cn.symetix.gallavia.room.widget.RedBagViewContainer;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.widget.AnchorRankView;
import cn.symetix.gallavia.widget.PeopleTitlesView;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.OneLineLyricView;
import com.umeng.analytics.MobclickAgent;

import tv.danmaku.ijk.media.IjkVideoView;
import tv.danmaku.ijk.media.MediaPlayerService;
import tv.danmaku.ijk.media.PlayerStateListener;
import tv.danmaku.ijk.media.player.IMediaPlayer;

public class PlayerFragment2 extends BaseFragment implements View.OnClickListener, PlayerStateListener, JX2PopupObject.PopupListener, IJX2BaseFragment {
    protected ViewGroup mContainer;
    private RelativeLayout mMidPlayContent;
    private View root_view;
    private PeopleTitlesView titlesView;
    private LttPlayer3 player;
    private PlayerSeekBar3 app_video_seekBar;
    public WeiBo weibo;
    public WeiBo inputWeibo;
    OneLineLyricView lyricView;
    private RedBagViewContainer redBagViewContainer = null;
    private FrameLayout bigGiftAnimContainer;

    private ViewGroup mReply;

    // 评论显示
    private boolean isCommentMe = false;

    private Handler mHandler;

    public ImageView iv_forword;
    public TextView playmusic_weibo_forward;

    private LinearLayout compilations_ll;
    private TextView compilations_name_tv;
    private LinearLayout bottom_layout_ll;
    private LinearLayout app_video_start_play;

    public PlayerViewHolder pvh = null;

    private int v_w = 0;
    private int v_h = 0;

    /**
     * Moves the lyric line out of its own parent into ff_lyric_control, placing it in the empty
     * band above the centred picture. It only acts while the lyric is INVISIBLE. Early returns
     * leave it hidden, so later calls (after video prepare or the delayed audio call) can still
     * place it.
     */
    private void adjustLyric() {
        ViewGroup fl = (ViewGroup)mContainer.findViewById(R.id.ff_lyric_control);
        if (weibo == null || player == null || lyricView == null || fl == null) {
            return;
        } else if (lyricView.getParent() == fl) { // add了，不再处理
            return;
        }
        if (pvh.isShowingComment()) {
            return;
        }
        if (lyricView.getVisibility() == View.INVISIBLE) {
            // 16:9 video fills the width with no band to use, so the lyric is shown in place.
            if(Constants.is169(v_w, v_h)) {
                lyricView.setVisibility(View.VISIBLE);
                return;
            }
            View targetView = null;
            int target_w = 0;
            int target_h = 0;
            if (!weibo.getMediaType().isVideo()) {
                if (player.getPlayer_image_play().hasAlbum()) {
                    // Album art is square, so both sides use the display width.
                    target_w = target_h = DisplayUtils.getDisplayWidth(getContext());
                    targetView = (View)player.getPlayer_image_play().getParent();
                } else {
                    lyricView.setVisibility(View.VISIBLE);
                    return;
                }
            } else {
                targetView = player.getVideoView();
                target_w = v_w;
                target_h = v_h;
            }
            // The media size is unknown until the video is prepared, so there is nothing to align
            // yet.
            if (target_w <= 0 || target_h <= 0 || targetView == null) {
                return;
            }
            int realWidth = targetView.getWidth();
            int realHeight = targetView.getHeight();
            // A view not yet laid out reports 0. Nothing is moved then, and the lyric stays
            // hidden.
            if(realWidth > 0 && realHeight > 0) {
                try {
                    // Multiply before dividing so integer division loses as little as possible.
                    // Example: a 1280x720 video shown 1080 px wide is scaled to 720*1080/1280 =
                    // 607 px tall.
                    int newVideoHeight = target_h * realWidth / target_w;

                    ViewGroup parent = (ViewGroup)lyricView.getParent();
                    ViewGroup.MarginLayoutParams params_l = (ViewGroup.MarginLayoutParams) lyricView.getLayoutParams();
                    // Only the old height carries over. Any other margins of the original params
                    // are not copied.
                    ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, params_l.height);
                    // Top margin that puts the lyric's bottom 10dp above the picture's top edge.
                    // Example: height 1920 and picture 607 gives (1920-607)/2 = 656, minus a 60 px
                    // lyric and 30 px for 10dp (3x density) = 566.
                    int adjustOffset = (realHeight - newVideoHeight) / 2 - lyricView.getHeight() - DisplayUtils.dip2px(getContext(), 10);  // lyricView的高度近似获取了。。。
                    // Returning here still runs the finally block. The lyric then becomes visible
                    // where it already was, without being moved.
                    if (adjustOffset <= 0) {
                        return;
                    }
                    params.topMargin = adjustOffset;
                    // The lyric must leave its old parent before addView, because a view can have
                    // only one parent.
                    parent.removeView(lyricView);
                    fl.addView(lyricView, params);
                    AnchorRankView rank = (AnchorRankView)mContainer.findViewById(R.id.rank_view);
                    if (rank != null) {
                        ViewGroup.MarginLayoutParams rank_lp = (ViewGroup.MarginLayoutParams) rank.getLayoutParams();
                        rank_lp.topMargin = DisplayUtils.dip2px(getContext(), 16);
                    }
                } catch(Exception e){
                    // the lyric stays where it is; it is still made visible below
                } finally{
                    // Runs on every exit from the try, including the return above and any
                    // exception.
                    if (lyricView != null) {
                        lyricView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    private void initPlayer() {
        boolean image = false;
        String path = "";

        boolean error = false;
        if (weibo.isDynamicWeibo()) {
            DynamicMediaBean bean = weibo.getDynamicMediaBean0();
            if (bean != null) {
                image = "image".equals(bean.getType());
                if (bean != null) {
                    path = bean.getUrl();
                }
            } else {
                error = true; // 普通微博 & 没音频和图片，不处理
            }
        } else {
            path = weibo.getFanchangSong().baseURL;
        }
        // True only when the post is neither an image post nor a dynamic post without media. Only
        // that case gets a playing LttPlayer3. The other branch shows a static image or nothing.
        if ((!image && !error ? false : true) == false) {
            player = new LttPlayer3(getActivity(), pvh, bigGiftAnimContainer, weibo) {
                @Override
                protected void videoPrepare(int videoWidth, int videoHeight, boolean is_169, IjkVideoView videoView) {
                    super.videoPrepare(videoWidth, videoHeight, is_169, videoView);

                    if (PlayerFragment2.this.player == null) {
                        return;
                    }
                    IjkVideoView videoView1 = PlayerFragment2.this.player.getVideoView();
                    // Aspect mode 1 is used only for 16:9 video while the comment panel is hidden.
                    // Every other case uses 0. The same rule is applied at setup below.
                    if (is_169 && pvh != null && !pvh.isShowingComment()) {
                        if (videoView1.getCurrentAspectRatio() != 1) {
                            videoView1.setAspectRatio(1);
                        }
                    } else {
                        if (videoView1.getCurrentAspectRatio() != 0) {
                            videoView1.setAspectRatio(0);
                        }
                    }
                    // The size is stored before adjustLyric, which reads v_w and v_h.
                    PlayerFragment2.this.v_w = videoWidth;
                    PlayerFragment2.this.v_h = videoHeight;
                    PlayerFragment2.this.adjustLyric();
                    ULog.out("v_w==" + PlayerFragment2.this.v_w + "  v_h=" + PlayerFragment2.this.v_h + "  image cover url==" + weibo.getCoverImageUrl());
                }
            };
            player.setId(R.id.key_player_ijk);

            // 图片正在加载回调
            player.getPlayer_image_play().imageListener = new PlayImageListener() {
                @Override
                public void onImageShow() {
                    mReply.setOnClickListener(mHeadClick);
                    if (pvh != null) {
                        pvh.setBackGroundIfChanged(null);
                    }
                }
            };
            if (!weibo.getMediaType().isVideo()) {
                // Audio has no prepare callback with a size. The retry after 500 ms gives the
                // album view time to be laid out.
                player.getPlayer_image_play().postDelayed(() -> {
                    if (player == null) {
                        return;
                    }
                    adjustLyric();
                }, 500);
            }

            player.setCommentMe(isCommentMe);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            player.setLayoutParams(params);
            player.setVisibility(View.VISIBLE);
            player.setUrl(path);
            player.setPlayerStateListener(this);
            player.setMediaType(weibo.getMediaType());

            // 视频
            if (weibo.getMediaType() == WeiBo.MediaType.Video) {
                player.getPlayer_image_play().cancelTimer();
                player.getPlayer_image_play().setVisibility(View.INVISIBLE);
                player.getVideoView().setVisibility(View.VISIBLE);
                if (weibo.isVideo169() && pvh != null && !pvh.isShowingComment()) {
                    player.getVideoView().setAspectRatio(1);
                } else {
                    player.getVideoView().setAspectRatio(0);
                }
                mReply.setOnClickListener(mHeadClick);
            } else { // 音频
                player.getPlayer_image_play().initData(weibo);
                player.getPlayer_image_play().setVisibility(View.VISIBLE);
                player.getVideoView().setVisibility(View.INVISIBLE);
                if (!TextUtils.isEmpty(weibo.getCoverImageUrl())) {
                    player.setImageView(weibo.getCoverImageUrl());
                }
            }

            player.setOnServiceConnectedListener(() -> {
                if (isActivityFinishing()) {
                    return;
                }
                // If this song is already playing in the service, playback is continued rather
                // than restarted. The video size is read from the running media player so the
                // lyric can still be placed.
                if (PlayListContorller.getInstance().isPlaying(weibo.getFanchangSong().baseURL)) {
                    app_video_start_play.setVisibility(View.GONE);
                    player.setVisibility(View.VISIBLE);
                    player.continuePlay();
                    if (player != null) {
                        player.show(5000);
                    }
                    if (weibo != null) {
                        if (weibo.getMediaType().isVideo()) {
                            if (player != null) {
                                IMediaPlayer mp = MediaPlayerService.getInstance() == null ? null : MediaPlayerService.getInstance().getMediaPlayer();
                                if (mp != null) {
                                    int w = mp.getVideoWidth();
                                    int h = mp.getVideoHeight();
                                    v_w = w;
                                    v_h = h;
                                    adjustLyric();
                                }
                            }
                        }
                    }
                    IjkVideoView videoView = player.getVideoView();
                    if (videoView != null && weibo != null) {
                        videoView.checkPaused(weibo.getFanchangSong().baseURL);
                    }
                } else {
                    final Bundle bundle = new Bundle();
                    player.play(bundle);
                }
            });

            // Index 1 keeps the player above child 0 of mMidPlayContent.
            mMidPlayContent.addView(player, 1);
        } else {
            // With no media to play, pause and resume only start or stop the play counter.
            player = new LttPlayer3(getActivity(), pvh, bigGiftAnimContainer, weibo) {
                @Override
                protected void doPauseResume() {
                    boolean isPlaying = iv_play_pause.getVisibility() == View.VISIBLE ? true : false;
                    if (isPlaying) {
                        MediaPlayerService.getInstance().startCounter(null);
                    } else {
                        MediaPlayerService.getInstance().stopCounter();
                    }
                    updatePausePlay();
                }
            };
            player.setId(R.id.key_player_ijk);
            mMidPlayContent.addView(player, 1);

            mContainer.setOnClickListener(v -> {
                if (pvh.isShowingComment()) {
                    pvh.showComment(false);
                }
            });
            mContainer.findViewById(R.id.iv_playlist).setOnClickListener(v -> {
                PlayListActivity.launch(getContext());
            });

            if (image) {
                ImageView iv = new ImageView(getActivity());
                iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                ImageLoaderUtil.getInstance().loadImage(path, new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        if (loadedImage == null) {
                            return;
                        }
                        boolean _169 = Constants.is169(loadedImage.getWidth(), loadedImage.getHeight());
                        iv.setScaleType(_169 ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
                        iv.setImageBitmap(loadedImage);
                    }
                });
                iv.setVisibility(View.VISIBLE);
                mMidPlayContent.addView(iv, 1);
            }
            pvh.setBackGroundIfChanged(null);
            mReply.setOnClickListener(mHeadClick);

            // Any previous song is released, since this item plays nothing. The current URL is
            // still recorded and broadcast so the list and floating player follow it.
            MediaPlayerService service = MediaPlayerService.getInstance();
            if (service != null && service.getMediaPlayer() != null) {
                service.mediaRelease();
            }
            PlayListContorller.getInstance().setCurrPlaySongUrl(weibo.getFanchangSong().baseURL);
            KShareApplication.getInstance().sendBroadcast(new Intent("floatijkplayer_set_song_message"));
            if (service != null) {
                // 计数
                if (!service.isCounting(weibo.fcid)) {
                    MediaPlayerService.getInstance().startCounter(weibo.fcid);
                }
                player.updatePausePlay();
            }
        }
    }

    boolean paused = false;

    private void beginPlayer() {
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        if (weibo == null) {
            return;
        }
        // Skips a normal post with no song URL. It also returns once a player already has a URL,
        // so repeated calls do not build a second player.
        if ((!weibo.isDynamicWeibo() && TextUtils.isEmpty(weibo.getFanchangSong().baseURL)) || player != null && !TextUtils.isEmpty(player.getUrl())) {
            return;
        }
        app_video_start_play.setVisibility(View.GONE);
        // Hidden so that adjustLyric, which only acts on an INVISIBLE lyric, can position it and
        // then reveal it.
        lyricView.setVisibility(View.INVISIBLE);
        initPlayer();
        startTimer();
        PlayerFragment.isPlay = true;
        pushLyricFragment();
    }

    @Override
    public void onPause() {
        super.onPause();
        app_video_seekBar.recover();
        paused = true;
        MobclickAgent.onPageEnd("播放器界面");
        MobclickAgent.onPause(getActivity());
    }

    boolean atSecondCommentPage = false;

    public void onResumeIdle() {
        if (checkIsFinishing()) {
            return;
        }
        // Without the input post there is nothing to show, so the activity is closed.
        if (inputWeibo == null) {
            if (getActivity() != null) {
                getActivity().finish();
            }
            return;
        }
        rebindPlayer();
        showWeiBoInfo();
        if (player != null) {
            player.show(5000);
        }
    }

    public void rebindPlayer() {
        if (player == null) {
            return;
        }
        if (player.getVideoView() == null) {
            return;
        }
        player.getVideoView().rebind();
    }

    @Override
    public void onResume() {
        super.onResume();
        doResume();
    }

    @Override
    public void doResume() {
        paused = false;
        atSecondCommentPage = false;
        MobclickAgent.onPageStart("播放器界面");
        MobclickAgent.onResume(getActivity());
        // The first resume only arms the flag. Later resumes post onResumeIdle so it runs after
        // the current resume pass finishes.
        if (pvh.act.do_resume) {
            mHandler.post(() -> onResumeIdle());
        } else {
            pvh.act.do_resume = true;
        }
        is_stop = false;
    }

    boolean is_stop = false;

    @Override
    protected void onLoginBack() {
        super.onLoginBack();
        if (redBagViewContainer != null) {
            redBagViewContainer.getData(weibo.tid);
        }
    }

    protected void initView0() {
        iv_forword = (ImageView) mContainer.findViewById(R.id.iv_forword);
        playmusic_weibo_forward = (TextView) mContainer.findViewById(R.id.playmusic_weibo_forward);
        compilations_ll = (LinearLayout) mContainer.findViewById(R.id.compilations_ll);
        compilations_name_tv = (TextView) mContainer.findViewById(R.id.compilations_name_tv);
        bottom_layout_ll = mContainer.findViewById(R.id.bottom_layout_ll);
        titlesView = (PeopleTitlesView) mContainer.findViewById(R.id.titles_wall_vw);
        View content = mContainer.findViewById(R.id.content_list);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams)content.getLayoutParams();
        // Dynamic posts get a 24dp bottom margin on the content list.
        if (weibo.isDynamicWeibo()) {
            lp.bottomMargin = UIUtil.getInstance().dp2px(24);
        }
        content.setLayoutParams(lp);

        final View titleContainer = root_view.findViewById(R.id.player_title_container);
        if (weibo.isDynamicWeibo()) {
            if (weibo.hepai == 0) {
                titleContainer.setVisibility(View.GONE);
            } else {
                titleContainer.setVisibility(View.VISIBLE);
                // In the hepai case the title row stays visible, but these two icons are hidden.
                // INVISIBLE keeps their space in the layout.
                int [] array = new int[] {R.id.iv_1, R.id.iv_2};
                for (int id : array) {
                    View iv = titleContainer.findViewById(id);
                    if (iv != null) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
            }
        } else {
            titleContainer.setVisibility(View.VISIBLE);
        }
    }

}
