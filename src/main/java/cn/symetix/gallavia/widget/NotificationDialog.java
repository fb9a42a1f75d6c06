/*
 * A full-screen dialog that asks the user to turn on notifications, with the body text chosen by
 * TYPE. The constructor sets the layout, binds with ButterKnife, applies the window size and
 * animation, and only then fills the text. onClick either just dismisses, or opens the
 * notification settings through NotificationsUtils and then dismisses.
 */
package cn.symetix.gallavia.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.requestpermission.NotificationsUtils;
import cn.symetix.gallavia.R;

public class NotificationDialog extends Dialog {
    public TextView tv_content;
    private Activity activity;
    private TYPE type;

    public NotificationDialog(final Activity context, TYPE TYPE) {
        super(context, R.style.FullHeightDialog);
        setContentView(R.layout.dialog_notification);
        ButterKnife.bind(this);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        // 设置窗口动画
        getWindow().setWindowAnimations(R.style.ChargeDialogWindowAnim);
        activity = context;
        type = TYPE;
        // Must come last: it writes to tv_content, which has to be assigned by then.
        initView();
    }

    private void initView() {
        switch (type) {
            case FromMessage:
                tv_content.setText(R.string.notification_dialog_content_msg);
                break;
            case FromFriendPrivateTalk:
                tv_content.setText(R.string.notification_dialog_content_friend);
                break;
        }
    }

    /**
     * Clicks on views other than the close and open buttons are ignored.
     */
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            dismiss();
        } else if (id == R.id.iv_go_open) {
            NotificationsUtils.openPush(activity);
            dismiss();
        }
    }

    public enum TYPE {
        FromMessage, FromFriendPrivateTalk
    }
}
