package app.auth.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.firebase.auth.w_2;

import safeparcel.AbstractSafeParcelable;
import safeparcel.SafeParcelWriter;

import java.util.ArrayList;
import java.util.List;

/**
 * Parcelable wrapper that holds provider entries only as com.google.firebase.auth.d0_2.
 */
public final class UserInfoList extends AbstractSafeParcelable {

    public static final Parcelable.Creator<UserInfoList> CREATOR = new UserInfoListCreator();

    private final List<com.google.firebase.auth.d0_2> providerInfos;

    UserInfoList(List<com.google.firebase.auth.d0_2> list) {
        // A null list becomes an empty one, so the other methods never see null. A list that is
        // passed in is kept as is, not copied.
        this.providerInfos = list == null ? new ArrayList<>() : list;
    }

    /**
     * Copies into a new list typed as w_2. Changing that copy leaves this object as it is.
     */
    public final List<w_2> asUserInfoList() {
        ArrayList arrayList = new ArrayList();
        for (com.google.firebase.auth.d0_2 info : this.providerInfos) {
            arrayList.add(info);
        }
        return arrayList;
    }

    @Override
    public final void writeToParcel(Parcel parcel, int i) {
        int headerStart = SafeParcelWriter.beginObjectHeader(parcel);
        SafeParcelWriter.writeTypedList(parcel, 1, this.providerInfos, false);
        SafeParcelWriter.finishObjectHeader(parcel, headerStart);
    }
}
