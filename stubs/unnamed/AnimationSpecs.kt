// Stands in for Compose animation-core's specs: vectorized specs, per-dimension float specs (Animations), the float spring, AnimationVector, spring defaults and a spring's config, value and converter.
package unnamed

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/** An animation vector: one float per dimension. */
class AnimationVector(vararg values: Float) {
    @JvmField val c = values

    fun a(index: Int): Float = c[index]

    fun b(): Int = c.size
}

/** A vectorized spec: a() is infinite; duration (b), value (h) and velocity (l) at a play time in nanoseconds, end velocity (m). */
interface VectorizedAnimationSpec {
    fun a(): Boolean

    fun b(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): Long

    fun h(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector

    fun l(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector

    fun m(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): AnimationVector
}

/** A vectorized spec that ends. */
interface VectorizedFiniteAnimationSpec : VectorizedAnimationSpec

/** A float spec per dimension. */
fun interface Animations {
    fun get(index: Int): FloatAnimationSpec
}

/** The same float spec (f) for every dimension. */
class SameAnimations : Animations {
    lateinit var f: FloatAnimationSpec

    override fun get(index: Int): FloatAnimationSpec = f
}

/** A float spec: like VectorizedAnimationSpec, one dimension. */
interface FloatAnimationSpec {
    fun b(start: Float, end: Float, velocity: Float): Long

    fun h(playTime: Long, start: Float, end: Float, velocity: Float): Float

    fun l(playTime: Long, start: Float, end: Float, velocity: Float): Float

    fun m(start: Float, end: Float, velocity: Float): Float
}

/** A spring of damping ratio a and stiffness b, at rest within threshold c. */
class FloatSpringSpec(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float) : FloatAnimationSpec {
    /** Displacement and velocity t seconds after leaving displacement x at velocity v. */
    private fun at(x: Double, v: Double, t: Double): DoubleArray {
        val w = sqrt(b.toDouble())
        val d = a.toDouble()
        val r = -d * w
        return when {
            d > 1 -> {
                val s = w * sqrt(d * d - 1)
                val up = r + s
                val down = r - s
                val cb = (down * x - v) / (down - up)
                val ca = x - cb
                doubleArrayOf(ca * exp(down * t) + cb * exp(up * t), ca * down * exp(down * t) + cb * up * exp(up * t))
            }
            d == 1.0 -> {
                val cb = v + w * x
                val e = exp(-w * t)
                doubleArrayOf((x + cb * t) * e, (x + cb * t) * e * -w + cb * e)
            }
            else -> {
                val wd = w * sqrt(1 - d * d)
                val sc = (-r * x + v) / wd
                val e = exp(r * t)
                val p = e * (x * cos(wd * t) + sc * sin(wd * t))
                doubleArrayOf(p, p * r + e * wd * (-x * sin(wd * t) + sc * cos(wd * t)))
            }
        }
    }

    private fun at(playTime: Long, start: Float, end: Float, velocity: Float) =
        at((start - end).toDouble(), velocity.toDouble(), playTime / 1e9)

    /** The first millisecond at which the spring rests within the threshold (velocity within 62.5 times it). */
    override fun b(start: Float, end: Float, velocity: Float): Long {
        var ms = 0L
        while (ms < 60_000) {
            val p = at(ms * 1_000_000, start, end, velocity)
            if (abs(p[0]) < c && abs(p[1]) < c * 62.5) break
            ms++
        }
        return ms * 1_000_000
    }

    override fun h(playTime: Long, start: Float, end: Float, velocity: Float) = (at(playTime, start, end, velocity)[0] + end).toFloat()

    override fun l(playTime: Long, start: Float, end: Float, velocity: Float) = at(playTime, start, end, velocity)[1].toFloat()

    override fun m(start: Float, end: Float, velocity: Float) = 0f
}

/** Spring defaults: the visibility threshold used without one. */
object SpringDefaults {
    @JvmField val visibilityThreshold = 0.01f
}

/** A spring's damping ratio (a) and stiffness (b). */
class SpringConfig(@JvmField val a: Float, @JvmField val b: Float)

/** A two-dimensional value (a, b). */
class FloatPair(@JvmField val a: Float, @JvmField val b: Float)

/** Turns a value into an animation vector. */
fun interface VectorConverter {
    fun a(value: FloatPair): AnimationVector
}

/** Runs a float spec per dimension (s, an Animations); or a spring of config, at rest within threshold converted. */
class VectorizedFloatAnimationSpec(anims: Any) {
    private val s = anims as Animations

    constructor(spring: SpringConfig, converter: VectorConverter, threshold: FloatPair) : this(converter.a(threshold).let { v -> Animations { FloatSpringSpec(spring.a, spring.b, v.a(it)) } })

    fun b(start: AnimationVector, end: AnimationVector, velocity: AnimationVector): Long = (0 until start.b()).maxOfOrNull { s.get(it).b(start.a(it), end.a(it), velocity.a(it)) } ?: 0L

    fun h(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector) = AnimationVector(*FloatArray(start.b()) { s.get(it).h(playTime, start.a(it), end.a(it), velocity.a(it)) })

    fun l(playTime: Long, start: AnimationVector, end: AnimationVector, velocity: AnimationVector) = AnimationVector(*FloatArray(start.b()) { s.get(it).l(playTime, start.a(it), end.a(it), velocity.a(it)) })

    fun m(start: AnimationVector, end: AnimationVector, velocity: AnimationVector) = AnimationVector(*FloatArray(start.b()) { s.get(it).m(start.a(it), end.a(it), velocity.a(it)) })
}
