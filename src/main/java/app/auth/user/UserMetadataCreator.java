/*
 * Rebuilds a UserMetadata from a Parcel by walking its SafeParcelable fields between the object
 * header and its end offset, then passes the two times to the UserMetadata constructor, last
 * sign-in first.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Reads the two times written by UserMetadata.writeToParcel: id 1 the last sign-in, id 2 the
 * creation.
 */
public final class UserMetadataCreator implements Parcelable.Creator<UserMetadata> {

    @Override
    public final UserMetadata createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // A time whose field is absent from the parcel stays 0.
        long lastSignInTimestamp = 0;
        long creationTimestamp = 0;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            switch (SafeParcelReader.getFieldId(header)) {
                case 1:
                    lastSignInTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                case 2:
                    creationTimestamp = SafeParcelReader.readLong(parcel, header);
                    break;
                // An unknown id is skipped by its header's size, so extra fields do not break the
                // read.
                default:
                    SafeParcelReader.skipUnknownField(parcel, header);
                    break;
            }
        }
        // Throws if the read position is not exactly at the end given by the header.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserMetadata(lastSignInTimestamp, creationTimestamp);
    }

    @Override
    public final UserMetadata[] newArray(int i) {
        return new UserMetadata[i];
    }
}
