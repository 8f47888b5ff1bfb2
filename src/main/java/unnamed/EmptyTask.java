/*
 * A Task whose run does nothing, for places that need a task but have no work to do.
 */
package unnamed;

public final class EmptyTask implements Task {
  @Override
  public final void run() {
  }
}
