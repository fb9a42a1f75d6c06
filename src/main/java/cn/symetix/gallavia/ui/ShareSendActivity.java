/*
 * This activity sends a comment or forward for the WeiBo item passed in its launch intent, and can
 * also post the text to Sina Weibo. onCreate reads the extras, puts a quoted copy of the original
 * post and a thumbnail into the editor, and attaches `listener` to the WeiBo object so that its
 * request start, finish and failure drive the progress dialog and the toasts. On send, @-mentions
 * are checked and spaced, then writeBoth or WriteWeibo is called, unless the target tid is already
 * in the "forward_daily" preference list. Sina SDK callbacks and third-party login results reach
 * the UI through the `handler` message codes.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.input.input.PublishInputFragment;
import cn.symetix.gallavia.share.OnekeyShare;
import cn.symetix.gallavia.share.PlatformBaseView;
import cn.symetix.gallavia.utils.sp.ISp;
import cn.symetix.gallavia.utils.sp.RecentContactUserSp;
import cn.symetix.gallavia.widget.MyToggleButtonRed;
import cn.symetix.gallavia.widget.PublishEditText;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.Session;
import com.garretra.kshare.bean.DynamicMediaBean;
import com.garretra.kshare.dialog.ProgressLoadingDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.Account;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.WeiBo;
import com.garretra.kshare.requestobjs.WeiBo.WeiBoType;
import com.garretra.kshare.thirdblog.OAuthUserInfo;
import com.garretra.kshare.thirdblog.SnsService;
import com.garretra.kshare.thirdblog.ThirdLoginHandler;
import com.garretra.kshare.utils.ImageUtil;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.legacy.AccountAPI;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSendActivity extends BaseFragmentActivity implements View.OnClickListener, RequestListener {

    private static final String TAG = SendMessageActivity.class.getName();

    public PublishEditText editSendMessage;
    public MyToggleButtonRed sb_reply;
    public Button btnConfirmSend;
    public View ll_reply;
    public ImageView tvSina;
    public TextView tv_cover;
    public ImageView iv_cover;
    public TextView mTitle;
    /**
     * Cached Sina credentials, where null means none are loaded yet; they are re-read from
     * SnsService in onResume, on a click on the Sina icon and when SELECT_TV is handled.
     */
    public OAuthUserInfo sinaOAuthUserInfo = null;

    /**
     * The item being sent, from the "weibo" extra; onCreate returns early when it is missing, so
     * the other methods use it without a null check.
     */
    public WeiBo weibo;
    private boolean needShared;

    /**
     * Codes for `handler`: Sina and login callbacks post these so that the toasts, dialogs and
     * icon changes happen on the handler's thread.
     */
    private final int TOAST_SHARE_SUCCESS = 403;
    private final int TOAST_SHARE_FAIL = 404;
    private final int SHOW_DIALOG = 405;
    private final int SELECT_TV = 406;
    private ProgressLoadingDialog dialog;
    /**
     * Replaced in initSharePlatformType from the "thirdname" extra and read only in onResume.
     */
    private PlatformBaseView.SharePlatformType mThirdType = PlatformBaseView.SharePlatformType.SheJiao;

    PublishInputFragment inputFragment;

    /**
     * Tids already forwarded, parsed from sTids, the comma-joined preference string; the duplicate
     * check in onClick reads this list and saveForwardId appends to it.
     */
    private List<String> sTid;

    private String sTids;
    /**
     * Mentions inserted through the contact result (code 101), each stored as "@" plus the
     * nickname with no trailing space.
     */
    private Set<String> atSet = new HashSet<>();

    public static void launch(Context context, WeiBo data, WeiBo.WeiBoType type, String comment) {
        launch(context, data, type, comment, null);
    }

    /**
     * The "comment" extra is added only when non-null and "thirdname" only when non-empty, so the
     * code that reads them gets null otherwise; getIntentData copies "weibo_type" back into the
     * WeiBo object.
     */
    public static void launch(Context context, WeiBo data, WeiBo.WeiBoType type, String comment, String thirdName) {
        Intent intent = new Intent(context, ShareSendActivity.class);
        intent.putExtra("weibo", data);
        intent.putExtra("weibo_type", type);

        if (comment != null) {
            intent.putExtra("comment", comment);
        }

        if (!TextUtils.isEmpty(thirdName)) {
            intent.putExtra("thirdname", thirdName);
        }

        context.startActivity(intent);
    }

    /**
     * Builds the same extras plus the boolean list flag, addressed to SendMessageActivity.
     */
    public static void launch(Context context, WeiBo data, WeiBo.WeiBoType type, String comment, String thirdName,
                              boolean share_weibo_form_zuopin_list) {
        Intent intent = new Intent(context, SendMessageActivity.class);
        intent.putExtra("weibo", data);
        intent.putExtra("share_weibo_form_zuopin_list", share_weibo_form_zuopin_list);
        intent.putExtra("weibo_type", type);

        if (comment != null) {
            intent.putExtra("comment", comment);
        }

        if (!TextUtils.isEmpty(thirdName)) {
            intent.putExtra("thirdname", thirdName);
        }

        context.startActivity(intent);
    }

    private void initSharePlatformType() {
        String thirdName = this.getIntent().getExtras().getString("thirdname");
        mThirdType = PlatformBaseView.SharePlatformType.getType(thirdName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_send);
        ButterKnife.bind(this);
        getIntentData();
        // getIntentData has already called finish when the extra was missing, and returning here
        // keeps initView and initData from using a null weibo.
        if (weibo == null) {
            return;
        }
        initView();
        initData();
        initSharePlatformType();
        KShareUtil.processAnonymous(this);

        // A non-empty "comment" extra replaces the quoted text set by initView and switches the
        // title and button to feedback wording; BOTH, COMMENT and FORWARD types get the reply
        // title.
        String comment = (String) this.getIntent().getExtras().get("comment");
        if (!TextUtils.isEmpty(comment)) {
            editSendMessage.setText(comment);
            switch (weibo.getWeiBoType()) {
                case BOTH:
                case COMMENT:
                case FORWARD:
                    mTitle.setText("回复反馈");
                    break;
                default:
                    mTitle.setText("提交反馈");
                    break;
            }
            btnConfirmSend.setTextColor(Color.WHITE);
            btnConfirmSend.setText(" 提交 ");
        }
        // An explicit "title" extra overrides every title set above.
        String title = (String) this.getIntent().getExtras().get("title");
        if (!TextUtils.isEmpty(title)) {
            mTitle.setText(title);
        }
        // Runs last because the fragment reads weibo.weiboType, which getIntentData has set.
        prepareInput();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (shareToThird) {
            doFinish();
        }
        // The icon is made visible only for accounts whose type is "sina" (see initView), so other
        // accounts skip the credential refresh.
        if (tvSina.getVisibility() != View.VISIBLE) {
            return;
        }
        // If credentials are stored, the icon is selected at once and the token is checked
        // asynchronously; a rejected token deselects it again later through SELECT_TV.
        sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
        if (sinaOAuthUserInfo != null) {
            canUsedSinaToken(sinaOAuthUserInfo);
            tvSina.setSelected(true);
        }
        // For the GallaVia platform the Sina icon always ends up cleared, even after the code above
        // selected it.
        switch (mThirdType) {
            case GallaVia:
                tvSina.setSelected(false);
                break;

            default:
                break;
        }
    }

    @Override
    public void onPause() {
        KShareUtil.hideSoftInputFromActivity(this);
        super.onPause();
    }

    /**
     * Created with no looper argument while the activity is being built, so it runs messages on
     * that thread's looper; handleMessage below and doFinish both post to it.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TOAST_SHARE_SUCCESS: {
                    // The success toast is shown only when obj is a String.
                    if (msg.obj instanceof String) {
                        Toaster.showLong(ShareSendActivity.this, (String) msg.obj);
                    }
                }
                break;
                case TOAST_SHARE_FAIL: {
                    Toaster.showLong(ShareSendActivity.this, (String) msg.obj);
                }
                break;
                case SHOW_DIALOG: {
                    ShareSendActivity.this.showAlertListView((String) msg.obj, msg.arg1);
                }
                break;
                // arg1 of 1 selects the icon and any other value clears it; credentials are
                // re-read so a token saved by a login that just finished is picked up. The case
                // runs on into default, which only breaks.
                case SELECT_TV: {
                    ImageView img = (ImageView) msg.obj;
                    img.setSelected(msg.arg1 == 1);
                    sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
                }
                default:
                    break;
            }
        }

    };

    /**
     * Finishing is delayed 1000 ms through `handler`, so the activity stays open for one more
     * second after a success toast.
     */
    private void doFinish() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ShareSendActivity.this.finish();
            }
        }, 1000);
    }

    private void getIntentData() {
        weibo = (WeiBo) this.getIntent().getSerializableExtra("weibo");
        if (weibo == null) {
            this.finish();
            return;
        }
        // The "weibo_type" extra overwrites the type in the deserialized object, so the type given
        // to launch is the one used.
        weibo.weiboType = (WeiBoType) this.getIntent().getExtras().get("weibo_type");
    }

    protected void initView() {
        dialog = new ProgressLoadingDialog(this, "发送中...");
        mTitle.setText(R.string.title_daily_share);
        btnConfirmSend.setVisibility(View.VISIBLE);
        btnConfirmSend.setText(R.string.public_send);
        // The Sina toggle becomes visible only for "sina" accounts; otherwise it keeps the
        // visibility the layout gives it.
        if ("sina".equals(Session.getCurrentAccount().account_type)) {
            tvSina.setVisibility(View.VISIBLE);
        }
        // Quotes the original post, for example nickname "Ann" and content "hi" give "// @Ann
        // :hi".
        String retStr = "// " + "@" + weibo.nickname + " :" + weibo.real_content;
        editSendMessage.setText(retStr);
        // Only the first media item is used: a video shows its cover and an image shows its url.
        // Any other type, or an empty address, hides the thumbnail.
        if (weibo.mediaContent != null && weibo.mediaContent.size() > 0) {
            DynamicMediaBean bean = weibo.mediaContent.get(0);
            String thumb = "";
            if ("video".equals(bean.getType())) {
                thumb = bean.getCover();
            } else if ("image".equals(bean.getType())) {
                thumb = bean.getUrl();
            }

            if (!TextUtils.isEmpty(thumb)) {
                ImageUtil.setImage(this, iv_cover, thumb);
            } else {
                iv_cover.setVisibility(View.GONE);
            }
        } else {
            iv_cover.setVisibility(View.GONE);
        }
        btnConfirmSend.setTextColor(Color.parseColor("#ff5a72"));

        // Comments hide the reply toggle and the info rows. Forward and both show the toggle
        // already checked, so send calls writeBoth unless the user unchecks it.
        if (weibo.weiboType == WeiBoType.WriteComment) {
            ll_reply.setVisibility(View.GONE);
            findViewById(R.id.rl_info).setVisibility(View.GONE);
            findViewById(R.id.line).setVisibility(View.GONE);
        } else if (weibo.weiboType == WeiBoType.WriteForward || weibo.weiboType == WeiBoType.WriteBoth) {
            ll_reply.setVisibility(View.VISIBLE);
            sb_reply.setChecked(true);
            tv_cover.setVisibility(View.GONE);
            btnConfirmSend.setText("转发");
        }

        initEditText();
    }

    private void initEditText() {
        editSendMessage.setFocusable(true);
        editSendMessage.setFocusableInTouchMode(true);
        editSendMessage.requestFocus();

        editSendMessage.setFinder(PublishEditText.PacketFinder.getInstance().addPacketClass(
                PublishEditText.PacketAt.class));
    }

    private void prepareInput() {
        inputFragment = PublishInputFragment.getInstance(this, R.id.sendmessage_edittext_edit,
                (weibo == null ? false : weibo.weiboType == WeiBoType.WriteForward));
        inputFragment.prepare(this.getSupportFragmentManager(), R.id.sendmessage_input_container);
    }

    protected void initData() {
        // A missing preference loads as "", which getfcId turns into an empty list.
        sTids = getLocalLikeId(this);
        sTid = getfcId(sTids);
        // Attaches the request callbacks before any send can start a request on this object.
        weibo.setListener(listener);
    }

    private void sendMessageToThird() {
        String strContent = editSendMessage.getText().toString();
        // Posts only when the icon is selected and credentials are loaded; the SDK reports back
        // through this activity's onComplete and onWeiboException.
        if (tvSina.isSelected() && sinaOAuthUserInfo != null) {
            SnsService.doWeiBoShareToSina(this, this, weibo, sinaOAuthUserInfo, strContent, null);
        }
    }

    @Override
    public void onClick(View v) {
        String originStr;
        switch (v.getId()) {

            case R.id.sendmessage_tv_sina:
                // Selecting the icon needs credentials. When none are cached or stored, login type
                // 1 starts and the icon stays unselected until loginListener posts SELECT_TV.
                if (!tvSina.isSelected()) {
                    if (sinaOAuthUserInfo == null) {
                        sinaOAuthUserInfo = SnsService.getSinaAuthUserInfo(sinaOAuthUserInfo);
                        if (sinaOAuthUserInfo == null) {
                            doLogin(1);
                            break;
                        }
                    }
                    canUsedSinaToken(sinaOAuthUserInfo);
                    tvSina.setSelected(true);

                } else {
                    tvSina.setSelected(false);
                }
                break;

            case R.id.btn_confirm_send:
                KShareUtil.hideSoftInputFromActivity(this);
                // Anonymous accounts get a login prompt and nothing is sent.
                if (Session.getCurrentAccount().isAnonymous()) {
                    KShareUtil.tipLoginDialog(this);
                    return;
                }
                // A null or blank text is replaced by the account nickname plus a fixed suffix.
                originStr = ((editSendMessage.getText() == null) ? "" : editSendMessage.getText().toString().trim());
                if (TextUtils.isEmpty(originStr)) {
                    originStr = Session.getCurrentAccount().nickname + "发表了作品";
                }

                // A mention that is missing from the text but leaves a fragment behind (see
                // notClear) blocks the send. A mention that is present gets a space after its last
                // occurrence when none follows, for example "@Annhi" gives index 4, 'h' there, so
                // the text becomes "@Ann hi".
                if (atSet.size() > 0) {
                    for (String strTemp : atSet) {
                        if (!originStr.contains(strTemp)) {
                            if (notClear(originStr, strTemp)) {
                                Toaster.showLong(this, getResources().getString(R.string.at_user_not_exist));
                                return;
                            }
                            continue;
                        }

                        int index = originStr.lastIndexOf(strTemp) + strTemp.length();
                        String strSend = originStr;
                        if (index < strSend.length() && strSend.charAt(index) != ' ') {
                            originStr = strSend.substring(0, strSend.lastIndexOf(strTemp) + strTemp.length()) + " "
                                    + strSend.substring(strSend.lastIndexOf(strTemp) + strTemp.length());
                        }
                    }
                }
                weibo.content = originStr;
                // Only WriteForward posts to Sina. That post goes out before the duplicate check
                // and does not depend on the local request.
                if (weibo.weiboType == WeiBoType.WriteForward) {
                    sendMessageToThird();
                }

                // The duplicate check uses the tid of the replied-to item when isZhuanfa is true,
                // otherwise the tid of the item itself.
                WeiBo targetWeibo = weibo.isZhuanfa() ? weibo.replyTo : weibo;
                if (!sTid.contains(targetWeibo.tid)) {
                    if (sb_reply.isChecked()) {
                        weibo.writeBoth();
                    } else {
                        weibo.WriteWeibo();
                    }
                } else {
                    // A duplicate only shows a toast when Sina is not selected; with Sina selected
                    // the activity just finishes after the delay.
                    if (!tvSina.isSelected()) {
                        Toaster.showLong(ShareSendActivity.this, "亲~不要对同一个日常多次转发哦");
                    } else {
                        doFinish();
                    }

                }
                // The button is disabled for 1000 ms, so a second tap within that second does
                // nothing.
                btnConfirmSend.setEnabled(false);
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        btnConfirmSend.setEnabled(true);
                    }
                }, 1000);
                break;

            case R.id.ll_reply:
            case R.id.sb_reply:
                sb_reply.setChecked(!sb_reply.isChecked());
                break;
            case R.id.head_layout_back:
                KShareUtil.hideSoftInputFromActivity(this);
                finish();
                break;
        }
    }

    private boolean notClear(String originStr, String strTemp) {
        // Tries prefixes of the mention from length-1 characters down to 2. It returns true when a
        // prefix is in the text, is not itself a stored mention, and onlyOne agrees. For example
        // "@Ann" with text "@An hi" matches "@An" and blocks the send, while text "hi" contains no
        // prefix and returns false.
        for (int i = strTemp.length() - 1; i > 1; i--) {
            String strText = strTemp.substring(0, i);
            if (originStr.contains(strText)) {
                if (!atSet.contains(strText)) {
                    if (onlyOne(originStr, strText)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean onlyOne(String originStr, String strText) {
        // True as soon as a stored mention that contains the fragment is absent from the text;
        // false if every such mention is present or none exists.
        for (String strTemp2 : atSet) {
            if (strTemp2.contains(strText)) {
                if (!originStr.contains(strTemp2)) {
                    return true;
                }

            }
        }
        return false;
    }

    private void doLogin(int type) {
        if (!dialog.isShowing()) {
            dialog.setTitle("加载中");
            dialog.show();
        }
        Account account = Session.getCurrentAccount();
        // This local ThirdLoginHandler shadows the `handler` field inside this method. The same
        // listener is set on the account, so both report to loginListener.
        ThirdLoginHandler handler = new ThirdLoginHandler(this, account, loginListener, 100011);
        account.setListener(loginListener);
        handler.doLoginByThird(type);
    }

    private SimpleRequestListener loginListener = new SimpleRequestListener() {
        @Override
        public void onRequestStarted(RequestObj obj) {
        }

        @Override
        public void onRequestFinished(RequestObj obj) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }

            Account account = (Account) obj;
            // For exchange and bind replies, errno -1000 (the value the send listener treats as
            // success) on a sina account selects the icon through SELECT_TV; any other errno shows
            // the status toast.
            switch (obj.getAPIKey()) {
                case APIKey_Exchange:
                case APIKey_BindSNS:
                    int ret = account.getErrno();
                    if (ret == -1000) {
                        if ("sina".equals(account.account_type)) {
                            handleMessage(SELECT_TV, 1, tvSina);
                        }
                    } else {
                        KShareUtil.showToastJsonStatus(ShareSendActivity.this, obj);
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj obj) {
            if (dialog.isShowing()) {
                dialog.cancel();
            }
            KShareUtil.showToastJsonStatus(ShareSendActivity.this, obj);

        }
    };

    /**
     * Checked in onResume; when true, the activity finishes one second after resuming.
     */
    private boolean shareToThird = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Every result goes to SnsService first; after that, only the codes listed below continue,
        // and only 101 and 108 change the text.
        SnsService.onActivityResult(requestCode, resultCode, intent, this);
        switch (resultCode) {
            case -1:
            case 101:
            case 108:
            case 308:
                break;
            default:
                return;
        }

        if (resultCode == 101) {
            // Skips an account whose "@nickname" is already in the text; otherwise it inserts
            // "@nickname " at the cursor, stores the mention without the space for the send
            // checks, and records the uid as a recent contact.
            Account account = (Account) intent.getExtras().getSerializable("account");
            if (account != null) {
                String currentText = editSendMessage.getText().toString();
                boolean contained = currentText.contains("@" + account.nickname);
                if (contained) {
                    return;
                }
                String atName = "@" + account.nickname + " ";
                atSet.add("@" + account.nickname);
                int cursoerIndex = editSendMessage.getSelectionStart();
                editSendMessage.getText().insert(cursoerIndex, atName);
                ISp.BaseSp.getSp(this, RecentContactUserSp.class).recorder(account.uid);
            }
        } else if (resultCode == 108) {
            String titleString = intent.getExtras().getString("title");
            if (!TextUtils.isEmpty(titleString)) {
                // A title is inserted at the cursor wrapped in '#', for example "tea" becomes
                // "#tea#".
                String insertStr = "#" + titleString + "#";
                int cursoerIndex = editSendMessage.getSelectionStart();
                editSendMessage.getText().insert(cursoerIndex, insertStr);
            }
        }
    }

    private void handleMessage(int state, int arg, Object obj) {
        // Takes a Message from the handler's pool, so callbacks can pass work to `handler` without
        // touching views themselves.
        Message msg = handler.obtainMessage();
        msg.what = state;
        msg.arg1 = arg;
        msg.obj = obj;
        handler.sendMessage(msg);
    }

    private RequestObj.RequestListener listener = new RequestObj.RequestListener() {

        @Override
        public void onRequestStarted(RequestObj reqObj) {
            // The send dialog is shown only if it is not already open.
            if (!dialog.isShowing()) {
                dialog.setTitle("发送中");
                dialog.show();
            }
        }

        @Override
        public void onRequestCancel(RequestObj reqObj) {

        }

        @Override
        public void onRequesting(RequestObj reqObj) {
        }

        @Override
        public void onRequestFinished(RequestObj reqObj) {
            KShareUtil.dismissAlerDialog(dialog);
            // Only errno -1000 is acted on: toast, record the forwarded tid, finish after a delay.
            // Any other errno just closes the dialog.
            switch (reqObj.getErrno()) {
                case -1000:
                    Toaster.showLong(ShareSendActivity.this, "发布到爱唱成功");
                    saveForwardId();
                    doFinish();
                    break;
            }
        }

        @Override
        public void onRequestFailed(RequestObj reqObj) {
            KShareUtil.dismissAlerDialog(dialog);
            // The toast text comes from ContextError for the request's errno and error object.
            Toaster.showLong(ShareSendActivity.this, ContextError.getErrorString(reqObj.getErrno(), reqObj.getErrObj()));
        }

    };

    private void saveForwardId() {
        WeiBo targetWeibo = weibo.isZhuanfa() ? weibo.replyTo : weibo;
        // The preference holds comma-joined tids: an empty list writes the tid alone, otherwise it
        // is appended to sTids, so "a,b" plus "c" gives "a,b,c". Adding to sTid makes the
        // duplicate check work for the rest of this activity.
        if (sTid == null) {
            return;
        }

        if (sTid.size() == 0) {
            PreferencesUtils.savePrefString(this, "forward_daily", targetWeibo.tid);
        } else {
            PreferencesUtils.savePrefString(this, "forward_daily", sTids + "," + targetWeibo.tid);
        }

        sTid.add(targetWeibo.tid);
    }

    @Override
    public void onComplete(String response) {
        // Sina success: logs analytics, posts the success toast through `handler`, sends the
        // "share_chenggong" broadcast and stores true under "sina_last_share_result".
        MobclickAgent.onEvent(this, "sharetosina _success");
        OnekeyShare.shareLog("SINA_SUCCESS");
        handleMessage(TOAST_SHARE_SUCCESS, 0, "成功分享到新浪微博");
        Intent intent = new Intent("share_chenggong");
        sendBroadcast(intent);
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "sina_last_share_result", true);
    }

    @Override
    public void onWeiboException(WeiboException e) {
        // Failure logs the message with cover and name data, posts the failure toast and stores
        // false under the same key.
        MobclickAgent.onEvent(this, "sharetosina _error", e.getMessage() + weibo.getCoverImageData() + weibo.getFullName());
        handleMessage(TOAST_SHARE_FAIL, 0, "分享到新浪微博失败");
        PreferencesUtils.savePrefBoolean(KShareApplication.getInstance(), "sina_last_share_result", false);
        ULog.d(TAG, "onError =" + e.getMessage());
    }

    /**
     * 此方法用以检查access_token是否还能使用。
     *
     * @param info 用到的oauth信息
     */
    public void canUsedSinaToken(OAuthUserInfo info) {
        // The uid request is used only as a probe: a successful reply is just logged, and only the
        // error path acts.
        AccountAPI Account = new AccountAPI(this, "SINA_APP_KEY", new Oauth2AccessToken(info.token, String
                .valueOf(info.expire_in)));
        Account.getUid(new RequestListener() {
            @Override
            public void onComplete(String response) {
                ULog.d(TAG, "canUsedSinaToken onComplete" + response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                ULog.d(TAG, "canUsedSinaToken onError" + e.toString());
                String responseBody = "";
                int ErrorCode = 0;
                try {
                    // The JSON body is taken as the exception text after its first 37 characters.
                    // If that text fails to parse, ErrorCode stays 0, which is outside every code
                    // below, so nothing changes.
                    responseBody = e.toString().substring(37);
                    JSONObject responseJson = new JSONObject(responseBody);
                    ErrorCode = responseJson.optInt("error_code");
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                // error_code 在 21314 到 21327 之间或为 21332 时表示 token 不可用，需要重新授权
                if ((ErrorCode <= 21327 && ErrorCode >= 21314) || ErrorCode == 21332) {
                    // An unusable token deselects the icon (arg 0) and shows the reauthorization
                    // dialog with login type 1.
                    KShareUtil.hideSoftInputFromActivity(ShareSendActivity.this);
                    handleMessage(SELECT_TV, 0, tvSina);
                    handleMessage(SHOW_DIALOG, 1, getString(R.string.alert_authorization_sina_title));

                    MobclickAgent.onEvent(ShareSendActivity.this, "sina_request_to_authorize", e.getMessage());
                }
            }
        });
    }

    public void showAlertListView(final String title, final int type) {
        KShareUtil.hideSoftInputFromActivity(this);
        // Posts the dialog to the UI thread; only choice 102 starts doLogin with the given type,
        // and any other choice does nothing.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MMAlert.showMyAlertDialog(ShareSendActivity.this, getString(R.string.alert_authorization_title),
                        title, R.string.alert_authorization_btn, R.string.cancel, new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int which) {
                                if (which == 102) {
                                    doLogin(type);
                                }
                            }
                        });
            }
        });
    }

    private String getLocalLikeId(Context context) {
        // Returns "" when nothing has been saved yet.
        String localvalue = PreferencesUtils.loadPrefString(context, "forward_daily", "");
        return localvalue;
    }

    private List<String> getfcId(String ids) {
        List<String> list = new ArrayList<String>();
        // An empty string gives an empty list; otherwise the ids are split on commas, so "a,b"
        // gives [a, b].
        if (!"".equals(ids)) {
            list.addAll(Arrays.asList(ids.split(",")));
        }
        return list;
    }

}
