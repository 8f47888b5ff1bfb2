// Stands in for Compose foundation's window insets pieces: the per-View holder, its effect, named inset values.
package unnamed

import android.view.View
import android.view.WindowInsets
import java.util.WeakHashMap

data class InsetValues(@JvmField val left: Int, @JvmField val top: Int, @JvmField val right: Int, @JvmField val bottom: Int)

class NamedInsets(@JvmField var value: InsetValues, @JvmField val name: String) {
    override fun toString() = "$name(left=${value.left}, top=${value.top}, right=${value.right}, bottom=${value.bottom})"
}

/** The insets of one View; while it has accessors it listens for the insets the View is given. */
class ViewInsetsHolder(@JvmField val view: View) {
    @JvmField var accessors = 0
    @JvmField @Volatile var insets: WindowInsets? = null

    fun incrementAccessors(view: View) {
        if (accessors++ == 0) {
            view.setOnApplyWindowInsetsListener { v, given ->
                insets = given
                v.onApplyWindowInsets(given)
            }
        }
    }

    fun decrementAccessors(view: View) {
        if (--accessors == 0) view.setOnApplyWindowInsetsListener(null)
    }

    companion object {
        @JvmField val viewMap = WeakHashMap<View, ViewInsetsHolder>()
    }
}

/** The holder's effect: adds an accessor, and gives the Task that removes it. */
class InsetsHolderEffect(@JvmField val holder: ViewInsetsHolder, @JvmField val view: View, @JvmField val kind: Byte) : Func1 {
    override fun invoke(value: Any?): Any? {
        holder.incrementAccessors(view)
        return Task { holder.decrementAccessors(view) }
    }
}
