package unnamed

import kotlin.coroutines.Continuation

/** Loads a list; a suspend call taking its continuation (it may return COROUTINE_SUSPENDED). */
fun interface ListSource {
    fun load(continuation: Continuation<Any?>): Any?
}

/** A list's size and its first items. */
class ListSummary(@JvmField val count: Int, @JvmField val preview: List<*>)

object ListSummaries {
    /** Summarises items, keeping the first previewSize of them; a null list counts as empty. */
    @JvmStatic
    fun build(previewSize: Byte, items: List<*>?): ListSummary {
        val list = items ?: EmptyItems.instance
        return ListSummary(list.size, list.take(previewSize.toInt()))
    }
}
