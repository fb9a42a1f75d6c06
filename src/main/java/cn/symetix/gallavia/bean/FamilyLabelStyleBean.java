/*
 * Pairs a list of LabelBean entries with a LabelStyle that tells which kind of label group they
 * form. The style defaults to NormalTitle but the constructor always replaces it.
 */
package cn.symetix.gallavia.bean;

import com.garretra.kshare.requestobjs.LabelBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Label的样式
 */
public class FamilyLabelStyleBean implements Serializable {
    public ArrayList<LabelBean> data;
    public LabelStyle labelStyle = LabelStyle.NormalTitle;

    public FamilyLabelStyleBean(LabelStyle labelStyle) {
        this.labelStyle = labelStyle;
    }

    public enum LabelStyle {
        HasSelectTitle("已选身份"),
        AdminTitle("管理身份"),
        NormalTitle("头衔"),
        /**
         * Starts with an empty key, so its text has to come from setKey.
         */
        CustomTitle("");

        private String key;

        public String getKey() {
            return key;
        }

        /**
         * Enum constants are single shared instances, so this changes the key everywhere the
         * constant is used in the process.
         */
        public void setKey(String key) {
            this.key = key;
        }

        LabelStyle(String key) {
            this.key = key;
        }
    }
}
