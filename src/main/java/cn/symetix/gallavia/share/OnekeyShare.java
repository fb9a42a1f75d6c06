/*
 * Builds a bottom-sheet dialog of share targets for one piece of content. Once a target is picked,
 * it sends that content to the matching channel: WeChat, Sina Weibo, QQ and QZone, Douyin,
 * Kuaishou, an in-app private message or an in-app forward. Constructors store the content, reset
 * the other sources and build the dialog. show() displays the dialog, and share(Platform)
 * dismisses it and dispatches on whichever source is non-null. The song, post and ShareObject
 * sources are static, so a newer instance overwrites them for all instances, and the static
 * shareLog reads and clears them. WeChat paths load a thumbnail asynchronously and send whether or
 * not it arrives; Douyin and Kuaishou need storage permission and a local video, which is
 * downloaded when not cached.
 */
package cn.symetix.gallavia.share;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import barlibrary.ImmersionBar;

import cn.gallavia.blackbeauty.utils.ThemeUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.event.WebCopyUrlEvent;
import cn.symetix.gallavia.interfaces.CheckExternalListener;
import cn.symetix.gallavia.interfaces.IPlamformListener;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.main.takephoto.LogUtils;
import cn.symetix.gallavia.room.event.ViewShowEvent;
import cn.symetix.gallavia.ui.SendMessageActivity;
import cn.symetix.gallavia.ui.ShareSendActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.umeng.LoginRecoder;
import cn.symetix.gallavia.umeng.ShareRecoder;
import cn.symetix.gallavia.utils.DialogManager;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.FileUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;
import cn.symetix.gallavia.utils.sp.CommonProperty;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.widget.DownVideoRoundDialog;

