package cn.symetix.gallavia.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * One page of a web page list (a club's rank pages): its title, address and share text, and
 * whether it is the page shown now.
 */
public class WebUrlBean implements Serializable {

    private String title;
    private String url;
    private String content;
    private boolean select;

    /** Reads "title", "url" and "content"; absent keys leave empty strings. */
    public void parse(JSONObject json) {
        if (json == null) {
            return;
        }
        title = json.optString("title");
        url = json.optString("url");
        content = json.optString("content");
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
