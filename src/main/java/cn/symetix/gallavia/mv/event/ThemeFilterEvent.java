package cn.symetix.gallavia.mv.event;

/** A theme brings its filter: select it in the filter list (id, title, image URL). */
public class ThemeFilterEvent {
    public final String mFilterId;
    public final String mFilterTitle;
    public final String mFilterImageUrl;

    public ThemeFilterEvent(String filterId, String filterTitle, String filterImageUrl) {
        this.mFilterId = filterId;
        this.mFilterTitle = filterTitle;
        this.mFilterImageUrl = filterImageUrl;
    }
}
