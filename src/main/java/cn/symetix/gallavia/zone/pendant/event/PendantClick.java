package cn.symetix.gallavia.zone.pendant.event;

import com.garretra.kshare.requestobjs.Pendant;

/**
 * Posted when a pendant of the lists is tapped; PendantFragment previews it.
 */
public class PendantClick {
    public Pendant pendant;

    public PendantClick(Pendant pendant) {
        this.pendant = pendant;
    }
}
