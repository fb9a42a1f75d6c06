package cn.symetix.gallavia.player.list;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;

import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.ui.BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.IJX2BaseFragment;
import cn.gallavia.blackbeauty.main.jingxuan2.JX2PopupObject;
import cn.gallavia.djshow.DJKeyboardMainFragment;
import cn.gallavia.djshow.ResMetaInfo;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.PlayerDanmuSvgaBean;
import cn.symetix.gallavia.danmaku.AnimateGiftEvent;
import cn.symetix.gallavia.danmaku.DanMuAdapter;
import cn.symetix.gallavia.danmaku.DanMuMultiItemTypeSupport;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.message.SvgaMessage;
import cn.symetix.gallavia.songlist.util.SongListUtil;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.sp.CoverImgSp;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.GiftSlotAnimView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.lyric.LyricController;
import com.garretra.kshare.requestobjs.DanMuList;
import com.garretra.kshare.requestobjs.Gift;
import com.garretra.kshare.requestobjs.GiftDanMuList;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TimeEvent;
import com.garretra.kshare.requestobjs.TimeEventList;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiboDelWebpObj;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;
import tv.danmaku.ijk.media.PlayerStateListener;

/*
 * Plays audio and video for a weibo item and handles its comments, gifts,
 * danmaku and cover upload.
 */
public class PlayerFragment2 extends BaseFragment implements View.OnClickListener, PlayerStateListener, JX2PopupObject.PopupListener, IJX2BaseFragment {
    private static final String TAG;

    public WeiBo weibo;
    private Handler mHandler;

    private File cameraFile;
    private File scrolFile;

    private TimeEventList mTimeEventList = new TimeEventList();
    private FinishUiReceiver mFinishUiReceiver;
    public RoomBroadcastReceiver mBroadcastReceiver;

