package org.dortevel.fastapi.i;

import java.util.Map;

/**
 * Paging rule of a list request: the parameters of the page after or before the given data, and whether
 * there is one.
 */
public interface PageCondition<T> {

    enum MoreType {
        PrePage,
        NextPage
    }

    Map<String, String> nextPage(T data);

    Map<String, String> prePage(T data);

    Map<String, String> page(T data, int page);

    /** A condition that knows no end rule lets the pages be asked for until one comes back empty. */
    default boolean hasMore(T data, MoreType moreType) {
        return true;
    }
}
