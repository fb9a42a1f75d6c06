/*
 * Fetches fan-task data for a host, stamps the mission's current progress onto each task, and then
 * hands the result to the bound UI.
 */
package cn.gallavia.blackbeauty.room.game.fans.presenter

import android.content.Context

import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.room.game.fans.FansApi
import cn.gallavia.blackbeauty.room.game.fans.UII.FansTaskUII

class FansTaskPresenter(context: Context)  :BasePresenter<FansTaskUII>(context){

    private val fansApi = getApi(FansApi::class.java)

    fun getFansTaskData(hostId: String) {
        fansApi.getFansTask(hostId).success {
            // copy the mission's current progress into every task
            it.fans_mission?.missions?.forEach { item ->
                val totalValue = it.fans_mission?.current ?: return@forEach
                item.task?.current = totalValue
            }

            // This runs after the copy, so the UI sees the updated progress.
            getUIImpletation().onFansGameTaskData(it)
        }.toastError()
    }
}
