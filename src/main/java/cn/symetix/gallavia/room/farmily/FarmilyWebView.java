package cn.symetix.gallavia.room.farmily;

import android.content.Context;
import android.content.Intent;

import cn.symetix.gallavia.ui.SimpleWebView;

import com.garretra.kshare.requestobjs.Club;

/**
 * A family's web page (family info, levels) with its title. UploadDialogEvent is the server
 * action (datatype 33) asking the open family page for its upload dialog.
 */
public class FarmilyWebView extends SimpleWebView {
    public static class UploadDialogEvent {
    }

    public static void launch(Context context, String title, String url, Club club) {
        if (context == null) {
            return;
        }
        SimpleWebViewParams params = new SimpleWebViewParams().title(title).url(url);
        Intent intent = new Intent(context, FarmilyWebView.class);
        intent.putExtra("bundle", params.arguments);
        context.startActivity(intent);
    }
}
