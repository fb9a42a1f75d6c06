package cn.symetix.gallavia.share;

/**
 * 分享伴奏
 */

public class ShareBanZhou extends ShareObject{
}
