// Stands in for Compose UI and foundation layout pieces: modifiers, alignments, arrangements, padding, the row measure policy.
package unnamed

interface UiModifier

/** The empty modifier. */
object ModifierRoot : UiModifier {
    @JvmField val instance: UiModifier = this
}

interface VerticalAlignment

/** A vertical alignment by bias: -1 top, 0 centre, 1 bottom. */
data class RowAlignment(@JvmField val bias: Float) : VerticalAlignment

object Alignments {
    @JvmField val top = RowAlignment(-1f)
}

object Arrangements {
    /** Packs items at the start: from the left, or from the right in right-to-left layouts. */
    @JvmField
    val start: HorizontalArrangement = object : HorizontalArrangement {
        override fun arrangeHorizontally(density: DensityScope, totalSize: Int, sizes: IntArray, direction: LayoutDir, outPositions: IntArray) {
            var x = if (direction == LayoutDir.Ltr) 0 else totalSize
            for (i in sizes.indices) {
                if (direction == LayoutDir.Ltr) {
                    outPositions[i] = x
                    x += sizes[i]
                } else {
                    x -= sizes[i]
                    outPositions[i] = x
                }
            }
        }

        override fun toString() = "Arrangement#Start"
    }
}

data class ContentPadding(
    @JvmField val start: Float,
    @JvmField val top: Float,
    @JvmField val end: Float,
    @JvmField val bottom: Float,
)

/** How a row places its children. */
class RowPolicy(@JvmField val arrangement: HorizontalArrangement, @JvmField val alignment: RowAlignment)
