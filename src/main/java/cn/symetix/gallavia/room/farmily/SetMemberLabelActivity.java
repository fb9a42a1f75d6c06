/*
 * Edits one family member's labels and admin role. onCreate reads the member uid, family room id
 * and isOwer flag from the intent, sets up the list and loads label groups through
 * FamilyTagActionObj. After every successful change, initData runs again so the list is rebuilt
 * from the server. Taps arrive as EventBus events: FamilyLabelClickEvent drives admin and tag
 * requests or the delete popup, and a posted CustomLabelBean opens the dialog for a new custom
 * label.
 */
package cn.symetix.gallavia.room.farmily;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.event.FamilyIdentityChanged;
import cn.symetix.gallavia.room.event.FamilyLabelClickEvent;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.widget.MaskPopupWindow;

import com.garretra.kshare.dialog.FamilyLabelInputDialog;
import com.garretra.kshare.http.ContextError;
import com.garretra.kshare.requestobjs.CustomLabelBean;
import com.garretra.kshare.requestobjs.FamilyTagActionObj;
import com.garretra.kshare.requestobjs.LabelBean;
import com.garretra.kshare.requestobjs.RequestObj;
import com.garretra.kshare.requestobjs.SimpleRequestListener;
import com.garretra.kshare.requestobjs.UserRelationship;
import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.ToastUtils;
import com.garretra.kshare.utils.Toaster;
import com.garretra.kshare.utils.UIUtil;

