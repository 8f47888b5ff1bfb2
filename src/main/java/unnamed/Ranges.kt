package unnamed

/** The integers from first up to, not including, endExclusive. */
class IndexRange(@JvmField val first: Int, @JvmField val endExclusive: Int) : Iterable<Int> {
    override fun iterator(): IndexIterator = IndexIterator(first, endExclusive)
}

/** Steps through an IndexRange; hasMore tells whether nextInt has a value left. */
class IndexIterator(start: Int, private val endExclusive: Int) : IntIterator() {
    @JvmField var hasMore: Boolean = start < endExclusive
    private var next = start

    override fun hasNext(): Boolean = hasMore

    override fun nextInt(): Int {
        if (!hasMore) throw NoSuchElementException()
        val value = next++
        hasMore = next < endExclusive
        return value
    }
}

object Ranges {
    @JvmStatic fun until(from: Int, to: Int): IndexRange = IndexRange(from, to)
}

object Iterables {
    /** The size of a collection, or 10 for any other iterable (a capacity hint). */
    @JvmStatic fun sizeOrDefault(items: Iterable<*>): Int = if (items is Collection<*>) items.size else 10
}

object Strings {
    @JvmStatic fun trim(text: String): CharSequence = text.trim()

    @JvmStatic fun containsChar(text: CharSequence, char: Char): Boolean = text.contains(char)

    @JvmStatic fun isBlank(text: CharSequence): Boolean = text.isBlank()
}

object Chars {
    @JvmStatic fun isWhitespace(char: Char): Boolean = char.isWhitespace()
}
