/*
 * Composes and sends a post in one of three modes chosen in onCreate: publishing a newly recorded
 * Song when no WeiBo extra is present, commenting on or forwarding an existing WeiBo, or the
 * include mode started by launchByInclude. The static launch helpers pack the target into intent
 * extras, and onCreate reads them back (or reads the saved-instance bundle), then runs initView,
 * initData and prepareInput in that order to fill the cover, default text, title and toggles. The
 * send button hands the text to Song.upload, WeiBo.WriteWeibo, writeBoth or includeToMine, and the
 * results arrive on songUploadListener or listener. Those listeners may share onward to WeChat, QQ
 * or Weibo and then call doFinish, which closes the screen after a one-second delay. The
 * MessageCenter service stays bound from onCreate to onDestroy, and several callbacks reach the UI
 * only by posting messages to the shared handler.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.CreateImageDynamicActivity;
import cn.symetix.gallavia.input.input.PublishInputFragment;
import cn.symetix.gallavia.message.model.TxAcIncludeMessage;
import cn.symetix.gallavia.messagecenter.MessageCenter;
import cn.symetix.gallavia.record.getvideoframe.GetVideoFrameActivity;
import cn.symetix.gallavia.record.getvideoframe.VideoFrame;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.utils.CameraUtil;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.VideoUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import cn.symetix.gallavia.widget.PublishEditText;
import cn.symetix.gallavia.wxapi.WXEntryActivity;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.AcPrivateMsgCheckObj;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.OAuthUserInfo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.Constants;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuichat.util.ChatMessageBuilder;
import com.tencent.weibo.sdk.android.api.UserAPI;
import com.tencent.weibo.sdk.android.model.AccountModel;
import com.tencent.weibo.sdk.android.model.ModelResult;
import com.tencent.weibo.sdk.android.network.HttpCallback;
import com.umeng.analytics.MobclickAgent;
import com.yalantis.ucrop.UCrop;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing RequestListener makes onComplete and onWeiboException below the Sina Weibo
 * callbacks of this activity, which sendMessageToThird passes to SnsService.doWeiBoShareToSina as
 * itself. OnCheckedChangeListener only feeds needShared.
 */
