// Stands in for the immutable list base that Google Play services carries.
package unnamed;

import java.util.AbstractList;
import java.util.RandomAccess;

/** An immutable list; the kind tells apart the list classes that share this base. */
public abstract class ImmutableListBase extends AbstractList<Object> implements RandomAccess {
  public final byte kind;

  protected ImmutableListBase(byte kind) {
    this.kind = kind;
  }
}