import eu.inmite.android.lib.dialogs.ISimpleDialogListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SetMemberLabelActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * Intent extra keys shared by launche and onCreate.
     */
    private static final String PARAM_UID = "param_uid";
    private static final String PARAM_FROOM_ID = "froom_id";
    private static final String PARAM_OWER = "param_ower";
    /**
     * container and label_rv are filled by ButterKnife.bind in onCreate, so they are null before
     * that call.
     */
    LinearLayout container;
    private String uid;
    private String froom_id;
    RecyclerView label_rv;
    FamilyUserLabelAdapter allLabelAdapter;

    private MaskPopupWindow moreMenuWindow;
    /**
     * Passed to getFamilyUserTag when labels load; it is false when the extra is missing.
     */
    private boolean isOwer = false;

    public static void launche(Activity activity, String uid, String froomid, boolean isOwer) {
        Intent intent = new Intent(activity, SetMemberLabelActivity.class);
        intent.putExtra(PARAM_UID, uid);
        intent.putExtra(PARAM_FROOM_ID, froomid);
        intent.putExtra(PARAM_OWER, isOwer);
        activity.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_member_identity);
        // Must run before initView, which uses label_rv; the delete popup later anchors on
        // container.
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        uid = getIntent().getStringExtra(PARAM_UID);
        froom_id = getIntent().getStringExtra(PARAM_FROOM_ID);
        isOwer = getIntent().getBooleanExtra(PARAM_OWER, false);
        initView();
        initData();

    }

    private void initView() {
        TextView tv_head = (TextView) findViewById(R.id.tv_head);
        tv_head.setText(R.string.family_user_label_set);
        // This replaces the debounced listener set during ButterKnife.bind; both lead to onClick.
        findViewById(R.id.rl_head_cancel).setOnClickListener(this);
        allLabelAdapter = new FamilyUserLabelAdapter(this);
        label_rv.setLayoutManager(new LinearLayoutManager(this));
        label_rv.setAdapter(allLabelAdapter);

        // Adds 24dp below each row except the last two. With 5 rows, positions 0 to 2 get the gap
        // and positions 3 and 4 get none.
        label_rv.addItemDecoration(new RecyclerView.ItemDecoration() {

            int dp24 = UIUtil.getInstance().dp2px(24);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                if (position < allLabelAdapter.getItemCount() - 2) {
                    outRect.set(0, 0, 0, dp24);
                }
            }
        });
    }

    /**
     * Fetches the member's label groups and replaces the adapter data on success. A failure only
     * shows a toast, so the list keeps its previous content.
     */
    private void initData() {
        FamilyTagActionObj obj = new FamilyTagActionObj(uid);
        obj.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                allLabelAdapter.updata(obj.getFamilyLabelStyleBeans());
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                ToastUtils.show(SetMemberLabelActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        });
        obj.getFamilyUserTag(isOwer);
    }


    @Override
    public void onClick(View v) {
        // Only the header cancel id is handled, and it closes the activity.
        switch (v.getId()) {
            case R.id.rl_head_cancel:
                finish();
                break;
        }
    }


    /**
     * Builds both request objects but sends at most one, chosen by action type. Admin actions go
     * through UserRelationship and label actions through FamilyTagActionObj. A long press only
     * toggles the delete popup and sends no request. The popup's delete tap also calls this method
     * directly with CustomDel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void familyLabelEvent(final FamilyLabelClickEvent event) {
        UserRelationship req = new UserRelationship();
        req.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // On success the list reloads, then AddAdmin and RemoveAdmin are announced as
                // FamilyIdentityChanged events for other screens.
                initData();
                if (event.getActionType() == FamilyLabelClickEvent.ActionType.AddAdmin) {
                    EventBus.getDefault().post(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.addAdmin));
                } else if (event.getActionType() == FamilyLabelClickEvent.ActionType.RemoveAdmin) {
                    EventBus.getDefault().post(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.removeAdmin));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                Toaster.showLongAtCenter(SetMemberLabelActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        });
        final FamilyTagActionObj tagReq = new FamilyTagActionObj(uid);
        // A failed tag change shows the error message and leaves the list as it was.
        tagReq.setListener(new SimpleRequestListener() {
            @Override
            public void onRequestFinished(RequestObj request) {
                super.onRequestFinished(request);
                // After the reload, AddLabel is announced with the label text and RemoveLabel with
                // an empty string; a successful CustomDel only reloads.
                initData();
                if (event.getActionType() == FamilyLabelClickEvent.ActionType.AddLabel) {
                    EventBus.getDefault().post(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.addLabel, event.getLabelBean().getDes()));
                } else if (event.getActionType() == FamilyLabelClickEvent.ActionType.RemoveLabel) {
                    EventBus.getDefault().post(new FamilyIdentityChanged(FamilyIdentityChanged.IdentityChangedStyle.removeLabel, ""));
                }
            }

            @Override
            public void onRequestFailed(RequestObj request) {
                super.onRequestFailed(request);
                Toaster.showLongAtCenter(SetMemberLabelActivity.this, ContextError.getErrorString(request.getErrno(), request.getErrObj()));
            }
        });
        switch (event.getActionType()) {
            case AddAdmin:
                req.addAdmin(uid, froom_id);
                break;
            case RemoveAdmin:
                req.delAdmin(uid, froom_id);
                break;
            case AddLabel:
                tagReq.setUserTag(event.getLabelBean().getDes());
                break;
            case RemoveLabel:
                tagReq.removeUserTag(event.getLabelBean().getDes());
                break;
            case CustomDel:
                tagReq.delCustomTag(event.getLabelBean().getDes());
                break;
            case CustomLabelOnLongClick:
                showOrCloseMoreMenu(event);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void clickedCustomLabel(CustomLabelBean customLabelBean) {
        final FamilyLabelInputDialog dialog = (FamilyLabelInputDialog) FamilyLabelInputDialog.createBuilder(this, getSupportFragmentManager())
                .setTitle(getResources().getString(R.string.family_custom_label_title))
                .setLayoutId(R.layout.family_label_input_dialog)
                .setNegativeButtonText(R.string.cancel)
                .setCancelable(false)
                .setPositiveButtonText(R.string.setting_account_add)
                .show();
        dialog.setInputEnable(true);
        dialog.setISimpleDialogListener(new ISimpleDialogListener() {
            @Override
            public void onPositiveButtonClicked(int requestCode) {
                EditText input = (EditText) dialog.getDialog().findViewById(R.id.dialog_input);
                String content = input.getText().toString();
                // Empty input only shows a toast and returns without a request; text made only of
                // whitespace still counts as content.
                if (content.length() <= 0) {
                    Toast.makeText(SetMemberLabelActivity.this, "请输入内容", Toast.LENGTH_SHORT).show();
                    return;
                }
                FamilyTagActionObj req = new FamilyTagActionObj(uid);
                req.setListener(new SimpleRequestListener() {
                    @Override
                    public void onRequestFinished(RequestObj request) {
                        super.onRequestFinished(request);
                        initData();
                    }

                    @Override
                    public void onRequestFailed(RequestObj request) {
                        super.onRequestFailed(request);
                        // A failure shows the server message only when an error object exists;
                        // otherwise nothing appears.
                        if (request.getErrObj() != null) {
                            Toast.makeText(SetMemberLabelActivity.this, request.getErrObj().mErrorMsg, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                req.addCustomTag(content);
                // The keyboard is hidden right after the request is sent, without waiting for its
                // result.
                KShareUtil.hideSoftInputFromWindow(SetMemberLabelActivity.this, dialog.getDialog().findViewById(R.id.dialog_input));
            }

            @Override
            public void onNegativeButtonClicked(int requestCode) {
                // Cancel only hides the keyboard and sends no request.
                KShareUtil.hideSoftInputFromWindow(SetMemberLabelActivity.this, dialog.getDialog().findViewById(R.id.dialog_input));
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Toggles a small delete popup above a long-pressed custom label; a second long press while it
     * is open just closes it. The window is built once and reused, so its click listener is reset
     * on each call to capture the current label.
     */
    private void showOrCloseMoreMenu(final FamilyLabelClickEvent event) {
        final LabelBean labelBean = event.getLabelBean();
        int song_label_width = event.getLabelViewWidth();
        int[] location = event.getLaction();
        int customLabelDelPopWidth = UIUtil.getInstance().dp2px(78);
        // The same 78x51dp values size the window and position it.
        int customLabelDelPopHeight = UIUtil.getInstance().dp2px(51);

        // Created on the first long press; it is touchable and closes on outside touches.
        if (moreMenuWindow == null) {
            View view = LayoutInflater.from(this).inflate(R.layout.popup_window_custom_label_del, null, false);
            moreMenuWindow = new MaskPopupWindow(this, view, customLabelDelPopWidth, customLabelDelPopHeight, true);
            moreMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            moreMenuWindow.setOutsideTouchable(true);
            moreMenuWindow.setTouchable(true);
        }
        if (moreMenuWindow.getContentView() != null) {
            // Tapping the popup closes it and requests CustomDel for the label captured in this
            // call.
            moreMenuWindow.getContentView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    moreMenuWindow.dismiss();
                    familyLabelEvent(new FamilyLabelClickEvent(FamilyLabelClickEvent.ActionType.CustomDel, labelBean));
                }
            });
        }
        if (moreMenuWindow.isShowing()) {
            moreMenuWindow.dismiss();
        } else {
            // 弹窗水平居中于标签上方
            int distance = (song_label_width - customLabelDelPopWidth) / 2;
            // Example: a 200px label and a 156px popup give distance 22, so x is the label's left
            // plus 22 and y is its top minus the popup height, which puts the popup just above the
            // label.
            moreMenuWindow.showAtLocation(container, Gravity.TOP | Gravity.LEFT, location[0] + distance, location[1] - customLabelDelPopHeight);
        }
    }


}
