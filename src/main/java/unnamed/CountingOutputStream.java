/*
 * An OutputStream that keeps no data and only adds the number of bytes written to the public count
 * field. Every write variant counts the bytes it is given.
 */
package unnamed;

import java.io.OutputStream;

public final class CountingOutputStream extends OutputStream {
  public final byte kind;
  public long count;

  public CountingOutputStream(byte kind) {
    super();
    this.kind = kind;
  }

  @Override
  public final void write(byte[] buffer) {
    switch (this.kind) {
      case 0:
        count += buffer.length;
        return;
      default:
        count += buffer.length;
        return;
    }
  }

  @Override
  public final void write(byte[] buffer, int offset, int length) {
    switch (this.kind) {
      case 0:
        // A negative offset or length, or a range that runs past the buffer, throws. The (offset +
        // length) < 0 test catches int overflow; for example, offset 10 and length
        // Integer.MAX_VALUE wrap to a negative sum.
        if (offset < 0
            || offset > buffer.length
            || length < 0
            || (offset + length) > buffer.length
            || (offset + length) < 0) {
          throw new IndexOutOfBoundsException();
        }
        count += length;
        return;
      default:
        if (offset < 0
            || offset > buffer.length
            || length < 0
            || (offset + length) > buffer.length
            || (offset + length) < 0) {
          throw new IndexOutOfBoundsException();
        }
        count += length;
        return;
    }
  }

  @Override
  public final void write(int oneByte) {
    switch (this.kind) {
      case 0:
        // A single-byte write counts one byte, whatever the int's value.
        count += 1;
        return;
      default:
        count += 1;
        return;
    }
  }
}
