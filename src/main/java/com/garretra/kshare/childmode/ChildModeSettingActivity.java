/*
 * Opens the child-mode settings screen in a bare FrameLayout and chooses its first fragment from
 * the launch code and the stored child-mode flag. While child mode is on and the code isn't
 * launch_tip, a ChildModePassFragment is pushed; otherwise the tip fragment is pushed.
 */
package com.garretra.kshare.childmode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.FrameLayout;

import cn.symetix.gallavia.ui.BaseFragmentActivity;

import com.garretra.kshare.utils.KShareUtil;
import com.garretra.kshare.utils.PreferencesUtils;
import com.zhihu.matisse.R;

public class ChildModeSettingActivity extends BaseFragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        // The container gets R.id.root because both pushes below target that id.
        root.setId(R.id.root);
        setContentView(root);
        // A missing extra defaults to launch_tip, which always leads to the tip fragment.
        int ac = getIntent().getIntExtra("data",launch_tip);
        boolean is_child = PreferencesUtils.isChildMode();
        if (is_child && ac != launch_tip) {
            KShareUtil.push(this,new ChildModePassFragment(launch_tip),R.id.root);
        } else {
            KShareUtil.push(this,new ChildModeTipFragment(),R.id.root);
        }
        
    }
    
    public static void launch(Context context,int data) {
        Intent intent = new Intent(context,ChildModeSettingActivity.class);
        // NEW_TASK lets a non-Activity context start this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("data",data);
        context.startActivity(intent);
    }
    
    public static final int launch_tip = 1;
    public static final int launch_play_timeout = 2;
}
