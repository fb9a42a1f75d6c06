/*
 * A single callback that asks for the next batch of items, with no arguments and no result.
 */
package cn.symetix.gallavia.player.list;

public interface IMoreDataProvider {
    void loadMoreData();
}
