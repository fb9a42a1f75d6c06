/*
 * Non-cancelable full-screen dialog. When shown with a room id from an ILiveRoomActivity context,
 * it asks the activity to change to that room and dismisses itself two seconds later if the
 * activity is not finishing. setRid must be called before show. Without an id or such an activity,
 * the dialog stays up until it is dismissed elsewhere.
 */
package cn.symetix.gallavia.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.WindowManager;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.room.test.ILiveRoomActivity;

import com.garretra.kshare.utils.ULog;

/**
 * 换房间dialog
 */
public class TurnRoomDialog extends Dialog {

    private ILiveRoomActivity activity;
    private String rid;
    /**
     * Created with no argument, so it posts to the looper of the thread that builds the dialog.
     */
    private Handler handler = new Handler();

    public TurnRoomDialog(@NonNull Context context) {
        super(context, R.style.MyDialog);

        setContentView(R.layout.dialog_turn_room);
        if (getWindow() != null) {
            // The mask covers both flags but the value holds only FULLSCREEN, so
            // FORCE_NOT_FULLSCREEN is cleared and FULLSCREEN is set.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }

        setCancelable(false);

        // With any other context, activity stays null and show only displays the dialog.
        if (context instanceof ILiveRoomActivity) {
            activity = (ILiveRoomActivity) context;
        }
    }

    public TurnRoomDialog setRid(String rid) {
        this.rid = rid;
        return this;
    }

    @Override
    public void show() {
        // The dialog is displayed first, and changeRoom then runs on the same thread.
        super.show();

        ULog.out("TurnRoomDialog.rid="+rid);
        if (!TextUtils.isEmpty(rid) && activity != null) {
            activity.changeRoom(rid);
            // The dismiss is scheduled 2000 ms after changeRoom returns.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ULog.out("TurnRoomDialog.activity="+activity);
                    if (activity != null && !activity.isFinishing()) {
                        dismiss();
                    }else{
                        // If the activity is finishing, the dialog is not dismissed and only the
                        // reference is dropped.
                        activity = null;
                    }
                }
            }, 2000);
        }
    }


}
