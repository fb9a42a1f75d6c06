/*
 * Base for presenters that hold a Context and a view of type T. The view is available through
 * getUIImpletation only after setUIImpletation has been called, and getApi builds an API object
 * bound to the context.
 */
package cn.gallavia.blackbeauty.base.presenter;

import android.app.Activity;
import android.content.Context;

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;

import org.dortevel.fastapi.API;

public abstract class BasePresenter<T extends UIInterface> {
    private Context context;

    private T mUIImpletation ;

    protected String TAG = this.getClass().getSimpleName();

    public BasePresenter(Context context) {
        this.context = context;
    }

    public void onCreate(){}
    public void onDestroy(){}

    public void setUIImpletation(T impletation){
        this.mUIImpletation = impletation;
    }

    public Context getContext() {
        return context;
    }

    public T getUIImpletation() {
        return mUIImpletation;
    }

    public <A> A getApi(Class<A> clazz){
        // getApi needs the presenter to have been built with an Activity, since any other Context
        // fails this cast.
        return API.get((Activity) context, clazz);
    }
}
