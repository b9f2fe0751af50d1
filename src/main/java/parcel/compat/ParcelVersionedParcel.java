package parcel.compat;

import android.os.Parcel;
import android.util.SparseIntArray;

import androidx.versionedparcelable.VersionedParcel;

import app.util.StringHelpers;

import java.lang.reflect.Method;

/**
 * {@link VersionedParcel} which is backed by a
 * {@link Parcel}.
 */
public class ParcelVersionedParcel extends VersionedParcel {
    public final SparseIntArray offsets;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    public int openTag;
    public int position;
    public int currentTag;

    /**
     * Covers the parcel from its current position to its end, with an empty prefix and fresh
     * caches.
     */
    public ParcelVersionedParcel(Parcel parcel) {
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new a.d.a_2<>(),
                new a.d.a_2<>(), new a.d.a_2<>());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix,
                                 a.d.a_2<String, Method> readCache, a.d.a_2<String, Method> writeCache,
                                 a.d.a_2<String, Class> parcelizerCache) {
        super(readCache, writeCache, parcelizerCache);
        this.offsets = new SparseIntArray();
        this.openTag = -1;
        this.currentTag = -1;
        this.parcel = parcel;
        this.startPosition = start;
        this.endPosition = end;
        this.position = this.startPosition;
        this.prefix = prefix;
    }

    /**
     * Each field is an int size, an int tag, then the value. The size counts from the start of
     * that header, so adding it reaches the next header. A match found by the scan leaves the
     * parcel at the value. Tags compare as decimal strings, so 10 sorts before 9.
     */
    @Override
    public boolean h(int tag) {
        while (this.position < this.endPosition) {
            if (currentTag == tag) {
                return true;
            } else if (String.valueOf(currentTag).compareTo(String.valueOf(tag)) > 0) {
                return false;
            }
            // Skip to next header/value boundary, and read the next tag
            parcel.setDataPosition(this.position);
            int size = parcel.readInt();
            this.currentTag = parcel.readInt();
            this.position += size;
        }
        return currentTag == tag;
    }

    /**
     * The stored size includes the 8 header bytes: a placeholder at 100 and one int written gives
     * 12.
     */
    @Override
    public void a() {
        if (this.openTag >= 0) {
            int offset = offsets.get(this.openTag);
            int position = parcel.dataPosition();
            // Jump back to the size placeholder of the open tag, write the
            // size of what was written since, then return to the end.
            parcel.setDataPosition(offset);
            parcel.writeInt(position - offset);
            parcel.setDataPosition(position);
        }
    }

    @Override
    public VersionedParcel b() {
        // The child ends at endPosition until a field has been read, and at position after that.
        return new ParcelVersionedParcel(parcel, parcel.dataPosition(),
                (position == startPosition) ? endPosition : position,
                StringHelpers.appendPair(new StringBuilder(), prefix, "  "),
                a, b, c_4);
    }

    @Override
    public void l(int tag) {
        // Closing first fixes the previous field's size before the next header begins.
        a();
        this.openTag = tag;
        offsets.put(this.openTag, this.parcel.dataPosition());
        // Size placeholder, filled in when the tag is closed, then the tag itself
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }
}
