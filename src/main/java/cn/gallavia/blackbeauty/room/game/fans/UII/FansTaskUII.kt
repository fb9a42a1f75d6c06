package cn.gallavia.blackbeauty.room.game.fans.UII

import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
import cn.gallavia.blackbeauty.room.game.fans.model.FansGameTask

/**
 * The fan-club task panel (TaskFragment) as FansTaskPresenter sees it.
 */
interface FansTaskUII : UIInterface {
    fun onFansGameTaskData(data: FansGameTask)
}
