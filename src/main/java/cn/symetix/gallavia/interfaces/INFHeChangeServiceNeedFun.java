/*
 * Supplies a LiveObjectController to code holding this interface.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.test.LiveObjectController;

public interface INFHeChangeServiceNeedFun {

    LiveObjectController getLiveObjectController();
}
