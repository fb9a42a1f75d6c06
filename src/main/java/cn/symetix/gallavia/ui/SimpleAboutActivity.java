/*
 * Shows a fixed about screen from a layout resource, with a set title and a back button in the
 * header that closes the activity.
 */
package cn.symetix.gallavia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class SimpleAboutActivity extends BaseSwipeBackActivity implements View.OnClickListener {
    
    public static void launch(Context context) {
        Intent intent = new Intent(context, SimpleAboutActivity.class);
        context.startActivity(intent);
    }
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_about);
        
        initView();
    }

    /**
     * The header's left view is the only click target, and onClick finishes the activity when it
     * is tapped.
     */
    protected void initView() {
        ((TextView) findViewById(R.id.title_header_text)).setText(R.string.title_about);
        findViewById(R.id.title_header_left).setOnClickListener(this);
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.title_header_left:
                finish();
                break;
        }
    }
}
