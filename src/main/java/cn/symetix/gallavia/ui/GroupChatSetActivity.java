/*
 * Shows the settings screen for one group chat: it reads the group id, name and report target from
 * the launching intent, loads the group's info, and only after that load succeeds wires up the
 * manager-only mute switch, the do-not-disturb switch and the user's own nickname. Clicks on the
 * bound rows all arrive in onClick, which opens an EditInputDialog whose result goes through
 * operationListener, asks before clearing history, or files a report. Renames and nickname changes
 * must pass a sensitive-word check before the group provider is called, and a mute change must
 * first pass a CheckGroupMuteObj request. mGroupInfo and provider are shared by every callback, so
 * they must be set before any switch or edit acts.
 */
package cn.symetix.gallavia.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.edit.EditInputDialog;
import cn.symetix.gallavia.room.edit.OnEditOperationListener;
import cn.symetix.gallavia.utils.ReportUtil;
import cn.symetix.gallavia.widget.MyToggleButtonRed;

import com.garretra.kshare.Session;
import com.garretra.kshare.requestobjs.CheckGroupMuteObj;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SensitiveWordCheckObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.TxImManager;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;
import com.tencent.qcloud.tuicore.TUICore;
import com.tencent.qcloud.tuicore.component.interfaces.IUIKitCallback;
import com.tencent.qcloud.tuikit.tuichat.bean.GroupMemberInfo;
import com.tencent.qcloud.tuikit.tuichat.model.ChatProvider;
import com.tencent.qcloud.tuikit.tuiconversation.model.ConversationProvider;
import com.tencent.qcloud.tuikit.tuigroup.bean.GroupInfo;
import com.tencent.qcloud.tuikit.tuigroup.model.GroupInfoProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 群聊设置
 */
public class GroupChatSetActivity extends BaseFragmentActivity {
    private static final String TAG = GroupChatSetActivity.class.getSimpleName();
    /**
     * Intent extra keys; lancher fills the first three, while REPORT_TEXT is read in getIntentData
     * but not set by lancher, so reportText stays null on that path.
     */
    public static final String GROUP_ID = "group_id";
    public static final String REPORT_TO_UID = "report_to_uid";
    public static final String GROUP_NAME = "group_name";
    public static final String REPORT_TEXT = "report_text";

    private String groupid;// 群ID
    private String groupName;// 群名
    private String reportToUId;
    private String reportText;// 群聊举报文案

    // 带群名的跳转
    public static void lancher(Activity context, String groupId, String groupName, String reportToUid) {
        Intent intent = new Intent(context, GroupChatSetActivity.class);
        intent.putExtra(GROUP_ID, groupId);
        intent.putExtra(REPORT_TO_UID, reportToUid);
        intent.putExtra(GROUP_NAME, groupName);
        context.startActivity(intent);
    }

    /**
     * Assigned by the ButterKnife binding during onCreate; these stay null before bind runs and
     * again after unbind.
     */
    RelativeLayout group_name_rl;
    RelativeLayout all_slient_rl;
    TextView head_title;
    TextView group_name_content_tv;//群名

    TextView chat_nickname_content_tv;//群昵称

    MyToggleButtonRed all_slient_check_box;//全员禁言
    MyToggleButtonRed group_chat_check_box;//消息免打扰
    RelativeLayout chat_jubao_rl;
    ImageView group_name_jiantou_iv;

    /**
     * Created with the activity and used only to clear history, while provider and chatProvider
     * are created later in getGroupInfo and initView.
     */
    private ConversationProvider conversationProvider = new ConversationProvider();
    /**
     * Null until loadGroupInfo answers; on success it holds the loaded info, on error a stub with
     * only the id and name.
     */
    private GroupInfo mGroupInfo;
    private GroupInfoProvider provider;
    private ChatProvider chatProvider;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout comes from getLayoutId so the subclass can swap it, and it must be set before
        // bind, which looks the views up in the window.
        setContentView(getLayoutId());
        ButterKnife.bind(this);

