// Stands in for Compose ui-geometry and ui-unit: packed Offset, Size and Velocity values and their math.
package unnamed

import kotlin.math.roundToInt

/** Packs two floats: x's bits in the high 32 bits, y's in the low 32. */
internal fun packFloats(x: Float, y: Float): Long =
    (x.toRawBits().toLong() shl 32) or (y.toRawBits().toLong() and 0xffffffffL)

internal fun Long.highFloat(): Float = Float.fromBits((this shr 32).toInt())

internal fun Long.lowFloat(): Float = Float.fromBits(toInt())

/** A velocity in pixels per second, packed like an offset. */
class PackedVelocity(@JvmField val packed: Long) {
    companion object {
        @JvmStatic fun getX(packed: Long): Float = packed.highFloat()

        @JvmStatic fun getY(packed: Long): Float = packed.lowFloat()

        @JvmStatic fun minus(a: Long, b: Long): Long = packFloats(getX(a) - getX(b), getY(a) - getY(b))
    }
}

object Velocities {
    @JvmStatic fun of(x: Float, y: Float): Long = packFloats(x, y)
}

/** An offset in pixels. */
class PackedOffset(@JvmField val packed: Long)

object SizeOps {
    @JvmStatic fun areEqual(a: Long, b: Long): Boolean = a == b

    @JvmStatic fun isEmpty(size: Long): Boolean = size.highFloat() <= 0f || size.lowFloat() <= 0f
}

object SizeGeometry {
    @JvmStatic fun center(size: Long): Long = packFloats(size.highFloat() / 2f, size.lowFloat() / 2f)
}

object MathUtils {
    @JvmStatic fun roundToInt(value: Float): Int = value.roundToInt()
}

object ValueConversions {
    @JvmStatic fun toInt(value: Long): Int = value.toInt()
}
