/*
 * Fragment version of the presenter base. In onCreate it renames TAG, builds the presenter through
 * PMUtils from the generic type found on getTypeClass(), gives it this fragment as UI, calls its
 * onCreate and creates a loading indicator on the host activity. Unlike the activity base it sets
 * no layout. onDestroy forwards to the presenter, which subclasses reach through getPresenter.
 */
package cn.gallavia.blackbeauty.base.ui;

import android.os.Bundle;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;
import cn.gallavia.blackbeauty.utils.PMUtils;
import cn.gallavia.blackbeauty.widgets.ProgressLoading;

/**
 * 需要使用mvp模式的请使用该fragment来进行实现
 * @param <P> 实现了{@link BasePresenter}的presenter
 */

public abstract class BaseMvpFragment<P extends BasePresenter> extends BaseFragment implements UIInterface {
    /**
     * TAG is static, so each init overwrites the one shared field with its own simple class name,
     * and the last fragment created wins.
     */
    public static String TAG="BaseMvpFragment";
    private P mPresenter;
    private ProgressLoading progressLoading;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }
    /**
     * Override to make init look up the presenter type on a class other than the runtime class.
     */
    protected Class getTypeClass(){
        return getClass();
    }
    protected void init(){
        TAG=this.getClass().getSimpleName();
        // Uses getContext() and getActivity(), so init relies on the fragment being attached,
        // which holds during onCreate.
        mPresenter = PMUtils.getT(getTypeClass(), getContext(), 0);//通过泛型拿到实例
        if(this instanceof UIInterface){
            mPresenter.setUIImpletation(this);
        }
        mPresenter.onCreate();
        progressLoading = ProgressLoading.create(getActivity());
    }

    @Override
    public void showLoading() {
        progressLoading.showLoading();
    }

    @Override
    public void hideLoading() {
        progressLoading.hideLoading();
    }

    @Override
    public void onError(String msg) {

    }

    /**
     * presenter 如果有特殊类型的需求可以通过这个来拿
     */
    public P getPresenter(){
        return mPresenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
