/*
 * Drives a RecyclerView from a SegmentSets laid out as header rows, then data rows, then footer
 * rows, each kind with segment classes keyed by view type. getItemViewType maps a position to a
 * type. onCreateViewHolder looks that type up, builds the segment by reflection, inflates or
 * receives its view and binds annotated fields. onBindViewHolder binds fields again and passes the
 * row's data to the segment. Data rows go through Segment and BindingContext; header and footer
 * rows go through SegmentDataNullable and a context whose data may be null.
 */
package org.dortevel.viewdsl

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import org.dortevel.viewdsl.anno.Argument
import org.dortevel.viewdsl.anno.Bind
import org.dortevel.viewdsl.anno.BindAuto
import org.dortevel.viewdsl.anno.BindRoot

class RecyclerViewAdpt<T>(var segmentSets: SegmentSets) : RecyclerView.Adapter<VH<T>>() {

    constructor(init: () -> SegmentSets) : this(init())


    /**
     * Header and footer positions map straight to type keys via headerPos2Type and footerPos2Type;
     * onBindViewHolder uses the same value to index dataHeader or dataFooter.
     */
    override fun getItemViewType(position: Int): Int {
        val segmentSets: SegmentSets = this.segmentSets

        if (segmentSets.isHeader(position)) {
            return segmentSets.headerPos2Type(position)
        } else if (segmentSets.isFooter(position)) {
            return segmentSets.footerPos2Type(position)
        }

        // Without a typeBlock every data row is type 0, so mSegments needs an entry for 0. With
        // one, the block sees the data index and row, e.g. with 2 headers position 5 is data[3].
        var viewType: Int = 0
        segmentSets.typeBlock?.let {
            val trueDataPosition = position - segmentSets.headerSize()
            viewType = it.invoke(TypeInfo(trueDataPosition, segmentSets.data[trueDataPosition]))
        }

        segmentSets.checkViewType(viewType)
        return viewType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): VH<T> {
        // Passing a Float selects the isHeader and isFooter overloads that take the view type, not
        // the Int position overloads used in getItemViewType.
        val viewTypeFloat = viewType.toFloat()
        val header = segmentSets.isHeader(viewTypeFloat)
        val footer = segmentSets.isFooter(viewTypeFloat)

        // Every type getItemViewType returns must be registered in the matching map, or !! throws
        // NullPointerException.
        val segmentInfo: SegmentInfo<*> = when {
            header -> segmentSets.mSegmentsHeader[viewType]!!
            footer -> segmentSets.mSegmentsFooter[viewType]!!
            else -> segmentSets.mSegments[viewType]!!
        }
        val itemBaseSegment: BaseSegment<T, *>

        // newInstance needs a no-argument constructor; any failure is rethrown with the segment
        // class name.
        try {
            @Suppress("UNCHECKED_CAST")
            itemBaseSegment = segmentInfo.clazz.newInstance() as BaseSegment<T, *>
        } catch (e: Exception) {
            throw RuntimeException("Segment must has no zero argument constructor,please check class:" + segmentInfo.clazz.name)
        }
        // Context, arguments and the shared callBack are set before onCreateView or
        // onCreateViewInstance is called.
        itemBaseSegment.ctx = parent.context
        segmentInfo.argInject(itemBaseSegment)
        itemBaseSegment.callBack = segmentSets.callBack
        var pullToVH: VH<T>? = null

        // A header or footer SegmentDataNullable whose onCreateViewInstance returns a view uses it
        // as is. Its fields are not bound until onBindViewHolder, and onViewCreated is not called
        // for it.
        val view = when {
            (header || footer) && itemBaseSegment is SegmentDataNullable && (itemBaseSegment as SegmentDataNullable<*>).onCreateViewInstance() != null -> {
                (itemBaseSegment as SegmentDataNullable<*>).onCreateViewInstance()
            }
            else -> {
                // The layout from onCreateView is inflated with attachToRoot false, so parent only
                // lends layout params.
                val tempView = LayoutInflater.from(segmentSets.ctx).inflate(itemBaseSegment.onCreateView(), parent, false)
                if (tempView != null) {
                    pullToVH = VH(tempView)
                    val mFinder: Finder = pullToVH!!.mFinder
                    val isBindAuto = itemBaseSegment.javaClass.getAnnotation(BindAuto::class.java) != null

                    // Fields are bound by the same rules as in ItemViewAdapter.getView, here
                    // before onViewCreated so that call sees them filled.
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
                    itemBaseSegment.onViewCreated(tempView)
                }
                tempView
            }
        }
        // segmentInfo.view keeps the view of the latest holder made for this type; each creation
        // overwrites it.
        segmentInfo.view = view
        // A null view becomes a bare View so the holder always has one; pullToVH is built here
        // only when no view was inflated.
        val realView: View = view ?: View(segmentSets.ctx)
        if (pullToVH == null) {
            pullToVH = VH(realView)
        }
        pullToVH.itemBaseSegment = itemBaseSegment

        return pullToVH
    }

    /**
     * Rows are headers, then data, then footers: 2 headers, 10 data and 1 footer give 13.
     */
    override fun getItemCount(): Int = segmentSets.data.size + segmentSets.headerSize() + segmentSets.footerSize()

    override fun onBindViewHolder(holder: VH<T>, position: Int) {
        val itemBaseSegment: BaseSegment<T, *>? = holder.itemBaseSegment

        itemBaseSegment?.let {
            var isDataNullable = false
            var trueData: Any?
            when {
                // Header and footer rows read dataHeader or dataFooter at the key their position
                // maps to, as nullable data; data rows read data at position minus headerSize.
                segmentSets.isHeader(position) -> {
                    val trueDataPosition = segmentSets.headerPos2Type(position)
                    isDataNullable = true
                    trueData = segmentSets.dataHeader[trueDataPosition]
                }
                segmentSets.isFooter(position) -> {
                    val trueDataPosition = segmentSets.footerPos2Type(position)
                    isDataNullable = true
                    trueData = segmentSets.dataFooter[trueDataPosition]
                }
                else -> {
                    val trueDataPosition = position - segmentSets.headerSize()
                    isDataNullable = false
                    trueData = segmentSets.data[trueDataPosition]
                }
            }

            val mFinder: Finder = holder.mFinder
            val isBindAuto = itemBaseSegment.javaClass.getAnnotation(BindAuto::class.java) != null

            // Fields are bound again on every bind, so the segment points at this holder's views
            // even when onCreateViewHolder skipped binding.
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

            // Only a Segment gets onBind for a data row, and only a SegmentDataNullable for a
            // header or footer row. Any other segment gets its fields bound but no data. bindCtx
            // is set first so getData inside onBind sees the current row.
            if (!isDataNullable) {
                val context: BindingContext<T> = BindingContext(segmentSets.data.size, position, trueData as T)
                if (itemBaseSegment is Segment<*>) {
                    (itemBaseSegment as Segment<T>).bindCtx = context
                    itemBaseSegment.onBind(context)
                }
            } else {
                val context: BindingContextDataNullable<T> = BindingContextDataNullable(position, trueData as T?)
                if (itemBaseSegment is SegmentDataNullable<*>) {
                    (itemBaseSegment as SegmentDataNullable<T>).bindCtx = context
                    itemBaseSegment.onBind(context)
                }
            }
        }
    }
}

/**
 * `RecyclerViewAdpt { … }` where nothing names the row type: an adapter of rows of any type.
 */
fun RecyclerViewAdpt(init: () -> SegmentSets): RecyclerViewAdpt<Any> = RecyclerViewAdpt<Any>(init())
