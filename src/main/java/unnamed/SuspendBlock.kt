/*
 * Runs one of four suspend bodies chosen by kind, with first and second as that body's two inputs.
 * Kind 2 publishes a pending modal in its host and waits for its result; kind 0 collects an
 * observed state into a callback. Kind 1 shows a floating toolbar and waits until it is dismissed,
 * and any other kind loads call history from the API into a state holder. invoke builds a fresh
 * block for the given completion and starts it. invokeSuspend uses started as its single resume
 * marker, because each body has one suspension point.
 */
package unnamed

import android.os.Looper
import android.view.ActionMode
import android.view.View
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import org.json.JSONObject

class SuspendBlock(
    @JvmField val first: Any?,
    @JvmField val second: Any?,
    completion: Continuation<Any?>?,
    @JvmField val kind: Byte
) : SuspendLambdaBase(1, completion), Callback {
    /**
     * False on the first run and set just before the one suspension, so a resume goes straight to
     * checking the result.
     */
    @JvmField
    var started = false

    /**
     * The kind fixes the casts applied to first and second; an unknown kind is treated as the
     * call-history body with kind 3.
     */
    override fun invoke(value: Any?): Any? {
        val completion = value as Continuation<Any?>
        return when (kind.toInt()) {
            2 -> SuspendBlock(first as ModalHost, second as PendingModal, completion, 2).invokeSuspend(Unit)
            0 -> SuspendBlock(first as ObservedState, second as StateCallback, completion, 0).invokeSuspend(Unit)
            1 -> SuspendBlock(first as ToolbarController, second as MenuRequest, completion, 1).invokeSuspend(Unit)
            else -> SuspendBlock(first as CallHistoryModel, second as HistoryState, completion, 3).invokeSuspend(Unit)
        }
    }

    // Hides the toolbar on the view's thread and drops any pending show task.
    private fun finish(host: ToolbarController, status: ToolbarStatus, view: View) {
        status.reset()
        // A view with no handler counts as off-thread, unless the current thread has no looper
        // either.
        if (Looper.myLooper() != view.handler?.looper) {
            // The hide task is created once per host and reused on later finishes.
            val hide = host.hideTask ?: ViewTask(host, 2).also { host.hideTask = it }
            view.post(hide)
        } else {
            host.actionMode?.finish()
        }
        // Removing the pending show task keeps a toolbar from appearing after it has been
        // finished.
        host.showTask?.let(view::removeCallbacks)
        host.actionMode = null
    }

    override fun invokeSuspend(result: Any?): Any? {
        when (kind.toInt()) {
            2 -> {
                val modal = second as PendingModal
                // current holds the modal being shown; it is cleared after the result arrives,
                // whether the await succeeded or threw.
                val current = (first as ModalHost).current
                if (started) {
                    try {
                        ResultUtil.throwOnFailure(result)
                    } catch (e: Throwable) {
                        current.setValue(null)
                        throw e
                    }
                } else {
                    ResultUtil.throwOnFailure(result)
                    try {
                        current.setValue(modal)
                        started = true
                        if (modal.result.await(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        current.setValue(null)
                        throw e
                    }
                }
                current.setValue(null)
            }

            0 -> {
                if (started) {
                    ResultUtil.throwOnFailure(result)
                } else {
                    ResultUtil.throwOnFailure(result)
                    val state = first as ObservedState
                    val reader = ValueReader(state, 2)
                    val action = CollectAction(second as StateCallback, state, null, 3)
                    started = true
                    // The collect suspends until the flow completes; when it returns normally the
                    // block returns Unit.
                    if (Flows.collect(reader, action, this) === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }
            }

            1 -> {
                val host = first as ToolbarController
                val status = host.status
                val view = host.view
                if (started) {
                    try {
                        ResultUtil.throwOnFailure(result)
                    } catch (e: Throwable) {
                        finish(host, status, view)
                        throw e
                    }
                } else {
                    ResultUtil.throwOnFailure(result)
                    val signal = DismissSignal()
                    val request = second as MenuRequest
                    // MenuItemAction instances 0 and 1 are passed as the callback's two actions. A
                    // host-supplied wrapper may replace the callback, and a null from the wrapper
                    // keeps the original.
                    var callback = ToolbarCallback(
                        signal,
                        MenuItemAction(host, request, 0),
                        MenuItemAction(host, request, 1),
                        view
                    )
                    val wrapper = host.callbackWrapper
                    if (wrapper != null) {
                        val wrapped = wrapper.invoke(callback) as ToolbarCallback?
                        if (wrapped != null) {
                            callback = wrapped
                        }
                    }
                    // Off the view's thread the show is posted and the wait starts at once, before
                    // actionMode is set. Each show posts its own task with this callback and signal.
                    if (Looper.myLooper() != view.handler?.looper) {
                        val show = ShowToolbarTask(host, callback, signal, 0).also { host.showTask = it }
                        view.post(show)
                    } else {
                        // When the view does not start an action mode, the block returns at once
                        // without waiting or calling finish.
                        val mode: ActionMode = view.startActionMode(FloatingActionModeCallback(callback), 1) ?: return Unit
                        host.actionMode = mode
                    }
                    try {
                        started = true
                        // The dismiss signal ends the wait. After it completes, or on any failure,
                        // finish hides the toolbar.
                        if (signal.deferred.await(this) === COROUTINE_SUSPENDED) {
                            return COROUTINE_SUSPENDED
                        }
                    } catch (e: Throwable) {
                        finish(host, status, view)
                        throw e
                    }
                }
                finish(host, status, view)
            }

            else -> {
                val model = first as CallHistoryModel
                var response = result
                if (started) {
                    ResultUtil.throwOnFailure(result)
                } else {
                    ResultUtil.throwOnFailure(result)
                    val client = model.api as ApiClient
                    started = true
                    // Only the first run issues the request; a resume carries the ApiResponse in
                    // result.
                    response = client.request("GET", "/floor/calls?history=1", null, this)
                    if (response === COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                }

                (response as ApiResponse).let {
                    // On failure, the history state is left unchanged and the error text goes to
                    // the model's onError callback.
                    if (it.isSuccessful()) {
                        val history = second as HistoryState
                        // Any exception while parsing the body or converting the array stores null
                        // instead of propagating.
                        history.setValue(runCatching {
                            JsonUtil.toList(JSONObject(it.body).optJSONArray("history"))
                        }.getOrNull() as List<*>?)
                    } else {
                        (model.onError as Callback).invoke(ErrorText.of(it))
                    }
                }
            }
        }
        return Unit
    }
}
