/*
 * Routes a GuangChang.Item to its destination through an almost transparent trampoline activity.
 * The static launch handles some datatypes on the spot (private-message replies and event-only
 * items) and otherwise starts this activity with the item and display flags as extras. onCreate
 * either jumps at once through UIUtils.GuangChangItemEntryReal, or first asks the user to end a
 * running recording or live room, which is then closed by broadcast. When the jump does not
 * complete synchronously, pending_turn makes the next startActivity variant finish the activity. A
 * CloseTurnEvent on EventBus can also close it.
 */
package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.dynamic.MessageActivity2;
import cn.symetix.gallavia.dynamic.SimpleUserListActivity;
import cn.symetix.gallavia.event.WebFinishEvent;
import cn.symetix.gallavia.record.RecordFragmentActivity;
import cn.symetix.gallavia.room.agora.event.UIEvent;
import cn.symetix.gallavia.room.test.LiveRoomActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;
import com.garretra.kshare.widget.MMAlert;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class GuangChangTurnActivity extends BaseFragmentActivity {
    public static final String TAG = "GuangChangTurnActivity";

    /**
     * turn()未立即完成跳转时为true,在之后的startActivity中再finish
     */
    private boolean pending_turn = false;

    /**
     * Callers pass display flags as extras; intercept decides whether onCreate checks for a
     * running recording or live room first.
     */
    public static void launch(Context context, GuangChang.Item item, boolean simpleweb, boolean titleTransparent, boolean intercept) {
        // Datatype "207" with a URL, opened from a MessageActivity2 that holds a private_msg_req,
        // only finishes that screen. Any other "207" item falls through and opens like an ordinary
        // item.
        if ("207".equals(item.datatype)) {
            if (SimpleWebView.isURL(item.url) && context != null && context instanceof MessageActivity2 && ((MessageActivity2) context).private_msg_req != null) {
                ((MessageActivity2) context).finish();
                return;
            }
        } else if ("206".equals(item.datatype)) {
            // Datatype "206" never opens this activity. Without req_id it logs and stops. If
            // game_content is empty, or launchAndSend returns false or throws, a UIEvent 116
            // reports failure: req_id "r1" gives {"code":-1,"req_id":"r1"}.
            if (item.req_id == null) {
                ULog.e("EntryLog", "206 private msg without req id");
                return;
            }
            try {
                if (TextUtils.isEmpty(item.game_content) || !SimpleUserListActivity.launchAndSend(context, new SimpleUserListActivity.PrivateMsgReq(item.game_content, item.req_id))) {
                    final UIEvent event = new UIEvent(116);
                    event.data = "{\"code\":-1,\"req_id\":\"" + item.req_id + "\"}";
                    EventBus.getDefault().post(event);
                }
            }catch (Exception e){
                final UIEvent event = new UIEvent(116);
                event.data = "{\"code\":-1,\"req_id\":\"" + item.req_id + "\"}";
                EventBus.getDefault().post(event);
            }
            return;
        }

        if ( item.datatype.equalsIgnoreCase("48") || item.datatype.equalsIgnoreCase("58") ) {
            // 48 和 58 直接发消息，不做界面打开的处理
            EventBus.getDefault().post(new WebFinishEvent(item.acHashCode));
        } else {
            // onCreate and turn read these extras. A missing "intercept" extra counts as true
            // there, while missing display flags count as false.
            Intent intent = new Intent(context, GuangChangTurnActivity.class);
            intent.putExtra("item", item);
            intent.putExtra("simpleweb", simpleweb);
            intent.putExtra("titleTransparent", titleTransparent);
            intent.putExtra("intercept", intercept);
            // an item opened from outside an activity (a push) asks for its own task
            intent.addFlags(item.intentFlag);
            context.startActivity(intent);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Window window = getWindow();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Alpha 0.01, set before super.onCreate, leaves the window practically invisible while it
        // decides where to go or shows a confirmation dialog.
        attributes.alpha = 0.01f;
        window.setAttributes(attributes);

        super.onCreate(savedInstanceState);

        // Guards against registering twice, since EventBus rejects a second registration of the
        // same subscriber.
        if(!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

        // Without interception the jump happens at once. If turn reports it done, the activity
        // finishes now; otherwise pending_turn defers finishing to the next startActivity call.
        if(!getIntent().getBooleanExtra("intercept", true)){
            if (turn()) {
                finish();
            } else {
                pending_turn = true;
            }
            return;
        }

        // The recording check comes before the live-room check, so only the recording prompt
        // appears when both are alive.
        boolean recordActivityAlive = CommonUtil.isActivityAlive(RecordFragmentActivity.class);
        ULog.out("activityAlive RecordFragmentActivity:" + recordActivityAlive);
        boolean roomActivityAlive = CommonUtil.isActivityAlive(LiveRoomActivity.class);
        ULog.out("activityAlive LiveRoomActivity:" + roomActivityAlive);

        if (recordActivityAlive) {
            // Confirming broadcasts "record_finished_force", jumps and finishes. Declining or
            // cancelling only finishes, so the item is not opened.
            showAlert(R.string.tip, R.string.djturn_close_record_activity, R.string.ensure, R.string.djturn_btn_cancel, () -> {
                sendBroadcast(new Intent("record_finished_force"));
                turn();
                finish();
            }, this::finish);
        } else if (roomActivityAlive) {
            showAlert(R.string.tip, R.string.djturn_close_room_activity, R.string.ensure, R.string.djturn_btn_cancel, () -> {
                sendBroadcast(new Intent("BROADCAST_LIVEROOM_FINISH"));
                turn();
                finish();
            }, this::finish);
        } else {
            // finish comes before turn here, so isFinishing is already true when turn starts
            // another screen, and the overrides do not finish again.
            finish();
            turn();
        }
    }

    /**
     * Button id 102 counts as positive and any other id as negative; cancelling the dialog also
     * runs the negative action. A title of 0 shows no title, and null runnables are skipped.
     */
    private void showAlert(int title, int msg, int positiveText, int negativeText, final Runnable positiveRunnable, final Runnable negativeRunnable) {
        MMAlert.showMyAlertDialog(this, title == 0 ? null : getString(title), getString(msg),
                positiveText, negativeText, new MMAlert.OnAlertSelectId() {
                    @Override
                    public void onClick(int whichButton) {
                        if (whichButton != 102) {
                            if (negativeRunnable != null) {
                                negativeRunnable.run();
                            }
                        } else if (positiveRunnable != null) {
                            positiveRunnable.run();
                        }
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (negativeRunnable != null) {
                    negativeRunnable.run();
                }
            }
        });
    }

    /**
     * Reads the item and the simpleweb and titleTransparent extras and returns
     * UIUtils.GuangChangItemEntryReal's result. onCreate treats true as a completed jump.
     */
    private boolean turn() {
        GuangChang.Item item = (GuangChang.Item) getIntent().getSerializableExtra("item");
        return UIUtils.GuangChangItemEntryReal(this, item,
                getIntent().getBooleanExtra("simpleweb", false),
                getIntent().getBooleanExtra("titleTransparent",false));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Mirrors the guarded registration in onCreate.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Empty marker event; posting it closes this activity and GuangChangTurn3Activity while they
     * are registered.
     */
    public static class CloseTurnEvent{};

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCloseEvent(GuangChangTurnActivity.CloseTurnEvent event){
        // Skips a second finish when the activity is already closing.
        if(!isFinishing()) {
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // All four start variants are overridden, so whichever one the deferred jump uses finishes
        // the activity. pending_turn is set only on the non-intercept path.
        super.startActivity(intent);
        if(pending_turn && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void startActivity(Intent intent, Bundle options) {
        super.startActivity(intent, options);
        if(pending_turn && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        if(pending_turn && !isFinishing()) {
            finish();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        super.startActivityForResult(intent, requestCode, options);
        if(pending_turn && !isFinishing()) {
            finish();
        }
    }

    public static boolean isIntercept(GuangChang.Item item) {
        // True for a null item or any datatype other than "14"; an item with datatype "14" gives
        // false.
        return item == null || !"14".equals(item.datatype);
    }
}
