package cn.symetix.gallavia.bean;

import java.io.Serializable;

/**
 * One choice of a selector (a red bag's pay type, gift or reply option): the value sent to the
 * server and the label shown.
 */
public class SelectorOption implements Serializable {

    private int value;
    private String option;

    public SelectorOption(int value, String option) {
        this.value = value;
        this.option = option;
    }

    public int getValue() {
        return value;
    }

    public String getOption() {
        return option;
    }
}
