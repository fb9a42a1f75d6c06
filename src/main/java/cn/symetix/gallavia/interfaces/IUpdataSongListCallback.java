/*
 * Reports an added count and a data total, each tagged with a position.
 */
package cn.symetix.gallavia.interfaces;

public interface IUpdataSongListCallback {
    void updateAddCount(int addCount,int position);
    void dataTotalNum(int datatotal,int position);
}
