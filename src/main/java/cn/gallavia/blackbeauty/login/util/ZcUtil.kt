/*
 * Stores per-account home settings and the user's region in shared-preference stores.
 * reqNextStartMainTabPos fetches common room properties and saves the home tab and song
 * recommendation. For accounts with a zc_number, refreshRegion decides whether to ask the server
 * for a default zone based on the last saved location. It then stores that zone and posts
 * SpecifiedRegionEvent. locSimulation lets the user type a location, saves it and runs
 * refreshRegion(false).
 */
package cn.gallavia.blackbeauty.login.util

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import cn.gallavia.blackbeauty.base.net.api.CommonAPI
import cn.gallavia.blackbeauty.main.event.SpecifiedRegionEvent
import cn.symetix.gallavia.utils.sp.CommonProperty
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.RegionSp
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.Session
import com.garretra.kshare.requestobjs.RequestObj
import com.garretra.kshare.requestobjs.RoomProperty
import com.garretra.kshare.requestobjs.SimpleRequestListener
import com.garretra.kshare.utils.Toaster
import com.garretra.kshare.utils.ULog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.dortevel.fastapi.API

class ZcUtil {
    companion object {
        fun reqNextStartMainTabPos() {
            // The !! makes a missing store throw NullPointerException instead of skipping the
            // request.
            val regionSp = ISp.BaseSp.getSp(KShareApplication.getInstance(), RegionSp::class.java)!!
            val commonProperty = ISp.BaseSp.getSp(KShareApplication.getInstance(), CommonProperty::class.java)!!
            val roomProperty = RoomProperty()
            // The listener is attached before getCommonProperty starts the request. The uid is
            // read only when the request finishes, so the tab is saved under whichever account is
            // current at that moment.
            roomProperty.setListener(object : SimpleRequestListener() {
                override fun onRequestFinished(rObj: RequestObj) {
                    regionSp.saveHomeTabIndex(Session.getCurrentAccount().uid, roomProperty.selected_tab_name)
                    commonProperty.saveSongRecommend(roomProperty.song_recommend)
                }
            })
            roomProperty.getCommonProperty()
        }

        //判断当前账号是否有zc_number
        fun isZcUser(): Boolean {
            return !Session.getCurrentAccount().zc_number.isNullOrEmpty()
        }

        //首页定位逻辑
        fun refreshRegion(force: Boolean) {
            val account = Session.getCurrentAccount()
            ULog.out("zc_number:" + account.zc_number + ",isZcUser=" + isZcUser())
            // Accounts without a zc_number get an event built with no arguments and never reach
            // the server request.
            if (!isZcUser()) {
                //通知 null
                EventBus.getDefault().post(SpecifiedRegionEvent())
                return
            }
            val regionSp = ISp.BaseSp.getSp(KShareApplication.getInstance(), RegionSp::class.java)!!
            ULog.out("force=" + force + ",isSelectedRegion=" + regionSp.alreadySelectedRegion())
            // Unless forced, a region already chosen is kept. For example, force=false with
            // alreadySelectedRegion() true returns here, while force=true goes on to the server
            // request.
            if (!force && regionSp.alreadySelectedRegion()) {
                return
            }
            val uid = account.uid
            val locationJson = regionSp.getLastLocation()
            getDefaultRegionFromServer(uid, locationJson)
        }

        private fun getDefaultRegionFromServer(uid: String,
                                               locationJson: String?) {
            ULog.out("getDefaultRegionFromServer:uid=" + uid + ",locationJson=" + locationJson)
            // Without a saved location there is nothing to send, so the stored region is left as
            // it is and no event is posted.
            if (locationJson == null || locationJson.isEmpty()) {
                return
            }
            val regionSp = ISp.BaseSp.getSp(KShareApplication.getInstance(), RegionSp::class.java)!!
            API.get(null, CommonAPI::class.java)
                    .getHotDefaultZone(locationJson).success {data ->
                        ULog.out("api.default_zone:" + data.default_zone)
                        // Only a non-empty default_zone replaces the stored region and triggers
                        // the event; an empty one changes nothing.
                        if (!TextUtils.isEmpty(data.default_zone)) {
                            ULog.out("regionSp.region:" + regionSp.getRegion())
                            regionSp.saveZcRegion(data.default_zone)
                            EventBus.getDefault().post(SpecifiedRegionEvent())
                        }
                    }
        }

        //静默获取定位信息
        fun locateSilence() {
        }

        //模拟定位
        fun locSimulation(ctx: Context) {
            // The dialog needs an Activity context; with any other Context this call does nothing.
            if(ctx is Activity){
                var et = EditText(ctx)
                et.hint="输入国家省份城市,一个空格分隔,比如:中国 广东省 揭阳市"
                AlertDialog.Builder(ctx)
                        .setTitle("模拟当前位置")
                        .setView(et)
                        .setPositiveButton("确定"){dlg,int->
                            try{
                                var txt = et.text
                                // Input is split on single spaces, so "A B C" gives country A,
                                // province B and city C. Fewer than three parts make list[2]
                                // throw, which lands in the catch and shows a toast. Extra parts
                                // are ignored, and two spaces in a row yield an empty part.
                                var list = txt.split(" ")
                                var jo = JSONObject()
                                jo.put("country",list[0])
                                jo.put("province",list[1])
                                jo.put("city",list[2])
                                var regionSp = ISp.BaseSp.getSp(KShareApplication.getInstance(), RegionSp::class.java)!!
                                var locStr = jo.toString()
                                if(locStr.length>0){
                                    regionSp.saveLastLocation(locStr)
                                }
                                ULog.out("onSimulationLocation:"+locStr)
                                // With force false, the server is only asked for a zc account that
                                // has no region selected yet.
                                refreshRegion(false)

                            }catch (e:Exception){
                                Toaster.showShortToast("输入有误")
                            }
                        }.show()
            }
        }
    }
}
