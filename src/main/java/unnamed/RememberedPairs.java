/*
 * Returns a row policy for an arrangement and an alignment: the start/top pair reuses one shared
 * constant, and any other pair is remembered in the composition.
 */
package unnamed;

public abstract class RememberedPairs {
  public static final RowPolicy defaultPair = new RowPolicy(Arrangements.start, Alignments.top);

  public static final RowPolicy rememberPair(HorizontalArrangement color, RowAlignment brush, UiComposer composer, int i) {
    RowPolicy policy;
    if (color.equals(Arrangements.start) && brush.equals(Alignments.top)) {
      // The constant branch still opens and closes its own replace group, so its slot layout stays
      // apart from the remembered branch.
      composer.startReplaceGroup(-1446604504);
      composer.endGroup(false);
      return defaultPair;
    }
    composer.startReplaceGroup(-1446550657);
    // For each argument, the composer is asked only when its bits XOR 6 (or 48) exceed 4 (or 32),
    // and a bit value of exactly 4 (or 32) counts as changed outright. The non-short-circuit |
    // makes sure both sides are evaluated.
    boolean f = ((((i & 14) ^ 6) > 4 && composer.changed(color)) || (i & 6) == 4)
        | ((((i & 112) ^ 48) > 32 && composer.changed(brush)) || (i & 48) == 32);
    Object remembered = composer.rememberedValue();
    if (f || remembered == ComposerSlots.EMPTY) {
      remembered = new RowPolicy(color, brush);
      composer.updateRememberedValue(remembered);
    }
    policy = (RowPolicy) remembered;
    composer.endGroup(false);
    return policy;
  }
}
