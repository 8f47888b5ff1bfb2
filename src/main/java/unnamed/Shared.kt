package unnamed

import android.app.Activity

/** A mutable cell that the screens read and write. */
class StateCell(@JvmField @Volatile var value: Any?)

object Equality {
    @JvmStatic fun areEqual(first: Any?, second: Any?): Boolean = first == second

    @JvmStatic fun same(first: Any?, second: Any?): Boolean = first == second
}

/** The shared empty list. */
class EmptyItems private constructor() : java.util.AbstractList<Any?>(), java.util.RandomAccess {
    override val size: Int
        get() = 0

    override fun get(index: Int): Any? = throw IndexOutOfBoundsException("Empty list doesn't contain element at index $index.")

    companion object {
        @JvmField val instance = EmptyItems()
    }
}

object Checks {
    @JvmStatic
    fun notEmpty(value: String?, message: Any): String {
        require(!value.isNullOrEmpty()) { message.toString() }
        return value
    }

    @JvmStatic
    fun checkElementIndex(index: Int, size: Int): Int {
        if (index < 0 || index >= size) throw IndexOutOfBoundsException("index: $index, size: $size")
        return index
    }
}

/** Screen density and font scale. */
interface ScreenDensity {
    fun getDensity(): Float

    fun getFontScale(): Float
}

typealias DensityScope = ScreenDensity

enum class LayoutDir { Ltr, Rtl }

interface HorizontalArrangement {
    fun arrangeHorizontally(density: DensityScope, totalSize: Int, sizes: IntArray, direction: LayoutDir, outPositions: IntArray)
}

interface VerticalArrangement {
    fun arrangeVertically(totalSize: Int, density: DensityScope, sizes: IntArray, outPositions: IntArray)
}

/** An observable flag, set through update(owner, value). */
class FlagState(@JvmField @Volatile var value: Any?) : SnapshotState {
    fun update(owner: Any?, value: Any?) {
        this.value = value
    }
}

/** Makes the remembered state objects; kind 15 makes a list's scroll state. */
class StateFactory(@JvmField val kind: Byte) : Func0 {
    override fun invoke(): Any? = ListScrollState(0, 0)

    companion object {
        @JvmStatic fun create(value: Any?): FlagState = FlagState(value)
    }
}

/** The activity the app's screens run in; it keeps their models. */
open class BaseActivity : Activity() {
    private var modelStore: ModelStore? = null

    fun getModelStore(): ModelStore = modelStore ?: ModelStore().also { modelStore = it }
}
