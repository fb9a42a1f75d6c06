/*
 * Holds default left, right and back image locations and a text color, all public and changeable
 * by callers.
 */
package cn.symetix.gallavia.room.message;

public class PiaoBean {
    public String lefturl = "http://static.example/starface/yy/flyroom/0_left.png";
    public String righturl = "http://static.example/starface/yy/flyroom/0_right.png";
    public String backurl = "http://static.example/starface/yy/flyroom/0_back.png";
    public String textColor = "#EC2D64";
}
