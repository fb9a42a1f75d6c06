/*
 * Wraps the listener-based TedPermission request in an RxJava Single that emits one result object
 * per subscription. The Builder keeps its own copy of the permissions passed to setPermissions so
 * that request() can inspect them when a subscriber arrives. Nothing runs until subscription. On
 * Android 11 or later, for an app targeting above API 28, WRITE_EXTERNAL_STORAGE is either handed
 * to ReqExternalManagerActivity or removed from the check. Both listener callbacks emit onSuccess,
 * so a denial arrives as a result and only exceptions thrown while checking reach onError.
 */
package cn.gallavia.base.util;

import android.Manifest;
import android.content.Context;
import android.os.Build;

import cn.symetix.gallavia.ui.ReqExternalManagerActivity;

import com.gun0912.tedpermission.PermissionBuilder;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermissionBase;
import com.gun0912.tedpermission.util.ObjectUtils;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;

import java.util.ArrayList;
import java.util.List;

public class AcTedRxPermission extends TedPermissionBase {

    public static class AcTedPermissionResult{

        private boolean granted;

        private List<String> deniedPermissions;

        private boolean isRequired;

        public AcTedPermissionResult(List<String> deniedPermissions,boolean isRequired) {
            // Granted means the denied list is null or empty; the granted callback passes null, so
            // it reads as granted.
            granted = ObjectUtils.isEmpty(deniedPermissions);
            this.deniedPermissions = deniedPermissions;
            this.isRequired=isRequired;
        }

        public boolean isGranted() {
            return granted;
        }

        public List<String> getDeniedPermissions() {
            return deniedPermissions;
        }
    }

    public static class Builder extends PermissionBuilder<Builder> {
        boolean reqManagerExternalStorage =false;
        private Context mContext;
        /**
         * Null until setPermissions is called; the emptiness check in subscribe covers that case.
         */
        private String[] reqPermissions;
        public Builder(Context context) {
            super(context);
            mContext = context;
        }

        public boolean isReqManagerExternalStorage() {
            return reqManagerExternalStorage;
        }

        public Builder setReqManagerExternalStorage(boolean reqManagerExternalStorage) {
            this.reqManagerExternalStorage = reqManagerExternalStorage;
            return this;
        }

        @Override
        public Builder setPermissions(String... permissions) {
            // Stored before delegating so request() sees the same array the base builder got.
            reqPermissions = permissions;
            return super.setPermissions(permissions);
        }

        public Single<AcTedPermissionResult> request(){
            Single<AcTedPermissionResult> result = Single.create(new SingleOnSubscribe<AcTedPermissionResult>() {
                @Override
                public void subscribe(SingleEmitter<AcTedPermissionResult> emitter) throws Exception {
                    boolean needSpecialReq = false;
                    // Example: targetSdkVersion 30 on an Android 11 device with
                    // WRITE_EXTERNAL_STORAGE requested takes the special path, while
                    // targetSdkVersion 28 always takes the ordinary check.
                    int targetApi = mContext.getApplicationInfo().targetSdkVersion;
                    if (targetApi > 28 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !ObjectUtils.isEmpty(reqPermissions)) {
                        // The loop only sets a flag, so repeated entries give the same outcome.
                        for (String permission : reqPermissions) {
                            if (permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                needSpecialReq = true;
                            }
                        }
                    }
                    // One listener serves every path, and each callback completes the Single.
                    PermissionListener listener = new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            emitter.onSuccess(new AcTedPermissionResult(null,isReqManagerExternalStorage()));
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            emitter.onSuccess(new AcTedPermissionResult(deniedPermissions,isReqManagerExternalStorage()));
                        }
                    };
                    if (needSpecialReq) {
                        if (reqManagerExternalStorage) {
                            ReqExternalManagerActivity.startActivity(mContext, listener);
                        } else {
                            // Without the manager-storage flag, no prompt is shown for storage
                            // write; the other requested permissions still go through the base
                            // check, and isRequired is false.
                            List<String> others = new ArrayList<>();
                            for (String permission : reqPermissions) {
                                if (!permission.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    others.add(permission);
                                }
                            }
                            if (others.isEmpty()) {
                                emitter.onSuccess(new AcTedPermissionResult(null,false));
                            } else {
                                try {
                                    // Calling the base method directly skips the override, so
                                    // reqPermissions keeps the full list. Example: {CAMERA,
                                    // WRITE_EXTERNAL_STORAGE} checks only CAMERA, and a later
                                    // subscription still sees the storage entry.
                                    Builder.super.setPermissions(others.toArray(new String[0]));
                                    setPermissionListener(listener);
                                    checkPermissions();
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        }
                    } else {
                        try {
                            setPermissionListener(listener);
                            checkPermissions();
                        } catch (Exception e) {
                            emitter.onError(e);
                        }
                    }


                }
            });
            return result;
        }


    }

    /**
     * Entry point; chain setPermissions and the optional storage flag, then subscribe to
     * request().
     */
    public static Builder with(Context context) {
        return new Builder(context);
    }
}
