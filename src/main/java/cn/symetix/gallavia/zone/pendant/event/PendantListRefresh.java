package cn.symetix.gallavia.zone.pendant.event;

/**
 * Posted after the selected or worn pendant changed, so that the lists mark it again.
 */
public class PendantListRefresh {
}
