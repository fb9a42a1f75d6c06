package cn.symetix.gallavia.room.bean;

import java.io.Serializable;

/**
 * One choice of a single-choice list: its text and whether it is chosen (1) or not (0).
 */
public class StringSelectBean implements Serializable {
    public String name;
    public int isSelect;

    public StringSelectBean(String name, int isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }
}
