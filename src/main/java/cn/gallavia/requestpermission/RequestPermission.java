/*
 * Shows a full-screen activity with one explanation row per requested permission, and asks the
 * system for all of them when its button is tapped. Its input arrives as intent extras: the
 * permission list, a parallel array of required flags, a landscape flag and an optional
 * exit-button label. initData must run before initView, because the row loop reads mPermissions.
 * Rows come from the parallel Permissions and Resources tables. After the system answers, a denied
 * required permission can open a dialog pointing to the app's settings page; otherwise the
 * activity finishes with RESULT_FIRST_USER.
 */
package cn.gallavia.requestpermission;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.symetix.gallavia.R;

public class RequestPermission extends AppCompatActivity implements View.OnClickListener {
    /**
     * Entry i of this table lines up with row i of Resources; a permission not listed here gets no
     * row on screen.
     */
    static final String[] Permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.CAMERA,
    };
    /**
     * Each row holds a drawable id, a title string id and a description string id, in that order,
     * as read by initPermissionItemView.
     */
    static final int[][] Resources = new int[][]{
            {R.drawable.permission_storage, R.string.storage_title, R.string.storage_des},
            {R.drawable.permission_location, R.string.location_title, R.string.location_des},
            {R.drawable.permission_phone_state, R.string.phone_title, R.string.phone_des},
            {R.drawable.permission_audio, R.string.audio_title, R.string.audio_des},
            {R.drawable.permission_camera, R.string.camera_title, R.string.camera_des},
    };



    private static final int REQUEST_CODE = 1;
    /**
     * Extra keys shared with RequestPermissionUtils, which fills them when it starts this
     * activity.
     */
    static public String PERMISSION = "permission";
    static public String PERMISSION_MUST = "permission_must";
    static public String PERMISSION_ORIENTATION = "permission_orientation";
    static public String REFUSE_EXIT_BUTTON_TITLE = "exit_button_title";
    private boolean landscape = false;
    private String[] mPermissions = null;
    /**
     * Parallel to mPermissions: mMusts[i] marks mPermissions[i] as required, and all entries
     * default to false when the extra is absent.
     */
    private boolean[] mMusts = null;
    private String exitButtonTitle = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initData calls finish() when the permission extra is missing or empty, so building the
        // view is skipped to avoid looping over a null array.
        initData();
        if (isFinishing()) {
            return;
        }
        initView();
        setWindowTransparent();
    }

    private void setWindowTransparent() {
        // The transparent status bar and drawing under it need API 21; older devices keep the
        // default window.
        if (Build.VERSION.SDK_INT >= 21) {
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    private void initData() {
        mPermissions = getIntent().getStringArrayExtra(PERMISSION);
        if (mPermissions == null || mPermissions.length == 0) {
            finish();
            return;
        }
        mMusts = getIntent().getBooleanArrayExtra(PERMISSION_MUST);
        if (mMusts == null) {
            mMusts = new boolean[mPermissions.length];
        }
        // The result handler reads mMusts by position, so it needs at least one flag per
        // permission.
        if (mMusts.length < mPermissions.length) {
            finish();
        }
        landscape = getIntent().getBooleanExtra(PERMISSION_ORIENTATION, false);
        // May be null; the dialog uses its default negative label when this is empty.
        exitButtonTitle = getIntent().getStringExtra(REFUSE_EXIT_BUTTON_TITLE);
    }
    /**
     * Converts dp to pixels with the screen density, rounding to nearest: at density 2.75, 8 dp
     * gives (int)(22 + 0.5) = 22 and 120 dp gives 330. Returns 0 for a null context.
     */
    public static int dip2px(Context context, float dpValue) {
        if (context == null){
            return 0;
        }
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
    private void initView() {
        setContentView(R.layout.activity_request_permission);
        View button = findViewById(R.id.button);
        button.setOnClickListener(this);
        // In landscape the title's top margin shrinks to 8 dp.
        if (landscape) {
            TextView title = findViewById(R.id.title);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) title.getLayoutParams();
            layoutParams.topMargin = dip2px(this,8);
            title.setLayoutParams(layoutParams);
        }

        ViewGroup layouts = findViewById(R.id.permissionlayouts);
        // Clears any children from the layout, then adds one 120 dp high row per permission found
        // in Permissions.
        layouts.removeAllViews();
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,dip2px(this,120));
        for (int i = 0; i < mPermissions.length; i++) {
            View view = initPermissionItemView(mPermissions[i]);
            // Unknown permissions yield null and get no row, but they are still requested on
            // click.
            if(view != null){
                layouts.addView(view,layoutParams);
            }
        }

    }

    /**
     * Linear search that returns the Resources row at the matching index, or null when the key is
     * absent.
     */
    private int[] findPermissionResource(String key) {
        for (int i = 0; i < Permissions.length; i++) {
            if (Permissions[i].equals(key)) {
                return  Resources[i];
            }
        }
        return null;
    }

    private View initPermissionItemView(String permission) {
        int id[] = findPermissionResource(permission);
        if(id == null){
            return null;
        }
        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent; initView supplies the layout params when it adds the row.
        View view = inflater.inflate(R.layout.view_permission_item,null);
        ImageView imageView = view.findViewById(R.id.tip_icon);
        imageView.setImageResource(id[0]);
        TextView title = view.findViewById(R.id.tip_title);
        title.setText(id[1]);
        TextView context = view.findViewById(R.id.tip_context);
        context.setText(id[2]);

        return view;
    }

    @Override
    public void onClick(View view) {
        // The result handler subtracts this timestamp to tell how quickly the system answered.
        startCheckTime = System.currentTimeMillis();
        // Requests every passed permission, including ones without a row; the answer arrives in
        // onRequestPermissionsResult.
        ActivityCompat.requestPermissions(this,mPermissions,REQUEST_CODE);
    }
    /**
     * Holds one icon, title and description resource id, mirroring a Resources row.
     */
    class PermissionItemResource{
        int mIcon;
        int mTitle;
        int mDes;
        public PermissionItemResource(int icon,int title,int des){
            mIcon = icon;
            mTitle = title;
            mDes = des;
        }
    }
    /**
     * Set on each button tap and 0 until then.
     */
    private long startCheckTime = 0;
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        String permissionnames = "";
        boolean isCommon = false;
        boolean isMust = false;
        // mMusts[i] is read by result position, which lines up with the order passed to
        // requestPermissions; only denied required permissions affect the outcome.
        for(int i = 0;i < permissions.length;i++){
            Log.d(RequestPermissionUtils.TAG,permissions[i] + " => "+grantResults[i] + "; time: " +(System.currentTimeMillis() - startCheckTime));
            if(grantResults[i] == PackageManager.PERMISSION_DENIED){
                if(mMusts[i]){
                    isMust = true;
                    // A true rationale means the user denied but can still be asked again, which
                    // alone is enough to show the dialog.
                    if(ActivityCompat.shouldShowRequestPermissionRationale(this,permissions[i])){
                        isCommon = true;
                    }
                    // Names are joined with an ideographic comma; permissions with no entry in the
                    // name map add an empty name.
                    if(TextUtils.isEmpty(permissionnames)){
                        permissionnames = RequestPermissionUtils.getPermissionName(permissions[i]);
                    }else{
                        permissionnames = String.format("%s、%s", permissionnames, RequestPermissionUtils.getPermissionName(permissions[i]));
                    }
                }
            }
        }
        long endTime =  (System.currentTimeMillis() - startCheckTime);
        Log.d(RequestPermissionUtils.TAG,"time: "+endTime+"; isMust: "+isMust);
        // a required permission denied this quickly is taken as refused without a system prompt
        if(isCommon || ( endTime < 500 && isMust)){
            String tip = "";
            // The generic message is used when no denied required permission has a known name.
            if(TextUtils.isEmpty(permissionnames)){
                tip = "请到设置开启相关权限";
            }else{
                tip = String.format("您拒绝了设备%s，将无法正常使用，请在设置中开启",permissionnames);
            }
            // Records a flag in private preferences before the dialog appears.
            fixHuaWeiAsk();
            // Set before the dialog, so finishing through either button returns RESULT_OK.
            setResult(RESULT_OK);
            AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(tip).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    Intent intent = new Intent();
                    // Opens this app's details page in system settings, then closes the activity.
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", getPackageName(), null);
                    intent.setData(uri);
                    startActivity(intent);
                    finish();
                }
            }).setNegativeButton(TextUtils.isEmpty(exitButtonTitle) ? "取消" : exitButtonTitle, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            });
            builder.create().show();
        }else{
            // Reached when every required permission was granted, or when one was denied without a
            // rationale and the answer took 500 ms or more.
            setResult(RESULT_FIRST_USER);
            finish();
        }
    }

    private void fixHuaWeiAsk() {
        // The preferences file and the key share one name; apply writes asynchronously.
        SharedPreferences sharedPreferences = getSharedPreferences("tip_sd_permission", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("tip_sd_permission",true);
        editor.apply();
    }
}
