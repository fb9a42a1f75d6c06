/*
 * Activity that sets its layout in onCreate and then finishes at once, so it closes right after it
 * launches.
 */
package cn.symetix.gallavia.room.test;

import android.os.Bundle;

import cn.gallavia.blackbeauty.base.ui.BaseActivity;
import cn.symetix.gallavia.R;

public class TractorsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tractors);
        finish();
    }

}
