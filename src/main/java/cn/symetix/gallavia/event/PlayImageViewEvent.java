/*
 * Holds one image URL string, fixed at construction, readable through getImageUrl.
 */
package cn.symetix.gallavia.event;

public class PlayImageViewEvent {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public PlayImageViewEvent(String imageUrl){
        this.imageUrl = imageUrl;
    }
}
