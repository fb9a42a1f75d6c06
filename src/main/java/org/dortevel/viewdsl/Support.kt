package org.dortevel.viewdsl

import android.util.Log
import android.view.View
import org.dortevel.viewdsl.anno.OnClick
import org.dortevel.viewdsl.anno.OnLongClick
import java.lang.reflect.Field

internal fun log(msg: String) {
    Log.d("viewdsl", msg)
}

/**
 * A bound view whose class does not fit the field: names the view, the field and the segment.
 */
internal fun throwTypeError(finder: Finder, segment: Any, field: Field, view: View?) {
    val viewName = view?.let {
        if (it.id > 0) {
            try {
                finder.mView.resources.getResourceEntryName(it.id)
            } catch (e: Exception) {
                it.id.toString()
            }
        } else "root"
    }
    throw RuntimeException("view type different,field [${field.name}] needs ${field.type.name},but view [$viewName] is ${view?.javaClass?.name},class[${segment.javaClass.name}]")
}

private fun callByName(segment: Any, name: String, view: View) {
    var c: Class<*>? = segment.javaClass
    while (c != null) {
        c.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.isEmpty() }?.let {
            it.isAccessible = true
            it.invoke(segment)
            return
        }
        c.declaredMethods.firstOrNull { it.name == name && it.parameterTypes.size == 1 && it.parameterTypes[0].isInstance(view) }?.let {
            it.isAccessible = true
            it.invoke(segment, view)
            return
        }
        c = c.superclass
    }
    throw RuntimeException("method [$name] not found in class[${segment.javaClass.name}]")
}

/**
 * A field marked @OnClick("m"): a click on its view calls the segment's method m.
 */
internal fun onClickAnnoSupport(finder: Finder, segment: Any, field: Field, view: View?) {
    val onClick = field.getAnnotation(OnClick::class.java) ?: return
    view ?: return
    view.setOnClickListener { callByName(segment, onClick.value, it) }
}

/**
 * A field marked @OnLongClick("m"): a long click on its view calls the segment's method m.
 */
internal fun onLongClickAnnoSupport(finder: Finder, segment: Any, field: Field, view: View?) {
    val onLongClick = field.getAnnotation(OnLongClick::class.java) ?: return
    view ?: return
    view.setOnLongClickListener {
        callByName(segment, onLongClick.value, it)
        true
    }
}