import com.bytedance.sdk.open.aweme.base.MediaContent;
import com.bytedance.sdk.open.aweme.base.ShareParam;
import com.bytedance.sdk.open.aweme.base.TitleObject;
import com.bytedance.sdk.open.aweme.base.VideoObject;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;
import com.kwai.opensdk.sdk.model.base.BaseResp;
import com.kwai.opensdk.sdk.model.base.OpenSdkConfig;
import com.kwai.opensdk.sdk.model.postshare.PostShareMediaInfo;
import com.kwai.opensdk.sdk.model.postshare.SingleVideoEdit;
import com.kwai.opensdk.sdk.openapi.IKwaiAPIEventListener;
import com.kwai.opensdk.sdk.openapi.IKwaiOpenAPI;
import com.kwai.opensdk.sdk.openapi.KwaiOpenAPI;
import com.kwai.opensdk.sdk.utils.KwaiPlatformUtil;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.requestobjs.Club;
import com.garretra.kshare.requestobjs.Event;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.Room;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.Song;
import com.garretra.kshare.requestobjs.SongList;
import com.garretra.kshare.requestobjs.ThirdConfig;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.ToastUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import eu.inmite.android.lib.dialogs.SimpleDialogFragment;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class OnekeyShare implements View.OnClickListener {

    /**
     * Handed, together with reqMap, to the grid view's setData when the grid-style dialog is
     * built.
     */
    private boolean silent;
    private Dialog mDialog;
    private Button btnCancel;
    private String TAG = OnekeyShare.class.getName();
    /**
     * A fresh map is created on every createDialog call and handed to the grid view, so a dialog
     * built earlier keeps its own map.
     */
    private HashMap<String, Object> reqMap;
    /**
     * Web page content. When it is non-null, the dialog hides its cancel button and the copy-url
     * option follows its isShowCopyUrl. share() dispatches on it only when no song, post or
     * ShareObject is set.
     */
    private WebPageShareInfo mWebPageShareInfo;
    /**
     * Passed to the platform views when the dialog is built. It is set true for song shares and
     * for posts whose is_private is 0.
     */
    private boolean hasGallavia = false;
    /**
     * When true, the default platform list gets PrivateMessage appended in getPlatforms(). It must
     * be set before createDialog runs, because the list is built then.
     */
    private boolean hasPrivateMessage = false;
    
    /**
     * Static, like weibo and mShareObject: one value is shared by every instance, so building a
     * new OnekeyShare overwrites what an older one holds. shareLog reads it and sets it back to
     * null.
     */
    public static Song mSong = null;
    private static ShareObject mShareObject = null;
    /**
     * Static post being shared. Constructors that write this.weibo still assign this shared static
     * field. show() uses it to decide whether to refresh the post before showing.
     */
    public static WeiBo weibo = null;
    /**
     * Set by the three-argument WeiBo constructor; the in-app forward then calls
     * SendMessageActivity.launch with an extra true argument.
     */
    private boolean isZuoPingList = false;
    public SongList songList;
    public Club club;

    private Activity activity;
    /**
     * When true, share() finishes the host activity right after dispatching, even while the chosen
     * path is still loading an image or waiting on another app.
     */
    private boolean mFinish = false;
    public static String shareTitle = "爱唱现场秀";
    /**
     * Formatted with the room name and getLiangNoOrRoomNo(). A room named abc with number 123
     * gives "...(房间名： abc,房间ID：123)...", which serves both as the ShareObject content and as the
     * Sina text.
     */
    public static final String SHARE_ROOM_CONTENT = "我正在爱唱现场秀K歌(房间名： %s,房间ID：%s)！小伙伴们快来一起唱歌吧！";
    /**
     * When set, song shares hand the platform and its name to this listener instead of launching
     * SendMessageActivity.
     */
    private ShareTypeOnClickListener mShareTypeOnClickListener;
    protected ImmersionBar mImmersionBar;
    /**
     * Controls whether the platform views offer the recommend entry. The WeiBo constructors set it
     * from the stored songRecommend flag before createDialog, because the views read it when they
     * are constructed.
     */
    private boolean showTuijian = false;
    private boolean mShowTitle = false;
    public void setShowTuijian(boolean b) {
        this.showTuijian = b;
    }
    /**
     * Read by both createDialog variants when they construct the platform view.
     */
    public boolean showTuijian() {
        return this.showTuijian;
    }

    /**
     * Private flag and original post, forwarded unchanged to SendMessageActivity for song shares.
     */
    private boolean isPrivate;
    WeiBo orig_weibo;

    /**
     * Delegates with platforms set to null, so the platform view's default list is used.
     */
    public OnekeyShare(WebPageShareInfo info, Activity activity) {
        this(info, activity, null);
    }

    /**
     * No dialog yet: a setter such as setShareFamilyZoneData gives the content and builds it.
     */
    public OnekeyShare(Activity activity) {
        this.activity = activity;
        weibo = null;
        mShareObject = null;
        mSong = null;
    }

    /**
     * Stores the page, resets the static sources and builds the dialog at once. A non-null
     * platforms list replaces the default list entirely, so PrivateMessage is not appended to it.
     */
    public OnekeyShare(WebPageShareInfo info, Activity activity, ArrayList<String> platforms) {
        this.activity = activity;
        mWebPageShareInfo = info;
        weibo = null;
        mShareObject = null;
        mSong = null;
        createDialog(activity, platforms);
    }

    /**
     * Keeps both the page and the post. Because weibo is non-null, share() sends any choice to
     * shareWeibo, and show() may refresh the post before showing.
     */
    public OnekeyShare(WebPageShareInfo info, WeiBo weibo, Activity activity, boolean finish) {
        this.activity = activity;
        this.mFinish = finish;
        mWebPageShareInfo = info;
        this.weibo = weibo;
        mShareObject = null;
        mSong = null;
        createDialog(activity);
    }

    /**
     * The ShareBanZhou goes into mShareObject, and share() tells it apart from a room by
     * instanceof. hasPrivateMessage is set before createDialog, which reads it.
     */
    public OnekeyShare(ShareBanZhou shareBanZhou, Activity activity) {
        this.activity = activity;
        songList = null;
        mWebPageShareInfo = null;
        mShareObject = shareBanZhou;
        weibo = null;
        mSong = null;
        hasGallavia = false;
        hasPrivateMessage = true;
        createDialog(activity);
    }

    /**
     * Generic ShareObject; unless it is a ShareBanZhou, share() routes it through shareRoom.
     */
    public OnekeyShare(ShareObject shareObject, Activity activity) {
        this.activity = activity;
        this.mShareObject = shareObject;
        mSong = null;
        weibo = null;
        mWebPageShareInfo = null;
        createDialog(activity);
    }

    public OnekeyShare(Room room, Activity activity) {
        this.activity = activity;
        // The two branches differ only in the info type, RoomMulti or RoomInfo, which later
        // selects the share config. Both use the same SHARE_ROOM_CONTENT text.
        if (room.isMultiRoom()) {
            mShareObject = new ShareObject(room, ThirdConfig.ThirdInfoType.RoomMulti, String.format(SHARE_ROOM_CONTENT, room.name, room.getLiangNoOrRoomNo()));
        } else {
            mShareObject = new ShareObject(room, ThirdConfig.ThirdInfoType.RoomInfo, String.format(SHARE_ROOM_CONTENT, room.name, room.getLiangNoOrRoomNo()));
        }
        ULog.d(TAG, "imageUrl=" + mShareObject.picUrl);
        hasPrivateMessage = true;
        mSong = null;
        weibo = null;
        mWebPageShareInfo = null;
        createDialog(activity);
    }

    /**
     * fanchang share
     */
    public OnekeyShare(Song song, Activity activity, ThirdConfig.ThirdInfoType type, boolean finish) {
        this.activity = activity;
        this.mSong = song;
        // Song shares always offer the in-app target. The flags are set here, before createDialog
        // reads them.
        hasGallavia = true;
        this.mFinish = finish;
        mShareObject = null;
        weibo = null;
        mWebPageShareInfo = null;
        createDialog(activity);
    }

    /**
     * Adds the private flag and the original post, which shareWeibo passes on to
     * SendMessageActivity.
     */
    public OnekeyShare(Song song, Activity activity, ThirdConfig.ThirdInfoType type, boolean finish, boolean isPrivate, WeiBo orig_weibo) {
        this.activity = activity;
        this.mSong = song;
        hasGallavia = true;
        this.mFinish = finish;
        this.isPrivate = isPrivate;
        mShareObject = null;
        weibo = null;
        mWebPageShareInfo = null;
        this.orig_weibo = orig_weibo;
        createDialog(activity);
    }

    /**
     * Same as above, plus a platform listener handed to the grid view through createDialog.
     */
    public OnekeyShare(Song song, Activity activity, ThirdConfig.ThirdInfoType type, boolean finish, boolean isPrivate, WeiBo orig_weibo, IPlamformListener listener) {
        this.activity = activity;
        this.mSong = song;
        hasGallavia = true;
        this.mFinish = finish;
        this.isPrivate = isPrivate;
        mShareObject = null;
        weibo = null;
        mWebPageShareInfo = null;
        this.orig_weibo = orig_weibo;
        createDialog(activity, null, listener);
    }

    /**
     * songlist share
     */
    public OnekeyShare(SongList songList, Activity activity) {
        this.activity = activity;
        // share() reaches shareSongList only when no song, post, ShareObject or web page is set,
        // which the nulling below arranges.
        this.songList = songList;
        mWebPageShareInfo = null;
        mShareObject = null;
        mSong = null;
        weibo = null;
        hasGallavia = false;
        hasPrivateMessage = true;
        createDialog(activity);
    }

    /**
     * weibo share
     */
    public OnekeyShare(WeiBo weibo, Activity activity) {
        // Assigns the static weibo. Posts with is_private 0 also get the in-app forward target;
        // other posts do not.
        this.activity = activity;
        this.weibo = weibo;
        if (weibo.is_private == 0)
            hasGallavia = true;
        hasPrivateMessage = true;
        mWebPageShareInfo = null;
        mShareObject = null;
        mSong = null;
        // Reads stored preferences. When none are stored, the recommend entry stays hidden.
        CommonProperty commonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
        if (commonProperty != null) {
            setShowTuijian(commonProperty.getSongRecommend() == 1);
        }
        createDialog(activity);
    }

    /**
     * Uses the scrollable item layout: itemInfos and onClickListener go to PlatformLinearScorView
     * instead of the grid.
     */
    public OnekeyShare(WeiBo weibo, Activity activity, ArrayList<String> platforms, List<DialogManager.ItemInfo> itemInfos, DialogManager.OnClickListener onClickListener) {
        this.activity = activity;
        this.weibo = weibo;
        if (weibo.is_private == 0)
            hasGallavia = true;
        hasPrivateMessage = true;
        mWebPageShareInfo = null;
        mShareObject = null;
        mSong = null;
        CommonProperty commonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
        if (commonProperty != null) {
            setShowTuijian(commonProperty.getSongRecommend() == 1);
        }
        createDialog(activity, platforms, itemInfos, onClickListener);
    }

    /**
     * isZuoPin marks a works list, which changes the in-app forward call made in shareWeibo.
     */
    public OnekeyShare(WeiBo weibo, Activity act, boolean isZuoPin) {
        this.activity = act;
        this.weibo = weibo;
        if (weibo.is_private == 0)
            hasGallavia = true;
        hasPrivateMessage = true;
        isZuoPingList = isZuoPin;
        mWebPageShareInfo = null;
        mShareObject = null;
        mSong = null;
        CommonProperty commonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty.class);
        if (commonProperty != null) {
            setShowTuijian(commonProperty.getSongRecommend() == 1);
        }
        createDialog(activity);
    }

    private Dialog createDialog(Context context) {
        return createDialog(context, null);
    }

    private Dialog createDialog(Context context, ArrayList<String> platforms) {
        return createDialog(context, platforms, null);
    }

    /**
     * Builds the grid-style dialog in this order: reqMap is recreated, any showing dialog is
     * dismissed, then a new Dialog replaces mDialog. The platform view reads hasGallavia,
     * hasPrivateMessage, showTuijian() and mWebPageShareInfo now, so callers set them before
     * calling.
     */
    private Dialog createDialog(Context context, ArrayList<String> platforms, IPlamformListener platformListener) {
        reqMap = new HashMap<String, Object>();
        // Dismisses a still-visible dialog before replacing it, so the older window does not stay
        // on screen once mDialog points elsewhere.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(context, R.style.MyDialogStyleBottom) {
            // Skips showing while the context activity is finishing, since adding a window to a
            // finishing activity fails. After a real show, it posts ViewShowEvent("share", true)
            // so other components know the sheet is open.
            public void show() {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                super.show();
                EventBus.getDefault().post(new ViewShowEvent("share", true));
            }

            // Every dismiss, whether by cancel, outside touch or share(), posts the matching false
            // event.
            public void dismiss() {
                super.dismiss();
                EventBus.getDefault().post(new ViewShowEvent("share", false));
            }
        };
        LinearLayout mContent = (LinearLayout) View.inflate(context, R.layout.dialog_choose_group_container, null);
        mDialog.setContentView(mContent);
        mDialog.setCancelable(true);
        // onDismissListener is read when the dialog closes, not now, so setOnDismissListener still
        // works after the dialog is built.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null)
                    onDismissListener.onDismiss(dialog);
            }
        });
        // Pins the window to the bottom and stretches it to the full display width.
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = DisplayUtils.getDisplayWidth(context);    //宽度设置为屏幕宽度
            mDialog.getWindow().setAttributes(p);     //设置生效
        }
        mDialog.setCanceledOnTouchOutside(true);
        // Consumes every touch that lands on the panel itself, so none of those touches is passed
        // up to the dialog.
        LinearLayout line = new LinearLayout(activity){
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                //拦截点击事件
                return true;
            }
        };
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        line.setOrientation(LinearLayout.VERTICAL);
        // Light and dark themes each pick their own background colour; the same check repeats for
        // the divider and the cancel text.
        if(ThemeUtils.getInstance().isLightTheme()){
            line.setBackgroundResource(R.color.wb_dialog_background);
        }else{
            line.setBackgroundResource(R.color.bb_dialog_background);
        }

        LayoutParams l2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Copy-url is offered only for web page shares and follows isShowCopyUrl; every other
        // source passes false.
        boolean flag = false;
        if (mWebPageShareInfo != null) {
            flag = mWebPageShareInfo.isShowCopyUrl;
        }
        PlatformGridView mPlatform = new PlatformGridView(activity, hasGallavia, hasPrivateMessage, flag, showTuijian(),platformListener) {
            @Override
            protected ArrayList<String> getPlatforms() {
                if (platforms != null) {
                    return platforms;
                }
                ArrayList<String> _platforms = super.getPlatforms();
                if (hasPrivateMessage)
                    _platforms.add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
                return _platforms;
            }
        };
        line.addView(mPlatform, l2);

        View view = new View(activity);
        if(ThemeUtils.getInstance().isLightTheme()){
            view.setBackgroundResource(R.color.wb_primary_div);
        }else{
            view.setBackgroundResource(R.color.bb_line_div);
        }
        // A 1 dp divider between the platforms and the cancel button.
        LinearLayout.LayoutParams divL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(1));
        view.setLayoutParams(divL);
        line.addView(view);

        btnCancel = new Button(activity);
        if(ThemeUtils.getInstance().isLightTheme()){
            btnCancel.setTextColor(activity.getResources().getColor(R.color.wb_text_dark_light));
        }else{
            btnCancel.setTextColor(activity.getResources().getColor(R.color.bb_text_dark_light));
        }
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(
                        R.dimen.bb_medium_medium_text_dp));
        btnCancel.setText(R.string.cancel);
        // With no background, the button appears as plain text spanning the full width at 48 dp
        // tall.
        btnCancel.setBackgroundDrawable(null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(48));
        p.setMargins(0, 0, 0, 0);
        btnCancel.setLayoutParams(p);
        line.addView(btnCancel);
        // Web page shares show no cancel button; the sheet then closes by outside touch, the back
        // key or a choice.
        if (mWebPageShareInfo != null) {
            btnCancel.setVisibility(View.GONE);
        }

        // Hands the grid the fresh request map and this instance as its parent.
        mPlatform.setData(reqMap, silent);
        mPlatform.setParent(this);
        btnCancel.setOnClickListener(this);

        mContent.addView(line, l);
        return mDialog;
    }

    /**
     * Same construction as the grid variant, but with PlatformLinearScorView, which also takes the
     * item infos and the click listener; the other steps keep the same order.
     */
    private Dialog createDialog(Context context, ArrayList<String> platforms, List<DialogManager.ItemInfo> infos, DialogManager.OnClickListener onClickListener) {
        reqMap = new HashMap<String, Object>();
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }
        mDialog = new Dialog(context, R.style.MyDialogStyleBottom) {
            public void show() {
                if (context instanceof Activity) {
                    if (((Activity) context).isFinishing()) {
                        return;
                    }
                }
                super.show();
                EventBus.getDefault().post(new ViewShowEvent("share", true));
            }

            public void dismiss() {
                super.dismiss();
                EventBus.getDefault().post(new ViewShowEvent("share", false));
            }
        };
        LinearLayout mContent = (LinearLayout) View.inflate(context, R.layout.dialog_choose_group_container, null);
        mDialog.setContentView(mContent);
        mDialog.setCancelable(true);
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (onDismissListener != null)
                    onDismissListener.onDismiss(dialog);
            }
        });
        if (mDialog.getWindow() != null) {
            mDialog.getWindow().setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
            LayoutParams p = mDialog.getWindow().getAttributes();  //获取对话框当前的参数值
            p.width = DisplayUtils.getDisplayWidth(context);    //宽度设置为屏幕宽度
            mDialog.getWindow().setAttributes(p);     //设置生效
        }
        mDialog.setCanceledOnTouchOutside(true);
        LinearLayout line = new LinearLayout(activity){
            @Override
            public boolean onTouchEvent(MotionEvent event) {
                //拦截点击事件
                return true;
            }
        };
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        line.setOrientation(LinearLayout.VERTICAL);
        if(ThemeUtils.getInstance().isLightTheme()){
            line.setBackgroundResource(R.color.wb_dialog_background);
        }else{
            line.setBackgroundResource(R.color.bb_dialog_background);
        }

        LayoutParams l2 = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        boolean flag = false;
        if (mWebPageShareInfo != null) {
            flag = mWebPageShareInfo.isShowCopyUrl;
        }
        PlatformLinearScorView mPlatform = new PlatformLinearScorView(activity, hasGallavia, hasPrivateMessage, flag, showTuijian(), infos, onClickListener) {
            @Override
            protected ArrayList<String> getPlatforms() {
                if (platforms != null) {
                    return platforms;
                }
                ArrayList<String> _platforms = super.getPlatforms();
                if (hasPrivateMessage)
                    _platforms.add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
                return _platforms;
            }
        };
        mPlatform.setParent(this);
        line.addView(mPlatform, l2);

        View view = new View(activity);
        if(ThemeUtils.getInstance().isLightTheme()){
            view.setBackgroundResource(R.color.wb_primary_div);
        }else{
            view.setBackgroundResource(R.color.bb_line_div);
        }
        LinearLayout.LayoutParams divL = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(1));
        view.setLayoutParams(divL);
        line.addView(view);

        btnCancel = new Button(activity);
        if(ThemeUtils.getInstance().isLightTheme()){
            btnCancel.setTextColor(activity.getResources().getColor(R.color.wb_text_dark_light));
        }else{
            btnCancel.setTextColor(activity.getResources().getColor(R.color.bb_text_dark_light));
        }
        btnCancel.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                activity.getResources().getDimension(
                        R.dimen.bb_medium_medium_text_dp));
        btnCancel.setText(R.string.cancel);
        btnCancel.setBackgroundDrawable(null);
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dipToPixel(48));
        p.setMargins(0, 0, 0, 0);
        btnCancel.setLayoutParams(p);
        line.addView(btnCancel);
        if (mWebPageShareInfo != null) {
            btnCancel.setVisibility(View.GONE);
        }

        btnCancel.setOnClickListener(this);

        mContent.addView(line, l);
        return mDialog;
    }

    @Override
    public void onClick(View v) {
        // Only the cancel button is handled; any other view routed here is ignored.
        if (v.equals(btnCancel)) {
            if (mDialog != null)
                mDialog.dismiss();
        }
    }

    /**
     * Dismisses first, so the sheet closes even when platform is null. A song or post goes to
     * shareWeibo. Otherwise a ShareObject goes to shareBanZhou or shareRoom. Otherwise a web page
     * goes to shareFamilyZone or shareWebPage, and otherwise a song list goes to shareSongList.
     * With none set, nothing is sent.
     */
    public void share(Platform platform) {
        dismiss();
        
        if (platform == null) {
            return;
        }
        if (mSong == null && weibo == null) {
            if (mShareObject != null) {
                if (mShareObject instanceof ShareBanZhou) {
                    shareBanZhou(platform);
                } else {
                    shareRoom(platform);
                }
            } else {
                if (mWebPageShareInfo != null) {
                    if(mWebPageShareInfo instanceof FamilyZoneShareInfo){
                        shareFamilyZone(platform);
                    }else{
                        shareWebPage(platform);
                    }

                } else if (songList != null) {
                    shareSongList(platform);
                }
                
            }
        } else {
            shareWeibo(platform);
        }

        // Runs after dispatch, so the activity finishes even if the chosen path is still loading a
        // thumbnail or showed a toast instead of sharing.
        if (mFinish && activity != null) {
            activity.finish();
        }
    }

    /**
     * Used with the no-dialog constructor: stores the page, enables private messages and builds a
     * dialog limited to WeChat, WeChat Moments and private message. Returns this so show() can be
     * chained.
     */
    public OnekeyShare setShareFamilyZoneData(WebPageShareInfo weiboShare){
        this.mWebPageShareInfo = weiboShare;
        hasPrivateMessage = true;
        // The double-brace list is an anonymous ArrayList subclass filled in its initializer.
        // Because it is non-null, getPlatforms returns it unchanged.
        createDialog(activity, new ArrayList<String>(){{
            add(PlatformBaseView.SharePlatformType.WeChat.name());
            add(PlatformBaseView.SharePlatformType.WeChatMoments.name());
            add(PlatformBaseView.SharePlatformType.PrivateMessage.name());
        }});
        return this;
    }

    /**
     * Does nothing before a dialog exists. Without a post, or for the user's own post, it shows at
     * once. For anyone else's post it refreshes the post first and shows the dialog only after
     * that request finishes.
     */
    public void show() {
        if (mDialog == null)
            return;
        if (weibo == null || weibo.isMyWeibo()) {
            mDialog.show();
        } else {
            // refresh the weibo first to check whether it may be shared
            if (weibo != null) {
                weibo.setListener(new RequestObj.RequestListener() {
                    @Override
                    public void onRequestStarted(RequestObj request) {

                    }

                    @Override
                    public void onRequesting(RequestObj request) {

                    }

                    @Override
                    public void onRequestFinished(RequestObj request) {
                        // After the refresh, a post for which isPrivateHeChang2() is true gets a
                        // cannot-share toast instead of the dialog.
                        if (weibo.isPrivateHeChang2()) {
                            ToastUtil.showShort(activity.getString(R.string.private_cant_share));
                        } else {
                            mDialog.show();
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj request) {

                    }

                    @Override
                    public void onRequestCancel(RequestObj request) {

                    }
                });
                weibo.refreshWeibo();
            }

        }

    }

    public void dismiss() {
        if (mDialog != null) {
            mDialog.dismiss();
        }
    }

    public boolean isShowing() {
        if (mDialog != null)
            return mDialog.isShowing();
        return false;
    }

    /**
     * Handles both song and post sources. The two blocks are independent, and each runs when its
     * source is non-null. pid is the platform's name, passed on to the in-app compose screens.
     */
    private void shareWeibo(final Platform platform) {
        final String pid = platform.name;
        PlatformBaseView.SharePlatformType type = platform.getType();
        if (mSong != null) {
            // Logs the song share only when the song carries a post, using that post's tid and the
            // platform's numeric value.
            if (mSong.mWeiBo != null)
                new Event().log_share_song(Session.getCurrentAccount().uid, Session.getCurrentAccount().nickname, mSong.mWeiBo.tid, type.getValue());
            // For song shares only WeChat is checked here. When WeChat is missing, the method
            // toasts and returns before any listener or screen starts; every other platform falls
            // through to the launch below.
            switch (type) {
                case QQ_QZONE:
                case QQSSO:
                case Sina:
                case SheJiao:
                case DouYin:
                case KuaiShou:
                    break;
                case WeChat:
                case WeChatMoments:
                    IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
                    api.registerApp("YOUR_WECHAT_APP_ID");
                    boolean installed = api.isWXAppInstalled();
                    if (!installed) {
                        Toaster.showLong(activity, "请安装微信，再分享");
                        return;
                    }
                    break;
            }
            // A registered ShareTypeOnClickListener takes over; otherwise the compose screen opens
            // with the song and the chosen platform name.
            if (mShareTypeOnClickListener != null) {
                mShareTypeOnClickListener.onClick(platform, pid);
            } else {
                SendMessageActivity.launch(activity, mSong, false, false, pid, isPrivate, orig_weibo);
            }
        }
        if (weibo != null) {
            // Every post share is logged first, whatever the platform.
            new Event().log_share_song(Session.getCurrentAccount().uid, Session.getCurrentAccount().nickname, weibo.tid, type.getValue());
            switch (type) {
                // 0 selects WeChat chat and 1 selects Moments in shareWeiboToWechat.
                case WeChat:
                    shareWeiboToWechat(0);
                    break;
                case WeChatMoments:
                    shareWeiboToWechat(1);
                    break;
                case Sina:
                case SheJiao:
                    // Sina and SheJiao both post to Sina. An exception message of exactly "cancel"
                    // shows the cancel toast; any other message shows the failure toast.
                    SnsService.doWeiBoShareToSina(activity, new RequestListener() {
                        @Override
                        public void onComplete(String arg0) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _success");
                            Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_success));
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _error", e.getMessage());
                            if ("cancel".equals(e.getMessage()))
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_cancel));
                            else
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_faild));

                        }
                    }, weibo, null, null, null);
                    break;
                case QQ_QZONE:
                    // QZone and QQ use the same call with different codes, 100000 and 100001.
                    SnsService.doShareWeiboToQQSso(weibo, activity, 100000);
                    break;
                case QQSSO:
                    SnsService.doShareWeiboToQQSso(weibo, activity, 100001);
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        LoginRecoder.on_forward_sixin(activity, true);
                        // Dynamic posts use their own private-message launcher; all other posts
                        // use launch.
                        if(weibo.isDynamicWeibo()) {
                            PMShareActivity.launch4(activity, weibo);
                        } else {
                            PMShareActivity.launch(activity, weibo);
                        }
                    }
                    break;
                case CopyUrl:
                    // Copying works only when the host is a SimpleWebView; in any other host this
                    // choice does nothing.
                    if (activity != null && activity instanceof SimpleWebView) {
                        ((SimpleWebView) activity).copyUrl();
                    }
                    break;
                case Tuijian:
                    // Recommends through a fresh WeiBo carrying only the tid, so the shared post's
                    // own listener is left untouched. The toast appears when that request
                    // finishes.
                    WeiBo weibo1 = new WeiBo();
                    weibo1.tid = weibo.tid;
                    weibo1.setListener(new SimpleRequestListener() {
                        @Override
                        public void onRequestFinished(RequestObj request) {
                            super.onRequestFinished(request);
                            //推荐成功
                            Toaster.showLongToast("推荐成功");
                        }
                    });
                    weibo1.songRecommend();
                    break;
                case KuaiShou:
                    // Video shares go through the storage-permission check in shareVideo.
                    shareVideo(PlatformBaseView.SharePlatformType.KuaiShou);
                    break;
                case DouYin:
                    shareVideo(PlatformBaseView.SharePlatformType.DouYin);
                    break;
                default:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能转发
                        LoginByThirdActivity.launch(activity, "other");
                        LoginRecoder.on_forward_gallavia(activity, false);
                    } else {
                        LoginRecoder.on_forward_gallavia(activity, true);
                        // Works lists, dynamic posts and ordinary posts each open a different
                        // forward screen, all as WriteForward with the platform name.
                        if (isZuoPingList)
                            SendMessageActivity.launch(activity, weibo, WeiBo.WeiBoType.WriteForward, null, pid, true);
                        else if(weibo.isDynamicWeibo()) {
                            //动态分享
                            ShareSendActivity.launch(activity, weibo, WeiBo.WeiBoType.WriteForward, null, pid);
                        } else {
                            SendMessageActivity.launch(activity, weibo, WeiBo.WeiBoType.WriteForward, null, pid);
                            }
                    }
                    break;
            }

        }
    }

    /**
     * Asks for external storage access first. Only when access is granted does it go on to find or
     * fetch the video; otherwise it shows a toast.
     */
    public void shareVideo(PlatformBaseView.SharePlatformType platformType) {
        Session.getSharedSession().checkAndRequireExternalStorage(activity, new CheckExternalListener() {
            @Override
            public void onPermissionGranted(boolean hasPermission) {
                shareToDouyinOrKuaiShou(platformType);
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                Toast.makeText(activity, "没有磁盘权限无法使用", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Needs the static weibo and its getFanchangSong() result to be non-null. The cache name is
     * the MD5 of baseURL plus .mp4, so the same URL always maps to the same file. Android Q and
     * later use the inner video dir; older versions use the download video dir.
     */
    private void shareToDouyinOrKuaiShou(final PlatformBaseView.SharePlatformType platformType) {
        String url = weibo.getFanchangSong().baseURL;

        final File cacheVideo;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
            cacheVideo = new File(CommonUtil.getDownloadInnerVideoDir(), MD5.md5sum(url) + ".mp4");
        }else {
            cacheVideo = new File(CommonUtil.getDownloadVideoDir(), MD5.md5sum(url) + ".mp4");
        }
        // A cached file is shared directly. Otherwise DownVideoRoundDialog fetches baseURL, and
        // its callback shares the file at the path it reports.
        if(cacheVideo.exists()){
            if(platformType == PlatformBaseView.SharePlatformType.DouYin){
                shareVideoToDouYin(activity, cacheVideo, weibo.song_name);
            }else if(platformType == PlatformBaseView.SharePlatformType.KuaiShou){
                shareVideoToKuaiShou(activity, cacheVideo);
            }
        }else{
            new DownVideoRoundDialog(activity).setListener(new DownVideoRoundDialog.IDownListener() {
                @Override
                public void onDownFilePath(String filePath) {
                    if (platformType == PlatformBaseView.SharePlatformType.DouYin) {
                        OnekeyShare.shareVideoToDouYin(activity, new File(filePath), weibo.song_name);
                    } else if(platformType == PlatformBaseView.SharePlatformType.KuaiShou) {
                        OnekeyShare.shareVideoToKuaiShou(activity, new File(filePath));
                    }
                }
            }).show(weibo.getFanchangSong().baseURL);
        }
    }

    /**
     * Room and other ShareObject shares. Platforms missing from the switch, such as CopyUrl, do
     * nothing.
     */
    private void shareRoom(Platform platform) {
        if (platform != null) {
            PlatformBaseView.SharePlatformType type = platform.getType();
            switch (type) {
                case WeChat:
                    shareToWechat(0);
                    break;
                case WeChatMoments:
                    shareToWechat(1);
                    break;
                case Sina:
                    // Sina gets the formatted room text followed directly by the Sina room URL,
                    // with no separator between them.
                    String msg = String.format(SHARE_ROOM_CONTENT, mShareObject.room.name, mShareObject.room.getLiangNoOrRoomNo());
                    String url = SnsService.getShareRoomUrl(mShareObject.id, ThirdConfig.ThirdType.SINA, mShareObject.mInfoType);
                    SnsService.doShareObjetToSina(activity, null, mShareObject, null, msg + url);
                    MobclickAgent.onEvent(activity, "shareroomtoshejiao");
                    break;
                case QQSSO:
                    SnsService.doShareShareObjectToQQSso(mShareObject, activity, 100001);
                    MobclickAgent.onEvent(activity, "shareroomtoqq");
                    break;
                case SheJiao:
                    // SheJiao opens ShareRoomActivity rather than posting through SnsService.
                    ShareRoomActivity.launch(activity, mShareObject);
                    MobclickAgent.onEvent(activity, "shareroomtoshejiao");
                    break;
                case QQ_QZONE:
                    SnsService.doShareShareObjectToQQSso(mShareObject, activity, 100000);
                    MobclickAgent.onEvent(activity, "shareroomtoqq");
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        LoginRecoder.on_forward_sixin(activity, true);
                        PMShareActivity.launch(activity, mShareObject);
                    }
                    break;
            }
        }
    }

    /**
     * Web page shares. Both WeChat targets go through shareWebPageToWechat with the page's
     * thirdInfoType, which may rewrite the page's fields before sending.
     */
    public void shareWebPage(Platform platform) {
        if (platform != null) {
            PlatformBaseView.SharePlatformType type = platform.getType();
            switch (type) {
                case WeChat:
                    shareWebPageToWechat(0, ThirdConfig.ThirdType.WXFriend, mWebPageShareInfo.thirdInfoType);
                    break;
                case WeChatMoments:
                    shareWebPageToWechat(1, ThirdConfig.ThirdType.WXFriends, mWebPageShareInfo.thirdInfoType);
                    break;
                // Sina has no body and falls through to SheJiao, so both post through
                // doWebPageShareToSina. Each outcome is recorded with ShareRecoder under "SINA".
                case Sina:

                case SheJiao:
                    SnsService.doWebPageShareToSina(activity, new RequestListener() {
                        @Override
                        public void onComplete(String arg0) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _success");
                            Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_success));
                            ShareRecoder.on_share_web(activity, mWebPageShareInfo.uid, mWebPageShareInfo.aid, "SINA", ShareRecoder.RESULT_SUCCESS);
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _error", e.getMessage());
                            if ("cancel".equals(e.getMessage()))
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_cancel));
                            else
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_faild));
                            ShareRecoder.on_share_web(activity, mWebPageShareInfo.uid, mWebPageShareInfo.aid, "SINA", ShareRecoder.RESULT_FAILD);
                        }
                    }, mWebPageShareInfo, null);
                    break;
                case QQSSO:
                    SnsService.doShareWebPageToQQSso(mWebPageShareInfo, activity, 100001);
                    break;
                case QQ_QZONE:
                    SnsService.doShareWebPageToQQSso(mWebPageShareInfo, activity, 100000);
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        LoginRecoder.on_forward_sixin(activity, true);
                        // The in-app private message gets a new ShareObject copied from the page's
                        // picture, title, content and target URL.
                        ShareObject shareObject = new ShareObject();
                        shareObject.picUrl = mWebPageShareInfo.picUrl;
                        shareObject.shareTitle = mWebPageShareInfo.title;
                        shareObject.shareContent = mWebPageShareInfo.content;
                        shareObject.shareUrl = mWebPageShareInfo.targetUrl;
                        PMShareActivity.launch7(activity, shareObject);
                    }
                    break;
                case CopyUrl:
                    // Copy-url is posted as an event for whichever screen holds the URL, then
                    // recorded.
                    EventBus.getDefault().post(new WebCopyUrlEvent());
                    ShareRecoder.on_web_copy_url(activity);
                    break;
            }
        }
    }

    /**
     * WeChat Moments here uses the WXFriends config type, as shareWebPage() does.
     */
    public void shareFamilyZone(Platform platform){
        // Only the two WeChat targets and private message are handled. mWebPageShareInfo must be a
        // FamilyZoneShareInfo, as the cast below assumes.
        if (platform != null) {
            PlatformBaseView.SharePlatformType type = platform.getType();
            switch (type) {
                case WeChat:
                    shareWebPageToWechat(0, ThirdConfig.ThirdType.WXFriend, mWebPageShareInfo.thirdInfoType);
                    break;
                case WeChatMoments:
                    shareWebPageToWechat(1, ThirdConfig.ThirdType.WXFriends, mWebPageShareInfo.thirdInfoType);
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        // The family name becomes shareNikeName and the picture is copied, for
                        // launch5.
                        FamilyZoneShareInfo shareData = (FamilyZoneShareInfo)mWebPageShareInfo;
                        ShareObject shareObject = new ShareObject();
                        shareObject.id = shareData.fid; // 此处的id实际为fid
                        shareObject.picUrl = shareData.picUrl;
                        shareObject.shareNikeName = shareData.fname;
                        LoginRecoder.on_forward_sixin(activity, true);
                        PMShareActivity.launch5(activity, shareObject);
                    }

                default:
                    break;
            }
        }
    }
    /**
     * Song list shares. Sina and SheJiao both post through doSongListShareToSina with toasts only,
     * and no ShareRecoder record is made.
     */
    private void shareSongList(Platform platform) {
        if (platform != null) {
            PlatformBaseView.SharePlatformType type = platform.getType();
            switch (type) {
                case WeChat:
                    shareSongListToWechat(0);
                    break;
                case WeChatMoments:
                    shareSongListToWechat(1);
                    break;
                case Sina:
                case SheJiao:
                    SnsService.doSongListShareToSina(activity, songList, new RequestListener() {
                        @Override
                        public void onComplete(String arg0) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _success");
                            Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_success));
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _error", e.getMessage());
                            if ("cancel".equals(e.getMessage()))
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_cancel));
                            else
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_faild));
                        }
                    });
                    break;
                case QQSSO:
                    SnsService.doShareSongListToQQSso(songList, activity, 100001);
                    break;
                case QQ_QZONE:
                    SnsService.doShareSongListToQQSso(songList, activity, 100000);
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        LoginRecoder.on_forward_sixin(activity, true);
                        // Builds a ShareObject from the list's picture and name. The owner's
                        // nickname becomes the content only when the list has a user; otherwise
                        // the content stays unset.
                        ShareObject shareObject = new ShareObject();
                        shareObject.id = songList.slid; // 此处的id实际为slid
                        shareObject.picUrl = songList.pic;
                        shareObject.shareTitle = songList.name;
                        if (songList.user != null) {
                            shareObject.shareContent = songList.user.nickname;
                        }
                        PMShareActivity.launch3(activity, shareObject);
                    }
                    break;
                case CopyUrl:
                    if (activity != null && activity instanceof SimpleWebView) {
                        ((SimpleWebView) activity).copyUrl();
                    }
                    break;
            }
        }
    }

    /**
     * Every case casts mShareObject to ShareBanZhou; share() calls this only after an instanceof
     * check.
     */
    private void shareBanZhou(Platform platform) {
        if (platform != null) {
            PlatformBaseView.SharePlatformType type = platform.getType();
            switch (type) {
                case WeChat:
                    shareBanZhouToWechat((ShareBanZhou) mShareObject, 0);
                    break;
                case WeChatMoments:
                    shareBanZhouToWechat((ShareBanZhou) mShareObject, 1);
                    break;
                case Sina:
                case SheJiao:
                    SnsService.doBanZhouShareToSina(activity, (ShareBanZhou) mShareObject, new RequestListener() {
                        @Override
                        public void onComplete(String arg0) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _success");
                            Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_success));
                        }

                        @Override
                        public void onWeiboException(WeiboException e) {
                            MobclickAgent.onEvent(KShareApplication.getInstance(), "sharetosina _error", e.getMessage());
                            if ("cancel".equals(e.getMessage()))
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_cancel));
                            else
                                Toaster.showLong(activity, activity.getResources().getString(R.string.share_sina_faild));
                        }
                    });
                    break;
                case QQSSO:
                    SnsService.doBanzhouToQQSso((ShareBanZhou) mShareObject, activity, 100001);
                    break;
                case QQ_QZONE:
                    SnsService.doBanzhouToQQSso((ShareBanZhou) mShareObject, activity, 100000);
                    break;
                case PrivateMessage:
                    if (Session.getCurrentAccount().isAnonymous()) { // 非注册用户不能私信
                        LoginByThirdActivity.launch(activity, "私信");
                        LoginRecoder.on_forward_sixin(activity, false);
                    } else {
                        LoginRecoder.on_forward_sixin(activity, true);
                        // Copies id, picture, title and content into a fresh ShareObject for
                        // launch6.
                        ShareObject shareObject = new ShareObject();
                        shareObject.id = mShareObject.id; // 此处的id实际为bzid
                        shareObject.picUrl = mShareObject.picUrl;
                        shareObject.shareTitle = mShareObject.shareTitle;
                        shareObject.shareContent = mShareObject.shareContent;
                        PMShareActivity.launch6(activity, shareObject);
                    }
                    break;
            }
        }
    }

    /**
     * Room share to WeChat; it stops with a toast when WeChat is not installed. The thumbnail is
     * read synchronously from picPath when picPath is non-empty; otherwise null is passed and the
     * room is shared without a picture.
     */
    private void shareToWechat(int pid) {
        IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            Toaster.showLong(activity, "请安装微信，再邀请");
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(mShareObject.picPath)) {
            bitmap = ImageUtil.loadFromFile(mShareObject.picPath);
        }
        SnsService.doShareRoomToWeiXin(activity, mShareObject, api, bitmap, pid, mShareObject.shareContent);
    }

    /**
     * Sends the static weibo to WeChat, with 0 for chat or 1 for Moments as chosen in shareWeibo.
     */
    private void shareWeiboToWechat(final int pid) {
        final IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            Toaster.showLong(activity, "请安装微信，再分享");
        }
        // Thumbnail choice: cover_img, or the face image when cover_img is empty. A 16:9 video
        // with a first_frame uses first_frame instead, and if the result is still empty, uploadImg
        // is used. For example, a 16:9 post with both cover_img and first_frame set uses
        // first_frame.
        boolean is169 = weibo.isVideo169();
        String url = TextUtils.isEmpty(weibo.cover_img) ? weibo.getFace() : weibo.cover_img;
        if (is169 && !TextUtils.isEmpty(weibo.first_frame)) {
            url = weibo.first_frame;
        }
        if (TextUtils.isEmpty(url)) {
            url = weibo.uploadImg;
        }
        // Loads at 100x100. Success sends with the bitmap, while failure and cancel send with
        // null, so the share still goes out without a picture.
        ImageLoaderUtil.getInstance().loadImage(url, new ImageSize(100, 100), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                SnsService.doShareWeiboToWeiXin(activity, weibo, api, bitmap, pid, null);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SnsService.doShareWeiboToWeiXin(activity, weibo, api, null, pid, null);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                SnsService.doShareWeiboToWeiXin(activity, weibo, api, null, pid, null);
            }
        });

    }

    /**
     * pid 0 or 1 picks chat or Moments. threeType and infoType select the config entry whose
     * title, message and URL may replace the page's own.
     */
    private void shareWebPageToWechat(final int pid, ThirdConfig.ThirdType threeType, ThirdConfig.ThirdInfoType infoType) {
        final IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            Toaster.showLong(activity, "请安装微信，再分享");
            return;
        }
        // With a real info type, the config entry drives the page. family_zone replaces
        // <familyname> in the config title and message with fname, so "Join <familyname>" with
        // fname "Stars" becomes "Join Stars", and it builds a family-zone URL. user_zone builds
        // the URL from the config url, pid and uid. With no entry, or any other type, the page is
        // unchanged.
        if (infoType != ThirdConfig.ThirdInfoType.NULL) {
            ThirdConfig.ThirdInfo info = ThirdConfig.getThirdInfo(threeType, infoType);
            if (info != null) {
                if (infoType == ThirdConfig.ThirdInfoType.family_zone) {
                    mWebPageShareInfo.title = info.title.replace("<familyname>", ((FamilyZoneShareInfo) mWebPageShareInfo).fname);
                    mWebPageShareInfo.content = info.msg.replace("<familyname>", ((FamilyZoneShareInfo) mWebPageShareInfo).fname);
                    mWebPageShareInfo.targetUrl = SnsService.getShareFamilyZoneUrl(((FamilyZoneShareInfo)mWebPageShareInfo).fRid, ((FamilyZoneShareInfo) mWebPageShareInfo).fid, threeType, infoType);
                }else if (infoType == ThirdConfig.ThirdInfoType.user_zone) {
                    mWebPageShareInfo.targetUrl = SnsService.getWeChatBase64Url2(info.url, pid, mWebPageShareInfo.uid);
                }
            }
        }else{
            // Without an info type, the existing targetUrl is re-encoded with pid. This writes
            // back into mWebPageShareInfo, so the stored page keeps the encoded URL afterwards.
            mWebPageShareInfo.targetUrl = SnsService.getWeChatBase64Url(mWebPageShareInfo.targetUrl, pid);
        }
        // Handles the image outcome as shareWeiboToWechat does, but without a size limit;
        // whichever callback fires sends the share once.
        ImageLoaderUtil.getInstance().loadImage(mWebPageShareInfo.picUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                ULog.d("测试微信分享", "  mWebPageShareInfo:" + mWebPageShareInfo);
                SnsService.doShareWebPageToWeiXin(activity, mWebPageShareInfo, api, bitmap, pid);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SnsService.doShareWebPageToWeiXin(activity, mWebPageShareInfo, api, null, pid);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                SnsService.doShareWebPageToWeiXin(activity, mWebPageShareInfo, api, null, pid);
            }
        });
    }

    /**
     * Same pattern for a song list, using songList.pic as the thumbnail.
     */
    private void shareSongListToWechat(final int pid) {
        final IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            Toaster.showLong(activity, "请安装微信，再分享");
        }
        ImageLoaderUtil.getInstance().loadImage(songList.pic, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                SnsService.doShareSongListToWeiXin(activity, songList, api, bitmap, pid);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SnsService.doShareSongListToWeiXin(activity, songList, api, null, pid);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                SnsService.doShareSongListToWeiXin(activity, songList, api, null, pid);
            }
        });
    }

    /**
     * Same pattern for a ShareBanZhou, using its picUrl as the thumbnail.
     */
    private void shareBanZhouToWechat(final ShareBanZhou shareBanZhou, final int pid) {
        final IWXAPI api = WXAPIFactory.createWXAPI(KShareApplication.getInstance(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        boolean installed = api.isWXAppInstalled();
        if (!installed) {
            Toaster.showLong(activity, "请安装微信，再分享");
        }
        ImageLoaderUtil.getInstance().loadImage(shareBanZhou.picUrl, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String url, View view, Bitmap bitmap) {
                SnsService.doShareBanZhouToWeiXin(activity, shareBanZhou, api, bitmap, pid);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SnsService.doShareBanZhouToWeiXin(activity, shareBanZhou, api, null, pid);
            }

            public void onLoadingCancelled(String imageUri, View view) {
                SnsService.doShareBanZhouToWeiXin(activity, shareBanZhou, api, null, pid);
            }
        });
    }

    public void setShareTypeOnClickListener(ShareTypeOnClickListener shareTypeOnClickListener) {
        this.mShareTypeOnClickListener = shareTypeOnClickListener;
    }

    /**
     * Implemented by callers that handle song shares themselves; it receives the chosen platform
     * and the platform's name.
     */
    public interface ShareTypeOnClickListener {
        public void onClick(Platform platform, String pid);
    }

    /**
     * Logs a finished share from the static sources. Post ids are set first, then the song's post
     * ids, which overwrite them when both exist, then the room id from mShareObject. Each source
     * is set to null once read, so a second call with no new share logs only the account uid and
     * the type.
     */
    public static void shareLog(String shareType) {
        Event event = new Event();
        if (weibo != null) {
            event.bzid = weibo.bzid;
            event.tid = weibo.tid;
            event.touid = weibo.uid;
            weibo = null;
        }
        if (mSong != null && mSong.mWeiBo != null) {
            event.bzid = mSong.mWeiBo.bzid;
            event.tid = mSong.mWeiBo.tid;
            event.touid = mSong.mWeiBo.uid;
            mSong = null;
        }
        if (mShareObject != null) {
            event.rid = mShareObject.id;
            mShareObject = null;
        }
        event.log_share(Session.getCurrentAccount().uid, shareType);
    }

    private DialogInterface.OnKeyListener onKeyListener;
    public void setOnKeyListener(DialogInterface.OnKeyListener onKeyListener) {
        this.onKeyListener = onKeyListener;
    }

    private DialogInterface.OnDismissListener onDismissListener;
    public void setOnDismissListener(DialogInterface.OnDismissListener onDismissListener) {
        this.onDismissListener = onDismissListener;
    }

    /**
     * Sends a local video straight to the WeChat share screen through an explicit component. From
     * Android N, a content URI from FileUtils is used and read permission is granted to the WeChat
     * package, because file URIs cannot be shared across apps there. Older versions use the file
     * URI.
     */
    public static void shareVideoToWeiXin(Activity activity, File video) {

        if (!CommonUtil.isInstallWeiXin()) {
            ToastUtils.show(activity, "该设备未安装微信");
            return;
        }
        Uri videoUri = Uri.fromFile(video);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            videoUri = FileUtils.getUriForFile(video);
            activity.grantUriPermission("com.tencent.mm", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, videoUri);
        intent.setType("video/mp4");
        ComponentName comp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(comp);
        activity.startActivity(intent);
    }


    /**
     * Stops with a toast when Douyin is missing. The share title comes from the FanChang config
     * message, or from a built-in text when no entry exists.
     */
    public static void shareVideoToDouYin(Activity activity, File video, String postTitle) {
        if (!CommonUtil.isInstallDouyin()) {
            ToastUtils.show(activity, "该设备未安装抖音");
            return;
        }
        ThirdConfig.ThirdInfo info = ThirdConfig.getThirdInfo(ThirdConfig.ThirdType.Douyin, ThirdConfig.ThirdInfoType.FanChang);

        DouYinOpenApi douYinOpenApi = DouYinOpenApiFactory.create(activity);
        String finalLocalVideoPath = video.getAbsolutePath();
        // When the Douyin SDK supports FileProvider and the device runs Android N or later, the
        // path becomes a content URI under the app's fileProvider authority, readable by both
        // Douyin packages. Otherwise the absolute file path is sent.
        if (douYinOpenApi.isShareSupportFileProvider() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri videoUri = FileProvider.getUriForFile(KShareApplication.getInstance(), "cn.symetix.gallavia.fileProvider", video);
            activity.grantUriPermission("com.ss.android.ugc.aweme", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            activity.grantUriPermission("com.ss.android.ugc.aweme.lite", videoUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            finalLocalVideoPath = videoUri.toString();
        }
        LogUtils.d("share_video", "douyin video path " + finalLocalVideoPath);
        // newShare is set, and the single path is wrapped as a VideoObject inside MediaContent
        // before the title is attached.
        Share.Request request = new Share.Request();
        request.newShare = true;
        ArrayList<String> videoPaths = new ArrayList<>();
        videoPaths.add(finalLocalVideoPath);
        VideoObject videoObject = new VideoObject();
        videoObject.mVideoPaths = videoPaths;
        //Init MediaContent
        MediaContent mediaContent = new MediaContent();
        mediaContent.mMediaObject = videoObject;
        //Populate Request Object
        request.mMediaContent = mediaContent;
        String title = info != null ? info.msg : "我在爱唱演唱了一首歌送给你，喜欢就点个赞哦～ #爱唱";
        TitleObject titleObject = new TitleObject();
        titleObject.title = title;
        ShareParam shareParam = new ShareParam();
        shareParam.titleObject = titleObject;
        //Populate Request Object
        request.shareParam = shareParam;
        douYinOpenApi.share(request);
    }

    /**
     * Static, so it can be called without an instance; its result listener logs success through
     * the static shareLog.
     */
    public static void shareVideoToKuaiShou(final Activity activity, File video) {

        IKwaiOpenAPI kwaiApi = new KwaiOpenAPI(activity); // 获取 OpenAPI 实例
        // Tells the SDK not to open an app market when Kuaishou is missing or too old, to start
        // with new-task and clear-task flags, and not to show its own loading view.
        OpenSdkConfig openSdkConfig = new OpenSdkConfig.Builder()
                .setGoToMargetAppNotInstall(false)
                .setGoToMargetAppVersionNotSupport(false)
                .setSetNewTaskFlag(true)
                .setSetClearTaskFlag(true)
                .setShowDefaultLoading(false)
                .build();

        kwaiApi.setOpenSdkConfig(openSdkConfig);
        kwaiApi.addKwaiAPIEventListerer(new IKwaiAPIEventListener() {
            @Override
            public void onRespResult(BaseResp resp) {
                // A null response is ignored. Error code 1 logs KUAISHOU_SUCCESS and -1005 shows
                // the not-installed toast; every non-null response is logged.
                if (resp == null) {
                    return;
                }
                if (resp.errorCode == 1) {
                    shareLog("KUAISHOU_SUCCESS");
                } else if (resp.errorCode == -1005) {
                    ToastUtils.show(activity, "该设备未安装快手");
                }
                Log.i("kuaishou", "resp=" + resp.errorCode + "   error.msg=" + resp.errorMsg);
            }
        });
        SingleVideoEdit.Req req = new SingleVideoEdit.Req();
        req.sessionId = kwaiApi.getOpenAPISessionId();
        req.transaction = "SingleVideoEdit";
        req.setPlatformArray(new String[]{"kwai_app"});
        req.mediaInfo = new PostShareMediaInfo();
        ArrayList<String> videos = new ArrayList<>();
        String finalLocalVideoPath = video.getAbsolutePath();
        // Same content-URI handling as for Douyin, but read permission goes to the package the SDK
        // picks for this request.
        if (kwaiApi.isAppSupportUri(activity, req) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri videoUri = FileProvider.getUriForFile(KShareApplication.getInstance(), "cn.symetix.gallavia.fileProvider", video);
            activity.grantUriPermission(
                    KwaiPlatformUtil.getPackageNameByReq(activity, req),
                    videoUri,
                    Intent.FLAG_GRANT_READ_URI_PERMISSION
            );
            finalLocalVideoPath = videoUri.toString();
            ULog.d("share_video", "isAppSupportUri : true");
        }
        LogUtils.d("share_video", "kuaishou video path " + finalLocalVideoPath);
        videos.add(finalLocalVideoPath);
        // One video path, a fixed topic tag and a fixed caption; fallback stays enabled.
        req.mediaInfo.mMultiMediaAssets = videos;    // 多个视频地址
        req.mediaInfo.mTag = "#爱唱";  // 话题
        req.mediaInfo.mExtraInfo = "#爱唱 我在爱唱演唱了一首歌送给你，喜欢就点个赞哦～"; //文案
        req.mediaInfo.mDisableFallback = false;
        kwaiApi.sendReq(req, activity);

    }

    /**
     * Blocks forwarding of someone else's post when its extension has disable_news_forward set to
     * 1; a missing extension counts as 0. The user's own posts always pass.
     */
    public static void shareDaily(Activity activity, WeiBo weibo) {
        int disable = 0;
        if (weibo.getExtension() != null)
            disable = weibo.getExtension().disable_news_forward;
        if (disable == 1 && !TextUtils.equals(weibo.uid, Session.getCurrentAccount().uid)) {
            // 只能自己转发自己的
            if (activity instanceof FragmentActivity) {
                SimpleDialogFragment.createBuilder(activity, ((FragmentActivity) activity).getSupportFragmentManager()).setMessage(R.string.tip_privacy_daily_forbidden).setPositiveButtonText(R.string.knowed).show();
            } else {
                ToastUtils.show(activity, activity.getString(R.string.tip_privacy_daily_forbidden));
            }
            return;
        }
        DynamicMediaBean dynamicMediaBean = null;
        if (weibo.mediaContent != null && weibo.mediaContent.size() > 0)
            dynamicMediaBean = weibo.mediaContent.get(0);
        OnekeyShare.WebPageShareInfo shareInfo = new OnekeyShare.WebPageShareInfo();
        shareInfo.title = "日常分享";
        shareInfo.content = weibo.real_content;
        String url = "";
        if (dynamicMediaBean != null && !TextUtils.isEmpty(dynamicMediaBean.getUrl())) {
            url = dynamicMediaBean.getUrl();
        } else {
            url = weibo.getFace();
        }
        shareInfo.picUrl = url;
        shareInfo.uid = Session.getCurrentAccount().uid;
        // Opens the standard post share sheet for the post; show() may refresh the post first when
        // it is not the user's own.
        OnekeyShare onekeyShare = new OnekeyShare(weibo, activity, false);
        onekeyShare.setWeiboLiuStyle(true);
        onekeyShare.show();
    }

    public void setWeiboLiuStyle(boolean bb) {
    }

    public void setShowTitle(boolean b){
    }

    /**
     * Serializable page description. thirdInfoType defaults to NULL, which makes the WeChat path
     * re-encode targetUrl instead of taking it from config. isShowCopyUrl defaults to true.
     */
    public static class WebPageShareInfo implements Serializable {
        public String title;
        public String content;
        public String picUrl;
        public String targetUrl;
        public String aid;
        public String uid;
        public String channel;
        public ThirdConfig.ThirdInfoType thirdInfoType = ThirdConfig.ThirdInfoType.NULL;
        public boolean isShowCopyUrl = true;
        /**
         * Leaves out channel, thirdInfoType and isShowCopyUrl; it is used in the WeChat debug log.
         */
        @Override
        public String toString() {
            return "WebPageShareInfo{" +
                    "title='" + title + '\'' +
                    ", content='" + content + '\'' +
                    ", picUrl='" + picUrl + '\'' +
                    ", targetUrl='" + targetUrl + '\'' +
                    ", aid='" + aid + '\'' +
                    ", uid='" + uid + '\'' +
                    '}';
        }
    }

    /**
     * Family-zone page. fRid and fid build the share URL, and fname fills <familyname> and the
     * private-message nickname. share() picks shareFamilyZone for any instance of this type.
     */
    public static class FamilyZoneShareInfo extends WebPageShareInfo  implements Serializable {
        public String fRid;
        public String fid;
        public String fname;
    }

}
