/*
 * An extra file downloaded with a theme package, with its own weight.
 */
package cn.symetix.gallavia.record.realtime.theme;

public class ThemeResPreload {
    public int weight;
    
    public transient ThemeResPackage pkg;
    
    public String url, ext;
}
