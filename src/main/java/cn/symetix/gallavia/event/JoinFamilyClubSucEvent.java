package cn.symetix.gallavia.event;

/**
 * @Description 加入公会（家族）成功的通知
 */
public class JoinFamilyClubSucEvent {
}
