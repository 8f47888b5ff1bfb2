package unnamed

/** The scroll position of a list. */
class ListScrollState(@JvmField var firstVisibleItemIndex: Int, @JvmField var firstVisibleItemScrollOffset: Int) {
    companion object {
        /** Saves the position as [index, offset]. */
        @JvmField
        val saver: StateSaver = object : StateSaver {
            override fun save(value: Any?): Any? =
                (value as ListScrollState).let { listOf(it.firstVisibleItemIndex, it.firstVisibleItemScrollOffset) }

            override fun restore(saved: Any?): Any? = (saved as List<*>).let { ListScrollState(it[0] as Int, it[1] as Int) }
        }
    }
}
