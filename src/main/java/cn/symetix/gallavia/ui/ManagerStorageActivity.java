/*
 * Storage management screen that shows whether the app holds broad storage access and offers a way
 * to request it. onCreate only sets the title. The state is rebuilt in every onResume, so
 * returning from the system permission screen updates the label and the click action.
 */
package cn.symetix.gallavia.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.gallavia.requestpermission.RequestPermissionUtils;
import cn.symetix.gallavia.R;
import cn.symetix.gallavia.interfaces.CheckExternalListener;

import com.garretra.kshare.Session;
import com.garretra.kshare.utils.ToastUtil;

import java.util.List;

public class ManagerStorageActivity extends BaseFragmentActivity {
    TextView head_title;

    TextView tipsTv;

    TextView changeStorageTv;

    public static void lanuch(Activity context) {
        Intent intent = new Intent(context, ManagerStorageActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_storage);
        ButterKnife.bind(this);
        head_title.setText("磁盘管理");
    }

    private void initView(){
        // Runs only on devices newer than API 29 for apps targeting API 29 or higher. For example,
        // a device on API 30 with target 29 shows the tips, while any device on API 29 hides them.
        if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.P) {
            tipsTv.setVisibility(View.VISIBLE);
            // Holding WRITE_EXTERNAL_STORAGE counts as already having storage management, and the
            // label says so.
            if(RequestPermissionUtils.hasPermission(ManagerStorageActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                changeStorageTv.setText(R.string.has_manager_storage);
                changeStorageTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }else{
                changeStorageTv.setText(R.string.goto_manager_storage);
                // Listeners are replaced on each resume, so only the one matching the current
                // permission state is active.
                changeStorageTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Session.getSharedSession().gotoReqManagerStorage(ManagerStorageActivity.this, new CheckExternalListener() {

                            @Override
                            public void onPermissionGranted(boolean isGranted) {
                                // A false grant result and a denial both lead to the same
                                // not-obtained toast.
                                if(isGranted){
                                    ToastUtil.showLong(getString(R.string.has_manager_storage));
                                }else{
                                    ToastUtil.showLong(getString(R.string.no_get_manager_storage));
                                }
                            }

                            @Override
                            public void onPermissionDenied(List<String> permissions) {
                                ToastUtil.showLong(getString(R.string.no_get_manager_storage));
                            }
                        });
                    }
                });
            }
        }else{
            tipsTv.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        this.initView();
    }
}
