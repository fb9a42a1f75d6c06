/*
 * Opens a screen built from the family notice layout, with the window resizing for the soft
 * keyboard. launch starts it from any Context, and onCreate sets the layout before calling
 * initView.
 */
package cn.symetix.gallavia.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.ui.BaseFragmentActivity;

public class SetSyStemMessageActivity extends BaseFragmentActivity implements View.OnClickListener {

    public static void launch(Context context) {
        Intent intent = new Intent(context, SetSyStemMessageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_notice);
        // The window resizes rather than pans when the soft keyboard opens, so the layout shrinks
        // to fit the space left above it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
    }

    public void headInitView() {
        findViewById(R.id.iv_back).setOnClickListener(this);
        TextView title = ((TextView) findViewById(R.id.tv_title));
        title.setText("系统消息");
    }

    protected void initView() {
    }

    @Override
    public void onClick(View view) {
    }

}
