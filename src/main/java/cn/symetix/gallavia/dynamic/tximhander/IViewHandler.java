/*
 * Callback that receives a local message, a received message and a position.
 */
package cn.symetix.gallavia.dynamic.tximhander;

public interface IViewHandler<T> {
    void handle(T localMessage, T revdMessage, int position);
}
