// Stands in for Google Play services' safe-parcel pieces: the writer, the parcelable base, the creator.
package unnamed

import android.os.Parcel
import android.os.Parcelable

abstract class ParcelableBase : Parcelable {
    override fun describeContents() = 0
}

/** Each field starts with a header (size << 16 | id); a size of 0xffff or more goes in a second int. */
object ParcelWriter {
    @JvmStatic
    fun writeHeader(out: Parcel, id: Int, size: Int) {
        if (size >= 0xffff) {
            out.writeInt(-0x10000 or id)
            out.writeInt(size)
        } else {
            out.writeInt(size shl 16 or id)
        }
    }

    /** Writes a header with its size left open; gives where the content starts. */
    @JvmStatic
    fun beginObject(out: Parcel, id: Int): Int {
        writeHeader(out, id, 0xffff)
        return out.dataPosition()
    }

    @JvmStatic
    fun finishObject(out: Parcel, start: Int) {
        val end = out.dataPosition()
        out.setDataPosition(start - 4)
        out.writeInt(end - start)
        out.setDataPosition(end)
    }

    /** A null string writes nothing. */
    @JvmStatic
    fun writeString(out: Parcel, id: Int, value: String?) {
        if (value == null) return
        val start = beginObject(out, id)
        out.writeString(value)
        finishObject(out, start)
    }
}

/** Reads parcelables back; kind 10, the only one here, is a SavedPosition. */
class ParcelCreators(@JvmField val kind: Byte) : Parcelable.Creator<SavedPosition> {
    override fun createFromParcel(source: Parcel): SavedPosition {
        val header = source.readInt()
        require(header and 0xffff == 20293) { "Expected object header" }
        val end = readSize(source, header).let { it + source.dataPosition() }
        var position = 0
        var label: String? = null
        while (source.dataPosition() < end) {
            val field = source.readInt()
            val size = readSize(source, field)
            val start = source.dataPosition()
            when (field and 0xffff) {
                1 -> position = source.readInt()
                2 -> label = source.readString()
            }
            source.setDataPosition(start + size)
        }
        return SavedPosition(label, position)
    }

    override fun newArray(size: Int) = arrayOfNulls<SavedPosition>(size)

    private fun readSize(source: Parcel, header: Int) =
        if (header and -0x10000 != -0x10000) header ushr 16 else source.readInt()
}
