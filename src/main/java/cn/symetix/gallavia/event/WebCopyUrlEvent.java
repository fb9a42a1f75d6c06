/*
 * Empty class whose type alone is the message.
 */
package cn.symetix.gallavia.event;

public class WebCopyUrlEvent {
    public WebCopyUrlEvent() {
        super();
    }
}