    private View headLayout;
    private LttPlayer3 player;
    private WeiBo selectedWeibo;
    private View v_input_holder;
    public PlayerViewHolder pvh = null;
    boolean paused = false;
    /**
     * 51 dp is the collapsed input holder height, restored when the keyboard closes.
     */
    int defaultInputHolderHeight = UIUtil.getInstance().dp2px(51.0F);

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // SnsService sees every activity result before this fragment handles its own request
        // codes.
        SnsService.onActivityResult(requestCode, resultCode, data, this.getActivity());
        switch (requestCode) {
            case 100:
            case 101: {
                Uri uri = null;
                if (requestCode == 100) {
                    // Request 100 is the camera capture. Its image is in cameraFile, which
                    // selectCameraPic stored before launching.
                    uri = FileUtils.getUriForFile(cameraFile);
                } else if (requestCode == 101 && data != null) {
                    uri = data.getData();
                }

                // A gallery pick with no data, or no resolvable uri, ends here without starting a
                // crop.
                if (uri == null) {
                    break;
                }
                // Every crop writes to the same temporary file, replacing the previous one.
                scrolFile = new File(CommonUtil.getKShareInnerRootPath(), "_tmp_crop.jpg");
                Uri destination = Uri.fromFile(scrolFile);

                UCrop uCrop = UCrop.of(uri, destination);

                int outputX = 600, outputY = 600;

                // ww and hh stay -1 when the item is not a video or getVideoSize throws. That
                // falls through to a square 600x600 crop.
                int ww = -1, hh = -1;
                try {
                    if (weibo.getMediaType().isVideo()) {
                        Pair<Integer, Integer> vs = weibo.getVideoSize();
                        ww = vs.first;
                        hh = vs.second;
                    }
                } catch (Exception e) {

                }

                if (hh > 0 && ww > 0) {
                    if (Constants.is169(ww, hh)) {
                        // When Constants.is169 holds, the crop becomes portrait 3:4 rather than
                        // the video's own ratio. For example, ww 720 makes hh 960, which matches
                        // the 450x600 output.
                        hh = ww * 4 / 3;
                        outputX = 450;
                        outputY = 600;
                        uCrop.withAspectRatio(ww, hh);
                    } else {
                        if (ww >= hh) {
                            outputX = 600;
                            // Landscape or square keeps width 600 and scales height with integer
                            // division. For example, 1280x720 gives 600x337.
                            outputY = outputX * hh / ww;
                        } else {
                            outputY = 600;
                            // Portrait keeps height 600. For example, 720x1280 gives width 337.
                            outputX = outputY * ww / hh;
                        }
                        uCrop.withAspectRatio(ww, hh);
                    }
                } else {
                    uCrop.withAspectRatio(1, 1);
                }

                UCrop.Options options = new UCrop.Options();
                options.setHideBottomControls(true);
                options.setFreeStyleCropEnabled(false);
                uCrop.withOptions(options);

                uCrop.withMaxResultSize(outputX, outputY);
                uCrop.start(this.getActivity());

                if (scrolFile != null && scrolFile.length() > 0) {
                    weibo.uploadImg = scrolFile.getPath();
                }
                break;
            }
            case 4:
            case UCrop.REQUEST_CROP: {
                // The upload starts only after a confirmed crop that produced a non-empty file.
                // Request 4 is treated the same as UCrop.REQUEST_CROP.
                if (scrolFile != null && scrolFile.length() > 0 && resultCode == Activity.RESULT_OK) {
                    ImageLoaderUtil.getInstance().loadImage("file://" + scrolFile.getPath(), new SimpleImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                            weibo.uploadImg = scrolFile.getPath();
                            // A separate request object carries only uid, fcid and uploadImg. This
                            // keeps the listener off the displayed weibo.
                            WeiBo w = new WeiBo();
                            w.uid = weibo.uid;
                            w.fcid = weibo.fcid;
                            w.uploadImg = weibo.uploadImg;
                            w.setListener(new SimpleRequestListener() {

                                @Override
                                public void onRequestStarted(RequestObj request) {
                                    super.onRequestStarted(request);
                                }

                                @Override
                                public void onRequestFinished(RequestObj request) {
                                    super.onRequestFinished(request);
                                    // The request can finish after the screen has closed. In that
                                    // case the cache, preference and broadcast steps are all
                                    // skipped.
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        new WeiboDelWebpObj().delWeiboWebp(weibo.fcid);
                                        weibo.hasWebP = false;
                                        ImageUtil.removeImageCacheFromMemoryDisk(weibo.cover_img);

                                        ISp.BaseSp.getSp(getActivity(), CoverImgSp.class).updateTime(weibo.fcid);

                                        // Other screens are notified one second later, after the
                                        // cached cover is dropped and the CoverImgSp time is
                                        // updated.
                                        mHandler.postDelayed(() -> {
                                            KShareApplication.getInstance().sendBroadcast(new Intent("BROADCAST_REFRESH_WEIBO_LIST"));
                                            Intent mIntent = new Intent("BROADCAST_MINE_ZUOPING_COVER_CHANGED");
                                            mIntent.putExtra("id", weibo.tid);
                                            KShareApplication.getInstance().sendBroadcast(mIntent);
                                        }, 1000);
                                    }


                                }

                                @Override
                                public void onRequesting(RequestObj request) {
                                    super.onRequesting(request);
                                }

                                @Override
                                public void onRequestFailed(RequestObj request) {
                                    super.onRequestFailed(request);
                                    KShareUtil.showToastJsonStatus(getActivity(), request);
                                }
                            });

                            w.postCoverImage();
                        }
                    });

                }
                break;
            }
            case 1447: {

                // The collection result must carry "slid", otherwise nothing is added.
                if (data != null && data.hasExtra("slid")) {
                    String slid = data.getStringExtra("slid");
                    SongListUtil.addWeiboToSonglist(getContext(), slid, weibo, new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj request) {
                            super.onRequestFinished(request);
                            ToastUtil.showLong("成功添加到合集");
                        }
                    });
                }
                break;
            }
        }

        // Request 1002 is handled outside the switch and only on RESULT_OK. The comment needs a
        // user because its nickname builds the hint.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                boolean isShowKeyboard = data.getBooleanExtra("PARAM_SONG_SHOW_KEYBOARD", false);
                Comment selectedComment = (Comment) data.getSerializableExtra("param_song_comment");
                if (isShowKeyboard && selectedComment != null && selectedComment.getUser() != null) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // selectedWeibo must be set before the keyboard opens, since
                            // onSendClick writes the comment through it.
                            selectedWeibo = selectedComment.toWeibo();
                            final String hint = "评论" + selectedComment.getUser().getNickname();
                            sendMessageDialog(hint, true, selectedComment);
                        }
                    }, 200);
                }
            }
        }
    }

    private void createUploadDialog() {
        MMAlert.showAlertListView(getActivity(), getString(R.string.set_cover), getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                new MMAlert.OnAlertSelectId() {

                    @Override
                    public void onClick(int whichButton) {
                        // Index 0 opens the gallery and 1 the camera. This must follow the item
                        // order in R.array.alert_upload_pic_item.
                        if (whichButton == 0) {
                            CameraUtil.gotoSysPic(PlayerFragment2.this);
                        } else if (whichButton == 1) {
                            selectCameraPic();
                        }
                    }
                });
    }

    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(this);
    }


    private Runnable dismissViewTask = () -> dismissView();

    private void removeCallbacks() {
        // The task is nulled after its first removal, so later calls do nothing. It cannot be
        // removed again once dismissView has run.
        if (dismissViewTask != null) {
            mHandler.removeCallbacks(dismissViewTask);
            dismissViewTask = null;
        }
    }

    public void dismissView() {
        removeCallbacks();

        if (headLayout != null) {
            hideHead();
        }
    }

    private class FinishUiReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            getActivity().finish();
        }
    }

    private void initFinishPlayerReceiver() {
        // The finish receiver is registered at most once. Registration errors are ignored.
        if (mFinishUiReceiver == null) {
            mFinishUiReceiver = new FinishUiReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.symetix.finish");
            try {
                getActivity().registerReceiver(mFinishUiReceiver, filter);
            } catch (Exception e) {

            }
        }
    }

    private void unregisterReceiver() {
        try {
            if (mFinishUiReceiver != null) {
                getActivity().unregisterReceiver(mFinishUiReceiver);
            }
        } catch (Exception e) {

        }
    }

    public void registerBroadcastReceiver() {
        mBroadcastReceiver = new RoomBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.setPriority(Integer.MAX_VALUE);
        getActivity().registerReceiver(mBroadcastReceiver, filter);
    }

    public void unregisterBroadcastReceiver() {
        // Clearing the field makes a second unregister a no-op.
        if (mBroadcastReceiver != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
    }

    @Override
    public void onProgress(long position) {
        // While paused, progress neither moves lyrics nor records the entry event.
        if (paused) return;
        if ((weibo.cut_start_time > 0 && weibo.cut_end_time > 0)) {
            // Lyric time is offset by the clip start, minus a lead-in of at most 1000 ms. For
            // example, cut_start_time 5000 and position 3000 give seek 1000, so lyrics show 7000.
            // Until position reaches seek, lyrics stay at cut_start_time. This only applies when
            // both cut times are positive.
            int seek = weibo.cut_start_time < 1000 ? (int) weibo.cut_start_time : 1000;
            if (position - seek < 0) {
                LyricController.getInstance().updateByTime(weibo.cut_start_time, false);
            } else {
                LyricController.getInstance().updateByTime(weibo.cut_start_time + position - seek, false);
            }
        } else {
            LyricController.getInstance().updateByTime(position, false);
        }
        // The "p_entry" play event is recorded once, at the first progress past zero. isBegin
        // guards it.
        if (isBegin == false && position > 0) {
            mTimeEventList.addEvent(new TimeEvent("p_entry", "play", position + ""));
            isBegin = true;
        }
    }

    @Override
    public void onPauseIng() {
        uploadListenTime();
    }

    private long mTotalListen = 0;

    private boolean uploadingTimeing = false;

    public void uploadListenTime() {
        // Only one listen-time upload runs at a time. The flag is cleared on finish or failure.
        // mTotalListen is in ms and is sent as whole seconds, so 65432 becomes 65.
        if (!uploadingTimeing) {
            WeiBo w = new WeiBo();
            w.fcid = weibo.fcid;
            w.setListener(new SimpleRequestListener() {

                @Override
                public void onRequestFinished(RequestObj request) {
                    super.onRequestFinished(request);
                    uploadingTimeing = false;
                }

                @Override
                public void onRequestFailed(RequestObj request) {
                    super.onRequestFailed(request);
                    uploadingTimeing = false;
                }
            });
            // The flag is set before the request starts, so a callback arriving during the call
            // still clears it afterwards.
            uploadingTimeing = true;
            w.uploadListenTime(mTotalListen / 1000);
        }
    }

    boolean isBegin = false;

    private void sendMessageDialog(final String hint, boolean isReply) {
        sendMessageDialog(hint, isReply, null);
    }

    private void sendMessageDialog(final String hint, boolean isReply, Comment locateComment) {
        sendMessageDialog(hint, isReply, locateComment, false);
    }

    DJKeyboardMainFragment emotionMainFragment;

    private void sendMessageDialog(final String hint, boolean isReply, Comment locateComment, boolean isDm) {
        // One keyboard fragment is reused, and each call replaces its hint and listener.
        if (emotionMainFragment == null) {
            emotionMainFragment = new DJKeyboardMainFragment();
        }
        String realHint;
        // The reply hint is used only when the comment has a touser. It shows the comment author's
        // nickname.
        if (isReply && locateComment != null && locateComment.getTouser() != null) {
            realHint = String.format("%s: %s", getString(R.string.reply), locateComment.getUser().getNickname());
        } else {
            realHint = getString(R.string.comment_input_hint);
        }
        emotionMainFragment.setHint(realHint);
        emotionMainFragment.setListener(new DJKeyboardMainFragment.SendClickListener() {
            @Override
            public void onSendClick(String content, ResMetaInfo resMetaInfo) {
                selectedWeibo.content = content;
                selectedWeibo.setListener(listen);
                selectedWeibo.writeComment(getActivity(), resMetaInfo);
            }

            @Override
            public void onOpen() {

            }

            @Override
            public void onClose() {
                ULog.out("onBoardHeightChange:dissmiss");
                // The input holder returns to its 51 dp default only when the keyboard was opened
                // for a located comment.
                if (locateComment != null) {
                    v_input_holder.getLayoutParams().height = defaultInputHolderHeight;
                    v_input_holder.requestLayout();
                }
            }
        });
        emotionMainFragment.show(getActivity().getSupportFragmentManager(), "AudioPlayCommentDetailActivity");
    }

    /**
     * 关闭 评论输入框
     */
    public void closeInput() {
        if (emotionMainFragment != null) {
            // dismissAllowingStateLoss lets the input close even after the activity has saved its
            // state.
            emotionMainFragment.dismissAllowingStateLoss();
        }
    }

    /**
     * Gift recipient, bzid and fcid come from getFanchangWeibo(), not from the weibo passed in.
     */
    public static Gift getGiftObj(WeiBo weibo) {
        Gift gift = new Gift();
        gift.touser = new Gift.SimpleUser();
        gift.touser.uid = weibo.getFanchangWeibo().uid;
        gift.touser.nickname = weibo.getFanchangWeibo().nickname;
        gift.mBzid = weibo.getFanchangWeibo().bzid;
        gift.fcid = weibo.getFanchangWeibo().fcid;
        return gift;
    }

    private DanMuAdapter danMuAdapter;
    private DanMuList danMuList;

    private GiftDanMuList giftDanMuList;

    private void initDanMuAndGift() {
        danMuAdapter = new DanMuAdapter(getActivity(), R.layout.layout_dan_mu, new DanMuMultiItemTypeSupport());

        danMuList = new DanMuList();
        danMuList.id = weibo.tid;
        danMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj request) {

            }

            @Override
            public void onRequesting(RequestObj request) {

            }

            @Override
            public void onRequestFinished(RequestObj request) {
                // The next danmaku load runs 7 s after each finished request. A failure or cancel
                // stops the cycle.
                mHandler.postDelayed(danMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj request) {

            }

            @Override
            public void onRequestCancel(RequestObj request) {

            }
        });
        danMuList.getDanMuList();

        giftDanMuList = new GiftDanMuList();
        giftDanMuList.fcid = weibo.fcid;
        giftDanMuList.setListener(new RequestObj.RequestListener() {
            @Override
            public void onRequestStarted(RequestObj request) {

            }

            @Override
            public void onRequesting(RequestObj request) {

            }

            @Override
            public void onRequestFinished(RequestObj request) {
                // The gift danmaku poll runs 7 s after each finished request. A failure or cancel
                // stops it.
                mHandler.postDelayed(giftDanMuRunnable, 7000);
            }

            @Override
            public void onRequestFailed(RequestObj request) {

            }

            @Override
            public void onRequestCancel(RequestObj request) {

            }
        });
        giftDanMuList.getGiftDanMuList();
    }

    /**
     * 按照长视频，和 短视频来，精确计算出 弹幕显示的 时间间隔
     */
    private int computeTimeInterval(int size) {
        int duration = player.getDuration();
        // size must be positive, because zero throws ArithmeticException. Durations are in ms and
        // the result is clamped to 1–15 s. For example, 180000 ms over 60 items gives 3000, over
        // 600 items gives 1000, and over 5 items gives 15000.
        int timeInterval = duration / size;
        if (timeInterval < 1000) {
            timeInterval = 1 * 1000;
        } else if (timeInterval > 15 * 1000) {
            timeInterval = 15 * 1000;
        }
        return timeInterval;
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAnimateGiftEvent(AnimateGiftEvent event) {
        // The SVGA banner needs a template and a gift count above 1. The banner shows the current
        // account's face and nickname. A JSONException only skips the banner.
        JSONObject jsonObject = giftDanMuList.getSvgaTemplateJson0();
        if (jsonObject != null) {
            if (event != null && event.gift != null && event.gift.count > 1) {
                try {
                    GiftSlotAnimView giftDanMuView;
                    giftDanMuView = (GiftSlotAnimView) getActivity().findViewById(R.id.giftDanMuView);

                    Gson g = new Gson();
                    String b = g.toJson(new PlayerDanmuSvgaBean(event.gift.icon_s, String.valueOf(event.gift.count), Session.getCurrentAccount().getFace(), Session.getCurrentAccount().nickname));

                    SvgaMessage svgaMessage = new SvgaMessage();
                    svgaMessage.parseOut(jsonObject);
                    svgaMessage.parseDanMuReplace(new JSONObject(b));

                    giftDanMuView.show(svgaMessage);
                    ULog.d(TAG, "giftDanMuView.getVisibility():" + giftDanMuView.getVisibility());
                } catch (JSONException e) {
                }
            }

        }

        // Multi-count or animated gifts are queued at the top even when no banner template exists.
        if (event != null && event.gift != null && (event.gift.count > 1 || event.gift.isAnimationGift())) {
            player.getGiftDanMuHandler().addToTop(event.gift);
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUIEvent(UIEvent event) {
        if (event == null) {
            return;
        }

        // Guest accounts ignore UI events.
        if (Session.getCurrentAccount().isAnonymous()) { // 游客登录
            return;
        }

        // an event of type 117 for this work refreshes the relationship and the work's info
        if (weibo != null && TextUtils.equals(weibo.tid, event.data) && event.type == 117) {
            getReleationShip();
            showWeiBoInfo();
            if (pvh != null && pvh.rcv != null) {
                pvh.rcv.refresh();
            }
        }
    }
}
