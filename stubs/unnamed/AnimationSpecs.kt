// Stands in for Compose animation-core's specs: vectorized specs (vf, xa1, sk1), per-dimension float specs (up1, eb0, f60), the float spring (h60), vectors (xa), spring defaults (d12) and a spring's config, value and converter (zc1, ju, f32).
package unnamed

import kotlin.math.abs
import kotlin.math.cos
import kotlin.math.exp
import kotlin.math.sin
import kotlin.math.sqrt

/** An animation vector: one float per dimension. */
class xa(vararg values: Float) {
    @JvmField val c = values

    fun a(index: Int): Float = c[index]

    fun b(): Int = c.size
}

/** A vectorized spec: a() is infinite; duration (b), value (h) and velocity (l) at a play time in nanoseconds, end velocity (m). */
interface vf {
    fun a(): Boolean

    fun b(start: xa, end: xa, velocity: xa): Long

    fun h(playTime: Long, start: xa, end: xa, velocity: xa): xa

    fun l(playTime: Long, start: xa, end: xa, velocity: xa): xa

    fun m(start: xa, end: xa, velocity: xa): xa
}

/** A vectorized spec that ends. */
interface xa1 : vf

/** A float spec per dimension. */
fun interface up1 {
    fun get(index: Int): f60
}

/** The same float spec (f) for every dimension. */
class eb0 : up1 {
    lateinit var f: f60

    override fun get(index: Int): f60 = f
}

/** A float spec: like vf, one dimension. */
interface f60 {
    fun b(start: Float, end: Float, velocity: Float): Long

    fun h(playTime: Long, start: Float, end: Float, velocity: Float): Float

    fun l(playTime: Long, start: Float, end: Float, velocity: Float): Float

    fun m(start: Float, end: Float, velocity: Float): Float
}

/** A spring of damping ratio a and stiffness b, at rest within threshold c. */
class h60(@JvmField val a: Float, @JvmField val b: Float, @JvmField val c: Float) : f60 {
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

/** Spring defaults: a is the visibility threshold used without one. */
object d12 {
    @JvmField val a = 0.01f
}

/** A spring's damping ratio (a) and stiffness (b). */
class zc1(@JvmField val a: Float, @JvmField val b: Float)

/** A two-dimensional value (a, b). */
class ju(@JvmField val a: Float, @JvmField val b: Float)

/** Turns a value into an animation vector. */
fun interface f32 {
    fun a(value: ju): xa
}

/** Runs a float spec per dimension (s, an up1); or a spring of config, at rest within threshold converted. */
class sk1(anims: Any) {
    private val s = anims as up1

    constructor(spring: zc1, converter: f32, threshold: ju) : this(converter.a(threshold).let { v -> up1 { h60(spring.a, spring.b, v.a(it)) } })

    fun b(start: xa, end: xa, velocity: xa): Long = (0 until start.b()).maxOfOrNull { s.get(it).b(start.a(it), end.a(it), velocity.a(it)) } ?: 0L

    fun h(playTime: Long, start: xa, end: xa, velocity: xa) = xa(*FloatArray(start.b()) { s.get(it).h(playTime, start.a(it), end.a(it), velocity.a(it)) })

    fun l(playTime: Long, start: xa, end: xa, velocity: xa) = xa(*FloatArray(start.b()) { s.get(it).l(playTime, start.a(it), end.a(it), velocity.a(it)) })

    fun m(start: xa, end: xa, velocity: xa) = xa(*FloatArray(start.b()) { s.get(it).m(start.a(it), end.a(it), velocity.a(it)) })
}
