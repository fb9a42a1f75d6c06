/*
 * Base activity for screens that pair with a presenter. onCreate calls init, which sets the
 * layout, runs the initView hook, builds the presenter from the class's generic argument through
 * PMUtils, attaches this activity as its UI, calls its onCreate and creates the loading indicator.
 * showLoading and hideLoading forward to that indicator, and onDestroy forwards to the presenter.
 */
package cn.gallavia.blackbeauty.base.ui;

import android.os.Bundle;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface;
import cn.gallavia.blackbeauty.utils.PMUtils;
import cn.gallavia.blackbeauty.widgets.ProgressLoading;

public abstract class BaseMvpActivity<P extends BasePresenter> extends BaseActivity implements UIInterface {
    public P mPresenter;
    private ProgressLoading progressLoading;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    abstract protected int getLayoutResID();

    protected void initView(){

    }
    /**
     * initView runs before mPresenter is assigned, so an initView override must not use the
     * presenter; showLoading or hideLoading before init finishes would meet a null
     * progressLoading.
     */
    protected void init() {
        setContentView(getLayoutResID());
        initView();
        mPresenter = PMUtils.getT(getClass(), this, 0);//通过泛型拿到实例
        // The class itself implements UIInterface, so this check always passes and the presenter
        // always gets this activity as its UI.
        if(this instanceof UIInterface){
            mPresenter.setUIImpletation(this);
        }
        mPresenter.onCreate();
        progressLoading = ProgressLoading.create(this);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mPresenter.onDestroy();
    }
}
