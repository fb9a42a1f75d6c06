package cn.symetix.gallavia.player;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import cn.symetix.gallavia.ui.SendMessageActivity;

import com.garretra.kshare.requestobjs.WeiBo;

/**
 * Asks whether to include (收录) another singer's chorus work into one's own works; yes opens the
 * post page in include mode (SendMessageActivity.launchByInclude), which sends the include.
 */
public class DialogIncludeSong {
    private final Activity mActivity;
    private final WeiBo mWeibo;

    public DialogIncludeSong(Activity activity, WeiBo weibo) {
        mActivity = activity;
        mWeibo = weibo;
    }

    public void showDialog() {
        if (mActivity == null || mActivity.isFinishing() || mWeibo == null) {
            return;
        }
        new AlertDialog.Builder(mActivity)
                .setTitle("收录作品")
                .setMessage("收录《" + mWeibo.song_name + "》到我的作品？")
                .setNegativeButton("取消", null)
                .setPositiveButton("收录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SendMessageActivity.launchByInclude(mActivity, mWeibo);
                    }
                })
                .show();
    }
}
