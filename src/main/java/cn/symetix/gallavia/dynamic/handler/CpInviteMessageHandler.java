/*
 * Shows a couple-invite card inside the chat. handle reads "state" and "inviteid" from the
 * message's JSON and writes the final states 2 and 3 directly. For 0 and 1 it asks the server, and
 * onRequestFinished updates the card, then persists the new state in the stored JSON. Clicking the
 * card opens a web page chosen by state. When the viewer is the invite's recipient, the button
 * accepts the invite or opens the couple home. Views, message and state live in fields that each
 * handle call overwrites, so callbacks act on the most recently bound row.
 */
package cn.symetix.gallavia.dynamic.handler;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.db.DBManager;
import cn.symetix.gallavia.dynamic.MessageViewHolder;
import cn.symetix.gallavia.message.model.Message;
import cn.symetix.gallavia.message.model.Talk;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;
import cn.symetix.gallavia.utils.URLUtils;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.CpRelationRequst;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.UrlConfig;
import com.garretra.kshare.utils.UIUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class CpInviteMessageHandler extends BaseMessageHandler implements RequestObj.RequestListener, View.OnClickListener {

    /**
     * Cached from the last bound holder; request callbacks write into these views.
     */
    private TextView bt_tv,title_tv,content_tv;
    private String state = null;
    /**
     * Card title and body shown once the relationship is accepted.
     */
    private String title = "我们已经\n成为情侣啦";
    private String content = "多互动提升亲密关系";
    private MessageViewHolder mHolder;
    private Message mMsg;
    private JSONObject orginJsonText;

    private String mInviteid = null;
    private CpRelationRequst cpRelationRequst = new CpRelationRequst();
    private int dp8 = UIUtil.getInstance().dp2px(8);
    private Context mContext;

    public CpInviteMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk) {
        super(context, rootView, talk);
        this.mContext = context;
    }

    public CpInviteMessageHandler(FragmentActivity context, ViewGroup rootView, Talk talk, boolean canClickAvatar) {
        super(context, rootView, talk, canClickAvatar);
        this.mContext = context;
    }

    @Override
    public void handle(ViewGroup parent, MessageViewHolder viewHolder, Message msg, Message previewMsg, int position) {
        super.handle(parent, viewHolder, msg, previewMsg, position);
        this.mHolder = viewHolder;
        this.mMsg = msg;

        // The row view keeps its message under cp_msg_key, so the finished callback checks
        // ownership against the message currently bound to that row.
        viewHolder.getItemView().setTag(R.id.cp_msg_key, msg);

        // Missing keys become empty strings. If parsing fails, the fields keep their values from
        // the previous bind (null on the first), and no state branch below matches.
        try {
            orginJsonText = new JSONObject(msg.getJsonText());
            state = orginJsonText.optString("state", "");
            mInviteid = orginJsonText.optString("inviteid", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (isMineMessage(msg)) {
            // 8dp padding on the sender's side replaces the base class's 12dp top padding.
            viewHolder.getView(R.id.body_contral_ll).setPadding(0, 0, dp8, 0);

        } else {
            viewHolder.getView(R.id.body_contral_ll).setPadding(dp8, 0, 0, 0);
        }

        //0:表示还未同意，1:表示已经同意，2:表示已拒绝，3:表示已解除
        bt_tv = (TextView) viewHolder.getView(R.id.bt_tv);
        title_tv = (TextView) viewHolder.getView(R.id.title_tv);
        content_tv = (TextView) viewHolder.getView(R.id.content_tv);


        // States 0 and 1 can change on the server, so they are queried live. States 2 and 3 set
        // the button text directly.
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
    protected void onMessageClick(Message msg) {
        super.onMessageClick(msg);
        // State 0 opens the signed invite-record page with needclose=1 added. Any other state,
        // including null, opens the couple home page.
        if ("0".equals(state)) {
            //跳转到邀请页面
            String url = UrlConfig.urlForApiKey(APIKey.APIKey_CPINVITE_RECORD_URL);
	        String useSigUrl = UIUtils.addSigToUrl(url);

            HashMap<String,String> map = new HashMap<String, String>();
	        map.put("needclose","1");
	        String urlFinal = URLUtils.URLEncode(useSigUrl, map);

            SimpleWebView.SimpleWebViewParams sp = new SimpleWebView.SimpleWebViewParams().title("我的邀请记录").url(urlFinal).showTitle(false).titleTransparent(true);
            SimpleWebView.launch(mContext, sp);

        }else {
            //跳到cp式
            String url = UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL);
            String useSigUrl = UIUtils.addSigToUrl(url);

            SimpleWebView.SimpleWebViewParams sp = new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(useSigUrl).showTitle(false).titleTransparent(true);
            SimpleWebView.launch(mContext, sp);
        }
    }

    @Override
    public void onRequesting(RequestObj obj) {

    }

    @Override
    public void onRequestStarted(RequestObj obj) {

    }

    @Override
    public void onRequestFinished(RequestObj obj) {
        // The inviteid check ignores responses for an invite this handler no longer shows.
        CpRelationRequst cpRelationRequst = (CpRelationRequst) obj;
        Message curMsg = (Message) mHolder.getItemView().getTag(R.id.cp_msg_key);
        if (mInviteid.equals(cpRelationRequst.inviteid)) {
            switch (cpRelationRequst.getAPIKey()) {
                case APIKEY_CP_QUERY_RELATIINO:
                    // The server state replaces the local one, so later clicks act on it.
                    state = cpRelationRequst.state;
                    if ("0".equals(cpRelationRequst.state)) {
                        if (isMineMessage(curMsg)) {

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
                    // Only a result of "ok" moves the card to state 1. Otherwise the card stays as
                    // it was.
                    if ("ok".equals(cpRelationRequst.resultValue)) {
                        state = "1";
                        bt_tv.setText("查看");
                        title_tv.setText(title);
                        content_tv.setText(content);
                    }
                    break;
                default:
                    break;
            }
            // Runs after each response whose inviteid matches. The state is written back into the
            // message JSON and saved, so the next bind starts from it.
            try {
                orginJsonText.put("state", state);
                DBManager.getInstance(mContext).updateMessageJsonText(String.valueOf(mMsg.getId()), orginJsonText.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Failures and cancels leave the card and its state unchanged.
     */
    @Override
    public void onRequestFailed(RequestObj obj) {

    }

    @Override
    public void onRequestCancel(RequestObj obj) {

    }

    @Override
    public void onClick(View view) {

        // Only the recipient, not the sender, can act on the button. In state 0 it sends an accept
        // request naming the sender as touid; in state 1 it opens the couple home.
        if (!Session.getCurrentAccount().uid.equals(mMsg.getFromId())) {
            if ("0".equals(state)) {
                //发起请求,确定cp状态
                CpRelationRequst cpRelationRequst = new CpRelationRequst();
                cpRelationRequst.touid = mMsg.getFromId();
                cpRelationRequst.inviteid = mInviteid;
                cpRelationRequst.acceptInvite();
                cpRelationRequst.setListener(this);
            } else if ("1".equals(state)) {
                //跳到cp式
                String url = UrlConfig.urlForApiKey(APIKey.APIKey_CPHOME_URL);
	            String useSigUrl = UIUtils.addSigToUrl(url);

	            SimpleWebView.SimpleWebViewParams sp = new SimpleWebView.SimpleWebViewParams().title("我的情侣空间").url(useSigUrl).showTitle(false).titleTransparent(true);
                SimpleWebView.launch(context, sp);
            }

        }
    }

    @Override
    protected int rightBackground() {
        return R.color.transparent;
    }

    @Override
    protected int leftBackground() {
        return R.color.transparent;
    }

    @Override
    public int getContentResId() {
        return R.layout.ac_message_cp_invite;
    }
}
