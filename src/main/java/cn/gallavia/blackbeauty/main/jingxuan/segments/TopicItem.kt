/*
 * Binds one Topic into a half-screen-wide grid cell of layout bb_item_hot_topic. The cell is sized
 * from PickFullKtFragment.screenW and padding, and the fragment's isLeft decides which side gets
 * the full outer padding. The title row, cover image, song name and video badge are filled the
 * same way as in the header card. A tap on the content view opens PlayerFragmentActivity with this
 * topic's weiBo and the fragment's mWeiboList.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Topic
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.gallavia.blackbeauty.main.jingxuan.displaySongBg
import cn.symetix.gallavia.R
import cn.symetix.gallavia.player.PlayerFragmentActivity
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.utils.VideoUtils

import com.garretra.kshare.requestobjs.WeiBo

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.BindAuto

@BindAuto
class TopicItem : Segment<Topic>() {

    /**
     * Used for isLeft during bind and for mWeiboList on tap, so it must be set before onBind runs.
     */
    @Argument
    lateinit var frag: PickFullKtFragment

    var ll_title: View? = null
    var iv_video: ImageView? = null
    var iv_image: ImageView? = null
    var tv_name: TextView? = null
    var ll_content: View? = null

    override fun onCreateView(): Int = R.layout.bb_item_hot_topic

    override fun onBind(bindCtx: BindingContext<Topic>){
        ll_content?.let {
            // Integer division throughout; e.g. screenW 1080 and padding 24 give a cell 540 px
            // wide and 528 px tall.
            it.layoutParams.height = PickFullKtFragment.screenW / 2 - PickFullKtFragment.padding / 2
            it.layoutParams.width = PickFullKtFragment.screenW / 2
            //这里进行了重新赋值
            it.layoutParams = it.layoutParams
            it.setOnClickListener {
                PlayerFragmentActivity.launch(it.context, bindCtx.data.weiBo, frag.mWeiboList)
            }
            //设置不同的padding值，给予不同的左右间隔
            val left = frag.isLeft(bindCtx.data)
            val padding = PickFullKtFragment.padding
            // A left cell gets full padding on its outer left edge and half on the inner side, and
            // a right cell gets the mirror of that. Two neighbours' inner halves therefore add up
            // to one full gap; e.g. padding 24 gives 24 at the screen edges and 12 + 12 between
            // the cells.
            if (left) {
                it.setPadding(padding, padding / 2, padding / 2, padding / 2)
            } else {
                it.setPadding(padding / 2, padding / 2, padding, padding / 2)
            }

        }

        TitleController.getInstance("首页精选",ll_title).apply {
            // Without extension both lowkey flags are 0, so the shared controller drops the last row's.
            lowKey(bindCtx.data.extension?.lowkey ?: 0,bindCtx.data.extension?.peerage_lowkey ?: 0)
                .title(bindCtx.data.fullName,R.style.bb_hot_item_small_text)
                .auth(bindCtx.data.icon)
        }

        // 显示封面，可用时显示webp动图
        if (VideoUtils.isUseCoverAnimal(bindCtx.data.hasWebP()))
            displaySongBg(iv_image,bindCtx.data.webP,bindCtx.data.face_original, R.drawable.default_room_touxiang_zheng)
        else
            displaySongBg(iv_image,bindCtx.data.face_original, R.drawable.default_room_touxiang_zheng)

        tv_name?.setText(bindCtx.data.song_name)

        // 是否是视频话题
        iv_video?.let {
            // Visibility is set on both branches, so the badge always reflects the topic currently
            // bound.
            if (bindCtx.data.mediaType == WeiBo.MediaType.Video) {
                it.visibility = View.VISIBLE
                it.setImageResource(R.drawable.weibo_type_video_icon)
            } else {
                it.visibility = View.GONE
            }
        }
    }
}
