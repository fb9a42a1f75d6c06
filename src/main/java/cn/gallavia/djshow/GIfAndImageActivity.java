/*
 * Full-screen viewer for the first image or GIF attached to a comment, with like, add-to-stickers,
 * download, reply and more-menu actions. open() starts it for a result; the reply action returns
 * the comment with a flag asking the caller to show the keyboard. Download progress arrives
 * through the OnFileDownloadProgressListener callbacks, and dragging the photo away calls onExit,
 * which closes the screen without animation. Like state is kept per user and comment id in
 * PlayerSp and mirrored into the icon and count views.
 */
package cn.gallavia.djshow;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.blackbeauty.base.bean.BaseModel;
import cn.gallavia.blackbeauty.base.bean.Comment;
import cn.gallavia.blackbeauty.base.bean.ResInfo;
import cn.gallavia.blackbeauty.player.comment.api.PlayerApi;
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged;
import cn.gallavia.blackbeauty.player.comment.util.PlayerCommentUtil;
import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.login.LoginByThirdActivity;
import cn.symetix.gallavia.utils.DisplayUtils;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.PlayerSp;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.cocos.lib.GlobalObject;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.MD5;
import com.garretra.kshare.utils.Toaster;

import java.io.File;

import org.greenrobot.eventbus.EventBus;
import org.dortevel.fastapi.API;

import tv.danmaku.ijk.media.NetworkUtils;

