// Stands in for the Compose runtime's snapshot state records and the snapshot lock.
package unnamed

/** One snapshot's version of a state value. */
abstract class SnapshotRecord(@JvmField var snapshotId: Long) {
    abstract fun assign(other: SnapshotRecord)

    abstract fun create(id: Long): SnapshotRecord
}

/** A value a snapshot record keeps. */
interface RecordValue

object SnapshotLock {
    @JvmField val lock = Any()
}
