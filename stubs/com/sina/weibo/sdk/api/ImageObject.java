// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk; Maven Central serves only the 11.x line, whose API differs): the Weibo client is not available here, so shares and token checks fail.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/** The picture of a Weibo share, as JPEG bytes. */
public class ImageObject {
    public byte[] imageData;

    public void setImageObject(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        imageData = out.toByteArray();
    }
}
