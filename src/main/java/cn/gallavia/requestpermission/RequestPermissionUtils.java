/*
 * Static helpers that decide whether required permissions are still missing and, if so, launch
 * RequestPermission for a result. checkPermission and both launch paths rely on hasPermission for
 * each required entry. checkPermission only reports, while the two RequestPermission overloads and
 * RequestPermissionLandscape also start the activity, passing the arrays and options as intent
 * extras. The remaining methods open system settings screens, and getPermissionName supplies
 * display names for the activity's denial message.
 */
package cn.gallavia.requestpermission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.text.TextUtils;
import android.util.Log;

import java.util.HashMap;

public class RequestPermissionUtils {
    public static final String TAG = "RequestPermission";
    public static final int REQUEST_RESULT_DENIED = PackageManager.PERMISSION_DENIED;
    /**
     * REQUEST_RESULT_GRANTED is 1, unlike PackageManager.PERMISSION_GRANTED, so the two sets of
     * constants must not be mixed in comparisons.
     */
    public static final int REQUEST_RESULT_GRANTED = 1;
    /**
     * Only the storage permission has a name here; every other permission maps to an empty string
     * through getPermissionName.
     */
    public static final HashMap<String,String> PERMISSION_NAME = new HashMap<String,String>(){
        {
            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限");
        }
    };
    /**
     * Returns an empty string for a null, empty or unmapped permission.
     */
    public static String getPermissionName(String permission){
        if(!TextUtils.isEmpty(permission) && PERMISSION_NAME.containsKey(permission)){
            return PERMISSION_NAME.get(permission);
        }
        return "";
    }
    public static boolean hasPermission(Context context, String permission) {
        int check = PermissionChecker.checkSelfPermission(context, permission);
        // Both check results are only logged and do not affect the return value.
        int check2 = PermissionChecker.checkCallingOrSelfPermission(context, permission);
        Log.d(TAG,"sdk: " + Build.VERSION.SDK_INT+"; check: "+check+"; check2: "+check2+"; permission: "+permission);
        // Above API 29 the storage write permission is judged by all-files access rather than by
        // the runtime grant, so on API 30 the result is Environment.isExternalStorageManager().
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.Q && Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)){
            return Environment.isExternalStorageManager();
        }else
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean checkpermission = false;
            // Any exception leaves checkpermission false, which counts as not granted.
            try {
                int checkpermisdion = ActivityCompat.checkSelfPermission(context,
                        permission);
                checkpermission = (checkpermisdion == PackageManager.PERMISSION_GRANTED);
                Log.d(TAG,"checkpermission: "+checkpermission);
            } catch (Exception e) {
            }
            return checkpermission;
        }

        // Below API 23 permissions are granted at install time, so true is returned.
        return true;
    }

    /**
     * Returns true if any required permission is missing, and false when either array is null or
     * the lengths differ.
     */
    public static boolean checkPermission(Activity activity,String[] permissions,boolean[] musts){
        boolean needChecklist = false;
        if(permissions != null && musts != null && permissions.length == musts.length){
            for(int i = 0 ;i < permissions.length;i++){
                if(musts[i] && !hasPermission(activity,permissions[i])){
                    needChecklist = true;
                }
            }
        }
        return needChecklist;
    }

    public static boolean RequestPermission(Activity activity,String[] permissions,boolean[] musts,int REQUEST_CODE){
        return RequestPermission(activity,permissions,musts,REQUEST_CODE,"");
    }
    public static boolean RequestPermission(Activity activity,String[] permissions,boolean[] musts,int REQUEST_CODE,String exitbuttontitle){
        // Starting at true means null or mismatched arrays still launch the activity, unlike
        // checkPermission. The caller's onActivityResult gets REQUEST_CODE with RESULT_OK when the
        // denial dialog was shown, and RESULT_FIRST_USER otherwise.
        boolean needChecklist = true;
        if(permissions != null && musts != null && permissions.length == musts.length){
            needChecklist = false;
            for(int i = 0 ;i < permissions.length;i++){
                if(musts[i] && !hasPermission(activity,permissions[i])){
                    needChecklist = true;
                }
            }
        }
        if(needChecklist){
            Intent intent = new Intent(activity,RequestPermission.class);
            intent.putExtra(RequestPermission.PERMISSION,permissions);
            intent.putExtra(RequestPermission.PERMISSION_MUST,musts);
            // The label is passed only when it is non-empty, so the activity keeps its default
            // otherwise.
            if(!TextUtils.isEmpty(exitbuttontitle)){
                intent.putExtra(RequestPermission.REFUSE_EXIT_BUTTON_TITLE,exitbuttontitle);
            }
            activity.startActivityForResult(intent,REQUEST_CODE);
        }
        return needChecklist;
    }
    /**
     * Same check and launch as RequestPermission, but it sets the landscape flag and passes no
     * exit label.
     */
    public static boolean RequestPermissionLandscape(Activity activity,String[] permissions,boolean[] musts,int REQUEST_CODE){
        boolean needChecklist = true;
        if(permissions != null && musts != null && permissions.length == musts.length){
            needChecklist = false;
            for(int i = 0 ;i < permissions.length;i++){
                if(musts[i] && !hasPermission(activity,permissions[i])){
                    needChecklist = true;
                }
            }
        }
        if(needChecklist){
            Intent intent = new Intent(activity,RequestPermission.class);
            intent.putExtra(RequestPermission.PERMISSION,permissions);
            intent.putExtra(RequestPermission.PERMISSION_MUST,musts);
            intent.putExtra(RequestPermission.PERMISSION_ORIENTATION,true);
            activity.startActivityForResult(intent,REQUEST_CODE);
        }
        return needChecklist;
    }

    public interface PermissionListener {
        // 授权成功
        void onPermissionGranted();

        // 授权失败
        void onPermissionDenied();
    }


    /**
     * 跳转到当前应用权限配置页面
     * @param activity 上下文
     */
    public static void toPermissionSetting(Activity activity) {
        // API 22 and below go straight to general settings; newer versions try the app details
        // page and fall back to general settings on an exception.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            toSystemConfig(activity);
        } else {
            try {
                toApplicationInfo(activity);
            } catch (Exception e) {
                e.printStackTrace();
                toSystemConfig(activity);
            }
        }
    }

    /**
     * 应用信息界面
     * @param activity 上下文
     */
    public static void toApplicationInfo(Activity activity) {
        Intent localIntent = new Intent();
        // NEW_TASK lets the settings screen start in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
        localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(localIntent);
    }

    /**
     * 系统设置界面
     * @param activity 上下文
     */
    public static void toSystemConfig(Activity activity) {
        try {
            // A failure to open settings is printed and otherwise ignored.
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
