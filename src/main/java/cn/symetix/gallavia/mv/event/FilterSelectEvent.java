package cn.symetix.gallavia.mv.event;

import cn.symetix.gallavia.filter.FilterUtil;

/** A filter was chosen in the filter list. */
public class FilterSelectEvent {
    public final FilterUtil.FilterClass filter;

    public FilterSelectEvent(FilterUtil.FilterClass filter) {
        this.filter = filter;
    }
}
