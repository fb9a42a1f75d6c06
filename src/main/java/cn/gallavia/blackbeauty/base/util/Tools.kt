/*
 * Helpers that route lookups through shared singletons: reified type parameters give the class
 * that KShareApplication, ISp.BaseSp or getApi needs, and UIUtil gives dp and screen metrics.
 */
package cn.gallavia.blackbeauty.base.util

import android.app.Activity
import android.content.ContextWrapper
import android.os.Bundle
import android.support.v4.app.Fragment
import android.util.Log
import android.view.View

import cn.gallavia.blackbeauty.base.presenter.BasePresenter
import cn.gallavia.blackbeauty.base.presenter.view.UIInterface
import cn.symetix.gallavia.utils.sp.ISp

import com.jakewharton.rxbinding2.view.RxView
import com.garretra.kshare.KShareApplication
import com.garretra.kshare.utils.UIUtil

import java.util.concurrent.TimeUnit

inline fun <reified T : Fragment> instantiateFragment(): T {
    return Fragment.instantiate(KShareApplication.getInstance(), T::class.qualifiedName, null) as T
}

inline fun <reified T : Fragment> instantiateFragment(args: Bundle?): T {
    return Fragment.instantiate(KShareApplication.getInstance(), T::class.qualifiedName, args) as T
}

/**
 * Any Number is widened to Float first, so 2 and 1.5 both work.
 */
inline fun Number.dp2px(): Int {
    return UIUtil.getInstance().dp2px(this.toFloat())
}

/**
 * The extension above also compiles to a static dp2px(Number), so this JVM name avoids the clash.
 */
@JvmName("dp2pxOf")
inline fun dp2px(dp: Number): Int {
    return dp.dp2px()
}

inline fun screenW(): Int {
    return UIUtil.getInstance().getmScreenWidth()
}

inline fun screenH(): Int {
    return UIUtil.getInstance().getmScreenHeight()
}

inline fun <reified T : ISp.BaseSp<*>> sp(): T {
    return ISp.BaseSp.getSp(KShareApplication.getInstance(), T::class.java)
}

fun UIInterface.presenter(block: () -> BasePresenter<*>): BasePresenter<*> {
    // A receiver that is not a View throws before the block runs. The unchecked cast lets the
    // presenter take this view.
    if (this is View) {
        block().let {
            Log.e("presenter", "this.toString==$this")
                @Suppress("UNCHECKED_CAST")
                (it as BasePresenter<UIInterface>).setUIImpletation(this)
                return it
        }
    }
    throw RuntimeException("Receiver must extend from View")
}

inline fun <reified A> BasePresenter<*>.api(): A {
    return this.getApi(A::class.java)
}

fun <T>MutableList<T>.addSafe(index :Int , value : T) {
    // With size 3, index 3 appends and index 4 is skipped silently.
    if (this.size < index) return
    this.add(index , value)
}

/**
 * 获取View对应的Activity上下文
 */
fun View.getActivity(): Activity {
    var cxt = this.context
    // Unwraps baseContext until an Activity is found; a context that is not a wrapper ends the
    // loop and throws.
    while (cxt is ContextWrapper) {
        if (cxt is Activity) {
            return cxt
        }
        cxt = cxt.baseContext
    }
    throw IllegalStateException("The MediaRouteButton's Context is not an Activity.")
}

/**
 * 带有节流的 setOnClickListener 自定义节流时间:秒
 */
fun View.setOnClickWithThrottle(seconds: Long,cb: () -> Unit){
    // Only the first click in each window passes. Catching runtime exceptions stops a failing
    // callback from ending the subscription.
    RxView.clicks(this).throttleFirst(seconds, TimeUnit.SECONDS).subscribe({
        try {
            cb.invoke()
        } catch (ex: RuntimeException) {
            Log.e("Tools", "click listener failed", ex)
        }
    }, {})
}
