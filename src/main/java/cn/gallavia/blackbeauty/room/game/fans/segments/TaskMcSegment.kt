/*
 * Binds one task row in the mic-owner variant with a name, progress and a help button, and the
 * reward row hidden. The button checks that the viewer is not the room owner and that a mic owner
 * exists. It then closes the task panel and starts a gift to the mic owner. Unlike
 * TaskFansSegment, it does not check fan-group membership.
 */
package cn.gallavia.blackbeauty.room.game.fans.segments

import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskMcFragment
import cn.gallavia.blackbeauty.room.game.fans.model.Task
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.message.User
import cn.symetix.gallavia.room.utils.LiveGameUtil

import com.garretra.kshare.utils.Toaster

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class TaskMcSegment : Segment<Task>() {

    @BindRoot
    lateinit var itemView : View

    lateinit var ll_task: View
    lateinit var tv_name: TextView
    lateinit var pb: ProgressBar
    lateinit var tv_progress: TextView
    lateinit var ll_reward: View
    lateinit var tv_action: TextView

    @Argument
    lateinit var taskMcFragment : TaskMcFragment

    override fun onCreateView(): Int {
        return R.layout.item_fans_task
    }

    override fun onBind(bindCtx: BindingContext<Task>) {
        val context = itemView.context
        // This shares item_fans_task with TaskFansSegment, so the reward row is hidden here.
        ll_reward.visibility = View.GONE
        tv_action.text = "帮ta"

        tv_name.text = bindCtx.data.name
        tv_progress.text = bindCtx.data.current.toString() + "/" +bindCtx.data.value
        val target = bindCtx.data.value
        // A null value gives 0; otherwise current 5 of value 20 gives 25.
        pb.progress = if (target != null) (bindCtx.data.current.toFloat() / target.toFloat() * 100).toInt() else 0

        tv_action.setOnClickListener {


            val isOwner: Boolean = LiveGameUtil.isOwner(context)
            // This starts true and becomes false only when a non-empty mic owner id is found.
            var  isZhubo: Boolean = true
            val micOwnerId: String? = LiveGameUtil.getZhuboId(context)
            if (micOwnerId != null && micOwnerId.isNotEmpty()) {
                isZhubo = false
            }

            if (isOwner) {
                Toaster.showLongToast(context.getString(R.string.fans_zhubo_cant_buy))
                return@setOnClickListener
            }
            if (isZhubo) {
                Toaster.showLongToast(context.getString(R.string.fans_zhubo_no_mic))
                return@setOnClickListener
            }

            // Each live-room fragment kind found closes the task panel and opens gifting to a User
            // with the mic owner id, and if both exist, both act.
            LiveGameUtil.getSimpleLiveRoomFragment(context)?.let {
                val owner: User = User()
                owner.mUid = LiveGameUtil.getZhuboId(context)
                it.removeTaskFragment()
                it.sendGift(owner)
            }

            LiveGameUtil.getFullShowLiveRoomFragment(context)?.let {
                val owner: User = User()
                owner.mUid = LiveGameUtil.getZhuboId(context)
                it.removeTaskFragment()
                it.sendGift(owner)
            }

        }
    }

}
