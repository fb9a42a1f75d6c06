/*
 * Renders a red-envelope chat card. When a message is bound, the handler keeps its embedded RedBag
 * and asks LiveApi for that bag's current detail by id. When the reply arrives, it redraws the
 * card only if the reply's id still matches the bag this row holds. The redraw sets the button
 * label and tap-enabled state from the bag's status and builds a value line with an enlarged
 * amount. It also wires a tap that runs an identity check and then opens either an authorization
 * step or the claim dialog.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.TxAcRedEnvelopeMsg;
import cn.symetix.gallavia.mv.NoDoubleClickListener;
import cn.symetix.gallavia.room.api.LiveApi;
import cn.symetix.gallavia.room.gift.SingleRedBagDialog;
import cn.symetix.gallavia.room.model.RedBag;
import cn.symetix.gallavia.room.model.RedBagStatus;
import cn.symetix.gallavia.ui.DoAuthorizationActivity;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserIdentify;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuichat.bean.message.TUIMessageBean;

import org.dortevel.fastapi.API;

/**
 *
 * 红包消息
 *
 */
public class TxAcRedEnvelopeMsgHandler extends BaseMessageHandler {

    TextView redBagValue;
    TextView red_bag_center_btn;
    TextView reb_bag_tv;
    RelativeLayout red_bag_content;
    /**
     * Both fields are overwritten on every bind. The async reply is checked against redBag, so a
     * recycled row ignores replies that belong to a message it showed earlier.
     */
    private TxAcRedEnvelopeMsg redEnvelopeMsg = null;
    private RedBag redBag;



    public TxAcRedEnvelopeMsgHandler(FragmentActivity context, ViewGroup rightItemHolder, View contentContainer, ChatInfo chatInfo) {
        super(context, rightItemHolder, contentContainer, chatInfo);
    }



    @Override
    public void handTxAcNewStyleMessage(TUIMessageBean msg, Object payload, int position) {
        super.handTxAcNewStyleMessage(msg,payload,position);
        if (msg instanceof TxAcRedEnvelopeMsg) {
            redEnvelopeMsg = (TxAcRedEnvelopeMsg) msg;
            redBag = redEnvelopeMsg.getRedBag();
            // Nothing is drawn from the embedded bag itself. The card keeps its previous texts
            // until this asynchronous detail request succeeds.
            API.get(mContext, LiveApi.class).detailRedBag(redBag.getId())
                    .success(amRedBag -> {
                        if (amRedBag == null) {
                            return;
                        }
                        // Drops a reply whose id no longer matches the field. This happens when
                        // the row was rebound to another envelope while the request was in flight.
                        if (!TextUtils.equals(redBag.getId(), amRedBag.getId())) {
                            return;
                        }
                        updataUI(amRedBag);
                    });
        }
    }

    /**
     * The parameter shadows the redBag field, so every step here, including the click listener,
     * uses the freshly fetched bag rather than the embedded one.
     */
    private void updataUI(RedBag redBag) {
        if (redBag == null) {
            return;
        }
        // Re-enables the card first because a recycled row may still be disabled from an earlier
        // EMPTY or EXPIRED bag. Only those two statuses disable taps; DONE and any other status
        // leave the card clickable.
        red_bag_content.setEnabled(true);
        if (redBag.getStatus() == RedBagStatus.EMPTY) {
            red_bag_center_btn.setText("已被领完");
            red_bag_content.setEnabled(false);
        } else if (redBag.getStatus() == RedBagStatus.DONE) {
            red_bag_center_btn.setText("您已领取");
        } else if (redBag.getStatus() == RedBagStatus.EXPIRED) {
            red_bag_center_btn.setText("已过期");
            red_bag_content.setEnabled(false);
        } else {
            red_bag_center_btn.setText("开启红包");
        }
        boolean isCashReadBag = redBag.isCashRedBag();
        String gitfType = redBag.getGiftTypeText();
        String prefix = "价值:";
        // Cash bags store money in hundredths. For example, getMoney 150 becomes 1.0f*150/100 =
        // 1.5, giving "价值:1.5" followed by the gift type text. Other bags show the raw integer.
        String text = prefix + (isCashReadBag ? (String.valueOf( 1.0f * redBag.getMoney() / 100)) : redBag.getMoney()) + gitfType;

        SpannableString sp = new SpannableString(text);
        // The value is 22 in density-independent units because the second argument is true.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(22, true);
        int start = prefix.length();
        // The enlarged span starts right after the prefix and is as long as the raw money's digit
        // count. For money 150, it covers three characters, which is exactly "1.5".
        int length = String.valueOf(redBag.getMoney()).length();
        sp.setSpan(ass, start, start + length, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        reb_bag_tv.setText(redBag.getTitle());
        redBagValue.setText(sp);

        red_bag_content.setOnClickListener(new NoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                // A bag without a task ignores taps entirely.
                if (redBag.getTask() == null) {
                    return;
                }
                UserIdentify userIdentify = new UserIdentify();
                userIdentify.setFrom(UserIdentify.FROM_HONGBAO);
                userIdentify.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj reqObj) {
                        super.onRequestFinished(reqObj);
                        // The permission is read only after the identity request finishes. The
                        // checks then run in a fixed order: identity, then storage permission,
                        // then the claim dialog.
                        boolean isHasStoragePre = RequestPermissionUtils.hasPermission(KShareApplication.getInstance(), "android.permission.WRITE_EXTERNAL_STORAGE");

                        if (userIdentify.isNeedIdentity()) {
                            DoAuthorizationActivity.launch(mContext, DoAuthorizationActivity.Step.one_step.name());
                        } else if (!isHasStoragePre) {
                            DoAuthorizationActivity.launch(mContext, DoAuthorizationActivity.Step.two_step.name());
                        } else {
                            SingleRedBagDialog.launche(mContext, redBag);
                        }
                    }
                });
                // The check is asynchronous; the branching above runs in onRequestFinished, not
                // here.
                userIdentify.identifyInfo();
            }
        });
    }

    /**
     * Both sides use a transparent background so that only the layout's own card is visible.
     */
    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }
    /**
     * Left empty, so a long press on this card does nothing in this handler.
     */
    @Override
    protected void contentOnLongClick(Object data, boolean isSend) {
    }
    @Override
    public int getContentResId() {
        return R.layout.item_message_red_envelop;
    }
}
