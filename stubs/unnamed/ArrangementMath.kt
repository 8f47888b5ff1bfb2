// Stands in for Jetpack Compose foundation's Arrangement.placeCenter.
package unnamed

import kotlin.math.roundToInt

object ArrangementMath {
    /**
     * Places the items one after another, centred in totalSize. With reverseInput the last item
     * comes first (right-to-left rows).
     */
    @JvmStatic
    fun placeCenter(totalSize: Int, sizes: IntArray, outPositions: IntArray, reverseInput: Boolean) {
        var current = (totalSize - sizes.sum()).toFloat() / 2
        val order = if (reverseInput) sizes.indices.reversed() else sizes.indices
        for (index in order) {
            outPositions[index] = current.roundToInt()
            current += sizes[index]
        }
    }
}
