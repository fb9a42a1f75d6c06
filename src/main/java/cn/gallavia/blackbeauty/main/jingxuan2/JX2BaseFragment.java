/*
 * Abstract base for page fragments built from a JXItemBean, holding the item, an owning Fragment
 * and an IBasePVH fixed at construction; subclasses supply doResume, doStop and doFinish.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import cn.gallavia.blackbeauty.base.ui.BaseFragment;

public abstract class JX2BaseFragment extends BaseFragment implements IJX2BaseFragment {
    public final JXItemBean data;
    public final Fragment fragment;
    public final IBasePVH pvh;
    protected ViewGroup root_view;
    @Override
    public abstract void doResume();
    @Override
    public abstract void doStop();
    @Override
    public abstract void doFinish();
    public JX2BaseFragment(JXItemBean data, Fragment fragment, IBasePVH pvh) {
        this.data = data;
        this.fragment = fragment;
        this.pvh = pvh;
    }

    public View findViewById(int id)
    {
        // root_view must be assigned by a subclass first, or this lookup throws
        // NullPointerException.
        return root_view.findViewById(id);
    }

}
