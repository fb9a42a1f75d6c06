/*
 * Carries an activity result (request code, result code, Intent) together with an
 * UpMicTipActivity.Type and a media string; every field is final and set once in the constructor.
 */
package cn.symetix.gallavia.room.agora.event;

import android.content.Intent;

import cn.symetix.gallavia.room.fullshow.UpMicTipActivity;

/**
 *  权限回调, 请求打开通用界面事件
 */
public class ActivityResultEvent  {
    public final int requestCode;
    public final int resultCode;
    public final Intent data;

    public final String media;
    public final UpMicTipActivity.Type type;

    /**
     * type comes before media in the parameter list but after data.
     */
    public ActivityResultEvent(int requestCode, int resultCode, Intent data, UpMicTipActivity.Type type, String media) {
        this.requestCode = requestCode;
        this.resultCode = resultCode;
        this.data = data;
        this.type = type;
        this.media = media;
    }
}
