/*
 * Renders a rich message card by implementing IViewHandler directly rather than through
 * BaseMessageHandler. getItemView inflates the card layout, and handle fills its time, banner
 * image, title, text and an optional type label straight from the message's raw JSON. A click on
 * the card first notifies the touch listener registered through setOnMessageTouchListener, if any,
 * then rebuilds a GuangChang.Item from the same JSON and opens it. When the JSON text is empty or
 * malformed, only the time is set and this call attaches no click listener.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.dynamic.MultiMessageAdapter;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.ImageLoaderUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.DateUtil;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.UIUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class RichViewHandler implements IViewHandler<Message> {
    protected FragmentActivity context;
    /**
     * Display options for the banner image, taken once from ImageUtil when the handler is created
     * and reused for every bind.
     */
    private DisplayImageOptions       options2           = ImageUtil.getDefaultOptionForBanner();
    private MultiMessageAdapter.OnMessageTouchListener onMessageTouchListener;
    private ViewGroup              rootView;

    public RichViewHandler(FragmentActivity context, ViewGroup rootView) {
        this.context = context;
        this.rootView = rootView;
    }

    @Override
    public void setOnMessageTouchListener(MultiMessageAdapter.OnMessageTouchListener onMessageTouchListener) {
        this.onMessageTouchListener = onMessageTouchListener;
    }

    @Override
    public View getItemView() {
        // Inflated with rootView as the parent for layout params but not attached, leaving
        // insertion to the caller.
        return LayoutInflater.from(context).inflate(R.layout.ac_message_express, rootView, false);
    }

    @Override
    public void handle(ViewGroup container, MessageViewHolder holder, Message message, Message messageOld, int position) {
        holder.setText(R.id.message_time, DateUtil.convertTimeTime(message.getCreatedAt() / 1000));
        LinearLayout richLayout = (LinearLayout) holder.getView(R.id.item_message_rich_layout);
        if (!TextUtils.isEmpty(message.getJsonText()))
            try {
                JSONObject js = new JSONObject(message.getJsonText());
                ImageView mImage = (ImageView) holder.getView(R.id.message_image);
                ViewGroup imageLayout = (ViewGroup) holder.getView(R.id.message_image_layout);
                ViewGroup.LayoutParams imLp = imageLayout.getLayoutParams();
                // Banner height follows a 580:322 ratio of the screen width minus 32 dp. For
                // example, a width of 1080 px at density 3 gives (1080 - 96) * 322 / 580 = 546.29,
                // truncated to 546 px.
                imLp.height = (int) ((UIUtil.getInstance().getmScreenWidth() - UIUtil.getInstance()
                        .getDensity() * 32) * 322f / 580f);
                imageLayout.setLayoutParams(imLp);
                // The optString defaults make missing fields show as empty strings instead of
                // throwing.
                ImageLoaderUtil.getInstance().displayImage(js.optString("image", ""), mImage, options2);
                holder.setText(R.id.message_title, js.optString("title", ""));
                holder.setText(R.id.message_text, js.optString("content", ""));
                String data_type = js.optString("data_type", "");
                TextView type = (TextView) holder.getView(R.id.message_type);
                // The type label is shown only when data_type equals "14", ignoring case, and is
                // hidden otherwise, which also resets a recycled row.
                if (data_type.equalsIgnoreCase("14")) {
                    type.setVisibility(View.VISIBLE);
                } else {
                    type.setVisibility(View.GONE);
                }
                richLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        if (onMessageTouchListener != null) {
                            onMessageTouchListener.onHideMessageView();
                        }
                        if (!TextUtils.isEmpty(message.getJsonText())) {
                            JSONObject js;
                            try {
                                // The JSON is parsed again at click time from the message captured
                                // by the listener, rather than reusing js from the bind.
                                js = new JSONObject(message.getJsonText());
                                GuangChang.Item item = new GuangChang.Item();
                                item.parseOut(js);
                                UIUtils.GuangChangItemEntry(context, item, true);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
    }

}
