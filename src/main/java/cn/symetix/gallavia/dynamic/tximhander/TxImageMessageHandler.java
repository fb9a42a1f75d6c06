/*
 * Shows an image message inside a chat bubble, sized from the image's dimensions. On each bind it
 * resolves a local file: the original image path if there is one, otherwise the message's data
 * path. If neither exists, it downloads the first type-1 image with a progress overlay.
 * mBoundMsgId records which message the reused handler currently shows, so download callbacks for
 * a message that is no longer bound still save the path but leave the views alone. A click opens
 * the full-screen viewer. The report action sends the type-1 image URL of the bound message.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.IReport;
import cn.symetix.gallavia.utils.ReportUtil;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.UIUtil;
import com.garretra.kshare.utils.ULog;
import com.tencent.qcloud.tuicore.component.imageEngine.impl.GlideEngine;
import com.tencent.qcloud.tuicore.util.ImageUtil;
import com.tencent.qcloud.tuikit.tuichat.TUIChatService;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.ImageMessageBean;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;
import com.tencent.qcloud.tuikit.tuichat.component.imagevideoscan.ImageVideoScanActivity;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatLog;
import com.tencent.qcloud.tuikit.tuichat.util.TUIChatUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class TxImageMessageHandler extends BaseMessageHandler {
    private static final String TAG = TxImageMessageHandler.class.getSimpleName();

    /**
     * Pixel sizes are computed once, when the class is loaded, from the dp values 180 and 65.
     */
    private static final int DEFAULT_MAX_SIZE = UIUtil.getInstance().dp2px(180);
    private static final int DEFAULT_MIN_SIZE = UIUtil.getInstance().dp2px(65);
    private static final int DEFAULT_RADIUS = 10;

    ImageView picktureView;
    LinearLayout progress_ll;
    TextView progress_tv;

    /**
     * UUIDs of images whose download was started by this handler and has not yet finished; it
     * stops the same image being downloaded twice when the handler is bound again.
     */
    private final List<String> downloadEles = new ArrayList<>();
    /**
     * Path of the last image that Glide loaded after a download; used to skip clearing the view
     * when the same file is about to be shown again.
     */
    private String mImagePath = null;
    private String mImageUrl = null;
    /**
     * Id of the message currently bound; compared in download callbacks that may finish after the
     * handler was rebound.
     */
    private String mBoundMsgId = null;

    public TxImageMessageHandler(FragmentActivity context, ViewGroup parent, View adapterView, ChatInfo chatInfo) {
        super(context, parent, adapterView, chatInfo);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean data, Object message, int position) {
        super.handTxAcNewStyleMessage(data, message, position);
        if(data instanceof ImageMessageBean)
            performImage((ImageMessageBean) data, position);
    }

    /**
     * Mutates and returns the given params. Landscape images get the full maximum width; all other
     * images get the full maximum height. Example with max M: 400x200 gives width M and height
     * M*200/400 = M/2. 100x1000 gives width max(min, M/10), which is the 65dp minimum. A square
     * image falls into the second branch and becomes M by M. Integer division truncates.
     */
    private ViewGroup.LayoutParams getImageParams(ViewGroup.LayoutParams params, ImageMessageBean msg) {
        // Unknown dimensions (either side zero) fall back to a square of the maximum size, which
        // also avoids dividing by zero below.
        if(msg.getImgWidth() == 0 || msg.getImgHeight() == 0) {
            params.height = params.width = DEFAULT_MAX_SIZE;
            return params;
        }
        if(msg.getImgWidth() > msg.getImgHeight()) {
            params.width = DEFAULT_MAX_SIZE;
            params.height = params.width * msg.getImgHeight() / msg.getImgWidth();
        } else {
            params.width = Math.max(DEFAULT_MIN_SIZE, DEFAULT_MAX_SIZE * msg.getImgWidth() / msg.getImgHeight());
            params.height = DEFAULT_MAX_SIZE;
        }
        return params;
    }

    private void performImage(final ImageMessageBean msg, int position) {
        mBoundMsgId = msg.getId();
        // a download of the message bound before no longer hides this overlay
        progress_ll.setVisibility(View.GONE);
        picktureView.setLayoutParams(getImageParams(picktureView.getLayoutParams(), msg));
        List<ImageMessageBean.ImageBean> imgs = msg.getImageBeanList();
        mImageUrl = null;
        // If several beans have type 1, the last one's URL wins; this URL is used only by the
        // report action.
        for (ImageMessageBean.ImageBean img : imgs) {
            if (img.getType() == 1)
                mImageUrl = img.getUrl();
        }
        String picPath = msg.getDataPath();
        // 如果是全路径显示原图，不存在下载原图
        String path = TUIChatUtils.getOriginImagePath(msg);
        if (!TextUtils.isEmpty(path)) {
            picPath = path;
        }
        // No local file exists yet, so the view is cleared and a download is started instead.
        if (TextUtils.isEmpty(picPath)) {
            GlideEngine.clear(picktureView);
            for (int i = 0; i < imgs.size(); i++) {
                ImageMessageBean.ImageBean img = imgs.get(i);
                // Only the first bean of type 1 is handled; the break at the end of this block
                // ends the loop after one download.
                if (img.getType() == 1) {
                    // skip images whose download is already in progress
                    synchronized (downloadEles){
                        // The image is already downloading from an earlier bind, so the loop exits
                        // without showing the overlay and the view stays cleared.
                        if(downloadEles.contains(img.getUUID()))
                            break;
                        downloadEles.add(img.getUUID());
                    }
                    final String imgpath = ImageUtil.generateImagePath(img.getUUID(), 1);
                    // The view is cleared only when the target file differs from the one last
                    // loaded.
                    if(!imgpath.equals(mImagePath)) {
                        GlideEngine.clear(picktureView);
                    }
                    progress_ll.setVisibility(View.VISIBLE);
                    img.downloadImage(imgpath, new ImageMessageBean.ImageBean.ImageDownloadCallback() {
                        @Override
                        public void onProgress(long curSize, long totalSize) {
                            TUIChatLog.i("downloadImage progress current:", curSize + ", total:" + totalSize);
                            // Integer percentage of bytes received, e.g. 512 of 2048 bytes gives
                            // 25%.
                            progress_tv.setText((int) (curSize * 1.0f / totalSize * 100) + "%");
                        }

                        @Override
                        public void onError(int code, String desc) {
                            // Removing the UUID lets a later bind start the download again.
                            downloadEles.remove(img.getUUID());
                            if (TextUtils.equals(mBoundMsgId, msg.getId()))
                                progress_ll.setVisibility(View.GONE);
                            TUIChatLog.e("MessageAdapter img getImage", code + ":" + desc);
                        }

                        @Override
                        public void onSuccess() {
                            downloadEles.remove(img.getUUID());
                            // The path is saved on the message even when it is no longer bound, so
                            // the next bind finds the local file and skips the download.
                            msg.setDataPath(imgpath);
                            // The handler now shows another message, so the finished image must
                            // not be drawn over it.
                            if (!TextUtils.equals(mBoundMsgId, msg.getId())) {
                                return;
                            }
                            progress_ll.setVisibility(View.GONE);
                            GlideEngine.loadCornerImageWithoutPlaceHolder(picktureView, msg.getDataPath(), new RequestListener() {
                                @Override
                                public boolean onLoadFailed(GlideException e, Object model, Target target, boolean isFirstResource) {
                                    // Returning false lets Glide run its default failure handling;
                                    // clearing the path means the next download will clear the
                                    // view first.
                                    mImagePath = null;
                                    return false;
                                }

                                @Override
                                public boolean onResourceReady(Object resource, Object model, Target target, DataSource dataSource, boolean isFirstResource) {
                                    mImagePath = imgpath;
                                    return false;
                                }
                            }, DEFAULT_RADIUS);
                        }

                    });
                    break;
                }
            }

        } else {
            // A local file exists, so it is loaded directly without the progress overlay.
            GlideEngine.loadCornerImageWithoutPlaceHolder(picktureView, picPath, null, DEFAULT_RADIUS);
        }
        // The listener is replaced on each bind, so a click opens the viewer for the message bound
        // most recently.
        contentContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TUIChatService.getAppContext(), ImageVideoScanActivity.class);
                intent.putExtra("open_message_scan", msg);
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.item_message_image;
    }

    /**
     * The log runs when the reporter is created, but the click handler reads mImageUrl at click
     * time, which is the URL of the message bound at that moment.
     */
    @Override
    protected IReport getIReport() {
        ULog.d(TAG, "mImageUrl:" + mImageUrl);
        return new IReport() {

            @Override
            public void onReportClick(Object data) {
                if (data instanceof TUIMessageBean) {
                    TUIMessageBean messageInfo = (TUIMessageBean) data;
                    // Chat type 1 is reported as a private message and any other type as a group
                    // message; an empty URL is sent as an empty string and a non-empty one is
                    // URL-encoded with the platform default charset.
                    ReportUtil.reportGroupChat(mContext, chatInfo.getId(), messageInfo.onGetDisplayString(),
                            TxImManager.getAcUid(messageInfo.getSender()), Session.getCurrentAccount().uid,
                            messageInfo.getId(), TextUtils.isEmpty(mImageUrl) ? "" : URLEncoder.encode(mImageUrl),
                            chatInfo.getType() == 1 ? ReportUtil.ReportType.privatemsg : ReportUtil.ReportType.groupmsg);
                }

            }
        };
    }

    @Override
    protected boolean isShowShare() {
        return true;
    }

    /**
     * Both bubble sides use a transparent background, so only the image is visible.
     */
    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
}
