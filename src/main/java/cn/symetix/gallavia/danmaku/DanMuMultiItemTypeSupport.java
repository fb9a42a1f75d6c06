/*
 * Maps each danmaku to a view type by its DanMuType, and each view type to a layout. The two
 * placeholder kinds have their own layouts, and everything else is a normal text row.
 */
package cn.symetix.gallavia.danmaku;

import cn.symetix.gallavia.R;
import cn.symetix.gallavia.widget.MultiItemTypeSupport;

import com.garretra.kshare.requestobjs.DanMu;

public class DanMuMultiItemTypeSupport implements MultiItemTypeSupport<DanMu> {
    /**
     * Public because the adapter compares against it; the two placeholder types are private.
     */
    public static final int TYPE_NORMAL = 1;

    private static final int TYPE_HOLDER = 2;
    private static final int TYPE_HOLDER2 = 3;

    @Override
    public int getLayoutId(int itemType) {
        int layoutId;
        if (itemType == TYPE_HOLDER) {
            layoutId = R.layout.layout_dan_mu_holder;
        } else if (itemType == TYPE_HOLDER2) {
            layoutId = R.layout.layout_dan_mu_holder2;
        } else {
            layoutId = R.layout.layout_dan_mu;
        }
        return layoutId;
    }

    @Override
    public int getItemViewType(int position, DanMu danMu) {
        // danMu must not be null, since its type field is read directly.
        if (danMu.type == DanMu.DanMuType.DAN_MU_PLACE_HOLDER) {
            return TYPE_HOLDER;
        } else if (danMu.type == DanMu.DanMuType.DAN_MU_PLACE_HOLDER2) {
            return TYPE_HOLDER2;
        } else {
            return TYPE_NORMAL;
        }

    }
}
