// Stands in for Compose foundation's Android overscroll: the edge effects, their fling math, draw node and invalidation state.
package unnamed

import android.content.Context
import android.os.Build
import android.view.ViewConfiguration
import android.widget.EdgeEffect
import kotlin.math.abs
import kotlin.math.exp
import kotlin.math.ln

typealias DensityScale = ScreenDensity

/**
 * One EdgeEffect per edge, each made on first use at the current size (whole pixels, width in the
 * high 32 bits; effects on the X edges take it swapped). The extra effects serve the glow drawing
 * before API 31, which is not stood in, so they stay null.
 */
class EdgeEffects(private val context: Context, initialSize: Int) {
    var size: Long = (initialSize.toLong() shl 32) or (initialSize.toLong() and 0xffffffffL)
    var positiveX: EdgeEffect? = null
        private set
    var negativeX: EdgeEffect? = null
        private set
    var positiveY: EdgeEffect? = null
        private set
    var negativeY: EdgeEffect? = null
        private set
    val positiveXExtra: EdgeEffect? = null
    val negativeXExtra: EdgeEffect? = null
    val positiveYExtra: EdgeEffect? = null
    val negativeYExtra: EdgeEffect? = null

    private fun make(swapped: Boolean): EdgeEffect = EdgeEffect(context).apply {
        val w = (size shr 32).toInt()
        val h = size.toInt()
        if (swapped) setSize(h, w) else setSize(w, h)
    }

    fun positiveXEffect(): EdgeEffect = positiveX ?: make(true).also { positiveX = it }

    fun negativeXEffect(): EdgeEffect = negativeX ?: make(true).also { negativeX = it }

    fun positiveYEffect(): EdgeEffect = positiveY ?: make(false).also { positiveY = it }

    fun negativeYEffect(): EdgeEffect = negativeY ?: make(false).also { negativeY = it }

    companion object {
        /** Only effects from API 31 stretch; one is stretched while its distance is not zero. */
        @JvmStatic fun isStretched(effect: EdgeEffect?): Boolean =
            effect != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && EdgeEffectApi31.distance(effect) != 0f
    }
}

object EdgeEffectApi31 {
    @JvmStatic fun pullDistance(effect: EdgeEffect, delta: Float, displacement: Float): Float =
        effect.onPullDistance(delta, displacement)

    @JvmStatic fun distance(effect: EdgeEffect): Float = effect.distance
}

object EdgeFling {
    private val decelerationRate = (ln(0.78) / ln(0.9)).toFloat()

    /** How far a fling of velocity travels, by the platform scroller's spline. */
    private fun flingDistance(velocity: Float, density: DensityScale): Float {
        val coefficient = 9.80665f * 39.37f * 160f * density.getDensity() * 0.84f * ViewConfiguration.getScrollFriction()
        val l = ln(0.35f * abs(velocity) / coefficient)
        return coefficient * exp(decelerationRate / (decelerationRate - 1f) * l)
    }

    /**
     * A fling that would not carry past the stretch (distance times size, in pixels) is absorbed by
     * the effect whole and returned as consumed; a stronger one is left to the content.
     */
    @JvmStatic fun consumeVelocity(effect: EdgeEffect, velocity: Float, size: Float, density: DensityScale): Float =
        if (flingDistance(velocity, density) <= EdgeEffectApi31.distance(effect) * size) {
            effect.onAbsorb(MathUtils.roundToInt(velocity))
            velocity
        } else {
            0f
        }
}

/** Overscroll look options, read only by the glow drawing before API 31. */
class EffectOptions(@JvmField val glowColor: Int)

/** A node of the drawn tree. */
open class EffectNode

/** The node that draws the controller's edge effects; drawing itself is engine work and not stood in. */
class EdgeEffectNode(
    @JvmField val pointerInput: PointerInputHandler,
    @JvmField val controller: EdgeFlingController,
    @JvmField val edgeEffects: EdgeEffects,
    @JvmField val options: EffectOptions? = null,
) : EffectNode()

object StatePolicies {
    /** Never equivalent: every write is a change. */
    @JvmField val invalidating: (Any?, Any?) -> Boolean = { _, _ -> false }
}

/** An observed value; a write its policy calls a change counts in changes, which readers redraw on. */
class ObservableValue(@JvmField var value: Any?, private val equivalent: (Any?, Any?) -> Boolean) {
    @JvmField var changes = 0

    fun setValue(value: Any?) {
        if (!equivalent(this.value, value)) changes++
        this.value = value
    }
}
