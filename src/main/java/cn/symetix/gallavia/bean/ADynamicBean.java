/*
 * Holds one topic string, filled by Gson from a JSON text; the factory builds a new Gson on every
 * call.
 */
package cn.symetix.gallavia.bean;

import com.google.gson.Gson;

import java.io.Serializable;

public class ADynamicBean implements Serializable{
    private String topic;//动态名称

    public String getTopic() {
        return topic;
    }
    public static ADynamicBean getADynamicBeanBeanFromOriginAgreement(String origin){
        Gson gson=new Gson();
        return gson.fromJson(origin,ADynamicBean.class);
    }

}
