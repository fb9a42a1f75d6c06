/*
 * Renders an invitation card whose JSON carries a state and an inviteid, and drives the card's
 * button through CpRelationRequst calls. On bind it parses the JSON and pads the card toward the
 * sender's side. For states "2" and "3" it shows a fixed label; for "0" and "1" it queries the
 * live status with this handler as listener. onRequestFinished updates state and texts from either
 * the query or an accept call, and ignores responses whose inviteid no longer matches the row.
 * Clicks on the card open one of two web pages depending on state, and the button's own click path
 * sends the accept request.
 */
package cn.symetix.gallavia.dynamic.tximhander;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.CpRelationRequst;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.UIUtil;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CpInviteMessageHandler extends BaseMessageHandler implements RequestObj.RequestListener, View.OnClickListener {

    LinearLayout body_contral_ll;
    TextView bt_tv;
    TextView title_tv;
    TextView content_tv;
    /**
     * Holds the card's current state string. It starts from the message JSON, is overwritten by
     * query and accept responses, and both click paths branch on it.
     */
    private String state = null;
    private String mInviteid = null;
    /**
     * Replacement title and body, shown once the state becomes "1".
     */
    private String title = "我们已经\n成为情侣啦";
    private String content = "多互动提升亲密关系";
    private JSONObject orginJsonText;
    private Message mMsg;
    /**
     * Replaced by a fresh request on each status query, so the field only tracks the latest one.
     */
    private CpRelationRequst cpRelationRequst = new CpRelationRequst();
    /**
     * 8dp converted to pixels once per handler and used as the card's padding on the sender's
     * side.
     */
    private int dp8 = UIUtil.getInstance().dp2px(8);

    public CpInviteMessageHandler(FragmentActivity mContext, ViewGroup parent, View itemView, ChatInfo info) {
        super(mContext, parent, itemView, info);
    }

    public CpInviteMessageHandler(FragmentActivity mContext, ViewGroup parent, View itemView,
                                  ChatInfo info, boolean test) {
        super(mContext, parent, itemView, info, test);
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_cp_invite;
    }

    @Override
    public void handAcOldMessageLocalOrRevdByTx(Message message, Message lastMessage, int position) {
        super.handAcOldMessageLocalOrRevdByTx(message, lastMessage, position);
        mMsg = message;
        // The bound message is also stored as a view tag, so the asynchronous response handler
        // reads the message this row currently shows, which can differ from the one the request
        // started for after the row is rebound.
        itemView.setTag(R.id.cp_msg_key, message);
        realHandleMessage(message.getJsonText(), message.getFromId());
    }


    private void realHandleMessage(String jsonText, String fromId) {
        // On malformed JSON the error is only printed, and state and mInviteid keep the values
        // from the previous message bound to this holder.
        try {
            orginJsonText = new JSONObject(jsonText);
            state = orginJsonText.optString("state", "");
            mInviteid = orginJsonText.optString("inviteid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Own messages get the 8dp padding on the right and other people's messages get it on the
        // left.
        if (isMineMessage(fromId)) {
            body_contral_ll.setPadding(0, 0, dp8, 0);

        } else {
            body_contral_ll.setPadding(dp8, 0, 0, 0);
        }
        // States "0" and "1" wait for the query response to set the button text, while "2" and "3"
        // are labelled at once. Any other state, including an empty one, leaves bt_tv as it was.
        if ("0".equals(state) || "1".equals(state)) {
            cpRelationRequst = new CpRelationRequst();
            cpRelationRequst.inviteid = mInviteid;
            cpRelationRequst.queryCpStatus();
            cpRelationRequst.setListener(this);
        } else if ("2".equals(state)) {
            bt_tv.setText("已拒绝");
        } else if ("3".equals(state)) {
            bt_tv.setText("已解除");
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

    @Override
    protected void onMessageClick(Message message) {
        super.onMessageClick(message);
        // State "0" opens the invite-record page, with needclose=1 added to the signed URL. Every
        // other state, including null or empty, opens the home page.
        if ("0".equals(state)) {
            String url = UIUtils.addSigToUrl(UrlConfig.urlForApiKey(APIKey.APIKey_CPINVITE_RECORD_URL));
            HashMap<String, String> map = new HashMap<>();
            map.put("needclose", "1");
            url = URLUtils.URLEncode(url, map);
            SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title("我的邀请记录").url(url).showTitle(false).
                    titleTransparent(true));
        } else {
            String url = UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL);
            url = UIUtils.addSigToUrl(url);
            SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(url).showTitle(false).
                    titleTransparent(true));
        }
    }

    @Override
    public void onRequestStarted(RequestObj requestObj) {

    }

    @Override
    public void onRequesting(RequestObj requestObj) {

    }

    @Override
    public void onRequestFinished(RequestObj requestObj) {
        CpRelationRequst cpRelationRequst = (CpRelationRequst) requestObj;
        // Whose message this is gets decided from the view tag rather than mMsg, so the response
        // uses the message currently bound to the row.
        Message tagMsg = (Message) itemView.getTag(R.id.cp_msg_key);
        // Drops responses for another invite. For example, a query started before this row was
        // rebound to a different message is ignored.
        if (mInviteid.equals(cpRelationRequst.inviteid)) {
            switch (cpRelationRequst.getAPIKey()) {
                case APIKEY_CP_QUERY_RELATIINO:
                    state = cpRelationRequst.state;
                    // In state "0" only the receiving side gets a clickable accept button. The
                    // sender sees a fixed label.
                    if ("0".equals(cpRelationRequst.state)) {
                        if (isMineMessage(tagMsg)) {
                            bt_tv.setText("已邀请");
                        } else {
                            bt_tv.setText("同意邀请");
                            bt_tv.setOnClickListener(this);
                        }
                    } else if ("1".equals(cpRelationRequst.state)) {
                        bt_tv.setText("查看");
                        title_tv.setText(title);
                        content_tv.setText(content);
                    } else if ("2".equals(cpRelationRequst.state)) {
                        bt_tv.setText("已拒绝");
                    } else if ("3".equals(cpRelationRequst.state)) {
                        bt_tv.setText("已解除");
                    }
                    break;
                case APIKEY_CP_ACCEPT_INVITE:
                    // Only a resultValue of "ok" updates the card. Setting state to "1" locally
                    // means the next click opens the home page without another query.
                    if ("ok".equals(cpRelationRequst.resultValue)) {
                        bt_tv.setText("查看");
                        title_tv.setText(title);
                        content_tv.setText(content);
                        state = "1";
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    public void onRequestFailed(RequestObj requestObj) {

    }

    @Override
    public void onRequestCancel(RequestObj requestObj) {

    }

    @Override
    public void onClick(View view) {
        // The sender's own taps do nothing. For the receiver, state "0" sends an accept for this
        // invite to the sender, and state "1" opens the home page. After a successful accept sets
        // state to "1", the same listener therefore opens the page instead.
        if (!Session.getCurrentAccount().uid.equals(mMsg.getFromId())) {
            if ("0".equals(state)) {
                CpRelationRequst cpRelationRequst = new CpRelationRequst();
                cpRelationRequst.touid = mMsg.getFromId();
                cpRelationRequst.inviteid = mInviteid;
                cpRelationRequst.acceptInvite();
                cpRelationRequst.setListener(this);
            } else if ("1".equals(state)) {
                String url = UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL);
                url = UIUtils.addSigToUrl(url);
                SimpleWebView.launch(mContext, new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(url).showTitle(false).
                        titleTransparent(true));
            }
        }
    }
}
