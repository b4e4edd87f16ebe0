/*
 * Reads a UserInfoList back from a parcel, taking only field 1 as the list of phone factors and
 * skipping every other id.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class UserInfoListCreator implements Parcelable.Creator {

    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.validateObjectHeader(parcel);
        // Stays null if field 1 is absent, and the UserInfoList constructor then turns it into an
        // empty list.
        ArrayList arrayList = null;
        while (parcel.dataPosition() < end) {
            int header = SafeParcelReader.readHeader(parcel);
            if (SafeParcelReader.getFieldId(header) != 1) {
                SafeParcelReader.skipUnknownField(parcel, header);
            } else {
                arrayList = SafeParcelReader.createTypedList(parcel, header, com.google.firebase.auth.PhoneMultiFactorInfo.CREATOR);
            }
        }
        // Throws unless reading ended exactly at the recorded end.
        SafeParcelReader.ensureAtEnd(parcel, end);
        return new UserInfoList(arrayList);
    }

    @Override
    public final Object[] newArray(int i) {
        return new UserInfoList[i];
    }
}
