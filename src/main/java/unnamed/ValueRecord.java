/*
 * A snapshot state record holding a value, flags and a version. assign copies all three from
 * another record under the global snapshot lock. create makes a record for a new id that starts
 * with this value but leaves flags and version at zero.
 */
package unnamed;

public final class ValueRecord extends SnapshotRecord {
  public RecordValue value;
  public int flags;
  public int version;

  public ValueRecord(long id, RecordValue value) {
    super(id);
    this.value = value;
  }

  @Override
  public final void assign(SnapshotRecord other) {
    synchronized (SnapshotLock.lock) {
      other.getClass();
      // The cast assumes other is a ValueRecord; any other record type makes it throw
      // ClassCastException.
      this.value = ((ValueRecord) other).value;
      this.version = ((ValueRecord) other).version;
      this.flags = ((ValueRecord) other).flags;
    }
  }

  @Override
  public final SnapshotRecord create(long id) {
    return new ValueRecord(id, this.value);
  }
}
