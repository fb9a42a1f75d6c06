/*
 * Adds a full name and two URL strings, a rule page and a detail page, to the URL, size and SVGA
 * data inherited from ImageBean.
 */
package cn.symetix.gallavia.bean;

public class TitleImageBean extends ImageBean {
    private String fullname;
    private String rule_url;
    private String detail_url;

    public String getRule_url() {
        return rule_url;
    }

    public void setRule_url(String rule_url) {
        this.rule_url = rule_url;
    }


    public String getFullname() {
        return fullname;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }


    public String getDetail_url() {
        return detail_url;
    }

    public void setDetail_url(String detail_url) {
        this.detail_url = detail_url;
    }
}
