/*
 * Queries on a paged holder: selection, currency, adapter, background, finish state.
 */
package cn.gallavia.blackbeauty.main.jingxuan2;

public interface IBasePVH {
    boolean tabSelected();
    boolean isCurrent();
    IBaseAdapter getAdapter();

    boolean hasBackground();
    void clearBackground();
    boolean isFinished();
}
