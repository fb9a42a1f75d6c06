package cn.symetix.gallavia.sing.customer;

/** A pager adapter that reports its current page view to an ItemViewListener. */
public interface ItemViewListenerSetter {
    void setItemViewListener(ItemViewListener listener);
}