public class GIfAndImageActivity extends BaseSwipeBackActivity
        implements OnFileDownloadProgressListener, DragPhotoView.OnExitListener {

    public static final String PARAM_SONG_COMMENT = "param_song_comment";
    public static final String PARAM_SONG_SHOW_KEYBOARD = "PARAM_SONG_SHOW_KEYBOARD";
    DragPhotoView iv_show;
    BigView bv_show;
    ImageView iv_option_menu;
    private Comment songComment;
    private ResInfo resInfo;

    ImageView iv_add_favorite;
    ImageView iv_download;
    ImageView iv_zan;
    TextView tv_zan_count;
    TextView tv_reply_count;
    RelativeLayout rl_bottom_container;
    View v_touch_bottom;
    View v_touch_bg;

    @Override
    public int getContentView() {
        return R.layout.dj_activity_image_show;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initImmersionBar();
        // A failed or mismatched extra is treated the same as a missing comment.
        try {
            songComment = ((Comment) this.getIntent().getSerializableExtra(PARAM_SONG_COMMENT));
        } catch (Exception e) {
            songComment = null;
        }

        // A comment without media cannot be shown, so the screen closes right after the toast.
        if (songComment == null || songComment.getMedia_content() == null || songComment.getMedia_content().size() == 0) {
            Toaster.showShort(this, "评论视频内容为空");
            finish();
            return;
        }

        // Only the first media item is displayed; any others are ignored.
        resInfo = songComment.getMedia_content().get(0);
        ButterKnife.bind(this);
        initView();
    }

    @Override
    public boolean isLightTheme() {
        return false;
    }

    private void initView() {
        // Any type other than "image" is loaded as a GIF.
        if ("image".equals(resInfo.getType())) {
            String path = resInfo.getUrl();

            Glide.with(this).asBitmap().load(path)
                    .apply(new RequestOptions().skipMemoryCache(true))
                    .into(new SimpleTarget<Bitmap>() {

                        @Override
                        public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> transition) {
                            float ratio = 1.0f * bitmap.getWidth() / bitmap.getHeight();
                            // Tall images (width/height at most 9/16, e.g. 1080x4000, ratio 0.27)
                            // go to the BigView; others fill the display height in iv_show.
                            if (ratio <= (9f / 16)) {
                                iv_show.setVisibility(View.INVISIBLE);
                                bv_show.setVisibility(View.VISIBLE);
                                bv_show.setImage(bitmap);
                            } else {
                                iv_show.setVisibility(View.VISIBLE);
                                bv_show.setVisibility(View.INVISIBLE);
                                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_show.getLayoutParams();
                                lp.height = DisplayUtils.getDisplayHeight(GIfAndImageActivity.this);
                                // Width follows the aspect ratio: display height 2000 with a
                                // 1080x1440 image (0.75) gives width 1500.
                                lp.width = (int) (lp.height * ratio);
                                iv_show.setLayoutParams(lp);
                                iv_show.setImageDrawable(new BitmapDrawable(bitmap));
                            }
                        }
                    });
        } else {
            bv_show.setVisibility(View.INVISIBLE);
            String path = resInfo.getUrl();
            Glide.with(this).asGif().load(path)
                    .apply(new RequestOptions().skipMemoryCache(true))
                    .into(new SimpleTarget<GifDrawable>() {

                        @Override
                        public void onResourceReady(GifDrawable gifDrawable, Transition<? super GifDrawable> transition) {

                            // The GIF is sized from its first frame, which is shown as a still
                            // image until the animated load below completes.
                            float ratio = 1.0f * gifDrawable.getFirstFrame().getWidth() / gifDrawable.getFirstFrame().getHeight();

                            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) iv_show.getLayoutParams();
                            lp.height = DisplayUtils.getDisplayHeight(GIfAndImageActivity.this);
                            lp.width = (int) (lp.height * ratio);
                            iv_show.setLayoutParams(lp);
                            iv_show.setImageDrawable(new BitmapDrawable(gifDrawable.getFirstFrame()));
                            // With the activity context, this request is bound to the
                            // activity's lifecycle.
                            GlideApp.with(GIfAndImageActivity.this)
                                    .asGif().load(path).into(iv_show);
                        }
                    });
        }
        updateZan();
        tv_reply_count.setText(songComment.getReply() > 0 ? songComment.getReply() + "" : "");

        // Favorite state is only looked up for signed-in accounts; anonymous users always see it
        // unselected.
        if (!Session.getCurrentAccount().isAnonymous()) {
            if (LikeAndHistoryHelper.getInstance().containsInLike(resInfo.getRid())) {
                //收藏了
                iv_add_favorite.setSelected(true);
            } else {
                iv_add_favorite.setSelected(false);
            }
        } else {
            iv_add_favorite.setSelected(false);
        }

        iv_show.enable();
        iv_show.setOnExitListener(this);
    }

    private void updateZan() {
        // Like state comes from local preferences keyed by user id and comment tid, not from the
        // comment object.
        boolean isLike = ISp.BaseSp.getSp(this, PlayerSp.class).isLike(
                Session.getCurrentAccount().uid, songComment.getTid());
        iv_zan.setSelected(isLike);
        tv_zan_count.setSelected(isLike);
        tv_zan_count.setText(songComment.getLike() + "");
    }

    @Override
    public void onDownloadStart() {
        Toaster.showShort(KShareApplication.getInstance(), "文件开始下载, 请耐心等待");
    }

    @Override
    public void onDownloadUpdate(int progress) {

    }

    @Override
    public void onDownloadSuccess(File file) {
        Toaster.showShort(KShareApplication.getInstance(), "文件下载完成, 可以在相册中查看");
        // Above API 29 the file is inserted into the gallery through FileCopyUtil; older versions
        // ask the media scanner to index the file path.
        if (Build.VERSION.SDK_INT > 29) {
            FileCopyUtil.saveImageToGallery(KShareApplication.getInstance(), file.getAbsolutePath());
        } else {
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                    Uri.fromFile(file)));
        }
    }

    @Override
    public void onDownloadFail(String msg) {

    }

    public void onClick(View v) {

        // Repeated taps in quick succession are dropped for every button.
        if (DJUtils.isFastClick()) {
            return;
        }

        int i = v.getId();

        if (i == R.id.app_res_image_close) {
            finish();
        } else if (i == R.id.app_res_image_more) {
            showMenuDialog(songComment);
        } else if (i == R.id.iv_option_menu) {
            // Selecting the option icon hides the bottom bar and both touch overlays; selecting
            // again restores them.
            iv_option_menu.setSelected(!iv_option_menu.isSelected());
            rl_bottom_container.setVisibility(iv_option_menu.isSelected() ? View.INVISIBLE : View.VISIBLE);
            v_touch_bottom.setVisibility(iv_option_menu.isSelected() ? View.INVISIBLE : View.VISIBLE);
            v_touch_bg.setVisibility(iv_option_menu.isSelected() ? View.INVISIBLE : View.VISIBLE);
        } else if (i == R.id.ll_user_zan) {
            // Already liked: a comment can only be liked once from this screen.
            if (iv_zan.isSelected()) {
                return;
            }
            likeSongComment();
        } else if (i == R.id.ll_user_reply) {
            // Returns the comment with the keyboard flag so the caller can open its reply input.
            Intent intent = new Intent();
            intent.putExtra(PARAM_SONG_SHOW_KEYBOARD, true);
            intent.putExtra(PARAM_SONG_COMMENT, songComment);
            setResult(RESULT_OK, intent);
            finish();
        } else if (i == R.id.iv_add_favorite) {
            // The selected state doubles as the duplicate guard, so a second tap only shows a
            // toast.
            if (iv_add_favorite.isSelected()) {
                Toaster.showShort(KShareApplication.getInstance(), "该表情已添加过，请勿重复添加");
                return;
            }
            iv_add_favorite.setSelected(true);

            // 5: gif, 4: image
            ResMetaInfo resMetaInfo = new ResMetaInfo(resInfo.getType().equals("gif") ?
                    5 : 4, resInfo.getUrl());
            resMetaInfo.setRid(resInfo.getRid());
            LikeAndHistoryHelper.getInstance().addLike(resMetaInfo);
            Toaster.showShort(KShareApplication.getInstance(), "已添加至表情");
        } else if (i == R.id.iv_download) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    //下载
                    String url = resInfo.getUrl();

                    // Dropping the query string makes the same resource map to the same MD5 file
                    // name whatever parameters the URL carries; the stripped URL is also the one
                    // downloaded.
                    if (url.contains("?")) {
                        url = url.substring(0, url.indexOf("?"));
                    }

                    String filename = MD5.md5sum(url) + (resInfo.getType().equals("gif") ? ".gif" : ".jpg");

                    File iF = new File(CommonUtil.getSavePicPath(), filename);

                    // An existing file with that name ends the action with a toast instead of
                    // downloading again.
                    if (iF.exists()) {
                        //已经下载好的文件
                        Toaster.showShort(KShareApplication.getInstance(), "当前文件已经下载");
                        return;
                    }

                    DJUtils.downloadFileWithProgress(url, iF, GIfAndImageActivity.this);
                }
            };

            // Without storage permission only the permission dialog is shown and the download is
            // not started.
            if (!RequestPermissionUtils.hasPermission(KShareApplication.getInstance(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                CommonUtil.showPermissionDialog(this);
            } else {
                runnable.run();
            }
        }
    }

    public static void open(Activity context, Comment comment, int requestCode) {
        Intent intent = new Intent(context, GIfAndImageActivity.class);
        intent.putExtra(PARAM_SONG_COMMENT, comment);
        context.startActivityForResult(intent, requestCode);
    }

    /**
     * 显示评论的更多菜单
     */
    private void showMenuDialog(Comment comment) {
        WeiBo wb = comment.toWeibo();
        // The root WeiBo carries only the root comment's tid for the menu helper.
        WeiBo root = new WeiBo();
        root.tid = comment.getRoottid();
        PlayerCommentUtil.Companion.showPlayerCommentMenu(this, root, wb, true, true);
    }

    private void showOtherReportDialog(Comment commentBean) {
    }

    public void sendFeedBackToServer(String inputInfo, Comment commentBean) {
    }

    private void deleteSongComment(Comment songComment) {
        if (songComment == null) {
            return;
        }

        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        if (Session.getCurrentAccount().isAnonymous()) {

        }
    }

    private void likeSongComment() {
        // Anonymous users are sent to the login screen instead of liking.
        if (Session.getCurrentAccount().isAnonymous()) {
            LoginByThirdActivity.launch(this);
        } else {
            if (iv_zan.isSelected()) {
                return;
            }

            if (songComment != null) {
                if (!NetworkUtils.isNetworkAvailable(this)) {
                    return;
                }
                API.get(GlobalObject.getActivity(), PlayerApi.class)
                        .addLike(songComment.getTid())
                        .success((BaseModel m) -> {
                            // On success the like is stored locally and the count increases by one
                            // before the views are refreshed.
                            ISp.BaseSp.getSp(this, PlayerSp.class).setLike(
                                    Session.getCurrentAccount().uid, songComment.getTid());
                            songComment.setLike(songComment.getLike() + 1);
                            String ptid = songComment.getPtid();
                            // A ptid that fails to parse or is not positive, e.g. "0", means the
                            // comment is top-level, so its own tid is sent in the change event.
                            int rootTid = 0;
                            try {
                                rootTid = Integer.parseInt(ptid);
                            } catch (Exception e) {
                            }
                            if (rootTid <= 0) {
                                ptid = songComment.getTid();
                            }
                            SecondCommentChanged event = new SecondCommentChanged(ptid);
                            EventBus.getDefault().post(event);
                            updateZan();
                        })
                        .faild(errorMsg -> {
                            // On failure the server message is shown and the local like state
                            // stays unchanged.
                            Toaster.showLong(this, errorMsg.getMsg());
                        });
            }
        }
    }

    @Override
    public void onExit(DragPhotoView dragPhotoView, float translateX, float translateY, float w, float h) {
        finish();
        // Passing 0 for both animations stops a default window transition from playing after the
        // drag-out exit.
        overridePendingTransition(0, 0);
    }
}