public class SendMessageActivity extends BaseFragmentActivity implements View.OnClickListener,
        CompoundButton.OnCheckedChangeListener, RequestListener {
    private final static String TAG = SendMessageActivity.class.getName();
    private TextView tvTips;
    private ImageView tvSina;
    private ImageView tvQQ;
    private ImageView tvQQWeiBo;
    private ImageView tvWeiXin;
    @BindView(R.id.iv_cover)
    public ImageView iv_cover;

    /**
     * The three cached OAuth records stay null until SnsService returns one; sendMessageToThird
     * shares to a platform only when its icon is selected and its record is non-null, so a
     * selected icon alone is not enough.
     */
    public OAuthUserInfo qqOAuthUserInfo = null;
    public OAuthUserInfo sinaOAuthUserInfo = null;
    public OAuthUserInfo qqWeiBoOAuthUserInfo = null;
    /**
     * WeChat API handle built in onCreate; songUploadListener passes it to SnsService when the
     * uploaded song asks for a WeChat or Moments share.
     */
    private IWXAPI api;
    @BindView(R.id.ll_cover)
    public View ll_cover;
    /**
     * Output file of the system camera, set by selectCameraPic and read back in onActivityResult
     * for CameraUtil.CAMERA_PIC to build the crop source URI.
     */
    private File cameraFile;
    public TextView tv_cover;
    /**
     * The work this upload is based on, read from the intent on every onCreate, including
     * restores; it supplies the audio cover in initView and the singer name of the chorus template
     * in initData.
     */
    WeiBo orig_weibo;

    private PublishEditText editSendMessage;
    private Button btnConfirmSend;

    private ProgressLoadingDialog dialog;

    /**
     * Destination of the UCrop result; assigned just before the crop starts and checked for a
     * non-empty file when UCrop.REQUEST_CROP returns.
     */
    private File scrolFile;

    /**
     * When checked while forwarding, the send button calls writeBoth instead of WriteWeibo.
     */
    @BindView(R.id.sb_reply)
    public MyToggleButtonRed sb_reply;

    @BindView(R.id.rl_private)
    public RelativeLayout rl_private;
    @BindView(R.id.sb_private)
    public MyToggleButtonRed sb_private;
    @BindView(R.id.tv_cant_private_tip)
    public TextView tv_cant_private_tip;
    TextView tv_tip_private;

    @BindView(R.id.ll_reply)
    public View ll_reply;

    private TextView mTitle;

    /**
     * When true, listener.onRequestFinished neither bumps the forward or reply counter nor calls
     * doFinish, leaving the screen open.
     */
    private boolean needShared;
    /**
     * sFcid is the parsed list and sFcids the raw comma-joined string of fcids already forwarded,
     * both loaded from the "forward" preference in initData and used to block a repeat forward.
     */
    private List<String> sFcid;
    private String sFcids;
    public boolean isShareFinish = false;
    /**
     * Set only while the MessageCenter service is connected; null before onServiceConnected and
     * after onServiceDisconnected.
     */
    private MessageCenter.MessageCenterBinder mMessageCenterBinder;
    /**
     * 分享到第三方后自动关闭界面
     */
    boolean shareToThird = false;

    /**
     * Message codes for handler, sent through the private handleMessage(int, int, Object) helper
     * so that network and SDK callbacks touch views on the handler's thread.
     */
    private static final int MESSAGE_TV_TIPS = 401;
    private static final int MESSAGE_HIDE_SOFT = 402;
    private static final int TOAST_SHARE_SUCCESS = 403;
    private static final int TOAST_SHARE_FAIL = 404;
    private static final int SHOW_DIALOG = 405;
    private static final int SELECT_TV = 406;
    private static final int POST_COVER_IMG = 407;

    /**
     * Emoji and input panel bound to the edit text by prepareInput.
     */
    PublishInputFragment inputFragment;

    /**
     * Target of a comment, forward or include; in song-upload mode it stays null until
     * songUploadListener replaces it with the WeiBo created by the upload.
     */
    public WeiBo weibo;
    /**
     * Filled asynchronously by loadFaceImage, about two seconds after initData; stays null if that
     * load never completes.
     */
    public Bitmap shareBitmap = null;
    /**
     * Non-null only in song-upload mode; its need* flags and r_content are set by the send button
     * before the upload starts.
     */
    public Song uploadSong = null;
    public boolean isZuoPingList = false;

    /**
     * True when onCreate found no WeiBo and fell back to the "song" extra; most branches below
     * choose between the song and WeiBo paths on this flag.
     */
    private boolean songUpload = false;

    /**
     * Name of the third-party platform from the "thirdname" extra; initSharePlatformType turns it
     * into mThirdType, which keeps its default when no name was given.
     */
    private String mThirdName = "";
    private PlatformBaseView.SharePlatformType mThirdType = PlatformBaseView.SharePlatformType.SheJiao;

    private Set<String> atSet = new HashSet<String>();

    /**
     * True when the WeiBo already had cover_img at start; initView then shows that URL instead of
     * searching for a local or song image.
     */
    private boolean coverImgUploaded = false;
    /**
     * Set from the mere presence of the "include" extra, so any value, even false, turns include
     * mode on.
     */
    private boolean include = false;
    private boolean isPrivate = false;

    /**
     * Video width and height from checkVideo; -1 for both means unknown and makes the cover crop
     * square.
     */
    private int vw = -1, vh = -1;

    /**
     * Starts include mode; onCreate only tests whether the "include" key exists.
     */
    public static void launchByInclude(Context context, WeiBo weibo) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("weibo", weibo);
        intent.putExtra("include", true);
        context.startActivity(intent);
    }

    /**
     * Same as the five-argument launch with no third-party name.
     */
    public static void launch(Context context, WeiBo weibo, WeiBo.WeiBoType type, String pre_content) {
        launch(context, weibo, type, pre_content, null);
    }

    /**
     * The comment extra is put only when non-null and thirdname only when non-empty, so onCreate
     * reads null for both when they were skipped.
     */
    public static void launch(Context context, WeiBo weibo, WeiBo.WeiBoType type, String pre_content, String thirdName) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("weibo", weibo);
        intent.putExtra("weibo_type", type);
        if (pre_content != null) {
            intent.putExtra("comment", pre_content);
        }

        if (!TextUtils.isEmpty(thirdName))
            intent.putExtra("thirdname", thirdName);
        context.startActivity(intent);
    }

    /**
     * Adds the share_weibo_form_zuopin_list flag, which makes doFinish broadcast the upload action
     * even outside song-upload mode.
     */
    public static void launch(Context context, WeiBo weibo, WeiBo.WeiBoType type, String pre_content, String thirdName,
                              boolean zuopinlist) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("weibo", weibo);
        intent.putExtra("share_weibo_form_zuopin_list", zuopinlist);

        intent.putExtra("weibo_type", type);
        if (pre_content != null) {
            intent.putExtra("comment", pre_content);
        }
        if (!TextUtils.isEmpty(thirdName))
            intent.putExtra("thirdname", thirdName);
        context.startActivity(intent);
    }

    /**
     * Defaults to the one-key share sheet and a non-list entry with no third-party name.
     */
    public static void launch(Context context, Song song) {
        launch(context, song, true, false, null);
    }

    /**
     * 上传作品入口
     *
     * @param context
     * @param song
     * @param isZuoPingList
     */
    public static void launch(Context context, Song song, boolean isZuoPingList) {
        launch(context, song, true, isZuoPingList, null);
    }

    /**
     * Chains to the full overload with no third-party name and no original work.
     */
    public static void launch(Context context, Song song, boolean onekeyShare, boolean isZuoPingList) {
        launch(context, song, onekeyShare, isZuoPingList, null);
    }

    /**
     * Chains on with no original WeiBo.
     */
    public static void launch(Context context, Song song, boolean onekeyShare, boolean isZuoPingList, String thirdName) {
        launch(context, song, onekeyShare, isZuoPingList, thirdName, null);
    }

    /**
     * Chains to the full overload with isPrivate false.
     */
    public static void launch(Context context, Song song, boolean onekeyShare, boolean isZuoPingList,
                              String thirdName, WeiBo orig_weibo) {
        launch(context, song, onekeyShare, isZuoPingList, thirdName, false, orig_weibo);
    }

    /**
     * Picks one of three screens: a chorus song (isHePai) from an Activity goes to
     * CreateImageDynamicActivity, a one-key share from an Activity opens OnekeyShare, and only the
     * remaining cases open this activity. A non-Activity context ignores onekeyShare and reaches
     * this screen. A null song starts nothing.
     */
    public static void launch(Context context, Song song, boolean onekeyShare, boolean isZuoPingList,
                              String thirdName, boolean isPrivate, WeiBo orig_weibo) {
        if (song == null)
            return;

        if (song.isHePai() && context instanceof Activity) {
            CreateImageDynamicActivity.launch((Activity) context, song);
            return;
        }
        if (onekeyShare && context instanceof Activity) {
            // Any exception from showing the share sheet is printed and dropped, and the method
            // still returns without opening this screen.
            OnekeyShare oks = new OnekeyShare(song, (Activity) context, null, isZuoPingList, isPrivate, orig_weibo);
            oks.setShowTitle(false);
            // 启动分享
            try {
                oks.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return;
        }
        // Fixes the aspect before the song is parcelled, so the copy this activity receives
        // already carries it.
        song.setAspectIfNeeded();
        Intent intent = new Intent(context, SendMessageActivity.class);
        // The cast picks the Parcelable overload of putExtra; onCreate reads it back with a plain
        // get, which also accepts the Serializable form written by onSaveInstanceState.
        intent.putExtra("song", (Parcelable) song);
        intent.putExtra("private_upload", isPrivate);
        if (orig_weibo != null) {
            intent.putExtra("orig_weibo", orig_weibo);
        }
        if (!TextUtils.isEmpty(thirdName))
            intent.putExtra("thirdname", thirdName);

        context.startActivity(intent);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (weibo != null) {
            outState.putSerializable("weibo", weibo);
        }
        if (uploadSong != null) {
            outState.putSerializable("song", uploadSong);
        }
        outState.putSerializable("private_upload", isPrivate);
        outState.putSerializable("share_weibo_form_zuopin_list", isZuoPingList);

    }

    /**
     * The resulting type chooses the WeChat icon shown in onResume and the share flag that
     * sendMessageToThird sets on the song.
     */
    private void initSharePlatformType(String name) {
        mThirdType = PlatformBaseView.SharePlatformType.getType(name);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Binding here is paired with unbindService in onDestroy; the connection callbacks only
        // keep or clear mMessageCenterBinder.
        Intent it = new Intent(SendMessageActivity.this, MessageCenter.class);
        this.bindService(it, mServiceConnection, Context.BIND_AUTO_CREATE);

        orig_weibo = (WeiBo) getIntent().getSerializableExtra("orig_weibo");
        // Restore branch: values come from the bundle written by onSaveInstanceState, while
        // include and the WeiBo type are not restored from it.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey("weibo"))
                weibo = (WeiBo) savedInstanceState.get("weibo");
            if (savedInstanceState.containsKey("song"))
                uploadSong = (Song) savedInstanceState.get("song");
            isPrivate = savedInstanceState.getBoolean("private_upload");
            mThirdName = savedInstanceState.getString("thirdname");
            isZuoPingList = savedInstanceState.getBoolean("share_weibo_form_zuopin_list");

        } else {
            // Fresh start: the WeiBo type extra is applied only when a WeiBo was passed, since
            // only the WeiBo launch helpers put it.
            weibo = (WeiBo) getIntent().getExtras().get("weibo");
            include = getIntent().getExtras().get("include") == null ? false : true;
            isPrivate = getIntent().getExtras().getBoolean("private_upload", false);
            mThirdName = getIntent().getExtras().getString("thirdname");
            isZuoPingList = getIntent().getExtras().getBoolean("share_weibo_form_zuopin_list");
            if (weibo != null) {
                WeiBo.WeiBoType type = (WeiBo.WeiBoType) getIntent().getExtras().get("weibo_type");
                weibo.weiboType = type;
            }

        }

        initSharePlatformType(mThirdName);

        // No WeiBo means song-upload mode; if the song is missing too, doFinish only schedules
        // finish one second later, so the rest of onCreate still runs.
        if (weibo == null) {
            uploadSong = (Song) getIntent().getExtras().get("song");
            songUpload = true;

            if (uploadSong == null) {
                doFinish();
            }
        } else {
            // Without a cover URL the WeiBo is asked for its cover URL and data, and the flag
            // stays false so initView falls back to the upload image or song URL.
            if (TextUtils.isEmpty(weibo.cover_img)) {
                weibo.getCoverImageUrl();
                weibo.getCoverImageData();
                coverImgUploaded = false;
            } else {
                coverImgUploaded = true;
            }
        }

        setContentView(R.layout.frag_sendmessage_view);

        ButterKnife.bind(this);

        ULog.out("weibo:" + weibo);
        ULog.out("uploadSong:" + uploadSong);
        // One progress dialog is shared by the login flow, listener and songUploadListener; each
        // shows it only when it is not already showing.
        dialog = new ProgressLoadingDialog(this, "发送中...");
        // Only WeiBo modes get listener; in song-upload mode results come through
        // songUploadListener passed to Song.upload instead.
        if (!songUpload)
            weibo.setListener(listener);

        // IWXAPI 是第三方app和微信通信的openapi接口
        api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);

        // 将该app注册到微信
        api.registerApp("YOUR_WECHAT_APP_ID");

        initView();

        initData();

        // Focusing the edit text here lets the soft keyboard come up on it when the screen opens.
        editSendMessage.setFocusable(true);
        editSendMessage.setFocusableInTouchMode(true);
        editSendMessage.requestFocus();

        // 设置匿名按钮
        KShareUtil.processAnonymous(this);

        // A non-empty comment extra assumes a WeiBo was passed, since only the WeiBo launch
        // helpers put it. Example: a WeiBo whose getWeiBoType is COMMENT gets the reply title; any
        // other type gets the submit title.
        String comment = (String) getIntent().getExtras().get("comment");
        if (!TextUtils.isEmpty(comment)) {
            editSendMessage.setText(comment);
            switch (weibo.getWeiBoType()) {
                case BOTH:
                case COMMENT:
                case FORWARD:
                    mTitle.setText("回复反馈");
                    break;

                default:
                    mTitle.setText("提交反馈");
                    break;
            }
            btnConfirmSend.setTextColor(Color.WHITE);
            btnConfirmSend.setText(" 提交 ");
        }
        // A title extra, when present and non-empty, overrides every title set above and in
        // initData.
        String title = (String) getIntent().getExtras().get("title");
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }

        // Runs last because the input fragment attaches to the edit text and to the input_panel
        // container by id.
        prepareInput();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        this.unbindService(mServiceConnection);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareToThird) {
            doFinish();
        }
        if (tvSina.getVisibility() == View.VISIBLE) {
            sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
            if (sinaOAuthUserInfo != null) {
                canUsedSinaToken(sinaOAuthUserInfo);
                tvSina.setSelected(true);
            }
            tvWeiXin.setVisibility(View.VISIBLE);
            tvWeiXin.setSelected(false);

            // The WeChat icon shows the image of the chosen platform and starts selected; every
            // type without its own case ends in the default branch, which hides it.
            switch (mThirdType) {
                case WeChat: {
                    tvWeiXin.setImageResource(R.drawable.weixin_share_btn);
                    tvWeiXin.setSelected(true);
                    break;
                }
                case WeChatMoments: {
                    tvWeiXin.setImageResource(R.drawable.weixin_pengyouquan_share_btn);
                    tvWeiXin.setSelected(true);
                    break;
                }
                case QQ_QZONE: {
                    tvWeiXin.setImageResource(R.drawable.qqqz_share_btn);
                    tvWeiXin.setSelected(true);
                    break;
                }
                case QQSSO: {
                    tvWeiXin.setImageResource(R.drawable.qqsso_share_btn);
                    tvWeiXin.setSelected(true);
                    break;
                }
                // Falls through to default: GallaVia deselects the other platforms and also hides
                // the WeChat icon.
                case GallaVia:
                    tvSina.setSelected(false);
                    tvQQ.setSelected(false);
                    tvQQWeiBo.setSelected(false);
                default:
                    tvWeiXin.setVisibility(View.GONE);
                    break;
            }
        }
    }

    @Override
    public void onPause() {
        // The keyboard is hidden before the activity pauses so it does not stay over the next
        // screen.
        KShareUtil.hideSoftInputFromActivity(this);
        super.onPause();
    }

    /**
     * Logs a success event, then after 1000 ms finishes the activity. In song-upload or list mode
     * it first broadcasts the song, unless a WeChat or Moments share is pending on it; example: a
     * song with needWeixin true finishes with no broadcast.
     */
    private void doFinish() {
        MobclickAgent.onEvent(this, "ShareSuccessed");
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (songUpload || isZuoPingList) {
                    if (uploadSong == null || (!uploadSong.needWeixinFriends && !uploadSong.needWeixin)) {
                        Intent intent = new Intent("com.gallavia.action.uploadsong");
                        intent.putExtra("song", (Serializable) uploadSong);
                        sendBroadcast(intent);
                    }
                }

                finish();
            }
        }, 1000);

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Reads video size only for paths ending in ".mp4". Example: a 720x1280 video sets vw=720 and
     * vh=1280; any failure to open or parse resets both to -1, and other files leave them at -1.
     */
    private void checkVideo() {
        String fileUrl = uploadSong == null ? null : uploadSong.fileURL;
        if (fileUrl != null && fileUrl.endsWith(".mp4")) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(fileUrl);
                String w = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                String h = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                vw = Integer.parseInt(w);
                vh = Integer.parseInt(h);
            } catch (Exception e) {
                vw = vh = -1;
            }
        }
    }

    /**
     * Sets the cover and the private row for one of three cases: include, song upload, or plain
     * WeiBo. It then wires all click listeners and adapts the reply row and send button to the
     * WeiBo type.
     */
    protected void initView() {
        checkVideo();
        tv_tip_private = (TextView) findViewById(R.id.tv_tip_private);

        if (include) {
            ll_cover.setVisibility(View.VISIBLE);
            rl_private.setVisibility(View.INVISIBLE);
            tv_cant_private_tip.setVisibility(View.VISIBLE);
            ImageUtil.setImage(this, iv_cover, weibo.cover_img);
        } else if (uploadSong != null) {
            ll_cover.setVisibility(View.VISIBLE);

            // An audio upload borrows the original work's cover when it has one, else the singer
            // picture; a video prefers the WebP cover file over the still image, and shows nothing
            // when both paths are empty.
            if (uploadSong.getMediaType() == WeiBo.MediaType.Audio) {
                if (orig_weibo != null && !TextUtils.isEmpty(orig_weibo.cover_img)) {
                    ImageUtil.setImage(this, iv_cover, orig_weibo.cover_img);
                } else {
                    ImageUtil.setImage(this, iv_cover, uploadSong.singer_pic);
                }

            } else {
                File file = null;
                if (!TextUtils.isEmpty(uploadSong.uploadCoverWebP)) {
                    file = new File(uploadSong.uploadCoverWebP);
                } else if (!TextUtils.isEmpty(uploadSong.uploadCoverImg)) {
                    file = new File(uploadSong.uploadCoverImg);
                }

                if (file != null) {
                    Uri uri = Uri.fromFile(file);
                    ImageUtil.setImage(this, iv_cover, uri.toString());
                }
            }
            if (uploadSong.is_invite) {
                tv_tip_private.setText("@的好友将收不到你的消息，爱唱内仅自己可见，可分享给微信，QQ或微博好友参与合唱");
            }
            rl_private.setVisibility(View.VISIBLE);
            tv_cant_private_tip.setVisibility(View.INVISIBLE);

        } else {
            // The chosen URL is uploadImg unless it is empty or the literal text "null", else
            // song_url; an http URL loads song_url remotely, otherwise a non-empty uploadImg is
            // shown as a local file URI.
            if (coverImgUploaded) {
                ImageUtil.setImage(this, iv_cover, weibo.cover_img);
            } else {
                String url = !TextUtils.isEmpty(weibo.uploadImg) && !"null".equals(weibo.uploadImg) ? weibo.uploadImg
                        : weibo.song_url;
                if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                    ImageUtil.setImage(this, iv_cover, weibo.song_url);
                } else if (!TextUtils.isEmpty(weibo.uploadImg)) {

                    File file = new File(weibo.uploadImg);
                    Uri uri = Uri.fromFile(file);
                    ImageUtil.setImage(this, iv_cover, uri.toString());
                }

            }
            ll_cover.setVisibility(View.GONE);
            rl_private.setVisibility(View.GONE);
            tv_cant_private_tip.setVisibility(View.GONE);

        }
        ULog.out("intent.isPrivate:" + getIntent().getExtras().get("private_upload"));
        ULog.out("isPrivate:" + isPrivate);
        // The toggle starts from isPrivate, and its state is copied as 1 or 0 into whichever of
        // the song and WeiBo exist; the click handler later updates only the song.
        if (isPrivate) {
            sb_private.setChecked(true);
        } else {
            sb_private.setChecked(false);
        }
        if (uploadSong != null) {
            uploadSong.is_private = sb_private.isChecked() ? 1 : 0;
        }
        if (weibo != null) {
            weibo.is_private = sb_private.isChecked() ? 1 : 0;
        }
        // Must run before btnConfirmSend is used below, because it is the only place that finds
        // that button.
        initHeadView();

        editSendMessage = (PublishEditText) findViewById(R.id.sendmessage_edittext_edit);
        tvTips = (TextView) findViewById(R.id.sendmessage_words_tips);
        tvSina = (ImageView) findViewById(R.id.sendmessage_tv_sina);
        tvQQ = (ImageView) findViewById(R.id.sendmessage_tv_qq);
        tvQQWeiBo = (ImageView) findViewById(R.id.sendmessage_tv_qqweibo);
        tvWeiXin = (ImageView) findViewById(R.id.sendmessage_tv_weixin);

        tvSina.setOnClickListener(this);
        tvQQ.setOnClickListener(this);
        tvQQWeiBo.setOnClickListener(this);
        tvWeiXin.setOnClickListener(this);
        iv_cover.setOnClickListener(this);
        rl_private.setOnClickListener(this);
        sb_private.setOnClickListener(this);
        sb_reply.setOnClickListener(this);
        ll_reply.setOnClickListener(this);

        // The pink send colour is the default; onCreate later turns it white when a comment extra
        // is present.
        btnConfirmSend.setTextColor(Color.parseColor("#ff5a72"));
        // For a plain WeiBo, a write-comment hides the reply row and info block, while a forward
        // or both-write shows the reply row checked and the cover without click handling. Song and
        // include modes hide the WeChat icon and reply row, though onResume can show the WeChat
        // icon again when Sina is visible.
        if (!songUpload && !include) {
            if (weibo.weiboType == WeiBo.WeiBoType.WriteComment) {
                ll_reply.setVisibility(View.GONE);
                findViewById(R.id.rl_info).setVisibility(View.GONE);
                findViewById(R.id.line).setVisibility(View.GONE);

            } else if (weibo.weiboType == WeiBo.WeiBoType.WriteForward || weibo.weiboType == WeiBo.WeiBoType.WriteBoth) {
                ll_reply.setVisibility(View.VISIBLE);
                sb_reply.setChecked(true);
                ll_cover.setVisibility(View.VISIBLE);
                tv_cover.setVisibility(View.GONE);
                iv_cover.setOnClickListener(null);
                btnConfirmSend.setText("转发");
            }
        } else {
            tvWeiXin.setVisibility(View.GONE);
            ll_reply.setVisibility(View.GONE);
        }
        findViewById(R.id.btn_emotion).setOnClickListener(this);
        initEditText();
    }

    /**
     * The finder decides which packets the edit text recognises: @ and topic in song and include
     * modes, only @ for forward and both-write, none for a comment. Other WeiBo types leave the
     * finder unset.
     */
    private void initEditText() {
        if (songUpload || include) {
            editSendMessage.setFinder(PublishEditText.PacketFinder.getInstance()
                    .addPacketClass(PublishEditText.PacketAt.class).addPacketClass(PublishEditText.PacketTopic.class));

        } else {
            if (weibo.weiboType == WeiBo.WeiBoType.WriteComment) {
                editSendMessage.setFinder(null);
            } else if (weibo.weiboType == WeiBo.WeiBoType.WriteForward
                    || weibo.weiboType == WeiBo.WeiBoType.WriteBoth) {
                editSendMessage.setFinder(PublishEditText.PacketFinder.getInstance().addPacketClass(
                        PublishEditText.PacketAt.class));
            }
        }
        editSendMessage.setUploadSong(uploadSong);
    }

    /**
     * The last argument is true only for a forward.
     */
    private void prepareInput() {
        inputFragment = PublishInputFragment.getInstance(this, R.id.sendmessage_edittext_edit,
                weibo != null && weibo.weiboType == WeiBo.WeiBoType.WriteForward);
        inputFragment.prepare(getSupportFragmentManager(), R.id.input_panel);
    }

    /**
     * Finds the title and the send button, which doubles as the confirm button, and wires the send
     * and back clicks to onClick.
     */
    public void initHeadView() {

        mTitle = (TextView) findViewById(R.id.head_title);

        btnConfirmSend = (Button) findViewById(R.id.head_set);
        btnConfirmSend.setVisibility(View.VISIBLE);
        btnConfirmSend.setText(R.string.public_send);
        btnConfirmSend.setOnClickListener(this);
        findViewById(R.id.head_back).setOnClickListener(this);
    }

    protected void initData() {
        // sFcids is assigned inside the argument, so both the raw string and the parsed list come
        // from a single preference read.
        sFcid = getfcId(sFcids = getLocalLikeId(this));
        if (include) {
            editSendMessage.setText("默契度百分百，期待我们更多的合作哦！");
            mTitle.setText(weibo.song_name);
        }

        if (songUpload) {
            if (uploadSong != null) {
                String content = null;
                // The default text comes from string templates. Recorded in a room: the
                // chorus-partner template when hcUserName is set, else the invite template, else
                // the room template. Otherwise invite is set first and chorus overwrites it, so a
                // song that is both uses the chorus text; the plain template fills in only when
                // neither applies.
                if (uploadSong.isRecordInRoom()) {
                    if (!TextUtils.isEmpty(uploadSong.hcUserName)) {
                        content = String.format(getResources().getString(R.string.song_upload_room_hc_default),
                                uploadSong.hcUserName, uploadSong.name);
                    } else {
                        if (uploadSong.is_invite) {
                            content = String
                                    .format(getResources().getString(R.string.song_upload_invite_default), uploadSong.name);
                        }
                        if (TextUtils.isEmpty(content)) {
                            content = String.format(getResources().getString(R.string.song_upload_room_default),
                                    uploadSong.name);
                        }

                    }

                } else {

                    if (uploadSong.is_invite) {
                        content = String
                                .format(getResources().getString(R.string.song_upload_invite_default), uploadSong.name);
                    }
                    if (uploadSong.is_hechang) {
                        // The singer shown is the original work's name when it is non-empty, else
                        // the song's own singer.
                        String singer = orig_weibo != null ? orig_weibo.getOrignalName() : "";
                        if (TextUtils.isEmpty(singer))
                            singer = uploadSong.singer;

                        content = String.format(getResources().getString(R.string.song_upload_hechang_default), singer,
                                uploadSong.name);
                    }
                    if (TextUtils.isEmpty(content)) {
                        content = String.format(getResources().getString(R.string.song_upload_default), uploadSong.name);
                    }
                    // For an ARecord song the topic text is appended straight after the template
                    // with no separator.
                    if (uploadSong.isARecord()) {
                        content += uploadSong.getARecordBean().getTopic();
                    }
                }

                editSendMessage.setText(content);
                mTitle.setText(uploadSong.name);
            }

        } else {

            // Example: forwarding nickname "Ann" with content "nice" prefills "// @Ann :nice".
            // Only a Sina account makes the Sina icon visible; the qq branch changes nothing.
            if (weibo.weiboType == WeiBo.WeiBoType.WriteForward) {
                String text = "// @" + weibo.nickname + " :" + weibo.real_content;
                editSendMessage.setText(text);
                if ("sina".equals(Session.getCurrentAccount().account_type)) {
                    tvSina.setVisibility(View.VISIBLE);
                } else if ("qq".equals(Session.getCurrentAccount().account_type)) {
                }
                mTitle.setText(weibo.song_name);
            }
            if (weibo.weiboType == WeiBo.WeiBoType.WriteComment) {
                // Reply wording when the original item is itself a comment, forward or both;
                // send-reply wording otherwise.
                switch (weibo.getWeiBoType()) {
                    case BOTH:
                    case COMMENT:
                    case FORWARD:
                        mTitle.setText(R.string.reply_reply);
                        break;

                    default:
                        mTitle.setText(R.string.send_reply);
                        break;
                }
            }
        }
        if (weibo != null) {
            // The avatar is fetched two seconds after start, so shareBitmap may still be null if a
            // share runs sooner.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadFaceImage();
                }
            }, 2000);
        }
    }

    private void loadFaceImage() {
        // The loaded bitmap is stored for sharing only and is not shown in any view here.
        ImageLoaderUtil.getInstance().loadImage(weibo.getFace(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                shareBitmap = loadedImage;
            }
        });

    }

    private void sendMessageToThird() {
        // In song-upload mode nothing is shared yet; only flags are set on the song, and
        // songUploadListener acts on the WeChat and QQ client flags after the upload. The weibo
        // flags are only ever set here, while the three client flags are cleared first so that at
        // most one is set, matching mThirdType.
        if (songUpload) {
            if (tvQQ.isSelected() && qqOAuthUserInfo != null) {
                uploadSong.needWeibo = true;
                uploadSong.needTencentQQ = true;
            }
            if (tvQQWeiBo.isSelected() && qqWeiBoOAuthUserInfo != null) {
                uploadSong.needWeibo = true;
                uploadSong.needTencentWeibo = true;
            }
            if (tvSina.isSelected() && sinaOAuthUserInfo != null) {
                uploadSong.needWeibo = true;
                uploadSong.needSinaWeibo = true;
            }

            uploadSong.needWeixin = false;
            uploadSong.needWeixinFriends = false;
            uploadSong.needQQClient = false;
            if (tvWeiXin.isSelected()) {
                switch (mThirdType) {
                    case WeChat:
                        uploadSong.needWeixin = true;
                        WXEntryActivity.isNewSong = true;
                        break;
                    case WeChatMoments:
                        uploadSong.needWeixinFriends = true;
                        WXEntryActivity.isNewSong = true;
                        break;
                    case QQ_QZONE:
                    case QQSSO:
                        uploadSong.needQQClient = true;
                        break;
                }
            }
            return;
        } else {
            // In WeiBo modes the share runs at once with the current text; any exception is logged
            // and the send still goes on.
            try {
                String content = editSendMessage.getText().toString();
                if (tvQQWeiBo.isSelected() && qqWeiBoOAuthUserInfo != null) {
                    SnsService.doWeiboShareToQQWeibo(this, weibo, qqWeiBoOAuthUserInfo, content, qqWeiboListener, null);

                }
                if (tvSina.isSelected() && sinaOAuthUserInfo != null) {
                    SnsService.doWeiBoShareToSina(this, this, weibo, sinaOAuthUserInfo, content, null);

                }

            } catch (Exception e) {
                ULog.d(TAG, e.getMessage());
            }

        }

    }

    /**
     * Video songs, when VideoUtils enables animated covers, get three choices: a video frame, the
     * gallery, or the camera; everything else gets gallery and camera. The indices in each switch
     * must match the order of the string array it shows.
     */
    private void createUploadDialog() {
        boolean hasAnimal = false;
        if (uploadSong != null && uploadSong.getMediaType() == WeiBo.MediaType.Video && VideoUtils.isUseCoverAnimal()) {
            hasAnimal = true;
        }
        if (hasAnimal) {
            ULog.d(TAG, "song: " + uploadSong);
            MMAlert.showAlertListView(this, getString(R.string.set_cover),
                    getResources().getStringArray(R.array.alert_upload_animal_item), null, true,
                    new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    GetVideoFrameActivity.launch(SendMessageActivity.this, uploadSong.fileURL);
                                    break;
                                case 1:
                                    CameraUtil.gotoSysPic(SendMessageActivity.this);
                                    break;
                                case 2:
                                    selectCameraPic();
                                    break;
                            }
                        }
                    });

        } else {
            MMAlert.showAlertListView(this, getString(R.string.set_cover),
                    getResources().getStringArray(R.array.alert_upload_pic_item), null, true,
                    new MMAlert.OnAlertSelectId() {

                        @Override
                        public void onClick(int whichButton) {
                            switch (whichButton) {
                                case 0:
                                    CameraUtil.gotoSysPic(SendMessageActivity.this);
                                    break;
                                case 1:
                                    selectCameraPic();
                                    break;
                            }
                        }
                    });
        }
    }

    /**
     * The returned file is where the camera writes, kept so the CAMERA_PIC result can be cropped.
     */
    public void selectCameraPic() {
        cameraFile = CameraUtil.gotoSysCamera(SendMessageActivity.this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.sendmessage_tv_sina:

                // Selecting Sina needs an auth record: a cached one is used if present; otherwise
                // login starts with type 1 and the icon stays unselected until loginListener
                // selects it through SELECT_TV. With a record, the token check runs in the
                // background and can deselect the icon later.
                if (!tvSina.isSelected()) {
                    if (sinaOAuthUserInfo == null) {
                        sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
                        if (sinaOAuthUserInfo == null) {
                            doLogin(1);
                            return;
                        }
                    }
                    canUsedSinaToken(sinaOAuthUserInfo);
                    tvSina.setSelected(true);
                } else {
                    tvSina.setSelected(false);
                }
                break;

            case R.id.iv_cover:
                // The forward setup in initView removes this click listener, so only upload and
                // include screens open the cover picker.
                createUploadDialog();
                break;

            case R.id.sendmessage_tv_qqweibo:
                // Same flow as Sina, but with login type 0 and the QQ Weibo token check.
                if (!tvQQWeiBo.isSelected()) {
                    if (qqWeiBoOAuthUserInfo == null) {
                        qqWeiBoOAuthUserInfo = SnsService.getWeiBoQQAuthUserInfo(qqWeiBoOAuthUserInfo);
                        if (qqWeiBoOAuthUserInfo == null) {
                            doLogin(0);
                            return;
                        }

                    }
                    canUsedQQWeiboToken(qqWeiBoOAuthUserInfo);
                    tvQQWeiBo.setSelected(true);
                } else {
                    tvQQWeiBo.setSelected(false);
                }
                break;
            case R.id.sendmessage_tv_weixin:
                if (tvWeiXin.isSelected()) {
                    tvWeiXin.setSelected(false);
                } else {
                    tvWeiXin.setSelected(true);
                }

                break;

            case R.id.head_back:
                KShareUtil.hideSoftInputFromActivity(this);
                finish();
                break;

            case R.id.head_set:

                KShareUtil.hideSoftInputFromActivity(this);

                // An anonymous account is stopped with a login prompt before any text is read.
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(SendMessageActivity.this);
                    return;
                }

                String content = editSendMessage.getText() == null ? "" : editSendMessage.getText().toString().trim();

                // An empty or blank post becomes the user's nickname followed by a fixed
                // "published a work" phrase.
                if (TextUtils.isEmpty(content)) {
                    content = Session.getCurrentAccount().nickname + "发表了作品";
                }

                // Each inserted @name is checked. If the text no longer has it, notClear blocks
                // the send when a shortened copy remains; otherwise the name is skipped. If
                // present, a space is put after its last occurrence when the next character is not
                // a space: "hi @Annyo" with "@Ann" becomes "hi @Ann yo".
                if (atSet.size() > 0) {
                    for (String s : atSet) {
                        if (!content.contains(s)) {
                            if (notClear(content, s)) {
                                Toaster.showLong(this, getResources().getString(R.string.at_user_not_exist));
                                return;
                            }
                            continue;
                        }
                        // The index comes from content but is applied to editstr, the trimmed edit
                        // text; the two match unless the blank-text default above replaced the
                        // content.
                        int index = content.lastIndexOf(s) + s.length();
                        String editstr = editSendMessage.getText() == null ? "" : editSendMessage.getText()
                                .toString().trim();
                        if (index < editstr.length() && editstr.charAt(index) != ' ') {
                            String sub0 = editstr.substring(0, editstr.lastIndexOf(s) + s.length());
                            String sub1 = editstr.substring(editstr.lastIndexOf(s) + s.length());
                            content = sub0 + " " + sub1;
                        }
                    }
                }

                if (include) {
                    // Include mode sends the include request, shares onward, and starts the
                    // delayed finish at once; listener still receives the result.
                    weibo.includeToMine(content);
                    sendMessageToThird();
                    doFinish();

                } else {
                    if (songUpload) {
                        // sendMessageToThird must run before upload so the need* flags are on the
                        // song when songUploadListener reads them; without the loading UI the
                        // upload runs with no listener and the screen closes after a second.
                        uploadSong.r_content = content;

                        sendMessageToThird();
                        if (uploadSong.isShowUploadLoading()) {
                            uploadSong.upload(songUploadListener);
                        } else {
                            uploadSong.upload(null);
                            doFinish();
                        }

                    } else {
                        weibo.content = content;
                        // A forward is shared to QQ Weibo and Sina before the post itself is sent.
                        if (weibo.weiboType == WeiBo.WeiBoType.WriteForward) {

                            sendMessageToThird();

                        }

                        // The duplicate check uses fcids saved after earlier forwards and applies
                        // to comments too. Example: with "forward" = "12,34" and fcid "34",
                        // nothing is posted; the screen closes if a weibo icon is selected, else a
                        // toast warns against forwarding the same song again.
                        if (!sFcid.contains(weibo.fcid)) {
                            if (this.sb_reply.isChecked()) {
                                weibo.writeBoth();
                            } else {
                                weibo.WriteWeibo();
                            }
                        } else {
                            if (tvQQWeiBo.isSelected() || tvSina.isSelected())
                                doFinish();
                            else
                                Toaster.showLong(this, "亲~不要对同一首歌曲多次转发哦");
                        }
                    }
                }
                // The send button is disabled for one second to block a double tap from sending
                // twice.
                findViewById(R.id.head_set).setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        findViewById(R.id.head_set).setEnabled(true);
                    }
                }, 1000);

                break;

            case R.id.rl_private:
            // Only the song's private flag is updated; in plain WeiBo mode initView hides this
            // row.
            case R.id.sb_private:
                sb_private.setChecked(!sb_private.isChecked());
                uploadSong.is_private = sb_private.isChecked() ? 1 : 0;
                break;

            case R.id.ll_reply:
            case R.id.sb_reply:
                sb_reply.setChecked(!sb_reply.isChecked());
                break;

            default:
                break;
        }
    }

    private boolean notClear(String content, String s) {
        for (int i = s.length() - 1; i > 1; i--) {
            String temp = s.substring(0, i);
            if (content.contains(temp) && !atSet.contains(temp) && onlyOne(content, temp))
                return true;
        }
        return false;
    }

    /**
     * True when some inserted name contains the fragment but is itself missing from the content,
     * meaning the fragment is what remains of that name.
     */
    private boolean onlyOne(String content, String s) {

        for (String str : atSet) {
            if (str.contains(s) && !content.contains(str)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Receives the result of a third-party login started by doLogin, because doLogin makes this
     * the account's listener.
     */
    private SimpleRequestListener loginListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj obj) {
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            // The progress dialog shown by doLogin is closed for success and failure alike.
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            Account account = (Account) obj;
            switch (obj.getAPIKey()) {
                case APIKey_BindSNS:
                case APIKey_Exchange:

                    // Any errno other than -1000 shows the status toast. With -1000 the icon
                    // matching account_type is selected through SELECT_TV, which also reloads all
                    // three cached auth records.
                    if (account.getErrno() != -1000) {
                        KShareUtil.showToastJsonStatus(SendMessageActivity.this, obj);
                    } else {
                        if ("sina".equals(account.account_type)) {
                            handleMessage(SELECT_TV, 1, tvSina);

                        } else if ("qq_login".equals(account.account_type)) {
                            handleMessage(SELECT_TV, 1, tvQQ);
                        } else if ("qq".equals(account.account_type)) {
                            handleMessage(SELECT_TV, 1, tvQQWeiBo);
                        }
                    }
                default:
                    break;

            }

        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            KShareUtil.showToastJsonStatus(SendMessageActivity.this, obj);
        }

    };

    /**
     * Type 1 is the Sina login and 0 the QQ Weibo login, as passed by onClick and by the
     * SHOW_DIALOG re-authorization prompt. The account's listener is replaced so the result
     * reaches loginListener.
     */
    private void doLogin(int type) {
        if (!dialog.isShowing()) {
            dialog.setTitle("加载中");
            dialog.show();
        }

        Account account = Session.getCurrentAccount();
        ThirdLoginHandler handler = new ThirdLoginHandler(SendMessageActivity.this, account, loginListener,
                100011);
        account.setListener(loginListener);
        handler.doLoginByThird(type);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        SnsService.onActivityResult(requestCode, resultCode, data, this);

        if (resultCode == RESULT_OK || resultCode == 101 || resultCode == 108
                || resultCode == 308) {
            switch (resultCode) {
                case 101:
                    // A contact picked for mention is inserted as "@nickname " at the cursor and
                    // recorded in atSet and in the recent-contacts store; a nickname already in
                    // the text is ignored.
                    Account account = (Account) data.getExtras().getSerializable("account");
                    if (account != null) {
                        if (editSendMessage.getText().toString().contains("@" + account.nickname)) {
                            return;
                        }
                        String result = "@" + account.nickname + " ";
                        atSet.add("@" + account.nickname);
                        int index = editSendMessage.getSelectionStart();
                        editSendMessage.getText().insert(index, result);
                        ISp.BaseSp.getSp(this, RecentContactUserSp.class).recorder(account.uid);
                    }
                    break;

                case 108:
                    // 选择的话题
                    String topicTitle = data.getExtras().getString("title");
                    if (!TextUtils.isEmpty(topicTitle)) {
                        // A chosen topic is inserted at the cursor as "#title#" and is not
                        // recorded anywhere else.
                        String topic = "#" + topicTitle + "#";

                        int index = editSendMessage.getSelectionStart();
                        editSendMessage.getText().insert(index, topic);
                    }

                    break;
                default:
                    // A video frame result sets the WebP cover and shows it, and keeps the still
                    // image path as well when that file exists. Control then reaches the crop
                    // checks below.
                    if (resultCode == 308 && data != null && data.hasExtra("video_frame")) {
                        VideoFrame frame = (VideoFrame) data.getSerializableExtra("video_frame");
                        if (frame != null) {
                            ULog.d(TAG, "get " + frame.time + " framefile " + frame.path);

                            if (!TextUtils.isEmpty(frame.path) && new File(frame.path).exists()) {
                                uploadSong.uploadCoverWebP = frame.path;
                                File file = new File(uploadSong.uploadCoverWebP);
                                Uri uri = Uri.fromFile(file);
                                ImageUtil.setImage(this, iv_cover, uri.toString());
                            }
                            if (!TextUtils.isEmpty(frame.picPath) && new File(frame.picPath).exists()) {
                                uploadSong.uploadCoverImg = frame.picPath;
                            }
                        }

                    }
                    Uri mImageUri = null;
                    // A finished crop replaces the cover: include mode stores it on the WeiBo for
                    // posting after the include succeeds, while song mode clears the WebP so the
                    // cropped still is used.
                    if (requestCode == UCrop.REQUEST_CROP) {
                        if (scrolFile != null && scrolFile.length() > 0) {
                            ImageUtil.setImage(this, iv_cover, Uri.fromFile(scrolFile).toString());
                            if (include) {
                                weibo.uploadImg = scrolFile.getPath();
                            } else {
                                uploadSong.uploadCoverImg = scrolFile.getPath();
                                uploadSong.uploadCoverWebP = null;
                            }
                        }
                        break;
                    }
                    // CAMERA_PIC is the camera capture into cameraFile; ALBUM_PIC is the
                    // gallery pick. Any other request returns here with no image.
                    if (requestCode == CameraUtil.CAMERA_PIC) {// 调用拍照
                        mImageUri = FileUtils.getUriForFile(cameraFile);
                    } else if (requestCode == CameraUtil.ALBUM_PIC) {
                        mImageUri = data.getData();
                    }

                    if (mImageUri == null) {
                        return;
                    }
                    // Every crop writes to the same file name in the app's inner root, overwriting
                    // the previous result.
                    scrolFile = new File(CommonUtil.getKShareInnerRootPath(), "_tmp_crop.jpg");
                    UCrop agent = UCrop.of(mImageUri, Uri.fromFile(scrolFile));
                    // Output size follows the video. Unknown size gives a square crop up to
                    // 600x600. When Constants.is169 accepts the size, the crop becomes width to
                    // width*4/3 at up to 450x600. Else the longer side stays 600 with integer
                    // scaling: 1280x720 gives 600x337, and 600x800 gives 450x600.
                    int ow = 600, oh = 600;
                    int cropW = vw, cropH = vh;
                    if (cropH > 0 && cropW > 0) {
                        if (Constants.is169(cropW, cropH)) {
                            ow = 450;
                            oh = 600;
                            cropH = cropW * 4 / 3;
                        } else if (cropW >= cropH) {
                            oh = cropH * ow / cropW;
                        } else {
                            ow = cropW * oh / cropH;
                        }
                        agent.withAspectRatio(cropW, cropH);
                    } else {
                        agent.withAspectRatio(1f, 1f);
                    }
                    // 设置裁切界面控制参数
                    UCrop.Options options = new UCrop.Options();
                    // Hidden controls and a fixed ratio make the user keep the aspect ratio set
                    // above.
                    options.setHideBottomControls(true);
                    options.setFreeStyleCropEnabled(false);
                    // (true:用户可自由裁切，压缩分辨率按默认设置;false:用户固定比例裁切，压缩分辨率按照与比例对应的值设置)
                    agent.withOptions(options);
                    agent.withMaxResultSize(ow, oh);
                    agent.start(this);

                    break;
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        needShared = isChecked;
    }

    /**
     * Created with the activity, so it runs messages on the main thread's looper; the private
     * handleMessage helper posts to it.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MESSAGE_HIDE_SOFT:
                    KShareUtil.hideSoftInputFromActivity(SendMessageActivity.this);
                    break;

                case POST_COVER_IMG:
                    // Copies the song's cover path onto the WeiBo and posts it, only when both
                    // exist.
                    if (uploadSong.uploadCoverImg != null) {
                        if (weibo != null) {
                            weibo.uploadImg = uploadSong.uploadCoverImg;
                            weibo.postCoverImage();
                        }
                    }
                    break;

                case TOAST_SHARE_SUCCESS:
                    // Only String payloads are shown, so a message with another payload is
                    // ignored.
                    if (msg.obj instanceof String) {
                        Toaster.showLong(SendMessageActivity.this, (String) msg.obj);
                    }
                    break;
                case TOAST_SHARE_FAIL:
                    Toaster.showLong(SendMessageActivity.this, (String) msg.obj);

                    break;
                case SHOW_DIALOG:
                    // arg1 carries the login type that the dialog passes to doLogin if the user
                    // agrees.
                    showAlertListView((String) msg.obj, msg.arg1);
                    break;

                case SELECT_TV:
                    ((ImageView) msg.obj).setSelected(msg.arg1 == 1 ? true : false);
                    qqOAuthUserInfo = SnsService.getQQAuthUserInfo(qqOAuthUserInfo);
                    qqWeiBoOAuthUserInfo = SnsService.getWeiBoQQAuthUserInfo(qqWeiBoOAuthUserInfo);
                    sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
                    break;
            }
        }
    };

    /**
     * The dialog is built on the UI thread; only the button reported as 102 starts the login for
     * the given type, and any other button just closes it.
     */
    public void showAlertListView(final String msg, final int type) {
        KShareUtil.hideSoftInputFromActivity(SendMessageActivity.this);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MMAlert.showMyAlertDialog(SendMessageActivity.this, getString(R.string.alert_authorization_title), msg,
                        R.string.alert_authorization_btn, R.string.cancel, new MMAlert.OnAlertSelectId() {

                            @Override
                            public void onClick(int whichButton) {
                                if (whichButton == 102) {
                                    doLogin(type);
                                }
                            }
                        });
            }
        });
    }

    /**
     * Wraps a code, an int and a payload into a handler message so that callbacks can reach views
     * indirectly.
     */
    private void handleMessage(int msg, int arg1, Object obj) {
        Message message = handler.obtainMessage();
        message.what = msg;
        message.arg1 = arg1;
        message.obj = obj;
        handler.sendMessage(message);
    }

    /**
     * Both outcomes post the success code and differ only in the text, so the failure text is
     * still shown as a toast.
     */
    private SimpleRequestListener qqWeiboListener = new SimpleRequestListener() {

        @Override
        public void onRequestFinished(RequestObj obj) {

            handleMessage(TOAST_SHARE_SUCCESS, 0, "分享到腾讯微博成功");
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            handleMessage(TOAST_SHARE_SUCCESS, 0, "分享到腾讯微博失败,请重新用腾讯微博登录！");
        }

    };

    /**
     * Builds a topic-style JSON payload naming the included song, asks AcPrivateMsgCheckObj about
     * the target user, and only in its finished callback sends the payload as a custom one-to-one
     * chat message to the WeiBo's author. JSON errors are printed, and the message is still sent
     * with the fields that were added.
     */
    private void sendMessage(String fuid, long fcid, long bzid, String topicTid) {
        ULog.d(TAG, "sendMessage");
        JSONObject obj = new JSONObject();
        try {
            obj.put("topicTitle", "合唱被收录");
            obj.put("topicContent", "我收录了你的合唱作品《" + weibo.song_name + "》");
            obj.put("type", "topic");
            obj.put("topicImage", weibo.cover_img);
            obj.put("bzid", bzid);
            obj.put("fcid", fcid);
            obj.put("topicTid", topicTid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        AcPrivateMsgCheckObj msgObj = new AcPrivateMsgCheckObj(this);
        msgObj.requestCheck(fuid, new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                String msg = TxAcIncludeMessage.createTxCusTomIncludeJsonMsg(obj, fuid);

                ChatProvider provider = new ChatProvider();
                TUIMessageBean info = ChatMessageBuilder.buildCustomMessage(msg, obj.optString("topicContent"), null);

                provider.sendC2CMessage(info, weibo.nickname, 1, TxImManager.getTxUid(weibo.uid),
                        new IUIKitCallback<TUIMessageBean>() {
                            @Override
                            public void onSuccess(TUIMessageBean data) {
                                super.onSuccess(data);
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                super.onError(module, errCode, errMsg);
                            }
                        });

            }
        });

    }

    /**
     * Appends the forwarded fcid to the "forward" preference and to the in-memory list. Example:
     * with sFcids "12,34" and fcid "56" the stored value becomes "12,34,56"; an empty list stores
     * just "56". A null list, from before initData, saves nothing.
     */
    private void saveForwardId() {
        if (sFcid == null) {
            return;
        }
        if (sFcid.size() == 0) {
            PreferencesUtils.savePrefString(SendMessageActivity.this, "forward", weibo.fcid);
        } else {
            PreferencesUtils.savePrefString(SendMessageActivity.this, "forward", sFcids + "," + weibo.fcid);
        }
        sFcid.add(weibo.fcid);
    }

    RequestObj.RequestListener listener = new RequestObj.RequestListener() {

        @Override
        public void onRequestStarted(RequestObj obj) {
            if (!dialog.isShowing()) {
                dialog.setTitle("发送中");
                dialog.show();
            }

        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            KShareUtil.dismissAlerDialog(dialog);
            // Include mode reads the server reply from the WeiBo's content: a "result" object
            // whose content field holds "&"-separated key=value pairs. Example: "bzid=7&fcid=9"
            // gives bzid 7 and fcid 9; a JSON error leaves both at 0 and the steps below still
            // run.
            if (include) {
                ULog.out("收录请求结果:" + obj);
                String result = ((WeiBo) obj).content;
                ULog.out("收录请求结果.content:" + result);
                long bzid = 0;
                long fcid = 0;
                String uid = "";
                JSONObject jsonObj;
                String topicTid = "";
                try {

                    jsonObj = (new JSONObject(result)).optJSONObject("result");
                    ULog.out("收录请求结果.result:" + jsonObj);
                    String content = jsonObj.optString("content");
                    topicTid = jsonObj.optString("tid");
                    uid = jsonObj.optString("uid");
                    String[] temp1 = content.split("&");// &分割content
                    for (int i = 0; i < temp1.length; i++) {
                        String id = temp1[i];
                        if (id.startsWith("bzid")) {
                            bzid = Long.parseLong(id.split("=")[1]);
                        }
                        if (id.startsWith("fcid")) {
                            fcid = Long.parseLong(id.split("=")[1]);
                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Toaster.showLong(SendMessageActivity.this, "收录成功");
                sendMessage(weibo.uid, fcid, bzid, topicTid);
                // The local WeiBo shadows the field; it carries the new fcid and the cropped image
                // kept by onActivityResult so the cover is posted for the included work. This
                // branch returns without calling doFinish, which the send button already started.
                WeiBo weibo = new WeiBo();
                weibo.uid = uid;
                weibo.fcid = fcid + "";
                weibo.uploadImg = SendMessageActivity.this.weibo.uploadImg;
                weibo.postCoverImage();

                return;
            }

            if (weibo.weiboType == WeiBo.WeiBoType.WriteComment) {
                // A successful comment on an item with a tid stores "r_" plus that tid as true,
                // marking it as replied.
                if (!TextUtils.isEmpty(weibo.tid)) {
                    PreferencesUtils.savePrefBoolean(SendMessageActivity.this, "r_" + weibo.tid, true);
                }
                Toaster.showLong(SendMessageActivity.this, "评论成功");
            } else {
                saveForwardId();
                Toaster.showLong(SendMessageActivity.this, "发布到爱唱成功");
            }

            // Counters are strings, so they go through Integer: forwards "3" becomes "4". Only
            // forward and comment types are bumped.
            if (!needShared) {
                switch (weibo.weiboType) {
                    case WriteForward:
                        weibo.forwards = "" + (Integer.valueOf(weibo.forwards) + 1);
                        break;

                    case WriteComment:
                        weibo.replys = "" + (Integer.valueOf(weibo.replys) + 1);
                        break;
                    default:
                        break;
                }
                SendMessageActivity.this.doFinish();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            KShareUtil.dismissAlerDialog(dialog);

            // A comment failure and a forward failure show the server's error text; errno 643 on a
            // forward shows its message in a dialog instead of a toast. Any other type shows a
            // fixed message saying the original work was deleted.
            if (weibo.weiboType == WeiBo.WeiBoType.WriteComment) {
                Toaster.showLong(SendMessageActivity.this,
                        "评论失败：" + ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
            } else if (weibo.weiboType == WeiBo.WeiBoType.WriteForward) {
                if (obj.getErrno() == 643) {
                    SimpleDialogFragment.createBuilder(SendMessageActivity.this, getSupportFragmentManager())
                            .setMessage(obj.getErrObj().mErrorMsg).setPositiveButtonText(R.string.knowed).show();
                } else {
                    Toaster.showLong(SendMessageActivity.this,
                            "发布失败：" + ContextError.getErrorString(obj.getErrno(), obj.getErrObj()));
                }
            } else {
                Toaster.showLong(SendMessageActivity.this, "发布失败:原作品已删除,不能评论或转发");
            }

        }

        @Override
        public void onRequestCancel(RequestObj obj) {

        }

        @Override
        public void onRequesting(RequestObj obj) {

        }
    };

    @Override
    public void onComplete(String s) {
        MobclickAgent.onEvent(this, "sharetosina _success");
        OnekeyShare.shareLog("SINA_SUCCESS");
        handleMessage(TOAST_SHARE_SUCCESS, 0, "成功分享到新浪微博");
        sendBroadcast(new Intent("share_chenggong"));
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "sina_last_share_result", true);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        MobclickAgent.onEvent(this, "sharetosina _error", e.getMessage() + weibo.getCoverImageData()
                + weibo.getFullName());
        handleMessage(TOAST_SHARE_FAIL, 0, "分享到新浪微博失败");
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "sina_last_share_result", false);
    }

    /**
     * Skips the network check when the token is not flagged expired by the SDK, has more than two
     * days left per isExpired, and the last QQ Weibo share succeeded (true when never saved).
     * Otherwise it asks for user info and, for ret 3 or 36 to 38, deselects the icon and asks to
     * re-authorize with login type 0.
     */
    public void canUsedQQWeiboToken(OAuthUserInfo myInfo) {
        UserAPI userAPI = new UserAPI(new AccountModel(myInfo.getToken()));

        if (!userAPI.isAuthorizeExpired(this) && !isExpired(myInfo)
                && PreferencesUtils.loadPrefBoolean(this, "qqweibo_last_share_result", true)) {
            return;
        }

        userAPI.getUserInfo(this, "json", new HttpCallback() {
            @Override
            public void onResult(Object object) {
                ModelResult result = (ModelResult) object;
                if (null != result && result.isSuccess()) {
                    JSONObject jsonObj = (JSONObject) result.getObj();
                    int ret = (Integer) jsonObj.opt("ret");
                    if ((36 <= ret && ret <= 38) || ret == 3) {
                        KShareUtil.hideSoftInputFromActivity(SendMessageActivity.this);
                        handleMessage(SELECT_TV, 0, tvQQWeiBo);
                        handleMessage(SHOW_DIALOG, 0, getString(R.string.alert_authorization_qq_weibo_title));
                        MobclickAgent.onEvent(SendMessageActivity.this, "qqweibo_request_to_authorize", jsonObj.optString("msg"));
                    }
                }
            }
        }, null, 4);

    }

    public void canUsedSinaToken(final OAuthUserInfo myInfo) {
        // The token and its expiry are wrapped for the SDK's uid request; a successful reply is
        // only logged.
        AccountAPI accountAPI = new AccountAPI(this, "YOUR_SINA_APP_KEY", new Oauth2AccessToken(myInfo.token, String.valueOf(myInfo.expire_in)));
        accountAPI.getUid(new RequestListener() {
            @Override
            public void onComplete(String s) {
                ULog.d(TAG, "canUsedSinaToken onComplete" + s);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ULog.d(TAG, "canUsedSinaToken onError" + e.toString());
                JSONObject jsonObj = null;
                try {
                    // The error body is parsed from the exception text after a fixed 37-character
                    // prefix; codes 21314 to 21327 or 21332 deselect Sina and offer
                    // re-authorization with login type 1. A JSON error is printed and nothing else
                    // happens.
                    jsonObj = new JSONObject(e.toString().substring(37));
                    int error_code = (Integer) jsonObj.optInt("error_code");
                    if ((21314 <= error_code && error_code <= 21327) || error_code == 21332) {
                        KShareUtil.hideSoftInputFromActivity(SendMessageActivity.this);
                        handleMessage(SELECT_TV, 0, tvSina);
                        handleMessage(SHOW_DIALOG, 1, getString(R.string.alert_authorization_sina_title));
                        MobclickAgent.onEvent(SendMessageActivity.this, "sina_request_to_authorize", e.getMessage());
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
            }
        });
    }

    private boolean isExpired(OAuthUserInfo info) {
        // expire_in is compared as epoch seconds; two days is 172800 s. Example: an expiry 100000
        // s from now counts as expired, one 200000 s away does not.
        if (info.getExpire_in() - System.currentTimeMillis() / 1000 <= 2 * 24 * 60 * 60) {
            ULog.d(TAG, "Expire_in = " + (info.getExpire_in() - System.currentTimeMillis() / 1000));
            return true;
        }
        return false;
    }

    // 读取已转发过的作品id，以逗号分隔
    private String getLocalLikeId(final Context context) {
        // Returns an empty string when nothing was saved, which getfcId turns into an empty list.
        return PreferencesUtils.loadPrefString(context, "forward", "");
    }

    private List<String> getfcId(final String string) {
        // An empty string gives an empty list; "12,34" gives ["12", "34"]. The result is copied
        // into an ArrayList so saveForwardId can add to it.
        final List<String> ids = new ArrayList<String>();
        if (!"".equals(string)) {
            ids.addAll(Arrays.asList(string.split(",")));
        }

        return ids;
    }

    /**
     * Upload progress dialog, created on the first onRequestStarted of an upload and cleared by
     * comendLoading, so a later upload builds a new one.
     */
    SongProgressLoadingDialog mSongUploadProgress = null;
    RequestObj.RequestListener songUploadListener = new RequestObj.RequestListener() {
        // Shows the shared dialog and, once per upload, the progress dialog starting at the song's
        // current progress.
        @Override
        public void onRequestStarted(RequestObj obj) {
            if (!dialog.isShowing()) {
                dialog.setTitle("发送中");
                dialog.show();
            }

            if (null == mSongUploadProgress) {
                mSongUploadProgress = new SongProgressLoadingDialog(SendMessageActivity.this);
                mSongUploadProgress.setCancelable(false);
                // The dialog is not cancelable by the user, so this listener runs only when the
                // dialog is cancelled in code; it pauses the upload.
                mSongUploadProgress.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (null != uploadSong) {
                            uploadSong.pauseLoad();
                        }
                    }
                });

                mSongUploadProgress.setProgress(uploadSong.progress);
                mSongUploadProgress.show();
            }
        }

        @Override
        public void onRequesting(RequestObj obj) {
            if (null != mSongUploadProgress) {
                mSongUploadProgress.setProgress(obj.progress);
            }
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            comendLoading(false);
            Song song = (Song) obj;
            weibo = song.mWeiBo;
            if (null == weibo) {
                Toaster.showLongToast(R.string.send_song_faile);
            } else {
                weibo.uid = Session.getCurrentAccount().uid;
                if (song.needWeixin) {
                    // The fifth argument is 0 for the WeChat share and 1 for the Moments share, as
                    // set by needWeixin and needWeixinFriends.
                    SnsService.doShareWeiboToWeiXin(SendMessageActivity.this, weibo, api, null, 0, null);
                    shareToThird = true;
                }
                if (song.needWeixinFriends) {
                    SnsService.doShareWeiboToWeiXin(SendMessageActivity.this, weibo, api, null, 1, null);
                    shareToThird = true;
                }
                if (song.needQQClient) {
                    ULog.d("shareQQ", "-----11--" + weibo.toString());
                    SnsService.doShareWeiboToQQSso(weibo, SendMessageActivity.this, 100001);
                    shareToThird = true;
                }
                if (!shareToThird)
                    doFinish();
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            comendLoading(true);
        }

        @Override
        public void onRequestCancel(RequestObj obj) {
            comendLoading(true);
            if (SendMessageActivity.this.isFinishing()) {
                return;
            }
            Toaster.showLongAtCenter(SendMessageActivity.this, getString(R.string.send_song_faile));
        }

        // Does nothing once the activity is finishing; otherwise it closes the shared dialog, sets
        // the success or failure tip and icon, and dismisses the progress dialog at once, then
        // clears it for the next upload.
        private void comendLoading(boolean failed) {
            if (SendMessageActivity.this.isFinishing()) {
                return;
            }
            if (dialog != null)
                dialog.dismiss();
            if (null != mSongUploadProgress) {
                if (failed) {
                    mSongUploadProgress.setTips("上传失败");
                    mSongUploadProgress.setStatusImageResource(R.drawable.savesong_fail);
                } else {
                    mSongUploadProgress.setTips("上传成功");
                    mSongUploadProgress.setStatusImageResource(R.drawable.savesong_success);
                }
                mSongUploadProgress.dismiss();
                mSongUploadProgress = null;
            }
        }
    };

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mMessageCenterBinder = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // A connected binder is asked to check and connect right away; nothing else in this
            // activity uses it.
            mMessageCenterBinder = (MessageCenter.MessageCenterBinder) service;
            if (mMessageCenterBinder != null) {
                mMessageCenterBinder.checkAndConnect();
            }
        }
    };

}
