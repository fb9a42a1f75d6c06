/*
 * Builds a FansOrder from a raw JSON string by turning each object in the gifts array into a Gift
 * and copying fans_etime.
 */
package cn.gallavia.blackbeauty.room.game.fans.model

import com.garretra.kshare.requestobjs.Gift

import org.json.JSONObject
import org.dortevel.fastapi.i.InterpreterParserCustom

class FansOrderParser : InterpreterParserCustom<FansOrder> {
    override fun onCustomParse(json: String): FansOrder {
        val order = FansOrder()
        val `object` = JSONObject(json)
        if (`object`.has("gifts")) {
            val array = `object`.optJSONArray("gifts")
            if (array != null) {
                // gifts stays null unless the key exists and holds an array, and an empty array
                // yields an empty list.
                order.gifts = arrayListOf()
                for (i in 0..array.length()) {
                    val tmp = array.optJSONObject(i)
                    // Entries for which optJSONObject returns null are skipped rather than added.
                    if (tmp != null) {
                        val gift = Gift()
                        gift.parseGift(tmp)
                        order.gifts?.add(gift)
                    }
                }
            }

        }
        order.fans_etime = `object`.optString("fans_etime")
        return order
    }

}
