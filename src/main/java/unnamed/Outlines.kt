package unnamed

/** Steps the compiled code shares. */
object Hashing {
    /** One step of a field-by-field hash: (hash + value) * multiplier. */
    @JvmStatic fun combine(value: Int, hash: Int, multiplier: Int): Int = (hash + value) * multiplier
}

object Errors {
    @JvmStatic fun throwIllegalArgument(message: String): Nothing = throw IllegalArgumentException(message)
}
