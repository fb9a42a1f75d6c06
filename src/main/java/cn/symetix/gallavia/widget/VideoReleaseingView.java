/*
 * Shows the upload and publish state of one video post and lets the user retry, dismiss or cancel
 * it. upViewData() stores the post and calls updateView(), which picks one of four display
 * branches by upload status; status values other than 1, 3, 4, 5 and 6 leave the views as they
 * were. The three click handlers act on the stored post, so upViewData() must have received a
 * DynamicInfoBean before any of them fires. On the status-4 branch, the post is published at most
 * once per view instance, and its record is removed when that request finishes.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.bean.DynamicInfoBean;
import cn.symetix.gallavia.dynamic.create.UpLoadDynamicManager;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.Channel;
import com.garretra.kshare.requestobjs.DynamicReleaseObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.NetWorkUtil;
import com.garretra.kshare.utils.Toaster;

public class VideoReleaseingView extends DynamicReleaseIngView {

    public static final String TAG = "VideoReleaseingView";

    private DynamicInfoBean videoDynamicBean;

    /**
     * hasReleased stops repeated updateView() calls from sending the publish request again.
     * uploadedTime stays 0 until that request is sent.
     */
    private boolean hasReleased = false;
    private long uploadedTime = 0;

    public long getUploadedTime() {
        return uploadedTime;
    }

    public VideoReleaseingView(Context context) {
        super(context);
    }

    public VideoReleaseingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoReleaseingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initView(final Context context) {
        super.initView(context);
        stateTipTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The handlers cast context to Activity, so this view needs an Activity context.
                // Anonymous users get a login prompt and offline users get a toast, and in both
                // cases nothing is re-queued.
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog((Activity) context);
                    return;
                }
                if (!NetWorkUtil.isNetworkState((Activity) context)) {
                    Toaster.showLong((Activity) context, R.string.neterror);
                    return;
                }
                // Re-queues the post with the upload manager unless it is in status 4.
                if (videoDynamicBean.getUpLoadStatus() != 4)
                    UpLoadDynamicManager.getInstance().addResTask(videoDynamicBean);
            }
        });

        closeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoDynamicBean.isTip = false;
                // 更新发送状态
                Channel.updataUpLoadDyanmic(videoDynamicBean);
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Status is set to 7 before the record is removed. Then, if a call is registered
                // under the post's unique key and is not already canceled, that call is canceled.
                videoDynamicBean.isTip = false;
                videoDynamicBean.setUpLoadStatus(7);
                Channel.removeUpLoadDyanmic(videoDynamicBean);
                UpLoadDynamicManager.CallHolder mCallHolder = UpLoadDynamicManager.getInstance().commentUploadCalls.get(videoDynamicBean.getUniqueKey());

                if (videoDynamicBean.getUpLoadStatus() != 3 &&
                        mCallHolder != null && mCallHolder.call != null && !mCallHolder.call.isCanceled())
                    mCallHolder.call.cancel();
            }
        });
    }


    @Override
    public void upViewData(Object videoDynamicBean) {
        super.upViewData(videoDynamicBean);
        if (videoDynamicBean instanceof DynamicInfoBean) {
            // Any other object type is ignored here, leaving the stored post and the views
            // unchanged.
            this.videoDynamicBean = (DynamicInfoBean) videoDynamicBean;
            updateView();
        }

    }

    public void updateView() {
        if (videoDynamicBean.getUpLoadStatus() == 1 || videoDynamicBean.getUpLoadStatus() == 3) {
            // Progress is a float and the cast below truncates it, so 42.7 shows as "-42%".
            float uploadProgress = Session.getSharedSession().getDyUploadProgress(videoDynamicBean.getDyId());

            song_name.setText("上传中");
            song_name.setTextColor(getResources().getColor(R.color.bb_text_dark));
            progressTv.setText("-" + (int) uploadProgress + "%");
            progressTv.setTextColor(getResources().getColor(R.color.bb_text_dark));
            UpLoadDynamicManager.CallHolder callHolder = UpLoadDynamicManager.getInstance().commentUploadCalls.get(videoDynamicBean.getUniqueKey());
            // The retry text is offered only when the upload manager holds no call for this post's
            // key.
            if (callHolder == null)
                stateTipTv.setVisibility(View.VISIBLE);
            else
                stateTipTv.setVisibility(View.GONE);
            closeIv.setVisibility(View.GONE);
            cancelTv.setVisibility(View.VISIBLE);
            setUpdateStatusIcon(song_name, null);
        } else if (videoDynamicBean.getUpLoadStatus() == 4) {
            song_name.setText("");
            song_name.setTextColor(getResources().getColor(R.color.bb_color_green));
            progressTv.setText("发布成功");
            progressTv.setTextColor(getResources().getColor(R.color.bb_color_green));
            stateTipTv.setVisibility(View.GONE);
            closeIv.setVisibility(View.VISIBLE);
            cancelTv.setVisibility(View.GONE);
            setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_succed));

            // Publishing needs a positive rid and runs only once. The timestamp reported by
            // getUploadedTime() is taken just before the request is sent.
            if (videoDynamicBean.getRid() > 0 && !hasReleased) {
                uploadedTime = System.currentTimeMillis();
                hasReleased = true;
                DynamicReleaseObj rObj = new DynamicReleaseObj(videoDynamicBean);
                rObj.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        // The record is removed only when the publish request finishes, so it
                        // stays in place while the request is in flight.
                        Channel.removeUpLoadDyanmic(videoDynamicBean);
                    }
                });
                rObj.releaseDynamic();
            }
        } else if (videoDynamicBean.getUpLoadStatus() == 5) {
            song_name.setText("");
            song_name.setTextColor(getResources().getColor(R.color.bb_accent));
            progressTv.setText("上传失败");
            progressTv.setTextColor(getResources().getColor(R.color.bb_accent));
            stateTipTv.setVisibility(View.VISIBLE);
            closeIv.setVisibility(View.GONE);
            cancelTv.setVisibility(View.VISIBLE);
            setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_fail));
        } else if (videoDynamicBean.getUpLoadStatus() == 6) {
            song_name.setText("");
            song_name.setTextColor(getResources().getColor(R.color.bb_accent));
            progressTv.setText("资源违规");
            progressTv.setTextColor(getResources().getColor(R.color.bb_accent));
            stateTipTv.setVisibility(View.GONE);
            closeIv.setVisibility(View.GONE);
            cancelTv.setVisibility(View.VISIBLE);
            setUpdateStatusIcon(song_name, getResources().getDrawable(R.drawable.song_update_fail));
        }
    }

    private void setUpdateStatusIcon(TextView textView, Drawable drawable) {
        // setCompoundDrawables draws nothing for a drawable without bounds, so bounds are set from
        // its minimum size. Passing null clears the left icon.
        if (drawable != null)
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(drawable, null, null, null);
    }

}
