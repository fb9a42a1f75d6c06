/*
 * Single callback that receives a ChorusMessage from the code holding this listener.
 */
package cn.symetix.gallavia.interfaces;

import cn.symetix.gallavia.room.test.room_hechang.ChorusMessage;

public interface INFHeChangeServiceListener {
    void onMessageChorusonCommonProcess(ChorusMessage message);
}
