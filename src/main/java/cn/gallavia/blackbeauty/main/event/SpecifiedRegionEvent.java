/*
 * Marker event with no fields or data; only its type signals anything.
 */
package cn.gallavia.blackbeauty.main.event;

//指定地区
public class SpecifiedRegionEvent {
    public SpecifiedRegionEvent () {
    }
}
