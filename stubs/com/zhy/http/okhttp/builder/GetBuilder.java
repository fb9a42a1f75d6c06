// Stand-in for okhttputils 2.6 (com.zhy, not served on Maven Central): only what the app calls.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

/** Collects the URL and tag of a GET. */
public class GetBuilder {
    private String url;
    private Object tag;
    private int id;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public GetBuilder tag(Object tag) {
        this.tag = tag;
        return this;
    }

    public GetBuilder id(int id) {
        this.id = id;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, tag, id);
    }
}
