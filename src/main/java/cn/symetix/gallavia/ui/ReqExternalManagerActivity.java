/*
 * Invisible helper activity that asks for all-files access on Android 11 and later and reports the
 * outcome to a caller's PermissionListener. startActivity pushes the listener onto a static deque
 * and launches this screen. onCreate answers at once if access is already held; otherwise it opens
 * the system settings page, and onActivityResult checks again. permissionResult finishes the
 * screen, pops the most recently pushed listener and calls its granted or denied method. Below
 * Android 11 the activity just finishes, and permissionResult is not reached on that path.
 */
package cn.symetix.gallavia.ui;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import cn.symetix.gallavia.room.RoomFloatManager;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

public class ReqExternalManagerActivity extends AppCompatActivity {
    public static final int REQ_CODE_MANAGE_ALL_FILES_REQUEST = 10;
    /**
     * Used as a stack, so the last listener pushed is the first one answered; set to null again
     * once it empties.
     */
    private static Deque<PermissionListener> permissionListenerStack;

    public static void startActivity(Context context, PermissionListener listener) {
        Intent intent = new Intent(context, ReqExternalManagerActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is added only when RoomFloatManager.isInLiveRoom returns false.
        if(!RoomFloatManager.isInLiveRoom(context)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // Keeps the current activity from getting onUserLeaveHint for this launch.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION);

        if (permissionListenerStack == null) {
            permissionListenerStack = new ArrayDeque<>();
        }
        // Pushed before the launch so the listener is already waiting when a result comes back.
        permissionListenerStack.push(listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super so no transition animation plays on entry.
        overridePendingTransition(0, 0);
        super.onCreate(savedInstanceState);

        // The window ignores touches, so taps pass through this invisible screen.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

        setupFromSavedInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            // Recreated while the settings page is open; its result still arrives in onActivityResult.
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // android 11
            if (Environment.isExternalStorageManager()) {
                permissionResult(true);
            } else {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
                // The settings page returns here with this request code, and onActivityResult
                // checks the permission again.
                startActivityForResult(intent, REQ_CODE_MANAGE_ALL_FILES_REQUEST);
            }
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == REQ_CODE_MANAGE_ALL_FILES_REQUEST) {// android 11特殊处理
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
                return;
            }
            // The permission is read directly rather than from resultCode, so only the actual
            // grant state counts.
            permissionResult(Environment.isExternalStorageManager());
        }
    }

    private void permissionResult(boolean hasPermission){
        finish();
        overridePendingTransition(0, 0);
        Deque<PermissionListener> deque = permissionListenerStack;
        if (deque != null) {
            // Takes the newest listener; pop throws NoSuchElementException if the deque is empty.
            PermissionListener listener = deque.pop();
            if (hasPermission) {
                listener.onPermissionGranted();
            } else {
                List<String> deniedPermissions = new ArrayList<>();
                // A denial reports only MANAGE_EXTERNAL_STORAGE in the list.
                deniedPermissions.add(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
                listener.onPermissionDenied(deniedPermissions);
            }
            // Clearing the static deque once it is empty lets the next startActivity create a
            // fresh one.
            if (permissionListenerStack.size() == 0) {
                permissionListenerStack = null;
            }

        }
    }

    private void setupFromSavedInstanceState(Bundle savedInstanceState) {

    }

}
