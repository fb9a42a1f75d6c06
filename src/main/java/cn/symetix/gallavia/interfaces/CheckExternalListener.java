/*
 * Reports a permission request's outcome: granted with an autoSetting flag, or denied with the
 * refused permission names.
 */
package cn.symetix.gallavia.interfaces;

import java.util.List;

public interface CheckExternalListener {
    /**
     * 请求权限成功
     */
    void onPermissionGranted(boolean autoSetting);

    /**
     * 请求权限被拒
     *
     * @param permissions 被拒绝的权限
     */
    void onPermissionDenied(List<String> permissions);
}
