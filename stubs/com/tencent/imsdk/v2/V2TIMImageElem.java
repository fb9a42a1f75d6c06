// Stand-in for the Tencent IM SDK (com.tencent.imsdk.v2, not served on Maven Central): an in-process message store.
package com.tencent.imsdk.v2;

import java.io.Serializable;

/** An image message's element: the local path of the picture (nothing is uploaded). */
public class V2TIMImageElem implements Serializable {
    String path;
    int width;
    int height;

    public String getPath() {
        return path;
    }
}
