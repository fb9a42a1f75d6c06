/*
 * Binds one fan mission row with its task name, progress, reward icon and text, and a gift button.
 * A tap checks, in order, that the viewer is not the room owner, that a mic owner exists and that
 * the passed fragment reports the user has joined. It then closes the task panel and starts a gift
 * to the mic owner in whichever live-room fragment is found.
 */
package cn.gallavia.blackbeauty.room.game.fans.segments

import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import cn.gallavia.blackbeauty.room.game.fans.fragment.TaskFansFragment
import cn.gallavia.blackbeauty.room.game.fans.model.FansMissionItem
import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.message.User
import cn.symetix.gallavia.room.utils.LiveGameUtil

import com.garretra.kshare.GlideApp
import com.garretra.kshare.utils.Toaster

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

@BindAuto
class TaskFansSegment : Segment<FansMissionItem>() {

    @BindRoot
    lateinit var itemView : View

    lateinit var ll_task:View
    lateinit var tv_name:TextView
    lateinit var pb: ProgressBar
    lateinit var tv_progress: TextView
    lateinit var ll_reward:View
    lateinit var iv_reward:ImageView
    lateinit var tv_action:TextView
    lateinit var tv_reward:TextView

    @Argument
    lateinit var taskFansFragment : TaskFansFragment

    override fun onCreateView(): Int {
        return R.layout.item_fans_task
    }

    override fun onBind(bindCtx: BindingContext<FansMissionItem>) {
        val context = itemView.context

        // The reward row is always shown here, unlike TaskMcSegment, which hides it.
        ll_reward.visibility = View.VISIBLE
        tv_action.text = "送礼"


        // If task is null, the name, progress text and bar keep whatever they held before.
        bindCtx.data.task?.let {
            tv_name.text = it.name
            tv_progress.text = it.current.toString() + "/" +it.value
            // The percentage is current over value: current 3 and value 10 give 0.3 * 100 = 30.
            pb.progress = (it.current.toFloat() / (it.value?.toFloat() ?: 0f) * 100).toInt()
        }

        bindCtx.data.reward?.let {
            GlideApp.with(iv_reward).load(it.icon).into(iv_reward)
            tv_reward.text = "奖励:" + it.name
        } ?: run {
            GlideApp.with(iv_reward).clear(iv_reward)
            iv_reward.setImageDrawable(null)
            tv_reward.text = ""
        }

        tv_action.setOnClickListener {

            val isOwner: Boolean = LiveGameUtil.isOwner(context)
            // isZhubo stays true only when the mic owner id is null or empty.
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

            if (!taskFansFragment.isUserJoin) {
                Toaster.showLongToast(context.getString(R.string.fans_join_tip2))
                return@setOnClickListener
            }

            // Both room fragment kinds are tried independently, and each one found closes the task
            // panel and opens gifting with a User carrying the mic owner id.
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
