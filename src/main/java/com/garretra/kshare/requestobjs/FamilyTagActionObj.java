/*
 * Sends family member tag actions for one uid: fetching its tags, adding or deleting custom tags,
 * and setting or removing a member's tag. Each action stores its tag in a shared field before
 * calling doAPI, and parseIn sends the session token, the uid, and that tag when it is not empty.
 * Because getFamilyUserTag does not clear tag, a fetch after another action still sends the last
 * tag. Only fetch replies are turned into data: parseOut2 builds up to four label sections and
 * publishes them in familyLabelStyleBeans.
 */
package com.garretra.kshare.requestobjs;

import android.text.TextUtils;

import cn.symetix.gallavia.bean.FamilyLabelStyleBean;

import com.garretra.kshare.API.APIKey;
import com.garretra.kshare.API.KURL;
import com.garretra.kshare.Session;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 家族标签相关操作
 */
public class FamilyTagActionObj extends RequestObj implements RequestObjParse {
    private String uid;
    private String tag;

    /**
     * Admin state from the last fetch reply.
     */
    private boolean isAdmin;
    private ArrayList<FamilyLabelStyleBean> familyLabelStyleBeans = new ArrayList<>();

    public ArrayList<FamilyLabelStyleBean> getFamilyLabelStyleBeans() {
        return familyLabelStyleBeans;
    }

    public FamilyTagActionObj(String uid) {
        this.uid = uid;
    }

    /**
     * When true, parseOut2 leaves the admin section out of the published list.
     */
    private boolean mIsOwer;

    /**
     * 获取用户标签
     */
    public void getFamilyUserTag(boolean isOwer){
        mIsOwer = isOwer;
        doAPI(APIKey.APIKEY_FAMILY_GETUSERTAG);
    }

    /**
     * 添加自定义标签
     */
    public void addCustomTag(String tag){
        this.tag = tag;
        doAPI(APIKey.APIKEY_FAMILY_ADDTAG);
    }

    /**
     * 删除自定义标签
     */
    public void delCustomTag(String tag){
        this.tag = tag;
        doAPI(APIKey.APIKEY_FAMILY_DELTAG);
    }

    /**
     * 设置家族成员标签
     */
    public void setUserTag(String tag){
        this.tag = tag;
        doAPI(APIKey.APIKEY_FAMILY_SETTAG);
    }

    /**
     * 删除家族成员标签
     */
    public void removeUserTag(String tag){
        this.tag = tag;
        doAPI(APIKey.APIKEY_FAMILY_REMOVETAG);
    }


    @Override
    public void parseIn(APIKey apiKey, List<KURL> urls, Object obj) {
        KURL kurl = urls.get(0);
        kurl.postParameter.put("sig", Session.getCurrentAccount().mToken);
        kurl.getParameter.put("uid", uid);
        // A null or empty tag is not sent at all, rather than sent blank.
        if(!TextUtils.isEmpty(tag)){
            kurl.getParameter.put("tag", tag);
        }
    }

