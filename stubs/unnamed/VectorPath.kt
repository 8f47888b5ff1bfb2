// Stands in for Compose ui's vector path nodes (PathNode and its kinds) that a path builder adds.
package unnamed

/** A path node; the plain node c closes the path. */
open class PathNode {
    companion object {
        @JvmField val c = PathNode()
    }
}

/** Move to. */
data class MoveTo(val x: Float, val y: Float) : PathNode()

/** Line to. */
data class LineTo(val x: Float, val y: Float) : PathNode()

/** Relative line to. */
data class RelativeLineTo(val dx: Float, val dy: Float) : PathNode()

/** Relative reflective curve to. */
data class RelativeReflectiveCurveTo(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float) : PathNode()

/** Horizontal line to. */
data class HorizontalTo(val x: Float) : PathNode()

/** Vertical line to. */
data class VerticalTo(val y: Float) : PathNode()

/** Curve to. */
data class CurveTo(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val x3: Float, val y3: Float) : PathNode()

/** Relative curve to. */
data class RelativeCurveTo(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float, val dx3: Float, val dy3: Float) : PathNode()

/** Relative horizontal line to. */
data class RelativeHorizontalTo(val dx: Float) : PathNode()

/** Relative vertical line to. */
data class RelativeVerticalTo(val dy: Float) : PathNode()
