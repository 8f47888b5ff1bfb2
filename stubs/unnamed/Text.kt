// Stands in for Compose UI text: styles, font resolution, paragraph intrinsics and the laid-out paragraph.
package unnamed

class TextStyleSpec

interface FontResolver

class ParagraphMeasurer(
    @JvmField val text: String,
    @JvmField val style: TextStyleSpec,
    @JvmField val spanStyles: List<Any?>,
    @JvmField val placeholders: List<Any?>,
    @JvmField val fontResolver: FontResolver,
    @JvmField val density: ScreenDensity,
)

/** Plain stand-in for text layout: lines break only at line feeds, at most maxLines of them. */
class TextParagraph(@JvmField val measurer: ParagraphMeasurer, @JvmField val maxLines: Int, @JvmField val overflow: Int, @JvmField val constraints: Long) {
    private val lines = measurer.text.split('\n').size

    @JvmField val lineCount = minOf(lines, maxLines)
    @JvmField val didExceedMaxLines = lines > maxLines
}
