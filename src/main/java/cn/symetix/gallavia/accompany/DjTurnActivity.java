package cn.symetix.gallavia.accompany;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.gallavia.blackbeauty.common.StaticObject;
import cn.gallavia.blackbeauty.main.ui.MainHostActivity;
import cn.symetix.gallavia.ui.BaseFragmentActivity;
import cn.symetix.gallavia.ui.SimpleWebView;
import cn.symetix.gallavia.ui.UIUtils;

import com.garretra.kshare.KShareApplication;
import com.garretra.kshare.requestobjs.GuangChang;
import com.garretra.kshare.utils.CommonUtil;
import com.garretra.kshare.utils.ULog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Jump to an event page (square item of datatype 51, the racing contest). While the main screen runs the
 * page opens at once; otherwise the item is kept in a turn file and the main screen is started, which opens
 * it from {@link #checkTurnFile()} once it is up.
 */
public class DjTurnActivity extends BaseFragmentActivity {
    private static final String TAG = "DjTurnActivity";

    public static void launch(Context context, GuangChang.Item item) {
        if (item == null) return;
        if (StaticObject.isRunning) {
            Intent intent = new Intent(context, DjTurnActivity.class);
            intent.putExtra("item", item);
            if (!(context instanceof android.app.Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
            return;
        }
        saveTurnFile(item);
        MainHostActivity.launch(context);
    }

    /** Opens the item kept in the turn file, if any, and removes the file. */
    public static void checkTurnFile() {
        File f = turnFile();
        if (!f.exists()) return;
        GuangChang.Item item = null;
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(f))) {
            item = (GuangChang.Item) in.readObject();
        } catch (Exception e) {
            ULog.d(TAG, "checkTurnFile: " + e);
        }
        f.delete();
        if (item != null) {
            Context c = KShareApplication.getInstance();
            Intent intent = new Intent(c, DjTurnActivity.class);
            intent.putExtra("item", item);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            c.startActivity(intent);
        }
    }

    private static File turnFile() {
        return new File(CommonUtil.getKShareInnerRootPath(), "djturn.item");
    }

    private static void saveTurnFile(GuangChang.Item item) {
        File f = turnFile();
        if (f.getParentFile() != null) f.getParentFile().mkdirs();
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(f))) {
            out.writeObject(item);
        } catch (Exception e) {
            ULog.d(TAG, "saveTurnFile: " + e);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        GuangChang.Item item = (GuangChang.Item) getIntent().getSerializableExtra("item");
        if (item != null) {
            SimpleWebView.launch(this, new SimpleWebView.SimpleWebViewParams()
                    .title(item.title).url(UIUtils.addSigToUrl(item.getAccessUrl())).showTitle(item.showTitle));
        }
        finish();
    }
}
