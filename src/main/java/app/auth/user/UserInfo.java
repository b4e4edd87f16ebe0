/*
 * Carries a user's uid and provider id across a Parcel in the SafeParcelable layout. writeToParcel
 * writes them as fields 1 and 2 inside an object header. CREATOR reads the fields back by id until
 * it reaches the header's end. Both sides must keep the same ids for the values to round-trip, and
 * the getters return the strings fixed at construction.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;

/**
 * One provider entry of an AuthUser: the uid that provider gives the user and the provider's id
 * ("firebase" for the entry of the sign-in itself).
 */
public final class UserInfo extends AbstractSafeParcelable implements com.google.firebase.auth.UserInfo {

    public static final Parcelable.Creator<UserInfo> CREATOR = new Parcelable.Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel parcel) {
            // validateObjectHeader returns the offset where this object's fields stop, so the loop
            // reads only this object's bytes.
            int end = SafeParcelReader.validateObjectHeader(parcel);
            String uid = null;
            String providerId = null;
            while (parcel.dataPosition() < end) {
                int header = SafeParcelReader.readHeader(parcel);
                switch (SafeParcelReader.getFieldId(header)) {
                    case 1:
                        uid = SafeParcelReader.createString(parcel, header);
                        break;
                    case 2:
                        providerId = SafeParcelReader.createString(parcel, header);
                        break;
                    // Ids other than 1 and 2 are skipped, so a parcel with extra fields still
                    // reads; a field that is absent leaves its value null.
                    default:
                        SafeParcelReader.skipUnknownField(parcel, header);
                        break;
                }
            }
            // Fails with an exception when the read position is not exactly at the end found by
            // the header.
            SafeParcelReader.ensureAtEnd(parcel, end);
            return new UserInfo(uid, providerId);
        }

        @Override
        public UserInfo[] newArray(int i) {
            return new UserInfo[i];
        }
    };

    private final String uid;

    private final String providerId;

    public UserInfo(String uid, String providerId) {
        this.uid = uid;
        this.providerId = providerId;
    }

    @Override
    public final String getUid() {
        return this.uid;
    }

    @Override
    public final String getProviderId() {
        return this.providerId;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // With false, a null value is left out of the parcel instead of being written; the reader
        // then keeps its null default.
        SafeParcelWriter.writeString(parcel, 1, this.uid, false);
        SafeParcelWriter.writeString(parcel, 2, this.providerId, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
