/*
 * LivePlayerListener whose four callbacks do nothing, so a subclass can override only the ones it
 * needs.
 */
package cn.symetix.gallavia.room.test;

public class DefaultPlayerListener implements LivePlayerListener {
    @Override
    public void onLoading() {

    }

    @Override
    public void onPlay() {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onError() {

    }
}
