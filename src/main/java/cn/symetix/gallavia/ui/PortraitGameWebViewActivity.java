/*
 * Portrait variant of LandGameWebViewActivity that adds only a launch helper, which forwards the
 * argument bundle under "bundle" and does nothing when context is null.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;

public class PortraitGameWebViewActivity extends LandGameWebViewActivity {
    public static void launch(Context context,SimpleWebViewParams arguments) {
        if (context == null)
            return;

        Intent intent = new Intent(context, PortraitGameWebViewActivity.class);
        if (arguments != null)
            intent.putExtra("bundle", arguments.arguments);
        context.startActivity(intent);
    }
}
