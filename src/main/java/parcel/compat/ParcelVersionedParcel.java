/*
 * Writes and reads tagged fields in an Android Parcel for the VersionedParcel framework. Each
 * field is laid out as a size int, a tag int and then the value. setOutputField reserves that
 * header, and closeField later fills in the size, so a field's size is only valid once it is
 * closed or the next field is opened. On reading, readField hops from header to header by each
 * stored size until it finds the wanted tag, then leaves the parcel at the value for the read
 * methods. createSubParcel makes a nested reader or writer over the same parcel that shares the
 * method and class caches.
 */
package parcel.compat;

import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.SparseIntArray;

import androidx.collection.ArrayMap;
import androidx.versionedparcelable.VersionedParcel;

import app.util.StringHelpers;

import java.lang.reflect.Method;

/**
 * {@link VersionedParcel} which is backed by a
 * {@link Parcel}.
 */
public class ParcelVersionedParcel extends VersionedParcel {
    /**
     * Keyed by tag, this holds the data position of each field's size placeholder, which
     * closeField goes back to.
     */
    public final SparseIntArray offsets;
    public final Parcel parcel;
    public final int startPosition;
    public final int endPosition;
    public final String prefix;
    /**
     * -1 means no output field is open, and currentTag stays -1 until the first header is read.
     */
    public int openTag;
    /**
     * This is the read cursor: the data position of the next field header to examine.
     */
    public int position;
    public int currentTag;

    public ParcelVersionedParcel(Parcel parcel) {
        // The one-argument form covers the parcel from its current data position to its data size,
        // with an empty prefix and fresh caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new ArrayMap<>(),
                new ArrayMap<>(), new ArrayMap<>());
    }

    public ParcelVersionedParcel(Parcel parcel, int start, int end, String prefix,
                                 ArrayMap<String, Method> readCache, ArrayMap<String, Method> writeCache,
                                 ArrayMap<String, Class> parcelizerCache) {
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

    @Override
    public boolean readField(int tag) {
        // The scan can resume from where an earlier readField call stopped, because position and
        // currentTag persist between calls.
        while (this.position < this.endPosition) {
            if (currentTag == tag) {
                return true;
            } else if (String.valueOf(currentTag).compareTo(String.valueOf(tag)) > 0) {
                return false;
            }
            // Skip to next header/value boundary, and read the next tag
            parcel.setDataPosition(this.position);
            // The stored size spans the header as well as the value, so adding it moves position
            // onto the next header.
            int size = parcel.readInt();
            this.currentTag = parcel.readInt();
            this.position += size;
        }
        // On a match the parcel sits just after the tag int, which is where the value starts.
        return currentTag == tag;
    }

    @Override
    public void closeField() {
        if (this.openTag >= 0) {
            // Offsets were recorded before the placeholder was written, so this is the position of
            // the size int itself.
            int offset = offsets.get(this.openTag);
            int position = parcel.dataPosition();
            // Jump back to the size placeholder of the open tag, write the
            // size of what was written since, then return to the end.
            parcel.setDataPosition(offset);
            // For example, a header placed at 100 followed by one int value leaves the position at
            // 112, so 12 is written at 100, which covers the 8 header bytes and the 4 value bytes.
            parcel.writeInt(position - offset);
            parcel.setDataPosition(position);
        }
    }

    @Override
    public VersionedParcel createSubParcel() {
        // Before any field has been read, the sub-parcel may reach the outer end; after that it
        // stops at the end of the current field. Its prefix is two spaces deeper.
        return new ParcelVersionedParcel(parcel, parcel.dataPosition(),
                (position == startPosition) ? endPosition : position,
                StringHelpers.appendPair(new StringBuilder(), prefix, "  "),
                mReadCache, mWriteCache, mParcelizerCache);
    }

    @Override
    public void setOutputField(int tag) {
        // Closing first makes fields follow one another and never nest. Writing the same tag twice
        // overwrites its recorded offset.
        closeField();
        this.openTag = tag;
        offsets.put(this.openTag, this.parcel.dataPosition());
        // Size placeholder, filled in when the tag is closed, then the tag itself
        parcel.writeInt(0);
        parcel.writeInt(tag);
    }

    /**
     * Values are written and read at the parcel's current position, which setOutputField and
     * readField place.
     */
    @Override
    public void writeByteArray(byte[] b) {
        parcel.writeByteArray(b);
    }

    @Override
    public void writeByteArray(byte[] b, int offset, int len) {
        parcel.writeByteArray(b, offset, len);
    }

    @Override
    public void writeCharSequence(CharSequence charSequence) {
        TextUtils.writeToParcel(charSequence, parcel, 0);
    }

    @Override
    public void writeInt(int val) {
        parcel.writeInt(val);
    }

    @Override
    public void writeLong(long val) {
        parcel.writeLong(val);
    }

    @Override
    public void writeFloat(float val) {
        parcel.writeFloat(val);
    }

    @Override
    public void writeDouble(double val) {
        parcel.writeDouble(val);
    }

    @Override
    public void writeString(String val) {
        parcel.writeString(val);
    }

    @Override
    public void writeStrongBinder(IBinder val) {
        parcel.writeStrongBinder(val);
    }

    @Override
    public void writeParcelable(Parcelable val) {
        parcel.writeParcelable(val, 0);
    }

    @Override
    public void writeBoolean(boolean val) {
        // Booleans take a full int, and readBoolean treats any non-zero int as true.
        parcel.writeInt(val ? 1 : 0);
    }

    @Override
    public void writeStrongInterface(IInterface val) {
        parcel.writeStrongInterface(val);
    }

    @Override
    public void writeBundle(Bundle val) {
        parcel.writeBundle(val);
    }

    @Override
    public int readInt() {
        return parcel.readInt();
    }

    @Override
    public long readLong() {
        return parcel.readLong();
    }

    @Override
    public float readFloat() {
        return parcel.readFloat();
    }

    @Override
    public double readDouble() {
        return parcel.readDouble();
    }

    @Override
    public String readString() {
        return parcel.readString();
    }

    @Override
    public IBinder readStrongBinder() {
        return parcel.readStrongBinder();
    }

    @Override
    public byte[] readByteArray() {
        return parcel.createByteArray();
    }

    @Override
    public CharSequence readCharSequence() {
        return TextUtils.CHAR_SEQUENCE_CREATOR.createFromParcel(parcel);
    }

    @Override
    public <T extends Parcelable> T readParcelable() {
        // The class loader of this class is used to resolve the stored type.
        return parcel.readParcelable(getClass().getClassLoader());
    }

    @Override
    public Bundle readBundle() {
        return parcel.readBundle(getClass().getClassLoader());
    }

    @Override
    public boolean readBoolean() {
        return parcel.readInt() != 0;
    }
}
