package cn.symetix.gallavia.room.event;

/**
 * Asks the room screen to open a web page: type 1 the weekly rich list, type 2 the song list.
 */
public class WebViewEvent {
    public int type;
    public String url;

    public WebViewEvent(int type, String url) {
        this.type = type;
        this.url = url;
    }
}