        // Order matters: the title reads groupName and the group load uses groupid, and
        // getIntentData fills both.
        getIntentData();
        initTitle();
        getGroupInfo();
    }

    private void getIntentData() {
        Intent intent = getIntent();
        if (intent != null) {
            groupid = intent.getStringExtra(GROUP_ID);
            groupName = intent.getStringExtra(GROUP_NAME);
            reportToUId = intent.getStringExtra(REPORT_TO_UID);
            reportText = intent.getStringExtra(REPORT_TEXT);
            // The report target is converted with TxImManager.getAcUid only when present, so a
            // missing or empty extra is kept as given.
            if (!TextUtils.isEmpty(reportToUId)) {
                reportToUId = TxImManager.getAcUid(reportToUId);
            }
        }
    }

    protected int getLayoutId() {
        return R.layout.activity_group_chat_setting;
    }

    private void initTitle() {
        head_title.setText(R.string.chat_grogp_setting);
        group_name_content_tv.setText(groupName);
    }

    //获取群信息
    private void getGroupInfo() {
        // provider is created here, before the async load, and reused by both switches and by the
        // edit listener.
        provider = new GroupInfoProvider();
        provider.loadGroupInfo(groupid, new IUIKitCallback<GroupInfo>() {
            @Override
            public void onSuccess(GroupInfo groupInfo) {
                super.onSuccess(groupInfo);
                mGroupInfo = groupInfo;
                // initView and the switch setup run only on success, so they all see the loaded
                // info; on error none of them run and the switches get no listeners.
                initView();
                setSlientBoxState();
                setChatNotifyDisturbing();
            }

            @Override
            public void onError(String module, int errCode, String errMsg) {
                super.onError(module, errCode, errMsg);
                // The stub lets onClick see a non-null mGroupInfo; whether the name row then opens
                // depends on the stub's isCanManagerGroup.
                mGroupInfo = new GroupInfo();
                mGroupInfo.setId(groupid);
                mGroupInfo.setGroupName(groupName);
            }
        });
    }


    private void initView() {
        // Manager-only rows are only made visible here, never hidden, so for non-managers the
        // layout's own visibility stays in effect.
        if (mGroupInfo.isCanManagerGroup()) {
            group_name_jiantou_iv.setVisibility(View.VISIBLE);
            all_slient_rl.setVisibility(View.VISIBLE);
        }
        chatProvider = new ChatProvider();
        // Asks for member info of just the signed-in user, so the first result is read as this
        // user's own display name in the group; an empty list leaves the label unchanged.
        ArrayList<String> imIds = new ArrayList<>();
        imIds.add(TxImManager.getInstance().getTxUid());
        chatProvider.getGroupMembersInfo(mGroupInfo.getId(), imIds, new IUIKitCallback<List<GroupMemberInfo>>() {
            @Override
            public void onSuccess(List<GroupMemberInfo> data) {
                super.onSuccess(data);
                if (data.size() > 0) {
                    chat_nickname_content_tv.setText(data.get(0).getDisplayName());
                }
            }
        });

    }

    //设置全员禁言开关状态
    private void setSlientBoxState() {
        if (mGroupInfo.isCanManagerGroup()) {
            all_slient_check_box.setVisibility(View.VISIBLE);
        } else {
            all_slient_check_box.setVisibility(View.GONE);
        }
        // The switch mirrors the loaded all-muted flag before any click is handled.
        if (mGroupInfo.isAllMuted()) {
            all_slient_check_box.setChecked(true);
        } else {
            all_slient_check_box.setChecked(false);
        }
        all_slient_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click first sends a CheckGroupMuteObj request; the mute change is tried
                // only if its result equals "ok", and a failed request only shows its error
                // message when one is present.
                CheckGroupMuteObj checkGroupMuteObj = new CheckGroupMuteObj();
                checkGroupMuteObj.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj obj) {
                        super.onRequestFinished(obj);
                        if ("ok".equals(checkGroupMuteObj.getResult())) {
                            // Requests the opposite of the switch's current state and flips the
                            // switch only after the call succeeds, then copies it into mGroupInfo.
                            // Example: unchecked, so modifyGroupMuted(true), then toggle makes it
                            // checked and setAllMuted(true) follows. A failed call leaves both
                            // unchanged.
                            provider.modifyGroupMuted(mGroupInfo.getId(), !all_slient_check_box.isChecked(), new IUIKitCallback() {
                                @Override
                                public void onSuccess(Object data) {
                                    super.onSuccess(data);
                                    all_slient_check_box.toggle();
                                    mGroupInfo.setAllMuted(all_slient_check_box.isChecked());
                                }
                            });
                        }
                    }

                    @Override
                    public void onRequestFailed(RequestObj obj) {
                        super.onRequestFailed(obj);
                        if (obj.getErrObj() != null) {
                            Toaster.showShort(GroupChatSetActivity.this, obj.getErrObj().mErrorMsg);
                        }
                    }
                });
                checkGroupMuteObj.requestCheckGroupMute();
            }
        });
    }

    //设置消息免打扰开关状态
    private void setChatNotifyDisturbing() {
        // The checked state comes straight from getMessageReceiveOption of the loaded info.
        group_chat_check_box.setChecked(mGroupInfo.getMessageReceiveOption());
        group_chat_check_box.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the switch's current checked value and toggles the switch only when the
                // call succeeds; an error leaves it as it was.
                provider.setGroupReceiveMessageOpt(mGroupInfo.getId(), group_chat_check_box.isChecked(), new IUIKitCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        super.onSuccess(data);
                        group_chat_check_box.toggle();
                    }

                    @Override
                    public void onError(String module, int errCode, String errMsg) {
                        super.onError(module, errCode, errMsg);
                    }
                });

            }
        });
    }

    /**
     * Receives the text from either EditInputDialog opened in onClick, and edit_type tells the two
     * apart.
     */
    private OnEditOperationListener.SimpleOnEditOperationListener operationListener = new OnEditOperationListener.SimpleOnEditOperationListener() {
        @Override
        public void onGetInput(int edit_type, final String input) {
            super.onGetInput(edit_type, input);
            // Null or empty input is rejected with a toast before any request is made.
            if (TextUtils.isEmpty(input)) {
                Toaster.showShort(GroupChatSetActivity.this, "不能为空");
                return;
            }
            // Strips every ASCII space but no other whitespace, so " my group " becomes "mygroup";
            // this stripped text is what gets checked, shown and saved.
            final String       content  = input.replace(" ", "");

            final SensitiveWordCheckObj checkObj = new SensitiveWordCheckObj();
            checkObj.setListener(new SimpleRequestListener(){
                @Override
                public void onRequestFinished(RequestObj obj) {
                    super.onRequestFinished(obj);
                    // Only a passing sensitive-word check leads to a change; an edit_type other
                    // than 6 or 7 builds the callback but calls nothing.
                    if(checkObj.isOk()){
                        IUIKitCallback callback = new IUIKitCallback() {
                            @Override
                            public void onSuccess(Object data) {
                                super.onSuccess(data);
                                Toaster.showShort(GroupChatSetActivity.this, "修改成功");
                            }

                            @Override
                            public void onError(String module, int errCode, String errMsg) {
                                super.onError(module, errCode, errMsg);
                                Toaster.showShort(GroupChatSetActivity.this,"修改失败");
                            }
                        };
                        // 6: 修改群名 7: 修改群昵称
                        if(edit_type == 6){
                            // The label is updated before the server answers, and the callback
                            // only reports the outcome with a toast.
                            group_name_content_tv.setText(content);
                            provider.modifyGroupInfo(mGroupInfo, content, 1, callback);
                        }else if(edit_type == 7){
                            chat_nickname_content_tv.setText(content);
                            provider.modifyMyGroupNickname(mGroupInfo, content, callback);
                        }
                    }
                }
                @Override
                public void onRequestFailed(RequestObj obj) {
                    super.onRequestFailed(obj);
                    // Request errors carry their message in mErrobj; without one the failure shows
                    // nothing.
                    if (obj.mErrobj != null) {
                        Toaster.showLong(GroupChatSetActivity.this, obj.mErrobj.mErrorMsg);
                    }
                }
            });
            checkObj.startCheck(content);
        }
    };

    public void onClick(View v) {
        // Only the two edit cases build a dialog; for the other cases it stays null and the show
        // at the end is skipped.
        EditInputDialog dialog = null;
        switch (v.getId()) {
            case R.id.head_back:
                finish();
                break;
            case R.id.group_name_rl://群名
                // The name dialog opens only once group info exists and the user can manage the
                // group, with input capped at 10.
                if (mGroupInfo != null && mGroupInfo.isCanManagerGroup()) {
                    dialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INUPUT_GROUP_NAME, getString(R.string.chat_group_name), mGroupInfo.getGroupName(), 10);
                    dialog.setmOnEditOperationListener(operationListener);
                }
                break;
            case R.id.chat_nickname_ll://聊天昵称
                String        nickName  = chat_nickname_content_tv.getText().toString();
                // The prefill is cut to the dialog's 10-character limit: a 13-character nickname
                // seeds only its first 10 characters.
                nickName = !TextUtils.isEmpty(nickName) && nickName.length() > 10 ? nickName.substring(0, 10) : nickName;
                dialog = EditInputDialog.newInstance(EditInputDialog.TYPE_INUPUT_GROP_NICKNAME, getString(R.string.chat_nickname), nickName, 10);
                dialog.setmOnEditOperationListener(operationListener);
                break;
            case R.id.clear_record_rl:
                MMAlert.showMyAlertDialog(GroupChatSetActivity.this,
                        "",
                        getResources().getString(R.string.chat_clear_record_tip),
                        R.string.ensure,
                        R.string.cancel,
                        new MMAlert.OnAlertSelectId() {
                            @Override
                            public void onClick(int which) {
                                // Only selection id 102 clears the history; any other choice or a
                                // cancel does nothing.
                                if (which == 102) {
                                    conversationProvider.clearHistoryMessage(groupid, true, new IUIKitCallback<Void>() {
                                        @Override
                                        public void onSuccess(Void data) {
                                            Map<String, Object> map = new HashMap<>();
                                            map.put("groupId", groupid);
                                            // After a successful clear, a TUICore event carrying
                                            // the group id under "groupId" is sent before the
                                            // confirmation toast.
                                            TUICore.notifyEvent("eventGroup", "eventSubKeyGroupClearMessage", map);
                                            Toaster.showShort(GroupChatSetActivity.this, "清除成功");
                                        }

                                        @Override
                                        public void onError(String module, int errCode, String errMsg) {
                                            // A failed clear is only logged, with no message to
                                            // the user.
                                            ULog.d(TAG, "清除失败：" + "module:" + module + "  errCode:" + errCode + "  errMsg:" + errMsg);
                                        }
                                    });
                                }
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {

                    }
                });
                break;
            case R.id.chat_jubao_rl:
                // Reports the group with the current account uid as reporter and the converted
                // reportToUId as the reported user.
                ReportUtil.reportGroupChat(this, groupid, reportText, Session.getCurrentAccount().uid, reportToUId, "", ReportUtil.ReportType.NULL);
                break;
        }
        if (dialog != null) {
            dialog.show(getSupportFragmentManager(), dialog.getTag());
        }
    }

}