    @Override
    public void parseOut(APIKey apiKey, Object jobject) {
        JSONObject reObj;

        try {
            if (jobject instanceof String) {
                reObj = new JSONObject((String) jobject);
            } else {
                reObj = (JSONObject) jobject;
            }
            if (parseError(reObj))
                return;

            // Replies for the other actions are only checked for errors; they produce no data.
            switch (apiKey) {
                case APIKEY_FAMILY_GETUSERTAG:
                    parseOut2(reObj);
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Builds the sections: the member's current tags, all selected; a single admin label; the
     * default tags; and the custom tags plus one trailing entry. Sections are added only at the
     * end, so an exception after the clear leaves the list empty, and the catch swallows it.
     */
    private void parseOut2(JSONObject obj){
        try {

            if (obj.has("result")) {
                JSONObject jobj = obj.optJSONObject("result");

                // Admin 字段
                isAdmin = "1".equals(jobj.optString("admin", ""));

                // Tag 字段
                JSONArray jsonArray = jobj.optJSONArray("tag");
                familyLabelStyleBeans.clear();
                ArrayList<LabelBean> data1 = new ArrayList<>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    String des = jsonArray.optString(i);
                    LabelBean l = new LabelBean();
                    l.setDes(des);
                    l.setHasSelect(true);
                    data1.add(l);
                }
                // Admins also get the admin label in their current-tag section, which raises
                // data1.size() for the matching loops below.
                if(isAdmin){
                    LabelBean labelBean = new LabelBean();
                    labelBean.setDes("管理员");
                    labelBean.setAdminLabel(true);
                    labelBean.setHasSelect(true);
                    data1.add(labelBean);
                }
                FamilyLabelStyleBean beanTag = new FamilyLabelStyleBean(FamilyLabelStyleBean.LabelStyle.HasSelectTitle);
                beanTag.data = data1;

                // admin 字段
                ArrayList<LabelBean> data2 = new ArrayList<>();
                LabelBean labelBean = new LabelBean();
                labelBean.setDes("管理员");
                labelBean.setAdminLabel(true);
                if(isAdmin){
                    labelBean.setHasSelect(true);
                }
                data2.add(labelBean);
                FamilyLabelStyleBean beanAdmin = new FamilyLabelStyleBean(FamilyLabelStyleBean.LabelStyle.AdminTitle);
                beanAdmin.data = data2;

                // default 字段
                ArrayList<LabelBean> data3 = new ArrayList<>();
                JSONArray jsonAdminDefault = jobj.optJSONArray("default");
                // k counts matches against data1. Once it reaches data1.size(), later default tags
                // are not compared and stay unselected. For example, with data1 = ["a"] and
                // defaults ["a","a"], the first "a" is selected and k becomes 1, so the second "a"
                // is left unselected.
                int k = 0;
                for (int i = 0; i < jsonAdminDefault.length(); i++) {
                    String des = jsonAdminDefault.optString(i);
                    boolean hasSelect = false;
                    // 判断是否已经被选择
                    if ( k < data1.size()){
                        for (int j = 0; j < data1.size(); j++) {
                            if(data1.get(j).getDes().equals(des)){
                                hasSelect = true;
                                k++;
                            }
                        }
                    }
                    LabelBean l = new LabelBean();
                    l.setDes(des);
                    l.setHasSelect(hasSelect);
                    data3.add(l);
                }
                FamilyLabelStyleBean beanDefault = new FamilyLabelStyleBean(FamilyLabelStyleBean.LabelStyle.NormalTitle);
                beanDefault.data = data3;

                // 自定义字段
                ArrayList<LabelBean> data4 = new ArrayList<>();
                JSONArray jsonCustom = jobj.optJSONArray("custom");
                // k restarts so custom tags are matched separately from the defaults.
                k = 0;
                for (int i = 0; i < jsonCustom.length(); i++) {
                    String des = jsonCustom.optString(i);
                    boolean hasSelect = false;
                    // 判断是否已经被选择
                    if ( k < data1.size()){
                        for (int j = 0; j < data1.size(); j++) {
                            if(data1.get(j).getDes().equals(des)){
                                hasSelect = true;
                                k++;
                            }
                        }
                    }
                    LabelBean l = new LabelBean();
                    l.setDes(des);
                    l.setHasSelect(hasSelect);
                    l.setCustom(true);
                    data4.add(l);
                }
                // Appended after all custom tags and not flagged as custom, so it is always the
                // section's last entry.
                CustomLabelBean customLabelBean = new CustomLabelBean();
                customLabelBean.setDes("自定义");
                data4.add(customLabelBean);
                FamilyLabelStyleBean beanCustom = new FamilyLabelStyleBean(FamilyLabelStyleBean.LabelStyle.CustomTitle);
                beanCustom.data = data4;

                // Published order is current tags, then admin unless mIsOwer is true, then
                // defaults, then custom.
                familyLabelStyleBeans.add(beanTag);
                if(!mIsOwer) {
                    familyLabelStyleBeans.add(beanAdmin);
                }
                familyLabelStyleBeans.add(beanDefault);
                familyLabelStyleBeans.add(beanCustom);
            }
        }catch (Exception e){

        }
    }
}
