/*
 * Takes a visibility flag and a background color and returns a color int.
 */
package cn.symetix.gallavia.interfaces;

public interface IScrollChangeState {
    //返回标题栏消失时，状态栏的颜色
    int colorChange(boolean isVisible, int bgColor);
}
