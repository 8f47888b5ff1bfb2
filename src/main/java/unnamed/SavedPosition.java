/*
 * A parcelable pair of a position and a label, written as one object with the position as field 1
 * and the label as field 2. CREATOR is a shared creator built with kind 10.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

public final class SavedPosition extends ParcelableBase {
  public static final Parcelable.Creator<SavedPosition> CREATOR = new ParcelCreators((byte) 10);
  public final int position;
  public final String label;

  public SavedPosition(String label, int position) {
    this.position = position;
    this.label = label;
  }

  @Override
  public final void writeToParcel(Parcel out, int flags) {
    int header = ParcelWriter.beginObject(out, 20293);
    // Field 1 gets a header with size 4 to match the int written right after it; finishObject
    // closes the object whose start position beginObject returned.
    ParcelWriter.writeHeader(out, 1, 4);
    out.writeInt(this.position);
    ParcelWriter.writeString(out, 2, this.label);
    ParcelWriter.finishObject(out, header);
  }
}
