/*
 * Renders a shared web-page card. On each bind it casts the message, reads its WebInfo, and loads
 * the image through Glide when a URL is present. It then lays out the title and subtitle according
 * to which of them are non-empty. A tap on the content container opens SimpleWebView with the
 * page's title and url. Any exception during binding is swallowed.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.TxAcShareWebMsg;
import cn.symetix.gallavia.ui.SimpleWebView;

import com.garretra.kshare.GlideApp;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

public class TxAcShareWebMsgHandler extends BaseMessageHandler {
    ImageView iv_pic;
    TextView title_tv;
    TextView sub_title_tv;
    View itemLayout;
    public TxAcShareWebMsgHandler(FragmentActivity context, ViewGroup rightItemHolder, View contentContainer, ChatInfo chatInfo) {
        super(context, rightItemHolder, contentContainer, chatInfo);
    }

    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object payload, int position) {
        super.handTxAcNewStyleMessage(msg, payload, position);
        realHandleMessage(msg);
    }


    private void realHandleMessage(TUIMessageBean tuiMessageBean) {
        try {
            // A message of another type throws here. The catch below then skips every remaining
            // step.
            TxAcShareWebMsg msg = (TxAcShareWebMsg) tuiMessageBean;
            TxAcShareWebMsg.WebInfo webinfo = msg.getWebinfo();
            // Without WebInfo, the tap is removed and both texts are cleared, so a recycled row
            // does not keep the previous card's link or text.
            if (webinfo == null) {
                contentContainer.setOnClickListener(null);
                title_tv.setText(null);
                sub_title_tv.setText(null);
                return;
            }
            String title = webinfo.getTitle();
            String subTitle = webinfo.getSubtitle();
            String image = webinfo.getImage();
            if (TextUtils.isEmpty(image)) {
                iv_pic.setVisibility(View.GONE);
            } else {
                iv_pic.setVisibility(View.VISIBLE);
                GlideApp.with(mContext).load(image).into(iv_pic);
            }
            boolean isHasTitle = !TextUtils.isEmpty(title);
            boolean isHasSubTitle = !TextUtils.isEmpty(subTitle);
            // When both texts are present, the title is limited to two lines and the subtitle to
            // one. Each branch sets its own limits because a recycled row may carry limits from an
            // earlier bind.
            if (isHasTitle && isHasSubTitle) {
                title_tv.setVisibility(View.VISIBLE);
                sub_title_tv.setVisibility(View.VISIBLE);
                title_tv.setMaxLines(2);
                sub_title_tv.setMaxLines(1);
                title_tv.setText(title);
                sub_title_tv.setText(subTitle);
            } else if (isHasTitle) {
                title_tv.setVisibility(View.VISIBLE);
                sub_title_tv.setVisibility(View.GONE);
                title_tv.setMaxLines(Integer.MAX_VALUE);
                title_tv.setText(title);
            } else if (isHasSubTitle) {
                title_tv.setVisibility(View.GONE);
                sub_title_tv.setVisibility(View.VISIBLE);
                sub_title_tv.setMaxLines(Integer.MAX_VALUE);
                sub_title_tv.setText(subTitle);
            } else {
                title_tv.setVisibility(View.GONE);
                sub_title_tv.setVisibility(View.GONE);
            }
            contentContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The url is read at tap time from the WebInfo captured at bind.
                    String url = webinfo.getUrl();
                    SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title(webinfo.getTitle()).url(url).showTitle(true));
                }
            });

        } catch (Exception e) {
        }
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    /**
     * Web cards answer true to the base class's share query.
     */
    @Override
    protected boolean isShowShare() {
        return true;
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_share_web;
    }
}
