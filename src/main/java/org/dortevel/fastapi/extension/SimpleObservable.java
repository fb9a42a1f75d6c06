package org.dortevel.fastapi.extension;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.dortevel.fastapi.internal.ApiException;
import org.dortevel.fastapi.internal.Engine;
import org.dortevel.fastapi.internal.MethodInfo;
import org.dortevel.fastapi.i.CachePolicy;
import org.dortevel.fastapi.model.Error;
import org.dortevel.fastapi.model.Model;

import java.util.Map;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Request;

/**
 * The result of an API method. Setting a handler (success, faild, over, toastError) or calling
 * refresh() sends the request once the current main-thread task ends, so that a whole chain of handlers
 * is in place first; several calls in one task send one request. Each handler slot holds one handler (a
 * later call replaces it); handlers run on the main thread, and not at all once the owning Activity is
 * finishing. As an RxJava Observable, each subscription sends its own request.
 */
public class SimpleObservable<T> extends Observable<T> implements Disposable {

    public interface Success<T> {
        void onSuccess(T data);
    }

    public interface Faild {
        void onFaild(Error error);
    }

    public interface Over {
        void onOver();
    }

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    protected final Engine engine;
    protected final Request request;
    protected final MethodInfo info;
    private Context owner;

    private Success<T> success;
    private Faild faild;
    private Over over;
    private boolean toastError;

    private Runnable pendingAction;
    private Disposable running;
    /** Extra parameters of the last request, repeated by refresh(). */
    protected Map<String, String> lastParams;

    public SimpleObservable(Engine engine, Request request, MethodInfo info) {
        this.engine = engine;
        this.request = request;
        this.info = info;
    }

    /** The Activity (or other Context) that the handlers belong to. */
    public void setOwner(Context owner) {
        this.owner = owner;
    }

    public SimpleObservable<T> success(Success<T> success) {
        this.success = success;
        scheduleDefault();
        return this;
    }

    public SimpleObservable<T> faild(Faild faild) {
        this.faild = faild;
        scheduleDefault();
        return this;
    }

    /** Runs after each request, whether it succeeded or failed. */
    public SimpleObservable<T> over(Over over) {
        this.over = over;
        scheduleDefault();
        return this;
    }

    /** Failures are also shown to the user through the setting's onToastError. */
    public SimpleObservable<T> toastError() {
        this.toastError = true;
        scheduleDefault();
        return this;
    }

    /** Sends the request again (with the parameters of the last one). */
    public SimpleObservable<T> refresh() {
        scheduleRequest(lastParams);
        return this;
    }

    /** Cancels the pending and the running request: no handler hears of them any more. */
    public void dispose() {
        pendingAction = null;
        if (running != null) {
            running.dispose();
        }
    }

    /** Whether no request is pending or running (disposed, or done). */
    public boolean isDisposed() {
        return pendingAction == null && (running == null || running.isDisposed());
    }

    /** What a handler call sends when nothing is pending. */
    protected void scheduleDefault() {
        if (pendingAction == null) {
            scheduleRequest(lastParams);
        }
    }

    protected void scheduleRequest(Map<String, String> params) {
        schedule(() -> start(params));
    }

    /** Replaces the pending action; it runs once the current main-thread task ends. */
    protected void schedule(Runnable action) {
        boolean post = pendingAction == null;
        pendingAction = action;
        if (post) {
            MAIN.post(() -> {
                Runnable a = pendingAction;
                pendingAction = null;
                if (a != null) {
                    a.run();
                }
            });
        }
    }

    private void start(Map<String, String> params) {
        if (running != null) {
            running.dispose();
        }
        lastParams = params;
        running = Observable.<Object[]>create(emitter -> {
            if (info.cachePolicy == CachePolicy.USE_ALL) {
                T cached = engine.loadCached(request, info, params);
                if (cached != null) {
                    emitter.onNext(new Object[]{cached, Boolean.TRUE});
                }
            }
            T data;
            try {
                data = engine.load(request, info, params);
            } catch (RuntimeException e) {
                emitter.tryOnError(e); // a disposed call (its thread interrupted) has nobody left to tell
                return;
            }
            emitter.onNext(new Object[]{data, Boolean.FALSE});
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(item -> {
                    @SuppressWarnings("unchecked") T data = (T) item[0];
                    deliverSuccess(data, (Boolean) item[1]);
                }, e -> {
                    deliverError(ApiException.toError(e));
                    deliverOver();
                }, this::deliverOver);
    }

    private boolean ownerGone() {
        return owner instanceof Activity && ((Activity) owner).isFinishing();
    }

    protected void onData(T data, boolean fromCache) {
    }

    private void deliverSuccess(T data, boolean fromCache) {
        onData(data, fromCache);
        if (!ownerGone() && success != null) {
            success.onSuccess(data);
        }
    }

    protected void deliverError(Error error) {
        if (ownerGone()) {
            return;
        }
        if (faild != null) {
            faild.onFaild(error);
        }
        if (toastError && engine.getSetting() != null) {
            engine.getSetting().onToastError(error);
        }
    }

    protected void deliverOver() {
        if (!ownerGone() && over != null) {
            over.onOver();
        }
    }

    @Override
    protected void subscribeActual(Observer<? super T> observer) {
        Map<String, String> params = lastParams;
        Observable.fromCallable(() -> engine.<T>load(request, info, params))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    static boolean isCache(Object data) {
        return data instanceof Model && ((Model) data).isCacheData();
    }
}
