/*
 * Declares a nested listener interface with one no-argument destruction callback.
 */
package cn.gallavia.blackbeauty.base.net.life;

public interface DestoryWatcher {

  interface DestoryListener{
    void onDestory();
  }
}
