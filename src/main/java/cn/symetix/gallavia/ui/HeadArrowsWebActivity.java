/*
 * Launches a SimpleWebView whose web fragment is a HeadArrowsWebFragment; launch ignores a null
 * context and passes params.arguments under the "bundle" extra when params is given.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class HeadArrowsWebActivity extends SimpleWebView {

    public static void launch(Context context, SimpleWebViewParams params) {
        if(context == null) {
            return ;
        }

        Intent intent = new Intent(context, HeadArrowsWebActivity.class);
        if(params != null) {
            intent.putExtra("bundle", params.arguments);
        }
        context.startActivity(intent);
    }

    @Override
    protected SimpleWebViewFragment onCreateWebFragment(Bundle bundle) {
        return new HeadArrowsWebFragment();
    }

}
