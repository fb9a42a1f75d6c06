package cn.symetix.gallavia.logic;

import android.app.Activity;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.SimpleWebCallBack;
import cn.symetix.gallavia.widget.SimpleDialogWebView;

import com.garretra.kshare.requestobjs.GuangChang;

import java.util.LinkedList;

/**
 * Shows the activity pages that the server pushes into a room (a mic request, a third-party
 * battle) as web dialogs over the room, one at a time: a push that comes while one is open waits
 * until it closes.
 */
public class RoomPushActivityDialogLogic {

    private final Activity activity;
    private final LinkedList<GuangChang.Item> waiting = new LinkedList<>();
    private boolean showing;

    public RoomPushActivityDialogLogic(Activity activity) {
        this.activity = activity;
    }

    public void show(GuangChang.Item item) {
        if (item == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (showing) {
            waiting.add(item);
            return;
        }
        showing = SimpleDialogWebView.launch(activity, item, R.style.SimpleWebviewDialogFragment, new SimpleWebCallBack() {
            @Override
            public void dialogDismiss() {
                showing = false;
                GuangChang.Item next = waiting.poll();
                if (next != null) {
                    show(next);
                }
            }
        });
    }
}
