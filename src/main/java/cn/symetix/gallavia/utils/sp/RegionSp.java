/*
 * Stores ranking-region choices, a located place for Zc users, the last location message and
 * per-tab home indices in the "temp" preferences file. TempSp uses the same file, so key names
 * must not collide. Zc users and other users keep their region choice under separate keys, and
 * getRegion chooses between them.
 */
package cn.symetix.gallavia.utils.sp;

import android.text.TextUtils;

import cn.gallavia.blackbeauty.login.util.ZcUtil;

public class RegionSp extends ISp.BaseSp<Object> {

    private static final String KEY_BAIDU_LOCATION = "LastLocation";

    private static final String KEY_REGION_ZC_SELECT = "RankRegion_Zc";

    private static final String KEY_REGION_NORMAL_SELECT = "RankRegion";
    /**
     * Zc 用户默认定位到某个地点
     */
    private static final String KEY_REGION_ZC_LOCATE = "RankRegion_Zc_Locate";

    public void saveRegion(String region) {
        // 做个区分，Zc 用户的地域榜跟普通人的地域榜不一样
        String key = KEY_REGION_NORMAL_SELECT;
        if (ZcUtil.Companion.isZcUser()) {
            key = KEY_REGION_ZC_SELECT;
        }
        putByType(key, region, String.class);
    }

    /**
     * Example: a Zc user who never chose a region but has a located place "X" gets "X". With no
     * located place, the normal-user key is read instead, falling back to "全国".
     */
    public String getRegion() {
        String r;
        // 非 Zc 用户，取普通人地域榜数据
        if (!ZcUtil.Companion.isZcUser()) {
            r = getByType(KEY_REGION_NORMAL_SELECT, "全国", String.class);
        }else {
            if (alreadySelectedRegion()) {
                // Zc 用户已经选择了地域榜数据，取选择的任意一个
                r = getByType(KEY_REGION_ZC_SELECT, "全国", String.class);
            }else {
                // 未选择地域榜数据，返回定位到的地点
                String zcRegion = getZcRegion();
                if (!TextUtils.isEmpty(zcRegion)) {
                    r = zcRegion;
                }else{
                    // 定位不到地点，请求全国榜
                    r = getByType(KEY_REGION_NORMAL_SELECT, "全国", String.class);
                }
            }
        }
        return r;
    }

    /**
     * Zc 用户是否选择了地域榜数据
     * @return true-已经选择   false-未选择（默认拉定位地点的数据）
     */
    public boolean alreadySelectedRegion(){
        // Any saved string counts as a choice, even an empty one, because only null means absent.
        return getByType(KEY_REGION_ZC_SELECT,null, String.class) != null;
    }

    public void saveZcRegion(String region) {
        putByType(KEY_REGION_ZC_LOCATE, region, String.class);
    }
    public String getZcRegion(){
        return getByType(KEY_REGION_ZC_LOCATE,null, String.class);
    }

    /**
     * 移除地域榜记录
     */
    public void removeRegion() {
        // Clears only the Zc choice and the located place; the normal-user selection and the last
        // location stay.
        remove(KEY_REGION_ZC_SELECT);
        remove(KEY_REGION_ZC_LOCATE);
    }
    //    保存最后一次定位信息
        public void saveLastLocation(String msg){
            putByType(KEY_BAIDU_LOCATION,msg,String.class);
        }

        public String getLastLocation(){
            return getByType(KEY_BAIDU_LOCATION,null,String.class);
        }


    private static final String KEY_HOME_INDEX = "HomeTabIndex_";

    private static final String KEY_HOME_INDEX2 = "HomeTabIndex_2";

    public void saveHomeTabIndex(String tab, String index) {
        // The key is "HomeTabIndex_2" plus the tab, so tab "song" gives "HomeTabIndex_2song".
        String key = KEY_HOME_INDEX2 + tab;
        putByType(key, index, String.class);
    }

    public String getHomeTabIndex(String tab) {
        String key = KEY_HOME_INDEX2 + tab;
        return getByType(key, "精选", String.class);
    }


    @Override
    public String file() {
        return "temp";
    }

}
