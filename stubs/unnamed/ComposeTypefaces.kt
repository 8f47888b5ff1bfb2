// Stands in for Jetpack Compose ui-text: FontWeight, GenericFontFamily, the Android typeface style and the platform typefaces.
package unnamed

import android.graphics.Typeface

/** A font weight, 400 being normal and 700 bold. */
data class FontWeightSpec(@JvmField val weight: Int) {
    companion object {
        @JvmField val NORMAL = FontWeightSpec(400)
    }
}

/** A font family known by name on the platform, such as "sans-serif". */
class GenericFontFamily(@JvmField val name: String)

object TypefaceStyles {
    /** The android.graphics.Typeface style: bold from weight 600 up, italic when style is 1. */
    @JvmStatic
    fun styleFor(weight: FontWeightSpec, style: Int): Int {
        val bold = weight.weight >= 600
        val italic = style == 1
        return when {
            bold && italic -> Typeface.BOLD_ITALIC
            bold -> Typeface.BOLD
            italic -> Typeface.ITALIC
            else -> Typeface.NORMAL
        }
    }
}

/** Makes platform typefaces for a weight and a style (0 normal, 1 italic). */
interface PlatformTypefaces {
    fun createDefaultTypeface(weight: FontWeightSpec, style: Int): Typeface

    fun createFontFamilyTypeface(family: GenericFontFamily, weight: FontWeightSpec, style: Int): Typeface

    fun getAscentScale(): Float
}
