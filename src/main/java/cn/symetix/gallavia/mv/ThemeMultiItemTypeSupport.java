/*
 * Maps theme zips to two row kinds for the grid adapter: a zip whose type is TYPE_HOLDER gets the
 * holder layout, and every other type value, including 0, gets the normal theme layout.
 */
package cn.symetix.gallavia.mv;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.mv.bean.MV;
import cn.symetix.gallavia.widget.MultiItemTypeSupport;

public class ThemeMultiItemTypeSupport implements MultiItemTypeSupport<MV.Content.Result.Theme.Zip> {

    public static final int TYPE_NORMAL = 1;
    public static final int TYPE_HOLDER = 2;

    @Override
    public int getItemViewType(int position, MV.Content.Result.Theme.Zip zip) {
        if (zip.type == TYPE_HOLDER) {
            return TYPE_HOLDER;
        } else {
            return TYPE_NORMAL;
        }
    }

    @Override
    public int getLayoutId(int itemType) {
        if (itemType == TYPE_HOLDER) {
            return R.layout.layout_theme_holder;
        }
        return R.layout.layout_theme;
    }
}
