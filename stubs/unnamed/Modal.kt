// Stands in for Jetpack Compose's modal host: the state of the modal shown now, and a modal awaiting its result.
package unnamed

import kotlinx.coroutines.CompletableDeferred

/** current holds the modal being shown, or null. */
class ModalHost {
    @JvmField val current = MutableValue(null)
}

/** A modal whose result the caller awaits. */
class PendingModal {
    @JvmField val result = CompletableDeferred<Any?>()
}
