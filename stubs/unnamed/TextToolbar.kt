// Stands in for Jetpack Compose UI's Android text toolbar (AndroidTextToolbar and its floating action mode callbacks).
package unnamed

import android.graphics.Rect
import android.view.ActionMode
import android.view.Menu
import android.view.MenuItem
import android.view.View
import kotlinx.coroutines.CompletableDeferred

/** Whether the toolbar is shown. */
class ToolbarStatus {
    @JvmField var shown = false

    fun reset() {
        shown = false
    }
}

/** What the toolbar's two items do: copy and select all. */
class MenuRequest(@JvmField val onCopy: Task, @JvmField val onSelectAll: Task)

/** The text toolbar of one view; it floats as an action mode over the view. */
class ToolbarController(@JvmField val view: View) {
    @JvmField val status = ToolbarStatus()
    @JvmField var showTask: ShowToolbarTask? = null
    @JvmField var hideTask: ViewTask? = null

    /** May replace the toolbar's callback; a null answer keeps it. */
    @JvmField var callbackWrapper: Callback? = null

    /** The mode last shown: a posted hide finishes it, though actionMode was cleared meanwhile. */
    @JvmField var shownMode: ActionMode? = null

    var actionMode: ActionMode? = null
        set(value) {
            field = value
            if (value != null) {
                status.shown = true
                shownMode = value
            }
        }
}

/** Completes when the toolbar is dismissed. */
class DismissSignal {
    @JvmField val deferred = CompletableDeferred<Unit>()
}

/** Kind 2 hides the host's toolbar; run on the view's thread. */
class ViewTask(@JvmField val host: ToolbarController, @JvmField val kind: Byte) : Runnable {
    override fun run() {
        host.shownMode?.finish()
        host.shownMode = null
    }
}

/** Shows the toolbar on the view's thread; when no action mode starts, the wait ends at once. */
class ShowToolbarTask(
    @JvmField val host: ToolbarController,
    @JvmField val callback: ToolbarCallback,
    @JvmField val signal: DismissSignal,
    @JvmField val kind: Byte,
) : Runnable {
    override fun run() {
        val mode = host.view.startActionMode(FloatingActionModeCallback(callback), ActionMode.TYPE_FLOATING)
        if (mode == null) signal.deferred.complete(Unit) else host.actionMode = mode
    }
}

/** Runs item kind (0 copy, 1 select all) of the request, then closes the toolbar. */
class MenuItemAction(
    @JvmField val host: ToolbarController,
    @JvmField val request: MenuRequest,
    @JvmField val kind: Byte,
) : Task {
    override fun run() {
        (if (kind == 0.toByte()) request.onCopy else request.onSelectAll).run()
        host.actionMode?.finish()
    }
}

/** The toolbar's menu; its end completes the signal. */
class ToolbarCallback(
    @JvmField val signal: DismissSignal,
    @JvmField val first: MenuItemAction,
    @JvmField val second: MenuItemAction,
    @JvmField val view: View,
) : ActionMode.Callback {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu): Boolean {
        menu.add(0, 0, 0, android.R.string.copy)
        menu.add(0, 1, 1, android.R.string.selectAll)
        return true
    }

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu): Boolean = false

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem): Boolean {
        when (item.itemId) {
            0 -> first.run()
            1 -> second.run()
            else -> return false
        }
        return true
    }

    override fun onDestroyActionMode(mode: ActionMode) {
        signal.deferred.complete(Unit)
    }

    /** The toolbar floats over the whole view. */
    fun getContentRect(outRect: Rect) = outRect.set(0, 0, view.width, view.height)
}

/** The floating action mode's callback, handing on to the toolbar's. */
class FloatingActionModeCallback(@JvmField val callback: ToolbarCallback) : ActionMode.Callback2() {
    override fun onCreateActionMode(mode: ActionMode, menu: Menu) = callback.onCreateActionMode(mode, menu)

    override fun onPrepareActionMode(mode: ActionMode, menu: Menu) = callback.onPrepareActionMode(mode, menu)

    override fun onActionItemClicked(mode: ActionMode, item: MenuItem) = callback.onActionItemClicked(mode, item)

    override fun onDestroyActionMode(mode: ActionMode) = callback.onDestroyActionMode(mode)

    override fun onGetContentRect(mode: ActionMode, view: View, outRect: Rect) = callback.getContentRect(outRect)
}
