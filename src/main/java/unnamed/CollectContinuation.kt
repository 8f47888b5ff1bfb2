/*
 * Dispatches on mode: 0 runs a SourceTask through InputScopes.runWith; any other value casts the
 * source to PointerInputHandler and runs an EventScopeTask.
 */
package unnamed

import kotlinx.coroutines.CoroutineScope

class CollectContinuation(
    private val source: InputSource,
    private val target: InputTarget,
    private val mode: Byte,
) {
    suspend operator fun invoke(receiver: CoroutineScope) {
        when (mode) {
            0.toByte() -> InputScopes.runWith(source, SourceTask(receiver, target, null))
            else -> (source as PointerInputHandler).withEventScope(EventScopeTask(receiver, target, null))
        }
    }
}
