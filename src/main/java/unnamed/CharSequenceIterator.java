/*
 * Adapts a CharSequence to java.text.CharacterIterator over the index range 0 to endIndex, so that
 * text APIs expecting a CharacterIterator can walk it. The cursor index is the only mutable state.
 * Every navigation method moves the cursor and reads the character there, returning DONE when it
 * sits at endIndex.
 */
package unnamed;

import java.text.CharacterIterator;

public final class CharSequenceIterator implements CharacterIterator {
  public final CharSequence text;
  public final int endIndex;
  public int index;

  public CharSequenceIterator(CharSequence text, int endIndex) {
    this.text = text;
    this.endIndex = endIndex;
    this.index = 0;
  }

  /**
   * The copy shares the text but gets its own cursor, because index is a primitive field;
   * CharacterIterator is Cloneable, so the catch is never taken.
   */
  @Override
  public Object clone() {
    try {
      return super.clone();
    } catch (CloneNotSupportedException e) {
      throw new InternalError();
    }
  }

  @Override
  public char current() {
    if (index == endIndex) {
      return DONE;
    }
    return text.charAt(index);
  }

  @Override
  public char first() {
    index = 0;
    return current();
  }

  @Override
  public int getBeginIndex() {
    return 0;
  }

  @Override
  public int getEndIndex() {
    return endIndex;
  }

  @Override
  public int getIndex() {
    return index;
  }

  @Override
  public char last() {
    // An empty range parks the cursor at endIndex and reports DONE.
    if (endIndex == 0) {
      index = endIndex;
      return DONE;
    } else {
      index = endIndex - 1;
      return text.charAt(index);
    }
  }

  @Override
  public char next() {
    index++;
    // Overshooting clamps the cursor to endIndex so a later previous() returns the last character;
    // for example, with endIndex 3 and index 2, next() moves to 3 and returns DONE.
    if (index >= endIndex) {
      index = endIndex;
      return DONE;
    } else {
      return text.charAt(index);
    }
  }

  @Override
  public char previous() {
    // At position 0 the cursor stays put rather than going negative.
    if (index <= 0) {
      return DONE;
    } else {
      index--;
      return text.charAt(index);
    }
  }

  @Override
  public char setIndex(int position) {
    // endIndex itself is an accepted position and reads back as DONE through current().
    if (position > endIndex || position < 0) {
      Errors.throwIllegalArgument("invalid position");
      return 0;
    }
    index = position;
    return current();
  }
}
