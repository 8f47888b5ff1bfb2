// Stands in for small holders of other libraries: Compose runtime's values store as0, vector ex0 of tl0, State eo1 with fixed oe0, options se1, px/b60/tn1; androidx.collection's MutableLongList hw0; a dependency Provider ya; a context factory bc with its clocks vb0, xv0.
package unnamed

import android.content.Context

/** Keeps values for a composition: g disposed, h entered; a() readies it. */
class as0 {
    @JvmField var g = false
    @JvmField var h = false
    @JvmField val b = HashMap<Any?, Any?>()

    fun a() = b.clear()
}

interface tl0

/** A vector over array a. */
class ex0(@JvmField val a: Array<tl0?>)

/** A snapshot state. */
interface eo1

/** A state that never changes. */
class oe0(@JvmField val a: Boolean) : eo1

class se1(@JvmField val a: Int, @JvmField val b: Boolean, @JvmField val c: Boolean, @JvmField val d: Int, @JvmField val e: Int)

class px

class tn1 {
    companion object {
        @JvmField val a = tn1()
    }
}

class b60(@JvmField val a: tn1, @JvmField val b: px)

/** A list of longs: content a, size b. */
class hw0(capacity: Int) {
    @JvmField var a = LongArray(capacity)
    @JvmField var b = 0
}

/** Provides a value. */
fun interface ya {
    fun get(): Any?
}

/** Wall clock (kind a). */
class vb0(@JvmField val a: Int)

/** Uptime clock (kind a). */
class xv0(@JvmField val a: Int)

/** Makes contexts from context a with clocks b, c (kind d). */
class bc(@JvmField val a: Context, @JvmField val b: vb0, @JvmField val c: xv0, @JvmField val d: Int)
