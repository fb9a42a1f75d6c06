// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.gun0912.tedpermission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;

/**
 * An empty screen that asks for the denied permissions: the rationale dialog first (when given),
 * then the system prompt, then the denied dialog with a way to the app's settings; it calls the
 * listener of the request and finishes.
 */
public class TedPermissionActivity extends Activity {

    public static final String EXTRA_PERMISSIONS = "permissions";
    public static final String EXTRA_RATIONALE_TITLE = "rationale_title";
    public static final String EXTRA_RATIONALE_MESSAGE = "rationale_message";
    public static final String EXTRA_RATIONALE_CONFIRM_TEXT = "rationale_confirm_text";
    public static final String EXTRA_DENY_MESSAGE = "deny_message";
    public static final String EXTRA_SETTING_BUTTON_TEXT = "setting_button_text";
    public static final String EXTRA_DENIED_DIALOG_CLOSE_TEXT = "denied_dialog_close_text";

    private static final int REQ_PERMISSION = 10;
    private static final int REQ_SETTING = 31;

    private static Deque<PermissionListener> listeners;

    private String[] permissions;
    private boolean answered;

    public static void startActivity(Context context, Intent intent, PermissionListener listener) {
        if (listeners == null) {
            listeners = new ArrayDeque<>();
        }
        listeners.push(listener);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        // The permissions and texts are read only from the launching intent; TedPermission also
        // restores them from savedInstanceState after the activity is recreated.
        permissions = getIntent().getStringArrayExtra(EXTRA_PERMISSIONS);
        if (permissions == null) {
            permissionResult(null);
            return;
        }
        CharSequence rationale = getIntent().getCharSequenceExtra(EXTRA_RATIONALE_MESSAGE);
        if (TextUtils.isEmpty(rationale)) {
            requestPermissions();
            return;
        }
        CharSequence confirm = getIntent().getCharSequenceExtra(EXTRA_RATIONALE_CONFIRM_TEXT);
        new AlertDialog.Builder(this)
                .setTitle(getIntent().getCharSequenceExtra(EXTRA_RATIONALE_TITLE))
                .setMessage(rationale)
                .setCancelable(false)
                .setNegativeButton(TextUtils.isEmpty(confirm) ? getText(android.R.string.ok) : confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                requestPermissions();
                            }
                        })
                .show();
    }

    private void requestPermissions() {
        // Each denied permission, SYSTEM_ALERT_WINDOW included, goes to the runtime prompt here;
        // TedPermission asks for that one through the system overlay settings screen instead.
        List<String> denied = TedPermissionBase.getDeniedPermissions(this, permissions);
        if (denied.isEmpty()) {
            permissionResult(null);
        } else {
            ActivityCompat.requestPermissions(this, denied.toArray(new String[0]), REQ_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] perms, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, perms, grantResults);
        List<String> denied = TedPermissionBase.getDeniedPermissions(this, permissions);
        if (denied.isEmpty()) {
            permissionResult(null);
        } else {
            showDeniedDialog(denied);
        }
    }

    private void showDeniedDialog(final List<String> denied) {
        CharSequence message = getIntent().getCharSequenceExtra(EXTRA_DENY_MESSAGE);
        if (TextUtils.isEmpty(message)) {
            permissionResult(denied);
            return;
        }
        CharSequence close = getIntent().getCharSequenceExtra(EXTRA_DENIED_DIALOG_CLOSE_TEXT);
        CharSequence setting = getIntent().getCharSequenceExtra(EXTRA_SETTING_BUTTON_TEXT);
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setMessage(message)
                .setCancelable(false)
                .setNegativeButton(TextUtils.isEmpty(close) ? getText(android.R.string.cancel) : close,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                permissionResult(denied);
                            }
                        });
        // In this stub the settings button appears only when its text is given. TedPermission
        // shows it by a separate flag and falls back to its own default button text.
        if (!TextUtils.isEmpty(setting)) {
            builder.setPositiveButton(setting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                            .setData(Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, REQ_SETTING);
                }
            });
        }
        builder.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQ_SETTING) {
            List<String> denied = TedPermissionBase.getDeniedPermissions(this, permissions);
            permissionResult(denied.isEmpty() ? null : denied);
        }
    }

    /** Calls the listener of the latest request once (null: all granted) and finishes. */
    private void permissionResult(List<String> denied) {
        finish();
        overridePendingTransition(0, 0);
        if (answered || listeners == null || listeners.isEmpty()) {
            return;
        }
        answered = true;
        PermissionListener listener = listeners.pop();
        if (denied == null || denied.isEmpty()) {
            listener.onPermissionGranted();
        } else {
            listener.onPermissionDenied(denied);
        }
    }
}
