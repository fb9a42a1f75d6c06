// Stand-in for the Sina Weibo SDK 3.x (com.sina.weibo.sdk; Maven Central serves only the 11.x line, whose API differs): the Weibo client is not available here, so shares and token checks fail.
package com.sina.weibo.sdk.api;

/** The text of a Weibo share. */
public class TextObject {
    public String text;
}
