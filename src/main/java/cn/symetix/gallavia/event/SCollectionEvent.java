/*
 * Wraps one WeiBo object, stored by reference and returned by getWeiBo.
 */
package cn.symetix.gallavia.event;

import com.garretra.kshare.requestobjs.WeiBo;

public class SCollectionEvent {

    private WeiBo weiBo;

    public SCollectionEvent(WeiBo weiBo) {
        this.weiBo = weiBo;
    }

    public WeiBo getWeiBo() {
        return weiBo;
    }
}
