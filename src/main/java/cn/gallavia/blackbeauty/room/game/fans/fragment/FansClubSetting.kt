/*
 * Shows a screen listing purchasable fan-club options for one host and lets the user buy one.
 * onViewCreated reads the zhuboId argument and sets up the header, then initData requests the
 * order data. onItemData turns each gift into a SettingAdapter row tagged with that gift, binds
 * the list, and shows the expiry line when fans_etime is set. Tapping a row builds a price hint
 * and asks for confirmation through showAlert. After a successful join it calls initData again, so
 * the list and expiry refresh.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.app.Activity
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import cn.gallavia.blackbeauty.room.game.fans.FansApi
import cn.gallavia.blackbeauty.room.game.fans.model.FansOrder
import cn.symetix.gallavia.R
import cn.symetix.gallavia.input.BaseFragment
import cn.symetix.gallavia.pay.ChargeCashActivity
import cn.symetix.gallavia.room.card.adapter.SettingAdapter
import com.garretra.kshare.requestobjs.Gift
import com.garretra.kshare.utils.Toaster
import com.garretra.kshare.utils.ULog
import org.dortevel.fastapi.API
import java.io.Serializable

/**
 * 粉丝团设置
 */
class FansClubSetting : BaseFragment() {
    /**
     * The host from the "zhuboId" argument; while null or empty, tapping an item shows the no-mic
     * toast instead of the buy dialog.
     */
    var zhuboId: String? = null
        private set
    /**
     * Inflates with a null parent, so layout params from the XML root are not resolved against a
     * container.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View = inflater.inflate(R.layout.frag_setting_fans, null)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Must be set before initData, since the order request is sent with this value.
        zhuboId = arguments?.getString("zhuboId")
        view.findViewById<TextView>(R.id.head_title).text = getString(R.string.fans_join2)
        view.findViewById<ImageView>(R.id.head_back).setOnClickListener { activity?.finish() }
        view.findViewById<Button>(R.id.head_right).visibility = View.VISIBLE
        view.findViewById<Button>(R.id.head_right).text = "充值"
        view.findViewById<Button>(R.id.head_right).setOnClickListener { ChargeCashActivity.launch(context) }
        // Stays hidden until onItemData finds a non-empty fans_etime.
        view.findViewById<TextView>(R.id.tv_overtime).visibility = View.GONE
        initData()
    }


    internal fun initData(){
        API.get(activity as Activity?, FansApi::class.java)
                .getFansOrder(zhuboId)
                .success(this::onItemData)
                .toastError()
    }

    private fun onItemData(it: FansOrder) {
        // A null gift list returns early, leaving any previous adapter and expiry text as they
        // were.
        val giftList = it.gifts ?: return
        val list = ArrayList<SettingAdapter.SettingItem>()
        for (gift in giftList) {
                val settingItem = SettingAdapter.SettingItem(gift.mTitle, gift.mShowValue)
                // The gift is carried in the row tag so the click handler can read days, price and
                // gid back.
                settingItem.tag = gift as Serializable
                list.add(settingItem)
            }
        val adapter = SettingAdapter(context) {
            if (it.tag is Gift) {
                val gift= it.tag as Gift
                // One-day gifts use a format with only the price; others pass days then price,
                // e.g. 30 days at 100 fills both slots.
                val buyHint= if(gift.days==1){
                    String.format(getString(R.string.fans_order_1day),gift.price.toString())
                }else{
                    String.format(getString(R.string.fans_order_many_day), gift.days.toString(),gift.price.toString())
                }

                ULog.out("FansClubSetting.zhuboId:$zhuboId")
                if(zhuboId.isNullOrEmpty()){
                    Toaster.showLongToast(context?.getString(R.string.fans_zhubo_no_mic))
                }else{
                    showAlert(context as Activity,R.string.tip,buyHint,R.string.buy,R.string.cancel,
                            {
                                API.get(activity as Activity?, FansApi::class.java)
                                        .joinFansGroup(gift.gid,zhuboId)
                                        .success {
                                            Toaster.showLongToast(R.string.fans_buy_success)
                                            // Reloading after purchase rebuilds the adapter and
                                            // picks up the new expiry.
                                            initData()
                                        }
                                        .toastError()
                            },{})
                }
            }

        }
        adapter.addAll(list)
        // Each response builds a fresh adapter that replaces the previous one on the list.
        view!!.findViewById<RecyclerView>(R.id.rcv).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.rcv).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        if(it.fans_etime.isNullOrEmpty()==false){
            view!!.findViewById<TextView>(R.id.tv_overtime).visibility=View.VISIBLE
            view!!.findViewById<TextView>(R.id.tv_overtime).text=String.format(getString(R.string.fans_order_overtime),it.fans_etime)
        }
    }

}
