/*
 * Holds two icon size constants of 24 and a helper that builds a text paragraph from a measurer
 * given the text, style, two empty lists, the font resolver and the density, with the given line
 * limit and constraints.
 */
package unnamed;

public abstract class Dimens {
  public static final float iconSize = 24.0F;
  public static final float minIconSize = 24.0F;

  public static TextParagraph createLabelItem(String text, TextStyleSpec style, long constraints, ScreenDensity density, FontResolver fontResolver, int maxLines, int flags) {
    EmptyItems none = EmptyItems.instance;
    return new TextParagraph(new ParagraphMeasurer(text, style, none, none, fontResolver, density), maxLines, 1, constraints);
  }
}
