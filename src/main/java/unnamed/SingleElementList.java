/*
 * An immutable list that always has size 1 and takes its element from a backing array of pairs.
 */
package unnamed;

public final class SingleElementList extends ImmutableListBase {
  public final transient Object[] elements;
  public final transient boolean useSecondElement;

  public SingleElementList(int useSecondElement, Object[] elements) {
    super((byte) 1);
    this.elements = elements;
    this.useSecondElement = useSecondElement != 0;
  }

  @Override
  public final Object get(int index) {
    Checks.checkElementIndex(index, 1);
    // Index 0 reads elements[0], or elements[1] when useSecondElement is set; a null element makes
    // getClass() throw.
    Object obj = elements[index + index + (useSecondElement ? 1 : 0)];
    obj.getClass();
    return obj;
  }

  @Override
  public final int size() {
    return 1;
  }
}
