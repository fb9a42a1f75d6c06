package org.dortevel.viewdsl

import android.content.Context

/**
 * The rows of a RecyclerViewAdpt: header segments (view types -1 down to -100, in the order they were
 * added), data segments by view type (0 and up; typeBlock picks the type of each item, 0 without it),
 * then footer segments (view types -101 down to -200). Header and footer data are kept by view type.
 */
open class SegmentSets(val ctx: Context) : SegmentData() {

    /** What a segment block may set besides returning the segment class: its name and arguments. */
    open class SegmentScope {
        var name: String? = null
        var args: Array<out Any?>? = null

        /** The arguments given one by one. */
        fun <C> withArgs(clazz: Class<C>, vararg args: Any?): Class<C> {
            this.args = args
            return clazz
        }

        /** The arguments given as an array. */
        @JvmName("withArgsArray")
        fun <C> withArgs(clazz: Class<C>, args: Array<out Any?>): Class<C> {
            this.args = args
            return clazz
        }

        /** One function argument. */
        @JvmName("withArgsFunction")
        fun <C> withArgs(clazz: Class<C>, arg: () -> Unit): Class<C> {
            this.args = arrayOf<Any?>(arg)
            return clazz
        }

        fun <C> withName(clazz: Class<C>, name: String): Class<C> {
            this.name = name
            return clazz
        }
    }

    var callBack: ((SegmentEvent) -> Unit)? = null
    var typeBlock: (TypeInfo.() -> Int)? = null
    var spanBlock: ((Int) -> Int)? = null

    var mSegments: MutableMap<Int, out SegmentInfo<*>> = LinkedHashMap()
    var mSegmentsHeader: MutableMap<Int, out SegmentInfo<*>> = LinkedHashMap()
    var mSegmentsFooter: MutableMap<Int, out SegmentInfo<*>> = LinkedHashMap()
    var dataHeader: MutableMap<Int, out Any?> = HashMap()
    var dataFooter: MutableMap<Int, out Any?> = HashMap()

    /** The view type the next header gets; -101 means the 100 header types are used up. */
    var headerTypeIndex = -1
    /** The view type the next footer gets; -201 means the 100 footer types are used up. */
    var footerTypeIndex = -101

    /** Receives the events segments send through their callBack. */
    fun callback(block: (SegmentEvent) -> Unit) {
        callBack = block
    }

    /** The view type of a data item. */
    fun type(block: TypeInfo.() -> Int) {
        typeBlock = block
    }

    /** The grid span of a view type. */
    fun span(block: (Int) -> Int) {
        spanBlock = block
    }

    /** The segment of data rows of view type 0; returns the sets, so that calls can be chained. */
    fun item(block: SegmentScope.() -> Class<*>): SegmentSets {
        item(0, block)
        return this
    }

    /** The segment of data rows of the given view type. */
    fun item(viewType: Int, block: SegmentScope.() -> Class<*>) {
        if (viewType < 0) {
            throw RuntimeException("item view type must be 0 or more")
        }
        put(mSegments, viewType, newSegmentInfo(block))
    }

    /** Adds a header row after the existing ones. */
    fun header(block: SegmentScope.() -> Class<*>) {
        if (headerTypeIndex <= -101) {
            throw RuntimeException("header max support count 100")
        }
        put(mSegmentsHeader, headerTypeIndex--, newSegmentInfo(block))
    }

    /** Adds a footer row after the existing ones. */
    fun footer(block: SegmentScope.() -> Class<*>) {
        if (footerTypeIndex <= -201) {
            throw RuntimeException("footer max support count 100")
        }
        put(mSegmentsFooter, footerTypeIndex--, newSegmentInfo(block))
    }

    @Suppress("UNCHECKED_CAST")
    private fun newSegmentInfo(block: SegmentScope.() -> Class<*>): SegmentInfo<*> {
        val scope = SegmentScope()
        val clazz = scope.block()
        return SegmentInfo(clazz as Class<Any>).apply {
            name = scope.name
            args = scope.args
        }
    }

    @Suppress("UNCHECKED_CAST")
    fun newSegmentInfoDataNullable(clazz: Class<out SegmentDataNullable<*>>): SegmentInfo<SegmentDataNullable<*>> {
        return SegmentInfo(clazz as Class<SegmentDataNullable<*>>)
    }

    fun setData(list: MutableList<*>) {
        @Suppress("UNCHECKED_CAST")
        data = list as MutableList<Any?>
    }

    @JvmName("putDataHeader")
    fun setDataHeader(map: MutableMap<Int, *>) {
        dataHeader = map
    }

    @JvmName("putDataFooter")
    fun setDataFooter(map: MutableMap<Int, *>) {
        dataFooter = map
    }

    fun headerSize(): Int = mSegmentsHeader.size

    fun footerSize(): Int = mSegmentsFooter.size

    /** Whether the adapter position is a header row. */
    fun isHeader(position: Int): Boolean = position >= 0 && position < headerSize()

    /** Whether the adapter position is a footer row. */
    fun isFooter(position: Int): Boolean {
        val start = headerSize() + data.size
        return position >= start && position < start + footerSize()
    }

    /** Whether the view type is a header's. */
    fun isHeader(viewType: Float): Boolean = mSegmentsHeader.containsKey(viewType.toInt())

    /** Whether the view type is a footer's. */
    fun isFooter(viewType: Float): Boolean = mSegmentsFooter.containsKey(viewType.toInt())

    /** The view type of the header at the adapter position. */
    fun headerPos2Type(position: Int): Int = mSegmentsHeader.keys.elementAt(position)

    /** The view type of the footer at the adapter position. */
    fun footerPos2Type(position: Int): Int = mSegmentsFooter.keys.elementAt(position - headerSize() - data.size)

    /** A data view type must have a segment. */
    fun checkViewType(viewType: Int) {
        if (!mSegments.containsKey(viewType)) {
            throw RuntimeException("no item segment for view type $viewType")
        }
    }

    /** The header position of the named header, -1 if none. */
    fun headerIndex(name: String): Int = mSegmentsHeader.values.indexOfFirst { it.name == name }

    /** The footer position (among footers) of the named footer, -1 if none. */
    fun footerIndex(name: String): Int = mSegmentsFooter.values.indexOfFirst { it.name == name }

    companion object {
        @Suppress("UNCHECKED_CAST")
        internal fun put(map: MutableMap<Int, out SegmentInfo<*>>, key: Int, info: SegmentInfo<*>) {
            (map as MutableMap<Int, SegmentInfo<*>>)[key] = info
        }
    }
}
