// Stands in for small Google Play services / ML Kit utility interfaces (window bounds, density, package signatures).
package unnamed

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect

/** The window area an activity may draw in. */
interface WindowBoundsCalculator {
    fun getSafeRect(activity: Activity): Rect
}

/** The display density of a context. */
interface DensitySource {
    fun getDensity(wrapper: ContextWrapper): Float
}

/** Reads packages' signatures (the readers here declare their own method). */
interface SignatureReader
