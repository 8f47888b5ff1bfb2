package unnamed;

import android.view.WindowInsetsController;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Records whether the IME insets are currently controllable. Holds only an [AtomicBoolean] — no
 * Activity, no framework references.
 */
public final class InsetsVisibilityListener
    implements WindowInsetsController.OnControllableInsetsChangedListener {
  public final AtomicBoolean visible;

  public InsetsVisibilityListener(AtomicBoolean visible) {
    this.visible = visible;
  }

  /**
   * Each callback overwrites the flag, so it reflects only the latest mask. AtomicBoolean makes it
   * readable from other threads.
   */
  @Override
  public final void onControllableInsetsChanged(WindowInsetsController controller, int typeMask) {
    // 8 is the IME insets type bit.
    visible.set((typeMask & 8) != 0);
  }
}
