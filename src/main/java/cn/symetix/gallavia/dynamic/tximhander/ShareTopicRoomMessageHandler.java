/*
 * Renders a shared topic or shared room chat message as a card. The handler parses the message
 * JSON into a ShareMessage and fills the title and rounded cover image. The message type then
 * decides the rest: a topic shows its content line, and a room shows its user and mic counts. Each
 * type also wires a throttled card click that opens the player or the room. The base hook always
 * runs before realHandleMessage. setGravity keeps a MARGIN-dp gap on the side opposite the card's
 * alignment, and contentLength is the width budget that both ellipsized lines share.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.ShareMessage;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

public class ShareTopicRoomMessageHandler extends BaseMessageHandler {

    /**
     * Gap in dp. It is used as the bubble's side margin and is also subtracted from contentLength,
     * so the text budget matches the bubble's real width.
     */
    private static final int MARGIN = 48;
    /**
     * Text width budget in pixels, fixed for the handler's lifetime. For example, on a 1080 px
     * screen at density 3 it is 1080 - 180 - 144 = 756.
     */
    private int   contentLength;
    @BindView(R.id.itemLayout)
    RelativeLayout    itemLayout;
    @BindView(R.id.faceView)
    ImageView   faceView;
    @BindView(R.id.name)
    TextView    title;
    @BindView(R.id.singer)
    TextView    singer;
    @BindView(R.id.roomLayout)
    LinearLayout    roomLayout;
    @BindView(R.id.userCount)
    TextView    userCount;
    @BindView(R.id.microCount)
    TextView    microCount;

    public ShareTopicRoomMessageHandler(FragmentActivity activity, ViewGroup rootContainer, View rootContainerClone, ChatInfo chatInfo) {
        super(activity, rootContainer, rootContainerClone, chatInfo);
        contentLength = DisplayUtils.getScreenWidthPix(activity)
                -DisplayUtils.dip2px(activity, 60)
                -DisplayUtils.dip2px(activity, MARGIN);
    }

    @Override
    protected final void setGravity(View view, int gravity) {
        // The cast requires the view to sit in a FrameLayout. Any other parent's params throw
        // ClassCastException here.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
        params.gravity = gravity;
        // Only END and START adjust margins. Any other gravity keeps whatever margins the params
        // already had.
        if(gravity==Gravity.END){
            params.leftMargin = DisplayUtils.dip2px(mContext, MARGIN);
            params.rightMargin = 0;
        }else if(gravity==Gravity.START){
            params.rightMargin = DisplayUtils.dip2px(mContext, MARGIN);
            params.leftMargin = 0;
        }
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message preMessage, final int position) {
        // Base handling runs first, so shared setup is done before the card views are filled.
        super.handAcOldMessageLocalOrRevdByTx(message, preMessage, position);
        realHandleMessage(message.getJsonText(), message.getType(), message.getFromId());
    }

    private void realHandleMessage(String jsonText, String type, final String fromId) {
        final ShareMessage shareMessage = new ShareMessage().parseOut(jsonText);
        if (shareMessage != null) {
            // The cast applies to the text size before the multiply. A 42.0f size gives 42 * 3 =
            // 126 px, roughly three characters held back.
            int textLength = (int) this.title.getPaint().getTextSize()*3;
            // With the example above at density 3, the title width is 756 - 120 - 126 = 510 px.
            int ellipsize = contentLength-DisplayUtils.dip2px(mContext, 40)-textLength;
            // The title is cut to that pixel width with a trailing ellipsis, measured with the
            // title's own paint.
            title.setText(TextUtils.ellipsize(shareMessage.title, title.getPaint(), ellipsize, TextUtils.TruncateAt.END));
            GlideApp.with(mContext)
                    .load(shareMessage.image)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                    .into(faceView);
            // Types other than "shareTopic" and "shareRoom" leave the singer line and room layout
            // visibility untouched and add no click handling.
            if ("shareTopic".equals(type)) {
                singer.setVisibility(View.VISIBLE);
                roomLayout.setVisibility(View.GONE);
                int singerLength = (int) this.singer.getPaint().getTextSize()*3;
                // Same budget as the title, except that 44 dp is subtracted instead of 40.
                int singerEllipsize = contentLength-DisplayUtils.dip2px(mContext, 44)-singerLength;
                singer.setText(TextUtils.ellipsize(shareMessage.content, singer.getPaint(), singerEllipsize, TextUtils.TruncateAt.END));
                // throttleFirst lets only the first click in each one-second window through, so
                // rapid taps open the player once.
                RxView.clicks(itemLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object object) {
                        // The sender's own message passes the whole url. Any other message passes
                        // only the "id" query value, e.g. "...?id=7" gives "7", and null if the
                        // parameter is absent.
                        if(isMineMessage(fromId)){
                            gotoPlayer(shareMessage.url);
                        }else{
                            Uri uri = Uri.parse(shareMessage.url);
                            String tid = uri.getQueryParameter("id");
                            gotoPlayer(tid);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else if ("shareRoom".equals(type)) {
                singer.setVisibility(View.GONE);
                roomLayout.setVisibility(View.VISIBLE);
                userCount.setText(shareMessage.userCount);
                // The mic count is concatenated with a localized suffix string.
                String micCountText = shareMessage.micCount+mContext.getResources().getString(R.string.mic_people_tip);
                microCount.setText(micCountText);
                RxView.clicks(itemLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object object) {
                        // Same split as the topic branch, but the id is read from the "rid" query
                        // parameter.
                        if(isMineMessage(fromId)){
                            gotoRoom(shareMessage.url);
                        }else{
                            Uri uri = Uri.parse(shareMessage.url);
                            String rid = uri.getQueryParameter("rid");
                            gotoRoom(rid);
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
        }
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_topic_room;
    }
}
