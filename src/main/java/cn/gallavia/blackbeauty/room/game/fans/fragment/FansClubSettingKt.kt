/*
 * Wraps MMAlert in a two-button confirm dialog. A null activity shows nothing, and a titleRes of 0
 * means no title. Selection 102 runs okRun, while any other selection or a cancel runs cancelRun.
 */
package cn.gallavia.blackbeauty.room.game.fans.fragment

import android.app.Activity
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.widget.MMAlert

fun showAlert(activity: Activity?, titleRes: Int, msg: String,okRes:Int, cancelRes:Int, okRun: ()->Unit,cancelRun: ()->Unit) {
    activity?:return
    MMAlert.showMyAlertDialog(activity, if (titleRes == 0) null else KShareApplication.getInstance().getString(titleRes), msg,okRes,cancelRes)
    { index->
        // 102 is the confirm selection
        if(index==102){
            okRun()
        }else{
            cancelRun()
        }
    }.setOnCancelListener { cancelRun() }
}
