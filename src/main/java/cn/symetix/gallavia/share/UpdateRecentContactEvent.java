package cn.symetix.gallavia.share;

/**
 * Posted on the EventBus after the recent-contact list changed (RecentContactUtil); the share and
 * forward screens refresh their contact lists on it.
 */
public class UpdateRecentContactEvent {
}
