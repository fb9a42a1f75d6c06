/*
 * Chat settings screen for one C2C conversation, showing the peer's avatar and name, a toggle for
 * receiving that peer's messages and a clear-history row. The ChatInfo arrives as a serializable
 * extra. onCreate inflates the layout chosen by getLayoutId, binds views with ButterKnife, and
 * reads the extra before initView uses it. The toggle shows the Tencent IM receive option fetched
 * through ContactProvider; a click writes the opposite value and flips the toggle only once the
 * call succeeds. Clearing history asks for confirmation, clears the messages through
 * ConversationProvider and broadcasts a TUICore event carrying the peer id.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.bumptech.glide.request.RequestOptions;
import com.garretra.kshare.GlideApp;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.ChatInfo;
import com.tencent.qcloud.tuikit.tuicontact.model.ContactProvider;
import com.tencent.qcloud.tuikit.tuiconversation.model.ConversationProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class PrivateChatSetActivity extends BaseFragmentActivity implements View.OnClickListener {
    protected ChatInfo chatInfo;
    /**
     * Extra key, also used by the subclass's launcher.
     */
    public static final String CHAT_INFO = "chatinfo";
    public static void launche(Activity activity, ChatInfo chatInfo) {
        Intent intent = new Intent(activity, PrivateChatSetActivity.class);
        intent.putExtra(CHAT_INFO, chatInfo);
        activity.startActivity(intent);
    }

    ImageView setting_user_face;
    TextView setting_user_name;
    TextView titleView;
    MyToggleButtonRed notify_private_check_box;
    private ContactProvider provider;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setContentView must precede ButterKnife.bind so the required views exist. initIntent
        // must precede initView, which reads chatInfo.
        setContentView(getLayoutId());
        ButterKnife.bind(this);
        initIntent();
        initView();
        initTitle();
    }

    /**
     * Created with the instance, so it exists before any click on the clear row.
     */
    private ConversationProvider conversationProvider = new ConversationProvider();

    private void initIntent(){
        if(getIntent() != null){
            chatInfo = (ChatInfo) getIntent().getSerializableExtra(CHAT_INFO);
        }
    }

    private void initTitle() {
        titleView.setText("聊天设置");
    }

    private void initView()
    {
        if (chatInfo != null){
            GlideApp.with(this).load(chatInfo.getFaceUrl())
                    .apply(new RequestOptions().circleCrop())
                    .error(R.drawable.default_ovaled).into(setting_user_face);

            setting_user_name.setText(chatInfo.getChatName());
        }

        // Queries the receive option for this single peer and requires chatInfo to be present.
        ArrayList<String> userIds = new ArrayList<>();
        userIds.add(chatInfo.getId());
        // provider is created here and reused by onClick, so toggling depends on initView having
        // run.
        provider = new ContactProvider();
        provider.getC2CReceiveMessageOpt(userIds, new IUIKitCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                // The toggle shows checked when the option comes back true; on error it shows
                // unchecked.
                notify_private_check_box.setChecked(data);
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                notify_private_check_box.setChecked(false);
            }
        });
    }

    @Override
    public void onClick(View v) {
        int vID = v.getId();
        if (vID == R.id.head_left_btn) {
            finish();
        }else if(vID == R.id.notify_private_check_box){
            ArrayList<String> userIds = new ArrayList<>();
            userIds.add(chatInfo.getId());
            // The requested value is the inverse of what is displayed, e.g. a checked toggle sends
            // false.
            boolean b = !notify_private_check_box.isChecked();
            provider.setC2CReceiveMessageOpt(userIds, b, new IUIKitCallback<Void>() {
                @Override
                public void onSuccess(Void data) {
                    super.onSuccess(data);
                    // The toggle flips only on success, so a failed call leaves the display
                    // unchanged.
                    notify_private_check_box.toggle();
                }

                @Override
                public void onError(int errCode, String errMsg, Void data) {
                    super.onError(errCode, errMsg, data);
                }
            });
        }else if(vID == R.id.clear_record_rl){
            MMAlert.showMyAlertDialog(this, "", getResources().getString(R.string.chat_clear_record_tip),
                    R.string.ensure, R.string.cancel, new MMAlert.OnAlertSelectId() {
                        @Override
                        public void onClick(int whichButton) {
                            // Only callback id 102 clears the history; any other id does nothing.
                            if (whichButton == 102) {
                                conversationProvider.clearHistoryMessage(chatInfo.getId(), false, new IUIKitCallback<Void>() {
                                    @Override
                                    public void onSuccess(Void data) {
                                        Map<String, Object> map = new HashMap<>();
                                        map.put("friendId", chatInfo.getId());
                                        // Publishes the cleared peer's id under "friendId" with
                                        // key "eventUser" and sub-key
                                        // "eventSubKeyC2CClearMessage", then shows a toast.
                                        TUICore.notifyEvent("eventUser", "eventSubKeyC2CClearMessage", map);
                                        Toaster.showShort(PrivateChatSetActivity.this, "清除成功");
                                    }

                                    @Override
                                    public void onError(String module, int errCode, String errMsg) { }
                                });
                            }
                        }
                    }
            ).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) { }
            });
        }
    }

    /**
     * Subclasses override this to supply another layout, which must still contain every view the
     * ViewBinding requires.
     */
    protected int getLayoutId() {
        return R.layout.activity_private_chat_set;
    }
}
