/*
 * Binds a MainHostUII view to the shared presenter base with the given Context, and adds no
 * behaviour of its own.
 */
package cn.gallavia.blackbeauty.main.presenter;

import android.content.Context;

import cn.gallavia.blackbeauty.base.presenter.BasePresenter;
import cn.gallavia.blackbeauty.main.presenter.view.MainHostUII;

public class MainHostPresenter extends BasePresenter<MainHostUII> {

    public MainHostPresenter(Context context) {
        super(context);
    }

}
