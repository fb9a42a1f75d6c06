/*
 * Shows a full-screen, transparent, undimmed dialog that points at a spot on screen given as
 * coordinates, with an add-video or replace-video image and tip chosen by type, and loops a guide
 * video when one is already stored on the device. onViewCreated places the views, registers the
 * surface callback and then requests theme data. A successful response sets the player path and
 * reveals the SurfaceView, whose new surface starts playback, and mPlayerEngineListener restarts
 * playback on each stop. onDestroyView stops the player, ends the loop and posts an MVGuideEvent,
 * while onDismiss saves a preference flag for the type.
 */
package cn.symetix.gallavia.mv;

import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.mv.event.MVGuideEvent;
import cn.symetix.gallavia.player.PlayerEngineListener;
import cn.symetix.gallavia.record.LocalMediaPlayer;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.HttpUtil;
import cn.symetix.gallavia.utils.SharedPreferencesUtil;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.http.KHttpRequest;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.UIUtil;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class MVGuideFragment extends BaseDialogFragment {

    // The keys are the fields' names: BaseDialogFragment.getArgs copies each argument into the field of its name.
    public static final String EXTRA_POSITION = "anchorPosition";
    public static final String EXTRA_TYPE = "mType";

    public static final int TYPE_ADD_VIDEO = 1;
    public static final int TYPE_REPLACE_VIDEO = 2;

    @BindView(R.id.rootView)
    ViewGroup rootView;
    @BindView(R.id.anchorView)
    ImageView anchorView;
    @BindView(R.id.ivIndicator)
    ImageView indicatorView;
    @BindView(R.id.ivTips)
    ImageView tipView;
    @BindView(R.id.mvVideoView)
    SurfaceView mVideoView;

    /**
     * Holds x at index 0 and y at index 1, read from the arguments in onCreate; it needs at least
     * two values or onViewCreated throws.
     */
    private int[] anchorPosition;

    private LocalMediaPlayer mLocalMediaPlayer;
    private Handler mHandler = new Handler();
    /**
     * Counts failed theme requests; after the third failure no more requests are made.
     */
    private int getThemeRetryCount = 0;
    private MV mMV;
    /**
     * Set in onDestroyView so that onTrackStop stops restarting playback.
     */
    private boolean isDestroy = false;
    /**
     * Expected to be TYPE_ADD_VIDEO or TYPE_REPLACE_VIDEO; with any other value the anchor and tip
     * images are left as the layout sets them, and both the request and onDismiss take the replace
     * branch.
     */
    private int mType;

    public MVGuideFragment() {
    }

    /**
     * Packs the position array and type into the arguments, so a fragment the system recreates
     * reads the same values back in onCreate.
     */
    public static MVGuideFragment newInstance(int[] position, int type) {
        MVGuideFragment fragment = new MVGuideFragment();
        Bundle args = new Bundle();
        args.putIntArray(EXTRA_POSITION, position);
        args.putInt(EXTRA_TYPE, type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // DialogFragment only honours setStyle before its dialog is created, so it has to run
        // here.
        setStyle(STYLE_NORMAL, R.style.FullScreenDialog);
        anchorPosition = getArguments().getIntArray(EXTRA_POSITION);
        mType = getArguments().getInt(EXTRA_TYPE);
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container) {
        View mainView = inflater.inflate(R.layout.fragment_mv_guide, container, false);
        ButterKnife.bind(this, mainView);
        return mainView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Stretches the dialog window over the whole screen with a transparent background, so only
        // the guide views are visible over the activity.
        if (getDialog().getWindow() != null) {
            getDialog().getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Window window = getDialog().getWindow();

        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.dimAmount = 0; // 去除遮罩
            window.setAttributes(params);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The player is created before the surface callback is registered, so surfaceCreated
        // always finds one to configure.
        mLocalMediaPlayer = new LocalMediaPlayer();
        if (mType == TYPE_REPLACE_VIDEO) {
            anchorView.setImageResource(R.drawable.img_replace_video);
        } else if (mType == TYPE_ADD_VIDEO) {
            anchorView.setImageResource(R.drawable.img_add_video);
        }
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        // For example, x = 300 with 24dp converting to 72px gives a left margin of 228.
        lp.leftMargin = anchorPosition[0] - DisplayUtils.dip2px(getContext(), 24);
        // Subtracts the system status bar height from y; if that dimen cannot be found, topMargin
        // stays 0.
        int resourceId = KShareApplication.getInstance().getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            lp.topMargin = anchorPosition[1] - KShareApplication.getInstance().getResources().getDimensionPixelSize(resourceId);
        }
        anchorView.setLayoutParams(lp);

        final BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes only the image bounds, without allocating a bitmap, so that outWidth can be used
        // for placing the indicator.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(getResources(), R.drawable.img_replace_video, options);
        options.inJustDecodeBounds = false;

        RelativeLayout.LayoutParams tipsLp = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT,
                android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Centres the indicator near the middle of the anchor image: with x = 300, outWidth = 200
        // and 24dp = 72px, the margin is 300 + 100 - 72 - 20 = 308.
        tipsLp.leftMargin = anchorPosition[0] + options.outWidth / 2 - DisplayUtils.dip2px(getContext(), 24) - 20;
        tipsLp.addRule(RelativeLayout.BELOW, R.id.anchorView);
        tipsLp.topMargin = DisplayUtils.dip2px(getContext(), 10);
        indicatorView.setLayoutParams(tipsLp);

        if (mType == TYPE_REPLACE_VIDEO) {
            tipView.setImageResource(R.drawable.img_replace_tip);
        } else if (mType == TYPE_ADD_VIDEO) {
            tipView.setImageResource(R.drawable.img_add_tip);
        }

        mVideoView.getHolder().setKeepScreenOn(true);

        ViewGroup.LayoutParams vlp = mVideoView.getLayoutParams();
        // Gives a 16:9 height for the screen width minus 40dp: on a 1080px screen where 40dp is
        // 120px, that is 960 * 9 / 16 = 540.
        vlp.height = (UIUtil.getInstance().getmScreenWidth() - DisplayUtils.dip2px(getContext(), 40)) * 9 / 16;
        mVideoView.setLayoutParams(vlp);

        mVideoView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Attaches the listener and surface and then plays. Any exception is only printed,
                // so a failed start leaves the video area blank instead of closing the dialog.
                try {
                    mLocalMediaPlayer.setListener(mPlayerEngineListener);
                    mLocalMediaPlayer.setPlayerSurfaceHolder(mVideoView.getHolder());
                    mLocalMediaPlayer.play();
                } catch(Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // The null check covers the case where onDestroyView has already stopped and
                // cleared the player before the surface goes away.
                if (mLocalMediaPlayer != null) {
                    mLocalMediaPlayer.setListener(null);
                    mLocalMediaPlayer.setPlayerSurfaceHolder(null);
                    mLocalMediaPlayer.stop();
                }
            }
        });

        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap anywhere on the backdrop that reaches the root view closes the guide.
                dismiss();
            }
        });

        mVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        mMV = new MV();
        getMVThemeData();

    }

    private void getMVThemeData(){
        if(mType == TYPE_ADD_VIDEO){
            // The type is chosen from mType before each request, including each retry.
            mMV.type = 1;
        }else{
            mMV.type = 0;
        }
        mMV.setCachePolicy(KHttpRequest.HttpCachePolicy.Cache_Policy_UseCacheWhenFailed);
        mMV.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // The response object replaces the placeholder, so mMV afterwards holds the server
                // fields such as guide_video.
                mMV = (MV) request;
                if (!TextUtils.isEmpty(mMV.guide_video) && mLocalMediaPlayer != null) {
                    // The video is looked up by a file name derived from the guide_video key plus
                    // ".mp4" in the MV theme folder; if that file does not exist, nothing is
                    // played and the view stays as the layout left it.
                    File file = new File(CommonUtil.getMVThemeDir(), HttpUtil.getFileNameForKey(mMV.guide_video) + ".mp4");
                    if (file.exists()) {
                        mLocalMediaPlayer.setPath(file.getAbsolutePath());
                        // The path is set before the view becomes visible, because a SurfaceView
                        // creates its surface only once it is visible, and surfaceCreated then
                        // calls play with this path.
                        mVideoView.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                // The first failure gives 1 and the second gives 2, each starting a new request;
                // the third gives 3 and stops, so at most three requests are made in all.
                getThemeRetryCount++;
                if(getThemeRetryCount < 3){
                    getMVThemeData();
                }
            }
        });
        mMV.getData();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null) {
            // Drops every pending callback and message before the handler is released.
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }
        // isDestroy is set before stop, so an onTrackStop raised by stopping does not start
        // playback again.
        isDestroy = true;
        if (mLocalMediaPlayer != null) {
            mLocalMediaPlayer.stop();
            mLocalMediaPlayer = null;
        }
        // Posted each time the view is destroyed, whether or not a video was played.
        EventBus.getDefault().post(new MVGuideEvent());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity can already be gone when the dialog is dismissed, and the preference write
        // needs it as a Context.
        if(getActivity() != null){
            if(mType == TYPE_ADD_VIDEO) {
                SharedPreferencesUtil.setSimpleBoolean(getActivity(), "mv_add_video_tip", true);
            }else{
                SharedPreferencesUtil.setSimpleBoolean(getActivity(), "mv_replace_video_tip", true);
            }
        }
    }

    PlayerEngineListener mPlayerEngineListener = new PlayerEngineListener() {

        @Override
        public void onTrackStop() {
            // Restarting on every stop loops the guide video; it stops once the fragment is
            // detached or its view is destroyed.
            if (mLocalMediaPlayer != null && isAdded() && !isDestroy) {
                mLocalMediaPlayer.play();
            }
        }

        @Override
        public void onTrackStreamError() {

        }

        @Override
        public boolean onTrackStart() {
            return true;
        }

        @Override
        public void onTrackProgress(int pos) {

        }

        @Override
        public void onTrackPlay() {

        }

        @Override
        public void onTrackPause() {

        }

        @Override
        public void onTrackChanged(WeiBo song) {

        }

        @Override
        public void onTrackBuffering(int percent) {

        }

        @Override
        public void onVideoSizeChange(int width, int height) {

        }
    };
}
