/*
 * Supplies an AdapterView with rows built from one segment class, instantiated by reflection,
 * whose instance travels with its view through the view's tag. getView builds or reuses segment
 * and view, binds the segment's fields to views by annotation, then hands the row's data to it
 * through a BindingContext. A repeatable segment info makes positions wrap around the data so the
 * list never ends.
 */
package org.dortevel.viewdsl

import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

class ItemViewAdapter<T>(var set: LvSegmentSets) : BaseAdapter() {

    constructor(init: () -> LvSegmentSets) : this(init())

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // Without segment info each row is an empty View and nothing is bound.
        val mSegmentInfo = set.mSegmentInfo ?: return View(set.ctx)

        var itemBaseVH: VH<T>
        var itemBaseSegment: BaseSegment<T, BindingContext<T>>
        // A convertView without a tag is treated as absent, so a new segment and view are made.
        val view = if (convertView == null || convertView?.tag == null) {
            Log.d("cardRoomitem==", "cardRoomitem  create")

            // newInstance needs a no-argument constructor; any failure is rethrown with the
            // segment class name.
            try {
                @Suppress("UNCHECKED_CAST")
                itemBaseSegment = mSegmentInfo.clazz.newInstance() as BaseSegment<T, BindingContext<T>>
            } catch (e: Exception) {
                throw RuntimeException("Segment must has no zero argument constructor,please check class:" + mSegmentInfo.clazz.name)
            }
            // ctx and arguments are in place before onCreateView; its layout is inflated with
            // attachToRoot false, so parent only lends layout params.
            itemBaseSegment.ctx = set.ctx
            mSegmentInfo.argInject(itemBaseSegment)
            val view = LayoutInflater.from(set.ctx).inflate(itemBaseSegment.onCreateView(), parent, false)
            itemBaseSegment.onViewCreated(view)
            itemBaseVH = VH(view)
            itemBaseVH.itemBaseSegment = itemBaseSegment
            view.tag = itemBaseVH
            view
        } else {
            Log.d("cardRoomitem==", "cardRoomitem  复用")
            // The segment comes back with the view, so state it keeps carries over to the next row
            // shown here.
            itemBaseVH = convertView?.tag as VH<T>
            @Suppress("UNCHECKED_CAST")
            itemBaseSegment = itemBaseVH.itemBaseSegment as BaseSegment<T, BindingContext<T>>
            convertView
        }

        itemBaseVH.itemBaseSegment?.let {

            val mFinder: Finder = itemBaseVH.mFinder
            val isBindAuto = itemBaseSegment.javaClass.getAnnotation(BindAuto::class.java) != null

            // Binding runs on every call. Argument fields are skipped, and Bind and BindRoot
            // fields take their view. Other fields take the root view unchecked, or under BindAuto
            // the view whose id matches the field name, e.g. field title binds id title.
            itemBaseSegment.javaClass.declaredFields.forEach { field ->
                field ?: return@forEach
                field.isAccessible = true

                if (field.getAnnotation(Argument::class.java) != null) {
                    return@forEach
                }
                val bind = field.getAnnotation(Bind::class.java)
                var view: View?
                var needTypeIsSame: Boolean
                if (null != bind) {
                    view = mFinder.find(bind.id)
                    needTypeIsSame = true
                } else if (field.getAnnotation(BindRoot::class.java) != null) {
                    view = mFinder.mView
                    needTypeIsSame = true
                } else {
                    if (!isBindAuto) {//没直接使用BindAuto,绑定根View,不检查类型
                        view = mFinder.mView
                        needTypeIsSame = false
                    } else {//直接使用自动绑定
                        val idName = field.name
                        val id = mFinder.mView.resources.getIdentifier(idName, "id", mFinder.mView.context.packageName)

                        if (id <= 0) {
                            log("id not find!!!,field is ${field.name},class is ${itemBaseSegment.javaClass.name}")
                            return@forEach
                        } else {
                            view = mFinder.find<View>(id)
                            needTypeIsSame = true
                        }
                    }
                }
                try {
                    field.set(itemBaseSegment, view)
                } catch (e: Exception) {
                    //只有要求类型一致的字段才报类型错误
                    if (needTypeIsSame) {
                        throwTypeError(mFinder, itemBaseSegment, field, view)
                    }
                }

                //支持点击/长按注解
                onClickAnnoSupport(mFinder, itemBaseSegment, field, view)
                onLongClickAnnoSupport(mFinder, itemBaseSegment, field, view)
            }
            // Repeatable data wraps: 3 rows and position 7 give 7 % 3 = 1.
            val trueDataPosition = if (mSegmentInfo.repeatable) position % (set.data.size) else position
            val rowData = set.data[trueDataPosition]
            val context: BindingContext<T> = BindingContext(set.data.size, trueDataPosition, rowData)
            // Only Segment subclasses get onBind; bindCtx is set first so getData inside onBind
            // sees this row.
            if (itemBaseSegment is Segment<*>) {
                @Suppress("UNCHECKED_CAST")
                (itemBaseSegment as Segment<T>).bindCtx = context
                itemBaseSegment.onBind(context)
            }
        }

        return view
    }

    override fun getItem(position: Int): Any {
        // Wraps positions like getView when the segment info is repeatable.
        val b = set.mSegmentInfo?.repeatable
        return if (b != null && b) set.data[position % (set.data.size)] else set.data[position]
    }

    override fun getCount(): Int {
        val b = set.mSegmentInfo?.repeatable
        // Repeatable non-empty data reports Int.MAX_VALUE rows; empty data reports its size, 0.
        return if (b != null && b && set.data.isNotEmpty()) Int.MAX_VALUE else set.data.size
    }

    override fun getItemId(position: Int): Long = position.toLong()
}

/**
 * `ItemViewAdapter { … }` where nothing names the row type: an adapter of rows of any type.
 */
fun ItemViewAdapter(init: () -> LvSegmentSets): ItemViewAdapter<Any> = ItemViewAdapter<Any>(init())
