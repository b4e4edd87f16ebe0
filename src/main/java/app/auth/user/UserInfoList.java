/*
 * Holds a user's enrolled phone second factors and carries them through a parcel as one typed list
 * in field 1. AuthUser builds it from the phone entries of a factor list, and
 * asMultiFactorInfoList() hands them back as a new list.
 */
package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.AbstractSafeParcelable;
import com.google.android.gms.common.internal.safeparcel.SafeParcelWriter;
import com.google.firebase.auth.MultiFactorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper that holds second factors only as com.google.firebase.auth.PhoneMultiFactorInfo.
 */
public final class UserInfoList extends AbstractSafeParcelable {

    public static final Parcelable.Creator<UserInfoList> CREATOR = new UserInfoListCreator();

    /**
     * Never null, because the constructor swaps a null argument for an empty list, so
     * asMultiFactorInfoList() and writeToParcel() need no null check.
     */
    private final List<com.google.firebase.auth.PhoneMultiFactorInfo> factors;

    UserInfoList(List<com.google.firebase.auth.PhoneMultiFactorInfo> list) {
        this.factors = list == null ? new ArrayList<>() : list;
    }

    /**
     * Copies into a new list typed as MultiFactorInfo. Changing that copy leaves this object as it is.
     */
    public final List<MultiFactorInfo> asMultiFactorInfoList() {
        ArrayList arrayList = new ArrayList();
        for (com.google.firebase.auth.PhoneMultiFactorInfo info : this.factors) {
            arrayList.add(info);
        }
        return arrayList;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        // Writes field 1 even when the list is empty, and UserInfoListCreator reads it back by
        // that id.
        SafeParcelWriter.writeTypedList(parcel, 1, this.factors, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
