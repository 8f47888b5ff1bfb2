/*
 * Helpers for Compose screens. ScreenContent is a restartable composable that fills in defaults
 * for a scrolling list (a saveable scroll state, a fling behavior built on a density-dependent
 * spline decay, and an overscroll effect from the local factory) and then hands everything to
 * ScrollingList.render with repacked change flags. rememberViewOwner and ownerFor give each View
 * one shared insets holder. That holder is kept in a synchronized weak map and attached through a
 * disposable effect that is rebuilt when the holder or the view changes.
 */
package unnamed;

import android.view.View;

import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt;

import java.util.WeakHashMap;

public abstract class ComposeHelpers {
  public static final Object firstSentinel = new Object();
  public static final Object secondSentinel = new Object();
  public static final Object thirdSentinel = new Object();
  public static final Object fourthSentinel = new Object();
  public static final Object fifthSentinel = new Object();

  public static final void ScreenContent(
      int changed,
      int defaults,
      VerticalAlignment verticalAlignment,
      EdgeOverscrollEffect overscrollEffect,
      HorizontalArrangement arrangement,
      UiComposer composer,
      DecayFlingBehavior flingBehavior,
      Func1 content,
      ListScrollState state,
      UiModifier modifier,
      ContentPadding contentPadding,
      boolean userScrollEnabled) {
    // Each start call is matched by an end call on every path (the restart group at the end,
    // defaults around the default block, and the replace group in both factory branches), which
    // keeps the composer's groups balanced.
    composer.startRestartGroup(53695811);
    // Bit 0 of defaults marks the modifier as omitted; in that case its change bits are set
    // straight to 6, and otherwise the composer's comparison selects 4 for changed or 2 for
    // unchanged.
    int modifierDefault = defaults & 1;
    int dirty;
    UiModifier currentModifier;
    if (modifierDefault != 0) {
      dirty = changed | 6;
      currentModifier = modifier;
    } else {
      currentModifier = modifier;
      dirty = changed | (composer.changed(modifier) ? 4 : 2);
    }
    int dirtyWithDefaults = dirty | 0xc10;
    // Bit 0x20 of defaults marks the alignment as omitted; when the caller already supplied change
    // bits for it (changed & 0x30000 non-zero), the composer is not asked again.
    int alignmentDefault = defaults & 0x20;
    VerticalAlignment currentAlignment;
    if (alignmentDefault != 0) {
      dirtyWithDefaults = 0x30c10 | dirty;
      currentAlignment = verticalAlignment;
    } else if ((changed & 0x30000) == 0) {
      currentAlignment = verticalAlignment;
      dirtyWithDefaults |= composer.changed(verticalAlignment) ? 131072 : 65536;
    } else {
      currentAlignment = verticalAlignment;
    }
    // content is compared by instance, and the result picks between two flag values that are OR-ed
    // together with further fixed bits.
    int dirtyAll =
        dirtyWithDefaults | 0x2c80000 | (composer.changedInstance(content) ? 536870912 : 268435456);
    ListScrollState currentState;
    EdgeOverscrollEffect currentOverscroll;
    DecayFlingBehavior currentFling;
    // When shouldExecute returns false, the whole body is skipped and the incoming state, fling
    // and overscroll values are passed on to the restarter unchanged.
    if (composer.shouldExecute(dirtyAll & 1, (0x12492493 & dirtyAll) != 306783378)) {
      composer.startDefaults();
      int flags;
      // If bit 0 of changed is set and the defaults are still valid, the defaults block is skipped
      // and the caller's state, fling behavior and overscroll are used as given.
      if ((changed & 1) != 0 && !composer.getDefaultsInvalid()) {
        composer.skipToGroupEnd();
        flags = dirtyAll & 0xf1c7ff8f;
        currentOverscroll = overscrollEffect;
        currentFling = flingBehavior;
        currentState = state;
      } else {
        // Each remembered value below follows one pattern: read the next slot, and rebuild and
        // store the value only when a key changed or the slot still holds the EMPTY marker. The
        // order of these reads must not change, because slots are matched by position.
        currentModifier = modifierDefault != 0 ? ModifierRoot.instance : currentModifier;
        ListDefaultValues defaultValues = ListDefaults.defaults;
        Object[] inputs = new Object[0];
        StateSaver saver = ListScrollState.saver;
        // Both keys are the constant 0, so the state factory is normally built once and reused
        // afterwards.
        boolean inputsChanged = composer.changedInt(0) | composer.changedInt(0);
        Object stateFactory = composer.rememberedValue();
        EmptyMarker empty = ComposerSlots.EMPTY;
        if (inputsChanged || stateFactory == empty) {
          stateFactory = new StateFactory((byte) 15);
          composer.updateRememberedValue(stateFactory);
        }
        currentState =
            (ListScrollState) SaveableState.rememberSaveable(inputs, saver, (Func0) stateFactory, composer, 0);
        if (alignmentDefault != 0) {
          currentAlignment = Alignments.top;
        }
        float f = ScrollDefaults.defaultValue;
        ScreenDensity density = (ScreenDensity) composer.consume(CompositionLocals.localDensity);
        // The decay spec is keyed on the current density, so a density change rebuilds it, and the
        // changed decay then rebuilds the fling behavior in the next check.
        boolean densityChanged = composer.changedScalar(density.getDensity());
        Object decayValue = composer.rememberedValue();
        if (densityChanged || decayValue == empty) {
          SplineDecaySpec spline = new SplineDecaySpec(density);
          decayValue = new DecaySpec(spline);
          composer.updateRememberedValue(decayValue);
        }
        DecaySpec decay = (DecaySpec) decayValue;
        boolean decayChanged = composer.changed(decay);
        Object flingValue = composer.rememberedValue();
        if (decayChanged || flingValue == empty) {
          flingValue = new DecayFlingBehavior(decay);
          composer.updateRememberedValue(flingValue);
        }
        currentFling = (DecayFlingBehavior) flingValue;
        CompositionLocalKey localKey = OverscrollLocals.localOverscrollFactory;
        // The overscroll lookup runs in its own replace group, so the slot for the remembered
        // effect exists only when a factory is present; with no factory, the effect is null.
        composer.startReplaceGroup(282942128);
        EdgeOverscrollFactory factory =
            (EdgeOverscrollFactory) composer.consume(OverscrollLocals.localOverscrollFactory);
        if (factory == null) {
          composer.endGroup(false);
          currentOverscroll = null;
        } else {
          boolean factoryChanged = composer.changed(factory);
          Object effectValue = composer.rememberedValue();
          if (factoryChanged || effectValue == empty) {
            // The effect is built from the factory's context, density, glow color and draw
            // padding, and is rebuilt whenever the factory instance changes.
            EdgeOverscrollEffect effect =
                new EdgeOverscrollEffect(
                    factory.context, factory.density, factory.glowColor, factory.glowDrawPadding);
            composer.updateRememberedValue(effect);
            effectValue = effect;
          }
          currentOverscroll = (EdgeOverscrollEffect) effectValue;
          composer.endGroup(false);
        }
        flags = dirtyAll & 0xf1c7ff8f;
        // On the defaults path userScrollEnabled is forced to true, whatever the caller passed.
        userScrollEnabled = true;
      }
      composer.endDefaults();
      // The flags are repacked into the two words that render takes: the modifier bits (flags &
      // 0xe) stay in place, bits shifted left by 12 fill the top of the first word, and bits
      // shifted right by 18 go into the second word, each combined with fixed bits.
      ScrollingList.render(
          flags & 0xe | 0x186d80 | flags << 12 & 0x70000000,
          flags >> 18 & 0x1c00 | 6,
          currentAlignment,
          currentOverscroll,
          arrangement,
          composer,
          currentFling,
          content,
          currentState,
          currentModifier,
          contentPadding,
          userScrollEnabled);
    } else {
      composer.skipToGroupEnd();
      currentOverscroll = overscrollEffect;
      currentFling = flingBehavior;
      currentState = state;
    }
    // A null scope means this group will not be restarted, so no restarter is attached.
    RestartScope scope = composer.endRestartGroup();
    if (scope == null) {
      return;
    }
    // The restarter receives the resolved alignment, state, fling and overscroll values along with
    // the original changed and defaults words.
    scope.updater =
        new ScreenContentRestarter(
            changed,
            defaults,
            currentAlignment,
            currentOverscroll,
            arrangement,
            currentFling,
            content,
            currentState,
            currentModifier,
            contentPadding,
            userScrollEnabled);
  }

