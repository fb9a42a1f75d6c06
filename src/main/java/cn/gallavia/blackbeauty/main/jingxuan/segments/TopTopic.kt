/*
 * Binds one Topic into the large header card of layout bb_top_tuijian_weibo. The card is sized to
 * a 327:184 ratio of the screen width minus 32dp. The title row is filled through TitleController,
 * and the cover is loaded, as an animated WebP when VideoUtils allows it. Video topics get a
 * badge. A tap opens PlayerFragmentActivity with this topic's weiBo and the fragment's mWeiboList,
 * from both the listener set in onBind and itemClick, which @OnClick names.
 */
package cn.gallavia.blackbeauty.main.jingxuan.segments

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.gallavia.blackbeauty.base.bean.Topic
import cn.gallavia.blackbeauty.base.util.dp2px
import cn.gallavia.blackbeauty.main.jingxuan.PickFullKtFragment
import cn.gallavia.blackbeauty.main.jingxuan.displaySongBg
import cn.symetix.gallavia.R
import cn.symetix.gallavia.player.PlayerFragmentActivity
import cn.symetix.gallavia.utils.TitleController
import cn.symetix.gallavia.utils.VideoUtils
import cn.symetix.gallavia.widget.AlignedImageView

import com.garretra.kshare.requestobjs.WeiBo

import org.dortevel.viewdsl.BindingContext
import org.dortevel.viewdsl.Segment
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot
import org.dortevel.viewdsl.anno.OnClick

@BindAuto
class TopTopic : Segment<Topic>() {

    /**
     * Read only inside click handlers, so it must be supplied before the first tap or the lateinit
     * access throws.
     */
    @Argument
    private lateinit var frag: PickFullKtFragment

    @BindRoot
    @OnClick(value = "itemClick")
    var root: View? = null

    var hot_item_layout_top: View? = null

    @Bind(id = R.id.hot_item_top_line_image_01)
    var tv_sex: View? = null

    @Bind(id = R.id.hot_item_image_01)
    var image01: AlignedImageView? = null

    @Bind(id = R.id.hot_item_num_01)
    var peopleNum1: TextView? = null

    //标题栏 ll_title1
    var ll_title1: View? = null

    @Bind(id = R.id.weibo_video_icon_01)
    var videoIcon1: ImageView? = null


    override fun onBind(bindCtx: BindingContext<Topic>) {
        root?.let { rootView ->
            rootView.setOnClickListener {
                PlayerFragmentActivity.launch(rootView.context, bindCtx.data.weiBo, frag.mWeiboList)
            }
        }
        // 设置热门话题图片的高度
        hot_item_layout_top?.let {
            // The multiplication runs before the division, so integer truncation happens only at
            // the last step; e.g. screenW 1080 and dp2px(32) = 96 give 984 * 184 / 327 = 553 px.
            it.layoutParams.height = ((PickFullKtFragment.screenW - dp2px(32)) * HEAD_HEIGHT / HEAD_WIDTH)
            // Assigning the same params object again makes the view request a new layout, so the
            // changed height takes effect.
            it.setLayoutParams(it.layoutParams)
        }

        // 隐藏掉这个性别显示
        tv_sex?.visibility = View.GONE
        // 靓号，非靓号，贵族（贵族需要和靓号一起配合）
        TitleController.getInstance("首页榜单", ll_title1).apply {
            //设置靓号，非靓号标识，贵族，贵族配合靓号
            lowKey(bindCtx.data.extension?.lowkey ?: 0, bindCtx.data.extension?.peerage_lowkey ?: 0).title(
                bindCtx.data.fullName,
                R.style.bb_hot_item_small_text
            ).auth(bindCtx.data.icon)
        }

        // 显示话题的图片
        image01?.let {
            it.scaleType = ImageView.ScaleType.MATRIX
            it.setAlignType(AlignedImageView.AlignType.TOP)
            if (VideoUtils.isUseCoverAnimal(bindCtx.data.hasWebP())) {
                // 显示webp 动图封面
                displaySongBg(it, bindCtx.data.webP, bindCtx.data.face_original, R.drawable.default_room_touxiang_zheng)
            } else {
                displaySongBg(it, bindCtx.data.face_original, R.drawable.default_room_touxiang_zheng)
            }
        }

        // 显示话题的歌曲名
        peopleNum1?.let {
            // The float overload of setTextSize takes sp units.
            it.setTextSize(20f)
            it.text = bindCtx.data.song_name
        }

        // 显示是否是视频话题的图标
        videoIcon1?.let {
            // Visibility is set on both branches, so the badge always matches the topic currently
            // bound.
            if (bindCtx.data.mediaType == WeiBo.MediaType.Video) {
                it.visibility = View.VISIBLE
                it.setImageResource(R.drawable.weibo_type_video_icon)
            } else {
                it.visibility = View.GONE
            }
        }

    }

    fun itemClick() {
        getData {
            PlayerFragmentActivity.launch(ctx, data.weiBo, frag.mWeiboList)
        }
    }


    override fun onCreateView(): Int = R.layout.bb_top_tuijian_weibo

    /**
     * Design width and height of the header image; onBind uses only their ratio.
     */
    private val HEAD_WIDTH = 327
    private val HEAD_HEIGHT = 184
}
