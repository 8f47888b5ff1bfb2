// Stands in for small holders of other libraries: Compose runtime's ManagedValuesStore, MutableVector, snapshot State with FixedState, options se1, px/b60/tn1; androidx.collection's MutableLongList; a dependency Provider; a ContextFactory with its clocks.
package unnamed

import android.content.Context

/** Keeps values for a composition: g disposed, h entered; a() readies it. */
class ManagedValuesStore {
    @JvmField var g = false
    @JvmField var h = false
    @JvmField val b = HashMap<Any?, Any?>()

    fun a() = b.clear()
}

interface VectorElement

/** A vector over array a. */
class MutableVector(@JvmField val a: Array<VectorElement?>)

/** A snapshot state. */
interface SnapshotState

/** A state that never changes. */
class FixedState(@JvmField val a: Boolean) : SnapshotState

class se1(@JvmField val a: Int, @JvmField val b: Boolean, @JvmField val c: Boolean, @JvmField val d: Int, @JvmField val e: Int)

class px

class tn1 {
    companion object {
        @JvmField val a = tn1()
    }
}

class b60(@JvmField val a: tn1, @JvmField val b: px)

/** A list of longs: content a, size b. */
class MutableLongList(capacity: Int) {
    @JvmField var a = LongArray(capacity)
    @JvmField var b = 0
}

/** Provides a value. */
fun interface Provider {
    fun get(): Any?
}

/** Wall clock (kind a). */
class WallClock(@JvmField val a: Int)

/** Uptime clock (kind a). */
class UptimeClock(@JvmField val a: Int)

/** Makes contexts from context a with clocks b, c (kind d). */
class ContextFactory(@JvmField val a: Context, @JvmField val b: WallClock, @JvmField val c: UptimeClock, @JvmField val d: Int)
