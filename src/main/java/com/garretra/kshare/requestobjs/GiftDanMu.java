/*
 * GiftDanMu is a serializable data record with the sender, gift id, count and the same animation,
 * video and alpha layout fields that Gift uses. It inherits from RequestObj but adds no methods.
 */
package com.garretra.kshare.requestobjs;

import cn.symetix.gallavia.room.message.SvgaMessage;

import com.gallavia.gles.AlphaInfo;

import java.io.Serializable;

public class GiftDanMu extends RequestObj implements Serializable {

    public String gid;
    public String face;
    public String nickname;
    public String uid;
    public String location;
    public String animation;
    public int giftcount;//礼物数量
    public String videoanimation;
    public String animationspath;
    public String animationbpath;
    public String animationbmd5;
    public String animationsmd5;
    /**
     * New records start as GIFT_DAN_MU unless the free variant is assigned.
     */
    public GiftDanMuType type = GiftDanMuType.GIFT_DAN_MU;
    public String iconpath_s;//图标
    //视频礼物
    public String animationvideopath;
    public int videosound;
    public String animationVideoMd5;
    public SvgaMessage svga_msg;

    /**
     * Starts null; nothing in this class fills it from alpha_pos.
     */
    public AlphaInfo alphaInfo = null;
    public String alpha_pos;
    public String svga_template;

    public enum GiftDanMuType {
        GIFT_DAN_MU_FREE, GIFT_DAN_MU
    }
}
