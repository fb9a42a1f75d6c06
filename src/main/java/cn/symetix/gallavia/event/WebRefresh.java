/*
 * Holds one public, mutable url string given at construction.
 */
package cn.symetix.gallavia.event;

public class WebRefresh {
    
    public String url;
    
    public WebRefresh(String url) {
        this.url = url;
    }

}
