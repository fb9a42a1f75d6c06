/*
 * Binds a share message, either a shared topic or a shared room depending on message.getType(), as
 * a rounded cover image, an ellipsized title and type-specific details. It lets the user open the
 * target or request deletion. The constructor precomputes contentLength, the pixel width available
 * for text, which handle narrows further for each text view before truncating. Taps are throttled
 * to one per second and resolve an id: the stored url is used directly for the user's own
 * messages, and otherwise a query parameter is read from it. A long press offers a menu whose
 * first entry posts a DeleteShareMessageEvent on the EventBus.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.ShareMessage;
import cn.symetix.gallavia.dynamic.event.DeleteShareMessageEvent;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.utils.DisplayUtils;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.jakewharton.rxbinding2.view.RxView;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.dialog.FavoriteCharacterDialogFragment;
import com.garretra.kshare.dialog.IFavoriteCharacterDialogListener;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

/**
 * 分享
 */
public class ShareTopicRoomMessageHandler extends BaseMessageHandler {
    /**
     * Margin in dp, subtracted together with a further 60 dp from the screen width when computing
     * contentLength.
     */
    private static final int MARGIN = 48;
    private int contentLength;

    public ShareTopicRoomMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk) {
        super(context, rootView, talk);
        // Example: a 1080 px screen at density 3 gives 1080 - 180 - 144 = 756 px.
        contentLength = DisplayUtils.getScreenWidthPix(context)
                - DisplayUtils.dip2px(context, 60) - DisplayUtils.dip2px(context, MARGIN);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        super.handle(container, holder, message, messageOld, position);
        RelativeLayout itemLayout = (RelativeLayout) holder.getView(R.id.itemLayout);
        ImageView faceView = (ImageView) holder.getView(R.id.faceView);
        TextView nameView = (TextView) holder.getView(R.id.name);
        TextView singerView = (TextView) holder.getView(R.id.singer);
        LinearLayout roomLayout = (LinearLayout) holder.getView(R.id.roomLayout);
        ShareMessage shareMessage = new ShareMessage().parseOut(message.getJsonText());
        if (shareMessage != null) {
            // 可用宽度减去边距及三个字宽
            int textLength = contentLength - DisplayUtils.dip2px(context, 40)
                    - ((int) nameView.getPaint().getTextSize()) * 3;
            // Continuing the example with a 42 px title font gives 756 - 120 - 126 = 510 px, and a
            // longer title is cut at the end with an ellipsis.
            String title = TextUtils.ellipsize(shareMessage.title, nameView.getPaint(), textLength, TextUtils.TruncateAt.END).toString();
            nameView.setText(title);

            GlideApp.with(context).load(shareMessage.image)
                    .apply(RequestOptions.bitmapTransform(new RoundedCorners(10)))
                    .into(faceView);

            // Types other than shareTopic and shareRoom get only the title and the image from this
            // block.
            if ("shareTopic".equals(message.getType())) {
                singerView.setVisibility(View.VISIBLE);
                roomLayout.setVisibility(View.GONE);

                // Same rule with 44 dp for the subtitle: 756 - 132 - 126 = 498 px at the same font
                // size.
                int textLength2 = contentLength - DisplayUtils.dip2px(context, 44)
                        - ((int) singerView.getPaint().getTextSize()) * 3;
                String content = TextUtils.ellipsize(shareMessage.content, singerView.getPaint(),
                        textLength2, TextUtils.TruncateAt.END).toString();
                singerView.setText(content);

                // throttleFirst passes the first click and drops further clicks for one second, so
                // a quick double tap does not navigate twice.
                RxView.clicks(itemLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        if (isMineMessage(message)) {
                            // For the user's own message the url field is passed unchanged as the
                            // id. For others, a url ending in "?id=42" yields "42" from the query
                            // parameter.
                            gotoPlayer(shareMessage.url);
                        } else {
                            Uri uri = Uri.parse(shareMessage.url);
                            String id = uri.getQueryParameter("id");
                            gotoPlayer(id);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
            } else if ("shareRoom".equals(message.getType())) {
                singerView.setVisibility(View.GONE);
                roomLayout.setVisibility(View.VISIBLE);

                // userCount is shown as it is, while the mic count gets the mic_people_tip string
                // appended.
                holder.setText(R.id.userCount, shareMessage.userCount);
                holder.setText(R.id.microCount, shareMessage.micCount + context.getResources().getString(R.string.mic_people_tip));

                RxView.clicks(itemLayout).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Object o) {
                        if (isMineMessage(message)) {
                            // Same split as for topics, but the room id comes from the "rid" query
                            // parameter.
                            gotoRoom(shareMessage.url);
                        } else {
                            Uri uri = Uri.parse(shareMessage.url);
                            String id = uri.getQueryParameter("rid");
                            gotoRoom(id);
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

        // The long-press menu is installed even when the payload fails to parse, so deletion stays
        // available for such messages.
        itemLayout.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String itemArray[] = context.getResources().getStringArray(R.array.reply_and_delete_item2);

                FavoriteCharacterDialogFragment.show(context, talk.getName(), itemArray, new IFavoriteCharacterDialogListener() {
                    @Override
                    public void onListItemSelected(String fragTag, int position) {
                        // Only index 0 of the reply_and_delete_item2 array triggers an action;
                        // other selections do nothing here.
                        switch (position) {
                            case 0:// 删除
                                EventBus.getDefault().post(new DeleteShareMessageEvent(message));
                                break;
                        }
                    }
                });
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_topic_room;
    }
}
