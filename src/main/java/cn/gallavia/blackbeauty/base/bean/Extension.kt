/*
 * Serializable user decoration and rank data (frames, VIP, peerage, fortune) that can be turned
 * into the kshare Extension type.
 */
package cn.gallavia.blackbeauty.base.bean

import com.google.gson.Gson
import org.json.JSONObject
import java.io.Serializable

class Extension : Serializable {
    lateinit var face_frame: String
    lateinit var fortune: String
    lateinit var frame_id: String
    lateinit var frame_svga: String
    lateinit var frame_type: String
    lateinit var peerage_frame_id: String
    lateinit var peerage_icon : String
    lateinit var vip_icon: String
    var vip_score: Int = 0
    var vip_once: Int = 0
    var vip: Int = 0
    var vip_level: Int = 0
    var peerage: Int = 0
    var lowkey: Int = 0
    var frame_size= 112

    var fortune_score: Int = 0
    var fortune_level: Int = 0
    lateinit var extension: String //id

    var peerage_lowkey: Int = 0

    var roomvip_lowkey: Int = 0

    /**
     * Serializes this object with Gson into a JSON string. That string, not a nested object, is
     * stored under the "extension" key and parsed by the kshare Extension. Under Gson's defaults,
     * lateinit fields that were never set are null and are left out of the JSON.
     */
    fun convert() : com.garretra.kshare.requestobjs.Extension{
        val json = Gson().toJson(this)
        val jsonObject = JSONObject()
        jsonObject.put("extension", json)

        val extension = com.garretra.kshare.requestobjs.Extension()
        extension.parseFromJsonObject(jsonObject)
        return extension
    }
}
