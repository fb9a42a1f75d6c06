// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.gun0912.tedpermission;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.gun0912.tedpermission.util.ObjectUtils;

import java.util.List;

/**
 * Collects the permissions and the texts of a request. checkPermissions() answers at once when all
 * are granted, else opens {@link TedPermissionActivity}, which asks the user and calls the listener.
 */
@SuppressWarnings("unchecked")
public abstract class PermissionBuilder<T extends PermissionBuilder> {

    private final Context context;
    private PermissionListener listener;
    private String[] permissions;
    private CharSequence rationaleTitle;
    private CharSequence rationaleMessage;
    private CharSequence rationaleConfirmText;
    private CharSequence deniedMessage;
    private CharSequence gotoSettingButtonText;
    private CharSequence deniedCloseButtonText;

    public PermissionBuilder(Context context) {
        this.context = context;
    }

    protected void checkPermissions() {
        if (listener == null) {
            throw new IllegalArgumentException("You must setPermissionListener() on TedPermission");
        }
        if (ObjectUtils.isEmpty(permissions)) {
            throw new IllegalArgumentException("You must setPermissions() on TedPermission");
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            listener.onPermissionGranted();
            return;
        }
        List<String> denied = TedPermissionBase.getDeniedPermissions(context, permissions);
        if (denied.isEmpty()) {
            listener.onPermissionGranted();
            return;
        }
        Intent intent = new Intent(context, TedPermissionActivity.class);
        intent.putExtra(TedPermissionActivity.EXTRA_PERMISSIONS, permissions);
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_TITLE, rationaleTitle);
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_MESSAGE, rationaleMessage);
        intent.putExtra(TedPermissionActivity.EXTRA_RATIONALE_CONFIRM_TEXT, rationaleConfirmText);
        intent.putExtra(TedPermissionActivity.EXTRA_DENY_MESSAGE, deniedMessage);
        intent.putExtra(TedPermissionActivity.EXTRA_SETTING_BUTTON_TEXT, gotoSettingButtonText);
        intent.putExtra(TedPermissionActivity.EXTRA_DENIED_DIALOG_CLOSE_TEXT, deniedCloseButtonText);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        TedPermissionActivity.startActivity(context, intent, listener);
    }

    public T setPermissionListener(PermissionListener listener) {
        this.listener = listener;
        return (T) this;
    }

    public T setPermissions(String... permissions) {
        this.permissions = permissions;
        return (T) this;
    }

    public T setRationaleTitle(int stringRes) {
        return setRationaleTitle(context.getText(stringRes));
    }

    public T setRationaleTitle(CharSequence rationaleTitle) {
        this.rationaleTitle = rationaleTitle;
        return (T) this;
    }

    public T setRationaleMessage(int stringRes) {
        return setRationaleMessage(context.getText(stringRes));
    }

    public T setRationaleMessage(CharSequence rationaleMessage) {
        this.rationaleMessage = rationaleMessage;
        return (T) this;
    }

    public T setRationaleConfirmText(int stringRes) {
        return setRationaleConfirmText(context.getText(stringRes));
    }

    public T setRationaleConfirmText(CharSequence rationaleConfirmText) {
        this.rationaleConfirmText = rationaleConfirmText;
        return (T) this;
    }

    public T setDeniedMessage(int stringRes) {
        return setDeniedMessage(context.getText(stringRes));
    }

    public T setDeniedMessage(CharSequence deniedMessage) {
        this.deniedMessage = deniedMessage;
        return (T) this;
    }

    public T setGotoSettingButtonText(int stringRes) {
        return setGotoSettingButtonText(context.getText(stringRes));
    }

    public T setGotoSettingButtonText(CharSequence gotoSettingButtonText) {
        this.gotoSettingButtonText = gotoSettingButtonText;
        return (T) this;
    }

    public T setDeniedCloseButtonText(int stringRes) {
        return setDeniedCloseButtonText(context.getText(stringRes));
    }

    public T setDeniedCloseButtonText(CharSequence deniedCloseButtonText) {
        this.deniedCloseButtonText = deniedCloseButtonText;
        return (T) this;
    }
}
