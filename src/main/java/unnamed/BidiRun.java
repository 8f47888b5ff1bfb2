/*
 * An immutable value for a text span and its direction, with equality defined over start, end and
 * the right-to-left flag together.
 */
package unnamed;

/** A contiguous range of characters with the shared bidirectional level classification. */
public final class BidiRun {
  public final int start;
  public final int end;
  public final boolean isRtl;

  public BidiRun(int start, int end, boolean isRtl) {
    this.start = start;
    this.end = end;
    this.isRtl = isRtl;
  }

  @Override
  public final boolean equals(Object obj) {
    if (this == obj) return true;
    if (!(obj instanceof BidiRun)) return false;
    if (this.start != ((BidiRun) obj).start) return false;
    if (this.end != ((BidiRun) obj).end) return false;
    return this.isRtl == ((BidiRun) obj).isRtl;
  }

  @Override
  public final int hashCode() {
    // The hash passes end and the start hash times 31 to the combine helper, then adds the
    // direction flag's hash, so it uses the same three fields that equals compares.
    return Boolean.hashCode(this.isRtl)
        + Hashing.combine(this.end, Integer.hashCode(this.start) * 31, 31);
  }

  @Override
  public final String toString() {
    return "BidiRun(start=" + start + ", end=" + end + ", isRtl=" + isRtl + ")";
  }
}