  /**
   * Resolves the holder for the current LocalView and passes it as the key of a disposable effect;
   * the effect object is remembered and rebuilt only when the holder or the view instance changes.
   */
  public static ViewInsetsHolder rememberViewOwner(UiComposer composer) {
    View view = (View) composer.consume(AndroidCompositionLocals_androidKt.getLocalView());
    ViewInsetsHolder ownerFor = ownerFor(view);
    boolean h = composer.changedInstance(ownerFor) | composer.changedInstance(view);
    Object effect = composer.rememberedValue();
    if (h || effect == ComposerSlots.EMPTY) {
      effect = new InsetsHolderEffect(ownerFor, view, (byte) 0);
      composer.updateRememberedValue(effect);
    }
    Effects.disposableEffect(ownerFor, (Func1) effect, composer);
    return ownerFor;
  }

  /**
   * The lookup and the put run under the map's own lock, so callers that also lock the map get the
   * same holder for a view; because the keys are weak, an entry can go once its view is
   * unreachable.
   */
  public static ViewInsetsHolder ownerFor(View view) {
    ViewInsetsHolder holder;
    WeakHashMap weakHashMap = ViewInsetsHolder.viewMap;
    synchronized (weakHashMap) {
      Object obj = weakHashMap.get(view);
      if (obj == null) {
        obj = new ViewInsetsHolder(view);
        weakHashMap.put(view, obj);
      }
      holder = (ViewInsetsHolder) obj;
    }
    return holder;
  }

  /**
   * Returns named insets whose four values are all zero.
   */
  public static NamedInsets createLabel(String name, int rank) {
    return new NamedInsets(new InsetValues(0, 0, 0, 0), name);
  }
}
