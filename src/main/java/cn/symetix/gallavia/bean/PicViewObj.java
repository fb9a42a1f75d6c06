/*
 * Holds one flag, fixed at construction, that says whether the picture view should be shown.
 */
package cn.symetix.gallavia.bean;

public class PicViewObj {
    private boolean isShowPicView;
    public PicViewObj(boolean show){
        isShowPicView = show;
    }
    public boolean isShowPicView(){
        return isShowPicView;
    }
}
