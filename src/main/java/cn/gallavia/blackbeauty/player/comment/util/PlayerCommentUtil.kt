/*
 * Static helpers for the player's comment views: formatting like counts, binding like buttons,
 * rendering reply text with a tappable name, and building an action menu for a comment. Like
 * buttons read their initial state from PlayerSp, keyed by the current account uid and the tid.
 * After a successful like they write that flag back, so rebinding a view shows the same state.
 * Network calls go through PlayerApi obtained for the view's activity. Results update the shared
 * WeiBo or Comment object in place as well as the count TextView. Deleting and refreshing
 * second-level comments are not done here; they are announced on the default EventBus as
 * CommentDelete and SecondCommentChanged.
 */
package cn.gallavia.blackbeauty.player.comment.util

import android.content.ClipboardManager
import android.content.Context
import android.support.v4.content.ContextCompat
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import cn.gallavia.blackbeauty.base.bean.Comment
import cn.gallavia.blackbeauty.base.util.activity
import cn.gallavia.blackbeauty.player.comment.api.PlayerApi
import cn.gallavia.blackbeauty.player.comment.event.CommentDelete
import cn.gallavia.blackbeauty.player.comment.event.SecondCommentChanged
import cn.gallavia.blackbeauty.utils.AttrsUtils
import cn.symetix.gallavia.R
import cn.symetix.gallavia.login.LoginByThirdActivity
import cn.symetix.gallavia.utils.DialogManager
import cn.symetix.gallavia.utils.ReportUtil
import cn.symetix.gallavia.utils.sp.ISp
import cn.symetix.gallavia.utils.sp.PlayerSp
import cn.symetix.gallavia.zone.ZoneActivity
import com.garretra.kshare.Session
import com.garretra.kshare.requestobjs.Account
import com.garretra.kshare.requestobjs.WeiBo
import com.garretra.kshare.utils.Toaster
import com.garretra.kshare.utils.ULog
import org.greenrobot.eventbus.EventBus
import org.json.JSONObject
import org.dortevel.fastapi.API

class PlayerCommentUtil {

