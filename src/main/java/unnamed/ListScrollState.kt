package unnamed

/** The scroll position of a list. */
class ListScrollState(@JvmField var firstVisibleItemIndex: Int, @JvmField var firstVisibleItemScrollOffset: Int)
