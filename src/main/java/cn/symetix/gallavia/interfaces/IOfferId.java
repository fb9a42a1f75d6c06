/*
 * Exposes a WeiBo list, select-all, the selection count, and page switching by position.
 */
package cn.symetix.gallavia.interfaces;

import com.garretra.kshare.requestobjs.WeiBo;

import java.util.List;

public interface IOfferId {
    List<WeiBo> getAdapterData();
    boolean onSelectAll();
    int getSelectCount();
    void changePage(int position);
}
