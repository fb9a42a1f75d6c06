/*
 * Hosts a ViewPager of game views from FloatViewPageAdapter, with a page indicator, and rotates
 * pages every five seconds when there is more than one. add and delete pass the change to the
 * adapter, then refresh updates the indicator count and visibility, shows or hides the whole
 * container, and starts or stops the rotation. The container is its own Runnable: the Handler runs
 * run, which moves to the next page and posts itself again. Detaching from the window removes the
 * pending post.
 */
package cn.gallavia.blackbeauty.room.game.fans.views

import android.content.Context
import android.os.Handler
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout

import cn.symetix.gallavia.R
import cn.symetix.gallavia.room.game.guess.GuessView
import cn.symetix.gallavia.room.message.LiveGameMessage
import cn.symetix.gallavia.room.message.LiveGameMessage.GameType
import cn.symetix.gallavia.widget.AnnualView
import cn.symetix.gallavia.widget.BoxView
import cn.symetix.gallavia.widget.FansView

import com.garretra.kshare.utils.ULog

class RoomFloatGameViewContainer(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Runnable {
    /**
     * Grows by one on each tick and is reset only by startLoop; run takes it modulo the page
     * count.
     */
    var currShowIndex = 0
    /**
     * Rotation interval in milliseconds (5000).
     */
    private val DURATION = 1000 * 5
    private val adapter = FloatViewPageAdapter(context)
    private var indicator: RoomFloatGameIndicator?=null
    private var vp_content: ViewPager? = null
    /**
     * Bound to the looper of the thread that constructs the view, so run and the page changes
     * happen on that thread.
     */
    private val mHandler = Handler()

    init {
        View.inflate(context,R.layout.layout_room_game_float_container,this)
        vp_content = findViewById<View>(R.id.vp_content) as ViewPager?
        indicator = findViewById<RoomFloatGameIndicator>(R.id.indicator)
        // Stays hidden until refresh finds more than one page.
        findViewById<LinearLayout>(R.id.ll_indicator)?.visibility = INVISIBLE
        vp_content?.adapter = adapter

        vp_content?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrollStateChanged(state: Int) {

            }

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

            }

            // Keeps the indicator in step with both manual swipes and the automatic rotation.
            override fun onPageSelected(position: Int) {
                indicator?.setSeletion(position)
            }
        })

    }

    fun add(gameType: LiveGameMessage.GameType) {
        adapter.add(gameType)
        refresh()
    }

    fun delete(gameType: LiveGameMessage.GameType) {
        adapter.delete(gameType)
        refresh()
    }

    fun refresh() {
        indicator?.setCount(adapter.count)
        // The indicator shows only with two or more pages; one page needs no indicator.
        findViewById<LinearLayout>(R.id.ll_indicator)?.visibility = if (adapter.count<=1) INVISIBLE else VISIBLE

        if (adapter.count == 0) {
            hide()
        } else {
            show()
        }
        // Rotation runs only with more than one page, so run never takes the modulo of zero.
        if (adapter.count>1) {
            startLoop()
        } else {
            stopLoop()
        }

    }


    /**
     * Returns null if that type was never added or has been deleted.
     */
    fun getBoxView(): BoxView? {
        return adapter[GameType.BOX] as BoxView?
    }
    fun getGuessView(): GuessView? {
        return adapter[GameType.GUESS] as GuessView?
    }
    fun getFansView(): FansView? {
        return adapter[GameType.FANS] as FansView?
    }
    fun getAnnualView(): AnnualView? {
        return adapter[GameType.ANNUAL] as AnnualView?
    }

    fun show() {
        visibility = VISIBLE

    }

    fun hide() {
        visibility = GONE

    }

    private fun startLoop() {
        // Removing pending posts first stops repeated refresh calls from stacking several loops,
        // and the reset makes every change restart from page 0.
        stopLoop()
        currShowIndex= 0
        mHandler.post(this)
    }
    private fun stopLoop() {
        mHandler.removeCallbacks(this)
    }

    override fun run() {
        // Example: with 3 pages and currShowIndex 4, page 1 is selected.
        val i = currShowIndex%adapter.count
        ULog.out("RoomFloatGameViewContainer.i="+i)

        vp_content?.setCurrentItem(i,true)
        // Posts itself again, which keeps the loop running until stopLoop removes it.
        mHandler.postDelayed(this, DURATION.toLong())
        currShowIndex+=1
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Without this, the handler would keep rotating pages after the view has left the window.
        stopLoop()
    }

}
