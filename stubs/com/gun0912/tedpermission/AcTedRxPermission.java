// Stand-in for TedPermission 2.x with its rx1 add-on (not served on Maven Central): only what the app calls.
package com.gun0912.tedpermission;

import android.content.Context;

import java.util.List;

import rx.Observable;
import rx.Subscriber;

/** RxJava 1 front: request() checks on subscription and emits one {@link TedPermissionResult}. */
public class AcTedRxPermission extends TedPermissionBase {

    public static Builder with(Context context) {
        return new Builder(context);
    }

    public static class Builder extends PermissionBuilder<Builder> {

        public Builder(Context context) {
            super(context);
        }

        public Observable<TedPermissionResult> request() {
            return Observable.create(new Observable.OnSubscribe<TedPermissionResult>() {
                @Override
                public void call(final Subscriber<? super TedPermissionResult> subscriber) {
                    setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            emit(subscriber, new TedPermissionResult(null));
                        }

                        @Override
                        public void onPermissionDenied(List<String> deniedPermissions) {
                            emit(subscriber, new TedPermissionResult(deniedPermissions));
                        }
                    });
                    try {
                        checkPermissions();
                    } catch (Exception e) {
                        subscriber.onError(e);
                    }
                }
            });
        }

        private static void emit(Subscriber<? super TedPermissionResult> subscriber, TedPermissionResult result) {
            if (!subscriber.isUnsubscribed()) {
                subscriber.onNext(result);
                subscriber.onCompleted();
            }
        }
    }
}
