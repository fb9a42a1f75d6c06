/*
 * Handles a click on a Platform and hands a boolean back to the caller.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.share.Platform;

public interface IPlamformListener {
    public boolean onClick(Platform platform);
}
