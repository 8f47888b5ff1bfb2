// Stands in for Compose ui's vector path nodes (PathNode and its kinds) that a path builder adds.
package unnamed

/** A path node; the plain node c closes the path. */
open class l51 {
    companion object {
        @JvmField val c = l51()
    }
}

/** Move to. */
data class o51(val x: Float, val y: Float) : l51()

/** Line to. */
data class w51(val x: Float, val y: Float) : l51()

/** Relative line to. */
data class p51(val dx: Float, val dy: Float) : l51()

/** Relative reflective curve to. */
data class z51(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float) : l51()

/** Horizontal line to. */
data class c61(val x: Float) : l51()

/** Vertical line to. */
data class b61(val y: Float) : l51()

/** Curve to. */
data class m51(val x1: Float, val y1: Float, val x2: Float, val y2: Float, val x3: Float, val y3: Float) : l51()

/** Relative curve to. */
data class u51(val dx1: Float, val dy1: Float, val dx2: Float, val dy2: Float, val dx3: Float, val dy3: Float) : l51()

/** Relative horizontal line to. */
data class n51(val dx: Float) : l51()

/** Relative vertical line to. */
data class v51(val dy: Float) : l51()
