/*
 * Android asks the span for each line's metrics; the span keeps the descent share of the original
 * height and derives ascent so that descent minus ascent equals the rounded-up target.
 */
package unnamed;

import android.graphics.Paint;
import android.text.style.LineHeightSpan;

/** LineHeightSpan that rescales ascent/descent so each line takes a fixed pixel height. */
public final class FixedLineHeightSpan implements LineHeightSpan {
  private final float lineHeight;

  public FixedLineHeightSpan(float lineHeight) {
    this.lineHeight = lineHeight;
  }

  @Override
  public void chooseHeight(
      CharSequence text,
      int start,
      int end,
      int spanstartv,
      int v,
      Paint.FontMetricsInt fm) {
    // For example, ascent -20 and descent 5 (height 25) with a target of 30.2 give a height of 31
    // and a ratio of 1.24, so descent becomes ceil(6.2) = 7 and ascent 7 - 31 = -24.
    int origHeight = fm.descent - fm.ascent;
    // Zero or inverted metrics are left unchanged, which also avoids dividing by zero.
    if (origHeight <= 0) return;
    int adjustedLineHeight = (int) Math.ceil(this.lineHeight);
    float ratio = adjustedLineHeight * 1.0f / origHeight;
    fm.descent = (int) Math.ceil((double) fm.descent * ratio);
    fm.ascent = fm.descent - adjustedLineHeight;
  }
}
