/*
 * Does the same view work as a player subclass, but as a standalone helper. It inflates one player
 * layout into the given root and builds a TXVideoViewController in the video group on request.
 * When the caller opens with an empty video URL, it shows a PlayImageView in the image group.
 * Callers pass the user, URL and layout flags into each call rather than the view reading
 * inherited player state. Loading and playing callbacks toggle the video group and spinner, and
 * onUIEvent reloads or blanks the picture. close, stopSubscribe and destroy release the picture,
 * the controller and the inflated views.
 */
package cn.symetix.gallavia.room.tencent;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import cn.gallavia.blackbeauty.main.jingxun2_room.LiveRoomManager;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PicViewObj;
import cn.symetix.gallavia.player.PlayImageView;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.message.User;

import com.garretra.kshare.utils.UIUtil;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class LiveTXPlayerView {

    private static final String TAG = "LiveTXPlayerView";
    protected Context mContext;
    private ViewGroup mRootView, mViewGroup, mPicViewGroup;
    private ProgressBar mLoading;
    private ProgressBar mVideoLoading;

    private View mView;
    private PlayImageView mPicView = null;
    private TXVideoViewController mVideoView = null;
    private View mRoomVideoLayout;

    public TXVideoViewController getmVideoView() {
        return mVideoView;
    }

    /**
     * rootView receives the inflated layout. A null rootView leaves the view fields null, so the
     * builders return null or do nothing; layout is only stored.
     */
    public LiveTXPlayerView(Activity context, ViewGroup rootView, ViewGroup layout) {
        mContext = context;
        mRootView = rootView;
        mRoomVideoLayout = layout;
        initView();
    }

    public SurfaceView getSurfaceView(boolean isVideoLive) {
        // Replaces any controller in the video group with a new SurfaceView-backed one. For
        // audio-only streams the controller is hidden, but its surface is still returned.
        mVideoView = initVideoView(false);
        if (null == mVideoView) {
            return null;
        }
        if (!isVideoLive) {
            mVideoView.setVisibility(View.GONE);
        }
        return mVideoView.getSurfaceView();
    }

    public TXCloudVideoView getTXCloudVideoView() {
        // Texture-backed variant. It returns null when there is no root, or after destroy has
        // cleared the video group.
        mVideoView = initVideoView(true);
        if (null == mVideoView) {
            return null;
        }
        return mVideoView.getTXCloudVideoView();
    }

    public void open(User user, String videoUrl,boolean isVideoLive, boolean mIsMyCpRoom) {
        // A non-empty URL does nothing here. With an empty one, the first call builds the picture
        // for user.mUid, so user must be non-null; later calls just reload the existing picture.
        if (TextUtils.isEmpty(videoUrl)) {
            if (mPicView == null) {
                openPicInfo(user,isVideoLive, mIsMyCpRoom);
            } else {
                mPicView.initData(user.mUid);
            }
        }
    }

    public void initDataWithPicView(String uid) {
        // Ignored until open has built a picture view.
        if (mPicView != null) {
            mPicView.initData2(uid);
        }
    }

    public void onVideoResolutionChanged(int width, int height, boolean isFullShow) {
        if (mVideoView != null) {
            // The group is made visible again because the loading callbacks leave it INVISIBLE.
            mVideoView.updateVideoSize(width, height,isFullShow);
            if (mViewGroup.getVisibility() != View.VISIBLE) {
                mViewGroup.setVisibility(View.VISIBLE);
            }
        }
    }

    private TXVideoViewController initVideoView(boolean use_texture_view) {
        if (mRootView == null) return null;
        // This check covers the state after destroy. mView is not re-attached here and stays where
        // initView put it.
        if (null == mViewGroup) return null;
        mViewGroup.setVisibility(View.VISIBLE);
        mViewGroup.removeAllViews();
        TXVideoViewController videoView = new TXVideoViewController(mContext, use_texture_view);
        mViewGroup.addView(videoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        return videoView;
    }

    private void openPicInfo(User user, boolean isVideoLive, boolean mIsMyCpRoom) {
        if (mRootView == null) {
            return;
        }
        if (mPicViewGroup == null) {
            return;
        }

        mPicViewGroup.setVisibility(View.VISIBLE);//显示图片的view
        mPicViewGroup.removeAllViews();
        // At most one PlayImageView lives in the group; the old one is destroyed first.
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
        mPicView = new PlayImageView(mContext);
        mPicView.setIsMyCpRoom(mIsMyCpRoom);
        mPicView.initData(user.mUid);
        mPicView.setScaleType(ImageView.ScaleType.CENTER_CROP);

        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Here isVideoLive, not a landscape flag, picks the size. On a 1080-pixel-wide screen a
        // video-live picture is 1080 wide by 960 pixels plus 44 dp tall; otherwise it is a 1080 ×
        // 1080 square.
        if (isVideoLive) {
            int width = UIUtil.getInstance().getmScreenWidth();
            int height = (int) (width * 0.8888889f);
            height += UIUtil.getInstance().dp2px(44);
            lp.width = width;
            lp.height = height;
            mPicViewGroup.addView(mPicView, lp);
        } else {
            lp.width = UIUtil.getInstance().getmScreenWidth();
            lp.height = lp.width;
            mPicViewGroup.addView(mPicView, lp);
        }

        // removeRule exists from API 17. The image group's params must be RelativeLayout params.
        // While in a room, centring is dropped in zhibo mode and added otherwise.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1
				&& LiveRoomManager.get().isInRoom()) {
            RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mPicViewGroup.getLayoutParams();
            if (LiveRoomManager.get().is_zhibo_mode) {
                linearParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
            } else {
                linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
        }
    }

    private void initView() {
        if (mRootView == null) {
            return;
        }
        // The loading bar, video button and video spinner start hidden, and this layout replaces
        // the root's previous children.
        mView = ViewGroup.inflate(mContext, R.layout.view_live_tx_player, null);
        mViewGroup = (ViewGroup) mView.findViewById(R.id.live_player_view_group);
        mPicViewGroup = (ViewGroup) mView.findViewById(R.id.live_player_image_group);
        mLoading = (ProgressBar) mView.findViewById(R.id.live_player_loading);
        mLoading.setVisibility(View.GONE);
        View mButton = mView.findViewById(R.id.live_player_video_button);
        mButton.setVisibility(View.GONE);
        mVideoLoading = (ProgressBar) mView.findViewById(R.id.live_player_video_loading);
        mVideoLoading.setVisibility(View.GONE);

        mRootView.removeAllViews();
        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mRootView.addView(mView, lp);
    }


    protected void stopSubscribe() {
        // Destroying and nulling the controller makes later resolution changes skip it.
        if (mVideoView != null) {
            mVideoView.onDestroy();
            mVideoView = null;
        }
    }

    public void onVideoLoading() {
        // INVISIBLE keeps the group's space while the spinner shows.
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.INVISIBLE);
        }
        if (mVideoLoading != null) {
            mVideoLoading.setVisibility(View.VISIBLE);
        }
    }


    public void onAudioLoading() {
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.INVISIBLE);
        }
        if (mVideoLoading != null) {
            mVideoLoading.setVisibility(View.VISIBLE);
        }
    }

    // 恢复播放
    public void onAudioPlaying() {
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.VISIBLE);
        }
        if (mVideoLoading != null) {
            mVideoLoading.setVisibility(View.GONE);
        }
    }

    public void onVideoPlaying() {
        if (mViewGroup != null) {
            mViewGroup.setVisibility(View.VISIBLE);
        }
        if (mVideoLoading != null) {
            mVideoLoading.setVisibility(View.GONE);
        }
    }


    private void closePicInfo() {
        // Does nothing without a picture. Otherwise it destroys the picture, then empties and
        // hides the image group.
        if (mPicView == null) {
            return;
        }
        mPicView.destory();
        mPicViewGroup.removeAllViews();
        mPicViewGroup.setVisibility(View.GONE);
        mPicView = null;
    }

    public void close() {
        // Clears the picture and the video group's children, but keeps mView in the root.
        closePicInfo();
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
        }
    }

    public void onUIEvent(UIEvent event) {
        // Only type 14 is handled, and only once a picture view exists. event.obj must then be a
        // PicViewObj or null, or the cast throws.
        if (event != null&& mPicView != null) {
            if (event.type == 14) {
                String uid = event.data;
                PicViewObj info = (PicViewObj) event.obj;
                // An empty uid, or a PicViewObj saying not to show, blanks the picture and stops
                // its timer. Otherwise the picture reloads for uid; a null obj with a uid counts
                // as show.
                if (TextUtils.isEmpty(uid) || (info != null && !info.isShowPicView())) {
                    mPicView.cancelTimer();
                    mPicView.setImageDrawable(null);
                } else {
                    mPicView.initData2(uid);
                }
            }
        }
    }

    public void destroy() {
        // Afterwards the builders return null and the loading and playing callbacks do nothing,
        // since mViewGroup is null.
        if (mPicView != null) {
            mPicView.destory();
            mPicView = null;
        }
        if (mViewGroup != null) {
            mViewGroup.removeAllViews();
        }
        mViewGroup = null;
        mView = null;
    }
}
