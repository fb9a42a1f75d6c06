/*
 * Adapts RxJava's Observer callbacks to the success and faild handlers of SimpleObservable: each
 * value reaches success, and a failure is turned into an Error before it reaches faild. The
 * setters return this so they chain, and a handler left unset makes its callback do nothing.
 */
package org.dortevel.fastapi.extension;

import org.dortevel.fastapi.internal.ApiException;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * An RxJava Observer with the handlers of {@link SimpleObservable}: onNext goes to success, onError to
 * faild as an {@link org.dortevel.fastapi.model.Error}.
 */
public class SimpleObserver<T> implements Observer<T> {

    private SimpleObservable.Success<T> success;
    private SimpleObservable.Faild faild;

    public SimpleObserver<T> success(SimpleObservable.Success<T> success) {
        this.success = success;
        return this;
    }

    public SimpleObserver<T> faild(SimpleObservable.Faild faild) {
        this.faild = faild;
        return this;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(T t) {
        if (success != null) {
            success.onSuccess(t);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (faild != null) {
            // An ApiException keeps its own Error; an I/O failure becomes NO_NET and anything else
            // UNKNOWN.
            faild.onFaild(ApiException.toError(e));
        }
    }

    @Override
    public void onComplete() {
    }
}
