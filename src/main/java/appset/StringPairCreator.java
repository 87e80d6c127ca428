/*
 * Rebuilds a zza from a safe-parcel encoded Parcel, reading string fields 1 and 2 until the
 * object's end offset, and allocates zza arrays.
 */
package appset;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.appset.zza;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class StringPairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        String s1 = null;
        // Either string stays null when its field id is absent, for example a parcel holding only
        // field 2 gives zza(null, s2).
        String s2 = null;

        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    s1 = SafeParcelReader.createString(parcel, header);
                    break;
                case 2:
                    s2 = SafeParcelReader.createString(parcel, header);
                    break;
                default:
                    // Any id other than 1 or 2 is stepped over using the length in its header.
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }

        // Confirms that the read position matches the end taken from the object header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new zza(s1, s2);
    }

    @Override
    public final Object[] newArray(int size) {
        return new zza[size];
    }
}