    companion object {
        /**
         * Formats a like count for display. Counts of zero or less give an empty string, and
         * counts up to 9999 stay as plain digits. Larger counts are divided by 10000, shown to two
         * decimals and given a w suffix: 12345 becomes 1.2345, then "1.23w", and 10000 gives
         * "1.00w". String.format uses the default locale, so the decimal separator can vary.
         */
        fun Int.toLikeCountStr(): String {
            return when {
                this <= 0 -> ""
                this > 9999 -> "${String.format("%.2f", this * 1.0f / 10000)}w"
                else -> this.toString()
            }
        }

        /**
         * The JvmName is needed because this wrapper and the Int extension above both compile to a
         * static toLikeCountStr(int) on the companion; the rename avoids that clash and gives Java
         * callers a distinct name.
         */
        @JvmName("toLikeCountStrOf")
        fun toLikeCountStr(count: Int): String = count.toLikeCountStr()

        /**
         * Same reason as above: this wrapper and the ImageView.like extension share a JVM
         * signature, so each overload gets its own name.
         */
        @JvmName("likeWeiBo")
        fun like(view: ImageView, weiBo: WeiBo, tvLikeCount: TextView?) = view.like(weiBo, tvLikeCount)

        @JvmName("likeComment")
        fun like(view: ImageView, comment: Comment, tvLikeCount: TextView?) = view.like(comment, tvLikeCount)

        /**
         * Binds a like button for a top-level WeiBo. A WeiBo with no tid leaves the view
         * untouched, with no listener set.
         */
        fun ImageView.like(weiBo: WeiBo, tvLikeCount: TextView?) {
            val tid = weiBo.tid ?: return

            val sp = ISp.BaseSp.getSp(context, PlayerSp::class.java)
            val uid = Session.getCurrentAccount().uid

            this.isSelected = sp.isLike(uid, tid)
            // Liked counts use a fixed colour; otherwise the theme attribute is used, with a grey
            // colour as fallback.
            if (this.isSelected) {
                tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
            } else {
                tvLikeCount?.setTextColor(AttrsUtils.getValueOfColorAttr(context, R.attr.player_comment_like_count_text_color, R.color.color_a8a8a8));
            }
            ULog.out("like.${tid}")

            this.setOnClickListener {
                // Anonymous accounts are sent to login and no request is made.
                if (Session.getCurrentAccount().isAnonymous) {
                    LoginByThirdActivity.launch(context)
                    return@setOnClickListener
                }
                // A WeiBo with no root_topic shows the song_have_delete message instead of sending
                // a like.
                if(weiBo.root_topic == null){
                    Toaster.showShortToast(context.getString(R.string.song_have_delete))
                    return@setOnClickListener
                }
                try {
                    API.get(activity, PlayerApi::class.java).addLike(tid = tid).success {
                        this.isSelected = true
                        try {
                            // like is held as text. A plain integer such as "7" becomes "8", but
                            // an empty string or an already shortened "1.23w" makes toInt throw,
                            // and the text then stays as it was.
                            val like = weiBo.like.toInt() + 1
                            weiBo.like = like.toLikeCountStr()
                        } catch (e: Exception) {

                        }
                        tvLikeCount?.text = weiBo.like
                        tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                        // The flag is written only on success, so the stored state follows the
                        // server's answer.
                        sp.setLike(uid, tid)
                        ULog.out("like.success:${tid}")
                    }.faild {
                        // A failure with code 118 still marks the item liked locally and recolours
                        // the count, but leaves the count text unchanged.
                        if (it.code == 118) {
                            sp.setLike(uid, tid)
                            this.isSelected = true
                            tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                        }
                    }.toastError()
                } catch (e: Exception) {
                }
            }
        }

        /**
         * Like binding for a comment, where both tap and long press send a like. Comment.like is
         * an Int, so it is incremented and re-formatted directly.
         */
        fun ImageView.like(comment: Comment, tvLikeCount: TextView?) {
            val tid = comment.tid ?: return

            val sp = ISp.BaseSp.getSp(context, PlayerSp::class.java)
            val uid = Session.getCurrentAccount().uid

            this.isSelected = sp.isLike(uid, tid)
            if (this.isSelected) {
                tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
            } else {
                tvLikeCount?.setTextColor(AttrsUtils.getValueOfColorAttr(context, R.attr.player_comment_like_count_text_color, R.color.color_a8a8a8));
            }
            ULog.out("like.${tid}")

            this.setOnClickListener {
                if (Session.getCurrentAccount().isAnonymous) {
                    LoginByThirdActivity.launch(context)
                    return@setOnClickListener
                }
                API.get(activity, PlayerApi::class.java).addLike(tid = tid).success {
                    this.isSelected = true
                    comment.like = comment.like + 1
                    tvLikeCount?.text = comment.like.toLikeCountStr()
                    tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                    sp.setLike(uid, tid)
                    ULog.out("like.success:${tid}")

                    try {
                        ULog.out("like.success:ptid=${comment.ptid}")
                        // A null ptid gives 0 and no event, and a non-numeric one throws and is
                        // caught, so it sends no event either. A positive ptid posts
                        // SecondCommentChanged for that id after 500 ms.
                        val ptid = comment.ptid?.toInt() ?: 0
                        if (ptid > 0) {
                            this.postDelayed({
                                EventBus.getDefault().post(SecondCommentChanged(ptid.toString()))
                            }, 500)
                        }
                    } catch (e: Exception) {
                    }
                }.faild {
                    if (it.code == 118) {
                        sp.setLike(uid, tid)
                        this.isSelected = true
                        tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                    }
                }.toastError()
            }
            // Long press calls a separate endpoint, addLikeByLongClick. Its response is re-parsed
            // as JSON so that a non-empty msg field can be shown as a toast.
            this.setOnLongClickListener {
                if (Session.getCurrentAccount().isAnonymous) {
                    LoginByThirdActivity.launch(context)
                    return@setOnLongClickListener true
                }
                API.get(activity, PlayerApi::class.java).addLikeByLongClick(tid = tid).success {
                    val msg = JSONObject(it.toString()).optString("msg")
                    if(msg.isNotEmpty()){
                        Toaster.showShortToast(msg)
                    }
                    this.isSelected = true
                    comment.like = comment.like + 1
                    tvLikeCount?.text = comment.like.toLikeCountStr()
                    tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                    sp.setLike(uid, tid)
                    ULog.out("like.success:${tid}")
                    try {
                        ULog.out("like.success:ptid=${comment.ptid}")
                        val ptid = comment.ptid?.toInt() ?: 0
                        if (ptid > 0) {
                            this.postDelayed({
                                EventBus.getDefault().post(SecondCommentChanged(ptid.toString()))
                            }, 500)
                        }
                    } catch (e: Exception) {
                    }
                }.faild {
                    if (it.code == 118) {
                        sp.setLike(uid, tid)
                        this.isSelected = true
                        tvLikeCount?.setTextColor(ContextCompat.getColor(context, R.color.color_ec2d64));
                    }
                }.toastError()
                // Returning true consumes the long press, so the click listener above does not
                // also fire and send a second like.
                true
            }
        }

        /**
         * Builds "prefix to: content" and makes the span from the end of prefix to the end of the
         * colon tappable, opening the zone for uid. With prefix "Reply" and to "abc", prefixStr is
         * "Reply abc: " (11 chars), so the span covers indices 5 to 10, that is " abc: ". A null
         * content or to returns before anything is set.
         */
        fun showReplyContent(content: String?, to: String?, uid: String?, view: TextView?, prefix: String, prefixColor: Int) {
            content ?: return
            to ?: return
            val prefixStr = "$prefix $to: "
            val text = "$prefixStr$content"

            val ssb = SpannableStringBuilder(text)
            ssb.setSpan(object : ClickableSpan() {
                // The span gets the given colour with no underline, in place of the default link
                // look.
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.color = prefixColor
                    ds.isUnderlineText = false
                }

                override fun onClick(widget: View) {
                    goZone(widget.context, uid)
                }
            }, prefix.length, prefixStr.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
            // The span is built before this check, so a null view simply discards it.
            view ?: return
            // LinkMovementMethod routes taps to ClickableSpan.onClick; without it the name would
            // be coloured but not clickable.
            view.setMovementMethod(LinkMovementMethod.getInstance());
            view.text = ssb
        }

        /**
         * Opens ZoneActivity with an Account that carries only the uid. A null context, or a null
         * or empty uid, does nothing.
         */
        fun goZone(ctx: Context?, uid: String?) {
            ctx ?: return
            if (!uid.isNullOrEmpty()) {
                val account = Account()
                account.uid = uid
                ZoneActivity.launch(ctx, account)
            }
        }

        fun showPlayerCommentMenu(ctx: Context, rootWeiBo: WeiBo, weiBo: WeiBo, isTopLevel: Boolean) {
            // Shorthand that treats the item as not being an image.
            showPlayerCommentMenu(ctx, rootWeiBo, weiBo, isTopLevel, false)
        }

        /**
         * Item ids are 1 report, 2 delete, 3 copy and 0 cancel. For an image only report and
         * cancel are offered. Otherwise copy needs non-empty content, delete is offered when the
         * current account wrote this item or rootWeiBo, and report only when it did not write this
         * item.
         */
        fun showPlayerCommentMenu(ctx: Context, rootWeiBo: WeiBo, weiBo: WeiBo, isTopLevel: Boolean, is_img: Boolean) {
            val list = arrayListOf<DialogManager.ItemInfo?>()

            if (is_img) {
                list.add(DialogManager.ItemInfo(1, ctx.getString(R.string.report)))
            } else {
                if (weiBo.content.length > 0) {
                    list.add(DialogManager.ItemInfo(3, ctx.getString(R.string.copy)))
                }
                if (Session.getCurrentAccount().uid == rootWeiBo.uid || Session.getCurrentAccount().uid == weiBo.uid) {
                    list.add(DialogManager.ItemInfo(2, ctx.getString(R.string.delete)))
                }
                if (Session.getCurrentAccount().uid != weiBo.uid) {
                    list.add(DialogManager.ItemInfo(1, ctx.getString(R.string.report))) // 举报
                }
            }

            // A null entry is placed between the action items and the cancel item.
            list.add(null)
            list.add(DialogManager.ItemInfo(0, ctx.getString(R.string.cancel)))

            DialogManager.showSelectGroupDialog(ctx, list, 1, object : DialogManager.OnClickListener {
                override fun onItemClick(index: Int, result: String, info: DialogManager.ItemInfo) {
                    // The branch numbers match the ItemInfo ids above, so 0 (cancel) does nothing.
                    if (index == 1) {
                        ReportUtil.goWebReport(ctx, null, rootWeiBo.tid, weiBo.tid, Session.getCurrentAccount().uid, weiBo.uid)
                    } else if (index == 2) {
                        // A missing or non-numeric ptid leaves 0, which is posted as "0".
                        var ptid = 0L
                        try {
                            ptid = weiBo.ptid.toLong();
                        } catch (e: Exception) {

                        }

                        // Deletion itself is left to CommentDelete subscribers; isTopLevel is
                        // passed to them unchanged.
                        EventBus.getDefault().post(CommentDelete(weiBo.tid, ptid.toString(), isTopLevel))
                    } else if (index == 3) {
                        val manager = ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        // 将文本内容放到系统剪贴板里。
                        manager.text = weiBo.content
                        Toaster.showShortToast("已经复制到剪贴板了！")
                    }
                }

                override fun onCancel() {
                }

            })

        }
    }

}
